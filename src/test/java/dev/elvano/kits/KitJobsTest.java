/*
 * End-to-end checks of the Kits plugin: each test boots a server in its own folder, drives it with
 * console lines such as join, as, slot, hand, effect, click, drag and close, then inspects the
 * files under plugins/Kits, the open top inventory, the players' inventories, effects and sounds,
 * and the lines each sender received. Steve joins with * and passes every permission check, while
 * Bob joins with none. Most chat assertions strip colours with ChatColor.stripColor, whereas
 * titles and display names are compared with their section-sign codes.
 */
package dev.elvano.kits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elvano.TestServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** One test per job 1-16, driven the way the README's start drives Kits. */
class KitJobsTest extends KitsTestBase {

    @Test
    void job01StartWritesDefaultsLoadsAndStopSavesKits() throws Exception {
        // The default Archer kit counts 2 items, 4 armor pieces and 1 effect in its load line.
        TestServer t = boot();
        assertTrue(t.file("config.yml").isFile());
        assertTrue(t.file("menus.yml").isFile());
        assertTrue(t.file("kits/archer.yml").isFile());
        assertTrue(t.output().contains("[1/1] Loaded kit Archer (Archer) [Items: 2 | Armor: 4 | Effects: 1]"), t.output());
        assertTrue(t.output().contains("Successfully loaded 1/1 kit(s)"), t.output());

        // The file is deleted while the kit stays in memory, so finding BOW in contents slot 0
        // after close shows that disabling the plugin writes the kits back out.
        assertTrue(t.file("kits/archer.yml").delete());
        t.close();
        assertEquals("BOW", yml(t, "kits/archer.yml").getString("contents.0.material"));
        assertTrue(t.output().contains("[1/1] Saved kit Archer to archer.yml"), t.output());
    }

    @Test
    void job02SelectorEquipsAvailableRefusesLockedAndCloses() throws Exception {
        try (TestServer t = boot()) {
            t.run("join Steve *", "join Bob", "as Steve kit");
            Player steve = t.player("Steve");
            // The selector has 36 slots with filler panes of data 15 and 7, a barrier at 31 and
            // the Archer icon at 10.
            Inventory menu = top(steve);
            assertEquals("§8Kit Selector", menu.getTitle());
            assertEquals(36, menu.getSize());
            assertEquals(15, menu.getItem(0).getDurability());
            assertEquals(7, menu.getItem(11).getDurability());
            assertEquals(Material.BARRIER, type(menu.getItem(31)));
            assertEquals(Material.BOW, type(menu.getItem(10)));
            // A kit the viewer may use has a green name; Bob below sees a red name and a Locked
            // lore line naming kit.archer.
            assertEquals("§aArcher", menu.getItem(10).getItemMeta().getDisplayName());
            assertTrue(menu.getItem(10).getItemMeta().getLore().contains("§7Items: §f2 §7Armor: §f4 §7Effects: §f1"));

            t.run("click Steve 10");
            // A successful pick closes the menu, equips the kit and plays LEVEL_UP.
            assertFalse(steve.hasInventoryOpen());
            assertEquals(Material.BOW, slot(steve, 0));
            assertEquals("§8[§bKits§8] §r§aYou have successfully equipped the §fArcher §akit!", last(steve));
            assertTrue(steve.getSounds().contains(Sound.LEVEL_UP));

            Player bob = t.player("Bob");
            t.run("as Bob kit", "click Bob 10");
            assertEquals("§cArcher", top(bob).getItem(10).getItemMeta().getDisplayName());
            assertTrue(top(bob).getItem(10).getItemMeta().getLore().contains("§cLocked: needs §fkit.archer"));
            // A refused pick keeps the menu open, gives nothing and plays only VILLAGER_NO.
            assertTrue(bob.hasInventoryOpen());
            assertNull(slot(bob, 0));
            assertEquals("[Kits] You do not have permission to equip the Archer kit!", ChatColor.stripColor(last(bob)));
            assertEquals(Arrays.asList(Sound.VILLAGER_NO), bob.getSounds());

            t.run("click Bob 31");
            assertFalse(bob.hasInventoryOpen());
        }
    }

