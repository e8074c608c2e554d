/*
 * Test helper: boots the stand-in server in a folder of the test's own and enables Kits from its
 * plugin.yml as the start command does, then drives it with the same console lines.
 */
package dev.elvano;

import dev.elvano.kits.Kits;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class TestServer implements AutoCloseable {

    public final File root;
    public final Server server;
    public final Kits kits;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public TestServer(File root) throws Exception {
        this.root = root;
        this.server = new Server(root, new PrintStream(output, true, "UTF-8"));
        this.kits = (Kits) server.loadPlugin(TestServer.class.getClassLoader());
        server.enablePlugins();
    }

    /** Runs console lines, e.g. "join Steve *", "as Steve kit archer", "click Steve 10", and
        returns what they printed. */
    public String run(String... lines) {
        int from = output().length();
        for (String line : lines) {
            server.getConsole().handle(line);
        }
        return output().substring(from);
    }

    public Player player(String name) {
        return server.getPlayerExact(name);
    }

    /** A file under plugins/Kits/. */
    public File file(String path) {
        return new File(kits.getDataFolder(), path);
    }

    /** Everything printed so far, colour codes stripped. */
    public String output() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.disablePlugins();
    }
}
