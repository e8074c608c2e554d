/* Stand-in for a Minecraft server's launcher: not the real server.
   java -jar bukkit-stand-in.jar Plugin.jar [more.jar...], run from the server folder; then console
   lines on standard input (see Console.USAGE). "stop" or end of input disables the plugins. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(System.getProperty("user.dir")), System.out);
        for (String arg : args) {
            File jar = new File(arg);
            try {
                if (!jar.isFile()) throw new IllegalArgumentException("no such file");
                URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader());
                server.loadPlugin(loader);
            } catch (Exception e) {
                server.print("[Server] Could not load " + arg + ": " + e);
            }
        }
        run(server);
        System.exit(0);
    }

    /** Enables the loaded plugins, hands standard input to the console until "stop" or the end of
        input, then disables them. */
    public static void run(Server server) throws IOException {
        server.enablePlugins();
        server.print("[Server] Done. " + Console.USAGE);
        Console console = server.getConsole();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.handle(line)) break;
        }
        if (!console.isStopped()) console.handle("stop");
    }
}