    @Test
    void job03KitNameEquipsOrRefuses() throws Exception {
        try (TestServer t = boot()) {
            // The kit name is matched ignoring case, and the DIRT in slot 5 disappears because
            // equipping overwrites all 36 slots.
            t.run("join Steve *", "join Bob", "slot Steve 5 DIRT", "as Steve kit ARCHER", "as Bob kit archer");
            Player steve = t.player("Steve");
            Player bob = t.player("Bob");
            assertEquals(Material.BOW, slot(steve, 0));
            assertEquals(64, steve.getInventory().getItem(1).getAmount());
            assertNull(slot(steve, 5));
            // Index 3 of the armor array is the helmet, since kit armor is stored boots first.
            assertEquals(Material.LEATHER_HELMET, type(steve.getInventory().getArmorContents()[3]));
            assertEquals(PotionEffectType.SPEED, steve.getActivePotionEffects().iterator().next().getType());
            assertEquals("[Kits] You have successfully equipped the Archer kit!", ChatColor.stripColor(last(steve)));
            assertEquals("[Kits] You do not have permission to equip the Archer kit!", ChatColor.stripColor(last(bob)));
            assertNull(slot(bob, 0));

            t.run("as Steve kit nope");
            assertEquals("[Kits] Kit 'nope' does not exist! Use /kit to open the kit menu.", ChatColor.stripColor(last(steve)));

            // applyKit checks no permission, so Bob without kit.archer still gets the bow; an
            // unknown name returns false.
            assertTrue(t.kits.getKitManager().applyKit(bob, "Archer"));
            assertEquals(Material.BOW, slot(bob, 0));
            assertFalse(t.kits.getKitManager().applyKit(bob, "nope"));
        }
    }

    @Test
    void job04ListMarksKitsForTheSender() throws Exception {
        try (TestServer t = boot()) {
            t.run("join Bob", "as Bob kit list", "kit list");
            List<String> bob = said(t.player("Bob"));
            // Bob lacks kit.archer, so his list marks Archer Locked while the console sees it
            // Available.
            assertEquals(Arrays.asList("----------------------------------------", "Available Kits (1):",
                    " * Archer - Archer [Locked]", "Use /kit to open the GUI, or /kit <name> to equip.",
                    "----------------------------------------"), bob);
            List<String> console = said(t.server.getConsoleSender());
            assertTrue(console.contains(" * Archer - Archer [Available]"), console.toString());
        }
    }

    @Test
    void job05CreateBuildsKitFromInventoryAndSavesIt() throws Exception {
        try (TestServer t = boot()) {
            // Slot 39 is the helmet slot and the held slot 7 holds the apples, which become the
            // kit icon.
            t.run("join Steve *", "slot Steve 0 IRON_SWORD", "slot Steve 7 APPLE 5", "slot Steve 39 IRON_HELMET",
                    "hand Steve 7", "effect Steve JUMP 600 1", "as Steve kit create Tank");
            assertEquals("[Kits] Successfully created and saved kit Tank (Tank)!", ChatColor.stripColor(last(t.player("Steve"))));
            YamlConfiguration file = yml(t, "kits/tank.yml");
            assertEquals("Tank", file.getString("name"));
            // The file name and the permission use the lower-cased kit name, kit.tank for Tank.
            assertEquals("kit.tank", file.getString("permission"));
            assertEquals("APPLE", file.getString("icon.material"));
            assertEquals("IRON_HELMET", file.getString("armor.helmet.material"));
            assertEquals(5, file.getInt("contents.7.amount"));
            assertEquals("JUMP", ((Map<?, ?>) file.getList("potionEffects").get(0)).get("type"));

            t.run("join Alex *", "as Alex kit tank");
            Player alex = t.player("Alex");
            assertEquals(Material.IRON_SWORD, slot(alex, 0));
            assertEquals(5, alex.getInventory().getItem(7).getAmount());
            assertEquals(Material.IRON_HELMET, slot(alex, 39));
            PotionEffect effect = alex.getActivePotionEffects().iterator().next();
            assertEquals(PotionEffectType.JUMP, effect.getType());
            // The amplifier of 1 given by the effect line survives the save.
            assertEquals(1, effect.getAmplifier());
        }
    }

