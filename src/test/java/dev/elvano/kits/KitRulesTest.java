/*
 * Checks the kit plugin end to end on a test server booted in a temporary folder. Kit, menu and
 * config files are seeded first, because they are read at boot or on a reload. Commands and clicks
 * then run as console or as joined players, and the tests assert the resulting inventories,
 * effects, menus, messages and event cancellations. The private helpers reduce inventories to
 * material lists or filled-slot counts, and build the Base64 item form that a kit file may hold.
 */
package dev.elvano.kits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elvano.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: kit file shapes, deleting, the selector's layers, messages, editor slots. */
class KitRulesTest extends KitsTestBase {

    private static final String BAR = "§7§m----------------------------------------";

    /**
     * Writes an int entry count, then each entry as a serialized object, with nulls included so
     * that empty slots keep their positions, and Base64-encodes the result. Closing the stream
     * before reading the bytes flushes the buffered object data.
     */
    private static String base64(ItemStack... items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeInt(items.length);
            for (ItemStack item : items) out.writeObject(item);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Armor materials in getArmorContents order, with null for an empty slot, so a whole set is
     * compared in one assertion. The expectations read that order as boots, leggings, chestplate,
     * helmet.
     */
    private static List<Material> armor(Player p) {
        List<Material> types = new ArrayList<Material>();
        for (ItemStack item : p.getInventory().getArmorContents()) types.add(type(item));
        return types;
    }

    private static int count(ItemStack[] items) {
        int n = 0;
        for (ItemStack item : items) if (item != null) n++;
        return n;
    }

    @Test
    void kitFilesLoadFromSectionsListsAndBase64() throws Exception {
        // Section form, keyed by slot. The expected result has the named helmet key winning over
        // '3' for the same slot, with '0' as boots. Contents keys outside 0 to 35 ('36', '-1') and
        // non-numeric keys ('hotbar') are dropped, which leaves exactly two filled slots.
        seed("kits/sec.yml", "name: Sec", "armor:", "  helmet: {material: IRON_HELMET}", "  '3': {material: DIAMOND_HELMET}",
                "  '0': {material: IRON_BOOTS}", "contents:", "  '0': {material: APPLE, amount: 2}", "  '35': {material: BREAD}",
                "  '36': {material: STONE}", "  '-1': {material: DIRT}", "  hotbar: {material: TNT}");
        // List form, placed by position. The fifth armor entry has no slot and is dropped. The
        // unknown material leaves slot 1 empty instead of shifting PAPER down. The unknown effect
        // is skipped, so only SPEED with duration 100 and amplifier 1 remains.
        seed("kits/lst.yml", "name: Lst", "armor:", "- {material: LEATHER_BOOTS}", "- {material: LEATHER_LEGGINGS}",
                "- {material: LEATHER_CHESTPLATE}", "- {material: LEATHER_HELMET}", "- {material: DIAMOND_HELMET}",
                "contents:", "- {material: EGG, amount: 16}", "- {material: NOPE}", "- {material: PAPER}",
                "potionEffects:", "- {type: SPEED, duration: 100, amplifier: 1}", "- {type: NOPE, duration: 5}");
        // A named, enchanted bow, so that comparing the whole stack after equipping shows that
        // meta and enchantment survive the Base64 round trip, not just the material.
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        meta.setDisplayName("§aLongbow");
        bow.setItemMeta(meta);
        bow.addUnsafeEnchantment(Enchantment.ARROW_INFINITE, 1);
        // Five armor entries, of which the fifth is dropped as in the list form, and a null
        // contents entry that must stay an empty slot 1 between the bow and the arrows.
        seed("kits/b64.yml", "name: B64",
                "armor: " + base64(new ItemStack(Material.IRON_BOOTS), null, null, new ItemStack(Material.DIAMOND_HELMET), new ItemStack(Material.IRON_HELMET)),
                "contents: " + base64(bow, null, new ItemStack(Material.ARROW, 10)));
        // Neither value yields items, yet the kit still counts toward the 4/4 loaded.
        seed("kits/bad.yml", "name: Bad", "armor: 'not base64!'", "contents: AAAA");
        try (TestServer t = boot()) {
            assertTrue(t.output().contains("Successfully loaded 4/4 kit(s)"), t.output());
            Player steve = t.server.join("Steve", "*");

            t.run("as Steve kit sec");
            assertEquals(Arrays.asList(Material.IRON_BOOTS, null, null, Material.IRON_HELMET), armor(steve));
            assertEquals(2, steve.getInventory().getItem(0).getAmount());
            assertEquals(Material.BREAD, slot(steve, 35));
            assertEquals(2, count(steve.getInventory().getContents()));

            t.run("as Steve kit lst");
            assertEquals(Arrays.asList(Material.LEATHER_BOOTS, Material.LEATHER_LEGGINGS, Material.LEATHER_CHESTPLATE,
                    Material.LEATHER_HELMET), armor(steve));
            assertEquals(Arrays.asList(Material.EGG, null, Material.PAPER), Arrays.asList(slot(steve, 0), slot(steve, 1), slot(steve, 2)));
            PotionEffect speed = steve.getActivePotionEffects().iterator().next();
            assertEquals(1, steve.getActivePotionEffects().size());
            assertEquals(Arrays.<Object>asList(PotionEffectType.SPEED, 100, 1), Arrays.<Object>asList(speed.getType(), speed.getDuration(), speed.getAmplifier()));

            t.run("as Steve kit b64");
            assertEquals(Arrays.asList(Material.IRON_BOOTS, null, null, Material.DIAMOND_HELMET), armor(steve));
            assertEquals(bow, steve.getInventory().getItem(0));
            assertNull(slot(steve, 1));
            assertEquals(10, steve.getInventory().getItem(2).getAmount());

            // Equipping replaces rather than adds. Items, armor and the SPEED effect from earlier
            // kits are all gone afterwards, so even a kit whose data failed clears the player.
            t.run("as Steve kit bad");
            assertEquals(0, count(steve.getInventory().getContents()) + count(steve.getInventory().getArmorContents()));
            assertTrue(steve.getActivePotionEffects().isEmpty());
        }
    }

    @Test
    void brokenKitFileIsLoggedAndSkipped() throws Exception {
        seed("kits/archer.yml", "name: Archer");
        seed("kits/broken.yml", "name: [Broken", "  armor: : :");
        // Read before boot and compared after close rather than in a try block, so any saving on
        // shutdown has already happened. The check proves the unparseable file is neither
        // rewritten nor deleted.
        byte[] broken = Files.readAllBytes(root.toPath().resolve("plugins/Kits/kits/broken.yml"));
        TestServer t = boot();
        assertTrue(t.output().contains("broken.yml"), t.output());
        t.run("kit list");
        assertTrue(said(t.server.getConsoleSender()).contains("Available Kits (1):"), said(t.server.getConsoleSender()).toString());
        t.close();
        assertEquals(new String(broken, StandardCharsets.UTF_8), new String(Files.readAllBytes(t.file("kits/broken.yml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void deleteRemovesTheKitWithoutAFileAndTheFileItCameFrom() throws Exception {
        seed("kits/archer.yml", "name: Archer");
        seed("kits/knight.yml", "name: Knight");
        try (TestServer t = boot()) {
            // The file is removed while the kit is still loaded. Deleting Archer must succeed with
            // no file behind it, and deleting Knight must also remove knight.yml.
            assertTrue(t.file("kits/archer.yml").delete());
            t.run("kit delete archer", "kit delete knight", "kit list");
            List<String> console = said(t.server.getConsoleSender());
            assertTrue(console.contains("[Kits] Successfully deleted kit Archer."), console.toString());
            assertTrue(console.contains("Available Kits (0):"), console.toString());
            assertFalse(t.file("kits/knight.yml").exists(), "knight.yml was left behind");
        }
    }

    @Test
    void selectorLayersBorderItemsSlottedAndPlacedKits() throws Exception {
        seed("kits/archer.yml", "name: Archer");
        seed("kits/knight.yml", "name: Knight");
        // ARCHER matches the archer kit despite its case, and knight asks for slot 99, which is
        // out of range. The expectations put Archer at 0 and Knight at 10 instead, an item of
        // durability 15 at 9 although fill-empty-slots is false, and leave 11 empty. In the lore,
        // an empty kit gives counts of 0 and {permission} becomes kit.archer.
        seed("menus.yml", "kit-selector:", "  size: 27", "  items:", "    info: {slot: 4, material: BOOK, name: '&eInfo'}",
                "    close: {slot: 26, material: BARRIER}", "    far: {slot: 40, material: TNT}",
                "  kit-slots: {ARCHER: 0, knight: 99}", "  fill-empty-slots: false",
                "  kit-display:", "    available: {name: '&b{name}', lore: ['{items_count}/{armor_count}/{effects_count} {permission}']}");
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit");
            Inventory menu = top(steve);
            assertEquals("§8Kit Selector", menu.getTitle());
            assertEquals("§bArcher", menu.getItem(0).getItemMeta().getDisplayName());
            assertEquals(Arrays.asList("0/0/0 kit.archer"), menu.getItem(0).getItemMeta().getLore());
            assertEquals("§eInfo", menu.getItem(4).getItemMeta().getDisplayName());
            assertEquals(15, menu.getItem(9).getDurability());
            assertEquals("§bKnight", menu.getItem(10).getItemMeta().getDisplayName());
            assertNull(menu.getItem(11));
            assertEquals(Material.BARRIER, type(menu.getItem(26)));
            t.run("click Steve 4");
            assertTrue(steve.hasInventoryOpen());
            t.run("click Steve 26");
            assertFalse(steve.hasInventoryOpen());
        }
    }

    @Test
    void selectorSizeRoundsToRowsAndAFullMenuDropsTheRest() throws Exception {
        // Eight kits against 27 slots: only seven kit items fit, and the count calls getType on
        // every slot without a null check, so all slots are expected to be filled.
        for (int i = 1; i <= 8; i++) seed("kits/k" + i + ".yml", "name: K" + i);
        seed("menus.yml", "kit-selector:", "  size: 27");
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit");
            int kits = 0;
            for (ItemStack item : top(steve).getContents()) if (item.getType() == Material.DIAMOND_SWORD) kits++;
            assertEquals(7, kits);

            // Each pair is configured size, then expected size. 0 is raised to one row of 9, 40
            // rounds up to 45 (five rows), and 100 is capped at 54. The menu is reopened after
            // each reload so the new size applies.
            int[][] sizes = {{0, 9}, {40, 45}, {100, 54}};
            for (int[] size : sizes) {
                seed("menus.yml", "kit-selector:", "  size: " + size[0]);
                t.run("kit reload", "as Steve kit");
                assertEquals(size[1], top(steve).getSize());
            }
            // Even with one row, slot 0 holds a kit and slot 8 holds a non-kit item of durability
            // 7.
            seed("menus.yml", "kit-selector:", "  size: 0");
            t.run("kit reload", "as Steve kit");
            assertEquals(Material.DIAMOND_SWORD, type(top(steve).getItem(0)));
            assertEquals(7, top(steve).getItem(8).getDurability());
        }
    }

    @Test
    void messagesPrefixPlaceholdersEmptyLinesAndTitleCut() throws Exception {
        // No kit is seeded, yet the list shows Archer, so that kit exists on a fresh start. The
        // expected reply carries no prefix and no line for the empty header. {color} and {status}
        // take the locked forms for Bob, who joins without the '*' that Steve gets.
        seed("config.yml", "messages:", "  prefix: '&7[K] '", "  list:", "    header: ''",
                "    entry: '{color}{kit}|{displayName}|{status}|{player}'", "    status-locked: '&4no'",
                "editor-menus:", "  kit-contents-title: '&8Contents of {kit} in the box&bend'");
        try (TestServer t = boot()) {
            Player bob = t.server.join("Bob");
            t.run("as Bob kit list");
            assertEquals(Arrays.asList(BAR, "§cArcher|Archer|§4no|Bob",
                    "§7Use §b/kit §7to open the GUI, or §b/kit <name> §7to equip.", BAR), bob.getMessages());

            Player steve = t.server.join("Steve", "*");
            // Slot 15 of the kit editor opens the contents editor. Its title loses everything from
            // the trailing color code on, so the expected 31 characters end at 'box'.
            t.run("as Steve kit edit archer", "click Steve 15");
            assertEquals("§8Contents of Archer in the box", top(steve).getTitle());
        }
    }

    @Test
    void editorsCancelTheirButtonsAndPassItemSlots() throws Exception {
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            // The unnamed editor cancels a click on 35 but not on 36, and cancels a drag over 36
            // once it also covers 0.
            t.run("as Steve kit edit");
            assertTrue(cancels(t, "click Steve 35"));
            assertFalse(cancels(t, "click Steve 36"));
            assertTrue(dragCancelled(t, steve, 36, 0));

            t.run("as Steve kit edit archer");
            assertTrue(cancels(t, "click Steve 44"));
            assertFalse(cancels(t, "click Steve 45"));
            assertFalse(dragCancelled(t, steve, 45));
            assertTrue(dragCancelled(t, steve, 45, 44));

            // In the contents editor, 35 takes items and 54 passes, while 36, 44, 46 and 52 cancel
            // clicks. A single cancelled slot such as 53 cancels the whole drag.
            t.run("click Steve 15");
            assertFalse(cancels(t, "click Steve 35"));
            for (int raw : new int[]{36, 44, 46, 52}) assertTrue(cancels(t, "click Steve " + raw), "slot " + raw);
            assertFalse(cancels(t, "click Steve 54"));
            assertFalse(dragCancelled(t, steve, 35, 54));
            assertTrue(dragCancelled(t, steve, 35, 53));

            // Through 45 and then 11 another editor opens. There, slot 10 cancels a plain click
            // yet accepts a drag spread over 12, 14, 16 and 27, while adding 11 to a drag cancels
            // it.
            t.run("click Steve 45", "click Steve 11");
            for (int raw : new int[]{0, 10, 25}) assertTrue(cancels(t, "click Steve " + raw), "slot " + raw);
            assertFalse(cancels(t, "click Steve 27"));
            assertFalse(dragCancelled(t, steve, 10, 12, 14, 16, 27));
            assertTrue(dragCancelled(t, steve, 10, 11));
        }
    }
}
