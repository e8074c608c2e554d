/* Stand-in for a Minecraft server console: not the real server. A line is either a command for the
   console sender or one of the stand-in lines in USAGE, which act for players. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Console {
    public static final String USAGE = "Console lines: <command line> | join <player> [permission...] | quit <player>"
            + " | as <player> <command line> | tab <player|console> <line> | slot <player> <0-39> <MATERIAL> [amount]"
            + " | hand <player> <0-8> | effect <player> <TYPE> <ticks> <amplifier> | click <player> <rawSlot> [right]"
            + " | drag <player> <rawSlot>... | close <player> | show <player> | inv <player> | stop";

    private final Server server;
    private boolean stopped;

    public Console(Server server) {
        this.server = server;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one line; returns false once "stop" has run. Errors are printed, never thrown. */
    public boolean handle(String line) {
        // Only leading blanks and the line end go: "tab" needs a trailing space.
        String text = line == null ? "" : line.replaceFirst("^\\s+", "").replaceAll("[\r\n]+$", "");
        String[] w = text.trim().split("\\s+");
        if (w[0].isEmpty()) return !stopped;
        try {
            run(text, w, w[0].toLowerCase());
        } catch (UsageException e) {
            server.print(e.getMessage());
        } catch (Throwable t) {
            StackTraceElement[] st = t.getStackTrace();
            server.print("[Server] Error: " + t + (st.length > 0 ? " at " + st[0] : ""));
        }
        return !stopped;
    }

    private void run(String line, String[] w, String op) {
        int[] minWords = {1, 2, 2, 3, 3, 4, 3, 5, 3, 3, 2, 2, 2};
        int known = Arrays.asList("stop", "join", "quit", "as", "tab", "slot", "hand", "effect", "click", "drag",
                "close", "show", "inv").indexOf(op);
        if (known < 0) {
            dispatch(server.getConsoleSender(), line);
            return;
        }
        if (w.length < minWords[known]) throw new UsageException(USAGE);
        if (op.equals("stop")) {
            server.print("[Server] Stopping the server");
            server.disablePlugins();
            stopped = true;
        } else if (op.equals("join")) {
            server.join(w[1], Arrays.copyOfRange(w, 2, w.length));
        } else if (op.equals("quit")) {
            server.quit(player(w[1]));
        } else if (op.equals("as")) {
            dispatch(player(w[1]), line.replaceFirst("^\\S+\\s+\\S+\\s+", ""));
        } else if (op.equals("tab")) {
            String who = w[1];
            String commandLine = line.replaceFirst("^\\S+\\s+\\S+ ", "");
            CommandSender sender = who.equalsIgnoreCase("console") ? server.getConsoleSender() : player(who);
            List<String> completions = server.tabComplete(sender, commandLine);
            server.print(completions == null ? "Unknown command: " + w[2] : "completions: " + String.join(", ", completions));
        } else if (op.equals("slot")) {
            Material material = Material.matchMaterial(w[3]);
            int index = number(w[2]);
            if (material == null || index < 0 || index > 39) throw new UsageException("slot <player> <0-35, 36-39 boots..helmet> <MATERIAL> [amount]");
            player(w[1]).getInventory().setItem(index, new ItemStack(material, w.length > 4 ? number(w[4]) : 1));
        } else if (op.equals("hand")) {
            player(w[1]).getInventory().setHeldItemSlot(number(w[2]));
        } else if (op.equals("effect")) {
            PotionEffectType type = PotionEffectType.getByName(w[2]);
            if (type == null) throw new UsageException("Unknown effect type " + w[2]);
            player(w[1]).addPotionEffect(new PotionEffect(type, number(w[3]), number(w[4])));
        } else if (op.equals("click")) {
            click(player(w[1]), number(w[2]), w.length > 3 && w[3].equalsIgnoreCase("right"));
        } else if (op.equals("drag")) {
            Set<Integer> slots = new LinkedHashSet<Integer>();
            for (int i = 2; i < w.length; i++) slots.add(number(w[i]));
            drag(player(w[1]), slots);
        } else if (op.equals("close")) {
            player(w[1]).closeInventory();
        } else if (op.equals("show")) {
            Inventory top = openView(player(w[1])).getTopInventory();
            server.print("'" + ChatColor.stripColor(top.getTitle()) + "' (" + top.getSize() + " slots)");
            printSlots(top, top.getSize());
        } else {
            inv(player(w[1]));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!server.dispatchCommand(sender, commandLine)) {
            server.print("Unknown command: " + commandLine.replaceFirst("^/", "").trim().split("\\s+")[0]
                    + " (console lines: join, quit, as, tab, slot, hand, effect, click, drag, close, show, inv, stop)");
        }
    }

    /** Fires the click; unless cancelled, the cursor and the slot swap. */
    private void click(Player p, int raw, boolean right) {
        InventoryView view = openView(p);
        checkRaw(view, raw);
        InventoryClickEvent event = new InventoryClickEvent(view, raw, right);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + p.getName() + "] (click " + raw + " cancelled)");
        } else if (p.getOpenInventory() == view) {
            // On a real server, a matching stack merges with the cursor, and a right click moves
            // one item or half a stack. Here the slot and cursor always swap, and the right flag
            // does not change the result.
            ItemStack inSlot = view.getItem(raw);
            view.setItem(raw, view.getCursor());
            view.setCursor(inSlot);
            server.print("[" + p.getName() + "] (click " + raw + ": cursor " + describe(view.getCursor()) + ")");
        }
    }

    /** Fires the drag; unless cancelled, each slot gets cursor/n items and the remainder stays on the cursor. */
    private void drag(Player p, Set<Integer> raws) {
        InventoryView view = openView(p);
        ItemStack cursor = view.getCursor();
        if (cursor == null) throw new UsageException(p.getName() + " has nothing on the cursor");
        for (int raw : raws) checkRaw(view, raw);
        InventoryDragEvent event = new InventoryDragEvent(view, raws);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + p.getName() + "] (drag cancelled)");
        } else if (p.getOpenInventory() == view) {
            // The stack is spread over the empty slots among those dragged over.
            List<Integer> empty = new ArrayList<Integer>();
            // In vanilla dragging, slots already holding the same item also take a share. Here
            // only empty slots do, and there is no one-per-slot right-button drag.
            for (int raw : raws) if (view.getItem(raw) == null) empty.add(raw);
            int each = empty.isEmpty() ? 0 : cursor.getAmount() / empty.size();
            ItemStack part = cursor.clone();
            part.setAmount(each);
            for (int raw : empty) view.setItem(raw, each > 0 ? part : null);
            cursor.setAmount(cursor.getAmount() - each * empty.size());
            view.setCursor(cursor.getAmount() > 0 ? cursor : null);
            server.print("[" + p.getName() + "] (drag " + each + " each: cursor " + describe(view.getCursor()) + ")");
        }
    }

    private void inv(Player p) {
        server.print(p.getName() + "'s inventory:");
        printSlots(p.getInventory(), 36);
        String[] armor = {"boots", "leggings", "chestplate", "helmet"};
        for (int i = 0; i < 4; i++) {
            ItemStack item = p.getInventory().getArmorContents()[i];
            if (item != null) server.print("  " + armor[i] + ": " + describe(item));
        }
        server.print("  held slot: " + p.getInventory().getHeldItemSlot() + ", cursor: " + describe(p.getItemOnCursor()));
        List<String> effects = new ArrayList<String>();
        for (PotionEffect e : p.getActivePotionEffects()) {
            effects.add(e.getType().getName() + " " + e.getDuration() + "t amplifier " + e.getAmplifier());
        }
        server.print("  effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
    }

    private void printSlots(Inventory inv, int count) {
        for (int i = 0; i < count; i++) {
            if (inv.getItem(i) != null) server.print("  " + i + ": " + describe(inv.getItem(i)));
        }
    }

    /** MATERIAL xN, then :data, "name", lore and enchantments when present; colour codes stripped. */
    public static String describe(ItemStack item) {
        if (item == null) return "empty";
        StringBuilder sb = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (item.getDurability() != 0) sb.append(" :").append(item.getDurability());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        if (meta != null && meta.hasLore()) {
            sb.append(" lore[").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
        }
        for (Map.Entry<Enchantment, Integer> e : item.getEnchantments().entrySet()) {
            sb.append(' ').append(e.getKey().getName()).append(' ').append(e.getValue());
        }
        return sb.toString();
    }

    private InventoryView openView(Player p) {
        if (!p.hasInventoryOpen()) throw new UsageException(p.getName() + " has no inventory open");
        return p.getOpenInventory();
    }

    private static void checkRaw(InventoryView view, int raw) {
        if (raw < 0 || raw >= view.countSlots()) throw new UsageException("Raw slot must be 0-" + (view.countSlots() - 1));
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new UsageException("No player named " + name + " is online");
        return p;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new UsageException("Not a number: " + s);
        }
    }

    private static final class UsageException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        UsageException(String message) {
            super(message);
        }
    }
}