    @Test
    void job06EditListOpensKitEditorClosesAndShowsNoKits() throws Exception {
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit edit");
            assertEquals("§8Select a Kit to Edit", top(steve).getTitle());
            assertEquals("§b§lArcher", top(steve).getItem(10).getItemMeta().getDisplayName());
            t.run("click Steve 10");
            // A click on a kit in the edit list opens that kit's editor.
            assertEquals("§8Kit Editor: §bArcher", top(steve).getTitle());

            t.run("as Steve kit edit", "click Steve 31");
            assertFalse(steve.hasInventoryOpen());

            t.run("kit delete archer", "as Steve kit edit");
            // With no kits left, the edit list shows one coal item at 13 instead of kit icons.
            assertEquals(Material.COAL, type(top(steve).getItem(13)));
            assertEquals("§c§lNo Kits Found", top(steve).getItem(13).getItemMeta().getDisplayName());
        }
    }

    @Test
    void job07MainEditorButtons() throws Exception {
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit edit archer", "click Steve 13");
            // With nothing in hand or on the cursor, the icon button refuses.
            assertEquals("[Kits] Hold an item in hand or on cursor to set the kit icon!", ChatColor.stripColor(last(steve)));

            t.run("slot Steve 2 EMERALD", "hand Steve 2", "click Steve 13");
            assertEquals(Material.EMERALD, type(top(steve).getItem(13)));
            // Slot 5 is clicked in the player's own inventory to pick the apple up; the cursor
            // item then wins over the emerald still held in hand.
            t.run("slot Steve 5 APPLE", "click Steve 50", "click Steve 13");
            assertEquals(Material.APPLE, type(top(steve).getItem(13)));
            assertEquals("[Kits] Kit icon set to cursor item: APPLE", ChatColor.stripColor(last(steve)));

            t.run("effect Steve JUMP 100 2", "click Steve 20");
            assertEquals("[Kits] Copied 1 active potion effect(s) to kit Archer!", ChatColor.stripColor(last(steve)));
            // A left click on 20 copies the active effects into the kit, and a right click clears
            // them.
            t.run("click Steve 20 right");
            assertTrue(top(steve).getItem(20).getItemMeta().getLore().contains("§7Active Effects: §cNone"));

            t.run("click Steve 22", "slot Steve 8 BREAD", "click Steve 24");
            // Button 22 takes the player's inventory into the kit and 24 equips the kit on the
            // player, so the bread placed in between is gone while the emerald and jump effect
            // come back.
            assertNull(slot(steve, 8));
            assertEquals(Material.EMERALD, slot(steve, 2));
            assertEquals(PotionEffectType.JUMP, steve.getActivePotionEffects().iterator().next().getType());

            // Button 40 saves; the file then holds only the emerald at contents slot 2 and no
            // armor, since Steve wore none.
            t.run("click Steve 40");
            YamlConfiguration file = yml(t, "kits/archer.yml");
            assertEquals("APPLE", file.getString("icon.material"));
            assertEquals("EMERALD", file.getString("contents.2.material"));
            assertFalse(file.contains("contents.0"));
            assertFalse(file.contains("armor"));

            t.run("click Steve 42");
            assertEquals("§8Kit Selector", top(steve).getTitle());
            t.run("as Steve kit edit archer", "click Steve 38");
            assertFalse(steve.hasInventoryOpen());
        }
    }

    @Test
    void job08ContentsEditor() throws Exception {
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit edit archer", "click Steve 15");
            assertEquals("§8Edit Contents: §bArcher", top(steve).getTitle());
            t.run("click Steve 1");
            // A drag that touches slot 40 as well as slot 6 is cancelled.
            assertTrue(dragCancelled(t, steve, 6, 40));
            // Clicking slot 1 picked up its 64 arrows; dragging them over slots 6 and 7 leaves 32
            // in each, and closing the editor saves.
            t.run("drag Steve 6 7", "close Steve");
            YamlConfiguration file = yml(t, "kits/archer.yml");
            assertFalse(file.contains("contents.1"));
            assertEquals(32, file.getInt("contents.6.amount"));
            assertEquals(32, file.getInt("contents.7.amount"));

            // Button 48 loads the player's inventory into the editor, so the apple shows at 3 and
            // slot 0 is empty; 53 saves and returns to the main editor.
            t.run("slot Steve 3 APPLE", "as Steve kit edit archer", "click Steve 15", "click Steve 48");
            assertEquals(Material.APPLE, type(top(steve).getItem(3)));
            assertNull(top(steve).getItem(0));
            t.run("click Steve 53");
            assertEquals("§8Kit Editor: §bArcher", top(steve).getTitle());
            assertEquals("APPLE", yml(t, "kits/archer.yml").getString("contents.3.material"));
            assertFalse(yml(t, "kits/archer.yml").contains("contents.6"));

            // Button 50 empties the editor and 45 returns, saving contents with no items at all.
            t.run("click Steve 15", "click Steve 50");
            assertNull(top(steve).getItem(3));
            t.run("click Steve 45");
            assertEquals("§8Kit Editor: §bArcher", top(steve).getTitle());
            assertFalse(yml(t, "kits/archer.yml").contains("contents"));
        }
    }

    @Test
    void job09ArmorEditor() throws Exception {
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit edit archer", "click Steve 11");
            assertEquals("§8Edit Armor: §bArcher", top(steve).getTitle());
            // In the armor editor the helmet sits at 10; moving it to 16 stores it as boots when
            // the editor closes.
            t.run("click Steve 10");
            assertEquals(Material.LEATHER_HELMET, type(steve.getItemOnCursor()));
            assertNull(top(steve).getItem(10));
            t.run("click Steve 16");
            assertNull(steve.getItemOnCursor());
            assertEquals(Material.LEATHER_HELMET, type(top(steve).getItem(16)));
            // A drag reaching slot 0 as well as 10 is cancelled.
            assertTrue(dragCancelled(t, steve, 10, 0));
            t.run("close Steve");
            YamlConfiguration file = yml(t, "kits/archer.yml");
            assertFalse(file.contains("armor.helmet"));
            assertEquals("LEATHER_HELMET", file.getString("armor.boots.material"));

            // Button 20 loads the player's worn armor, so the chestplate in slot 38 appears at
            // editor slot 12; 26 saves and returns.
            t.run("slot Steve 38 IRON_CHESTPLATE", "as Steve kit edit archer", "click Steve 11", "click Steve 20");
            assertEquals(Material.IRON_CHESTPLATE, type(top(steve).getItem(12)));
            assertNull(top(steve).getItem(10));
            t.run("click Steve 26");
            assertEquals("§8Kit Editor: §bArcher", top(steve).getTitle());
            file = yml(t, "kits/archer.yml");
            assertEquals("IRON_CHESTPLATE", file.getString("armor.chestplate.material"));
            assertFalse(file.contains("armor.helmet"));

            // Button 22 clears the armor and 18 returns, leaving no armor section in the file.
            t.run("click Steve 11", "click Steve 22", "click Steve 18");
            assertEquals("§8Kit Editor: §bArcher", top(steve).getTitle());
            assertFalse(yml(t, "kits/archer.yml").contains("armor"));
        }
    }

    @Test
    void job10DeleteRemovesKitAndFile() throws Exception {
        try (TestServer t = boot()) {
            CommandSender console = t.server.getConsoleSender();
            // Deletion matches the name ignoring case and removes the kit file too.
            t.run("kit delete Archer");
            assertEquals("[Kits] Successfully deleted kit Archer.", ChatColor.stripColor(last(console)));
            assertFalse(t.file("kits/archer.yml").exists());
            t.run("kit delete archer");
            List<String> lines = said(console);
            // An unknown kit reports the error followed by the usage line.
            assertEquals(Arrays.asList("[Kits] Kit 'archer' does not exist.", "Usage: /kit delete <kit>"),
                    lines.subList(lines.size() - 2, lines.size()));
            t.run("join Steve *", "as Steve kit list");
            assertTrue(said(t.player("Steve")).contains("Available Kits (0):"));
        }
    }

    @Test
    void job11GiveEquipsTargetAndTellsBoth() throws Exception {
        try (TestServer t = boot()) {
            t.run("join Steve *", "join Bob", "as Steve kit give Bob archer");
            Player bob = t.player("Bob");
            assertEquals(Material.BOW, slot(bob, 0));
            assertEquals("[Kits] You were given the Archer kit by Steve!", ChatColor.stripColor(last(bob)));
            assertEquals("[Kits] Successfully gave Archer kit to Bob.", ChatColor.stripColor(last(t.player("Steve"))));

            // Once Bob quits, he is rejected exactly like the never-seen Ghost, each time followed
            // by the usage line.
            t.run("quit Bob", "kit give Bob archer", "kit give Ghost archer");
            List<String> console = said(t.server.getConsoleSender());
            assertEquals(Arrays.asList("Player 'Bob' is not online.", "Usage: /kit give <target> <kit>",
                    "Player 'Ghost' is not online.", "Usage: /kit give <target> <kit>"),
                    console.subList(console.size() - 4, console.size()));
        }
    }

    @Test
    void job12ReloadRereadsConfigKitsAndMenus() throws Exception {
        try (TestServer t = boot()) {
            // These files are written after boot, so only the reload brings them in.
            seed("config.yml", "messages:", "  kit:", "    reloaded: 'Reloaded!'");
            seed("menus.yml", "kit-selector:", "  title: '&2Pick'", "  size: 9");
            seed("kits/knight.yml", "name: Knight", "permission: ''");
            t.run("kit reload");
            assertEquals("Reloaded!", last(t.server.getConsoleSender()));
            t.run("join Bob", "as Bob kit");
            assertEquals("§2Pick", top(t.player("Bob")).getTitle());
            assertEquals(9, top(t.player("Bob")).getSize());
            t.run("as Bob kit list");
            // The seeded Knight with an empty permission is the second kit next to Archer.
            assertTrue(said(t.player("Bob")).contains("Available Kits (2):"));

            assertTrue(t.file("config.yml").delete());
            // A deleted config.yml is written again on reload, and the default reload message
            // returns.
            t.run("kit reload");
            assertTrue(t.file("config.yml").isFile());
            assertEquals("§8[§bKits§8] §r§aSuccessfully reloaded all kits, config.yml, and menus.yml configurations!",
                    last(t.server.getConsoleSender()));
        }
    }

    @Test
    void job13HelpShowsAdminLinesToAdminsAndConfiguredLines() throws Exception {
        seed("config.yml", "messages:", "  help:", "    player-lines:", "    - '&b/kit &7- pick one'");
        try (TestServer t = boot()) {
            t.run("join Bob", "join Steve *", "as Bob kit help", "as Steve kit help");
            // Bob sees only the configured player line between the bars; Steve also gets the admin
            // lines, nine lines in all.
            assertEquals(Arrays.asList("----------------------------------------", "Kits Help & Commands:",
                    "/kit - pick one", "----------------------------------------"), said(t.player("Bob")));
            List<String> steve = said(t.player("Steve"));
            assertTrue(steve.contains("/kit - pick one"));
            assertTrue(steve.contains(" /kit reload - Reload all kits, config.yml, and menus.yml"), steve.toString());
            assertEquals(9, steve.size());
        }
    }

    @Test
    void job14TabCompletesSubcommandsKitsAndPlayers() throws Exception {
        seed("kits/archer.yml", "name: Archer");
        seed("kits/knight.yml", "name: Knight", "permission: ''");
        try (TestServer t = boot()) {
            t.run("join Steve *", "join Bob", "join Carl kit.archer");
            Player steve = t.player("Steve");
            assertEquals(Arrays.asList("Archer", "Knight", "create", "delete", "edit", "give", "help", "list", "reload"),
                    t.server.tabComplete(steve, "kit "));
            // Bob sees only Knight, whose permission is empty, and the help and list subcommands.
            assertEquals(Arrays.asList("Knight", "help", "list"), t.server.tabComplete(t.player("Bob"), "kit "));
            assertEquals(Arrays.asList("Archer", "Knight", "help", "list"), t.server.tabComplete(t.player("Carl"), "kit "));
            // The typed prefix is matched ignoring case, so "a" offers Archer.
            assertEquals(Arrays.asList("Archer"), t.server.tabComplete(steve, "kit a"));
            assertEquals(Arrays.asList("Bob"), t.server.tabComplete(steve, "kit give B"));
            // The target argument offers online player names, and the next argument offers kit
            // names.
            assertEquals(Arrays.asList("Archer", "Knight"), t.server.tabComplete(steve, "kit give Bob "));
        }
    }

    @Test
    void job15ItemsKeepEverythingThroughSaveAndLoad() throws Exception {
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1, (short) 12);
            ItemMeta meta = sword.getItemMeta();
            meta.setDisplayName("§cRazor & Co");
            meta.setLore(Arrays.asList("§7Sharp", "second line"));
            sword.setItemMeta(meta);
            sword.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 7);
            sword.addUnsafeEnchantment(Enchantment.FIRE_ASPECT, 1);
            steve.getInventory().setItem(4, sword);
            // Slot 36 is the boots slot, so the wool travels through the kit's armor as its boots
            // entry.
            steve.getInventory().setItem(36, new ItemStack(Material.WOOL, 3, (short) 14));
            // The kit is created as Blade and given as blade, after a reload that reads it back
            // from its file.
            t.run("effect Steve REGENERATION 240 3", "as Steve kit create Blade", "kit reload", "join Alex", "kit give Alex blade");

            Player alex = t.player("Alex");
            // Durability 12, the coloured name, both lore lines and the unsafe level 7 all survive
            // the file.
            assertEquals(sword, alex.getInventory().getItem(4));
            assertEquals(new ItemStack(Material.WOOL, 3, (short) 14), alex.getInventory().getItem(36));
            PotionEffect effect = alex.getActivePotionEffects().iterator().next();
            assertEquals(Arrays.asList(PotionEffectType.REGENERATION, 240, 3),
                    Arrays.<Object>asList(effect.getType(), effect.getDuration(), effect.getAmplifier()));
        }
    }

    @Test
    void job16MessagesComeFromConfig() throws Exception {
        seed("config.yml", "messages:", "  prefix: '&7[K] '", "  kit:",
                "    equipped: '{player} took {displayName} ({kit})'", "    not-found: ''",
                "editor-menus:", "  kit-editor-title: '&8Kit {kit} is being edited right now'");
        try (TestServer t = boot()) {
            Player steve = t.server.join("Steve", "*");
            t.run("as Steve kit archer", "as Steve kit nope", "as Steve kit edit archer");
            // The empty not-found message sends nothing, so the configured equipped line with its
            // three placeholders filled is Steve's only message.
            assertEquals(Arrays.asList("§7[K] Steve took Archer (Archer)"), steve.getMessages());
            // The editor title is cut to 32 characters: "§8Kit Archer is being edited rig" is
            // exactly 32 long.
            assertEquals("§8Kit Archer is being edited rig", top(steve).getTitle());
        }
    }
}
