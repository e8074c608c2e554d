/*
 * Shared setup for the kit tests. Each test gets its own temporary folder as server root, writes
 * plugin files into it with seed, boots a TestServer there and inspects the result through the
 * static helpers.
 */
package dev.elvano.kits;

import dev.elvano.TestServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

abstract class KitsTestBase {

    @TempDir
    File root;

    TestServer boot() throws Exception {
        return new TestServer(root);
    }

    /** Writes a file under plugins/Kits/ (before or after the start). */
    void seed(String path, String... lines) throws IOException {
        // Paths are relative to the plugin folder, so kits/x.yml lands in a kits subfolder created
        // first. The file is overwritten, with lines joined by newlines and no trailing one.
        File file = new File(root, "plugins/Kits/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Color codes are stripped so that assertions match plain text.
     */
    static List<String> said(CommandSender sender) {
        List<String> lines = new ArrayList<String>();
        for (String m : sender.getMessages()) lines.add(ChatColor.stripColor(m));
        return lines;
    }

    static String last(CommandSender sender) {
        List<String> m = sender.getMessages();
        // Null when the sender has received nothing.
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    /** Runs a click line and tells whether Kits cancelled it. */
    static boolean cancels(TestServer t, String clickLine) {
        t.run(clickLine);
        // Only the last line of the whole server output is checked, so the click must be the last
        // thing that wrote output.
        String[] lines = t.output().trim().split("\n");
        return lines[lines.length - 1].matches(".*\\(click \\d+ cancelled\\)");
    }

    /** A drag fired as the server fires it, whatever is on the cursor. */
    static boolean dragCancelled(TestServer t, Player p, Integer... rawSlots) {
        // The set keeps the slots in the given order and drops repeats. The event goes straight to
        // the plugin manager, so the result is whatever the listeners left.
        InventoryDragEvent event = new InventoryDragEvent(p.getOpenInventory(), new LinkedHashSet<Integer>(Arrays.asList(rawSlots)));
        t.server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    static Inventory top(Player p) {
        return p.getOpenInventory().getTopInventory();
    }

    static Material type(ItemStack item) {
        return item == null ? null : item.getType();
    }

    static Material slot(Player p, int index) {
        return type(p.getInventory().getItem(index));
    }

    static YamlConfiguration yml(TestServer t, String path) {
        return YamlConfiguration.loadConfiguration(t.file(path));
    }
}
