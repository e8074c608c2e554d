/*
 * Tests a Shop menu against a fresh test server in a temporary folder, where Steve joins holding
 * stone in slot 0 and the shop is opened with updateMenu before each test. The tests drive clicks,
 * inventory changes and quits through console lines, then check the printed output, the bought
 * counter and whether MenuHandler still maps Steve to the shop.
 */
package dev.elvano.libs.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elvano.TestServer;
import dev.elvano.libs.menu.buttons.Button;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {

    static class Shop extends Menu {
        int bought;

        Shop(Player player) {
            super(player, "Shop", 9, null);
        }

        @Override
        public void tick() {
            // The array is rebuilt from bought, so after one purchase the buy button shows amount
            // 2 and "Bought 1".
            buttons = new Button[9];
            buttons[0] = new Button(Material.EMERALD).setAmount(bought + 1).setDisplayName("&aBuy")
                    .setLore(new String[]{"&7Bought " + bought})
                    .setClickAction(e -> {
                        bought++;
                        // Redrawing after the increment is what makes the expected output show the
                        // new count.
                        updateMenu();
                    });
            buttons[4] = new Button(Material.PAPER).setDisplayName("Info");
            buttons[8] = new Button(Material.BARRIER).setClickAction(e -> getPlayer().closeInventory());
        }
    }

    @TempDir
    File root;
    private TestServer t;
    private Player steve;
    private Shop shop;

    @BeforeEach
    void open() throws Exception {
        t = new TestServer(root);
        t.run("join Steve", "slot Steve 0 STONE");
        steve = t.player("Steve");
        shop = new Shop(steve);
        shop.updateMenu();
    }

    @AfterEach
    void stop() {
        t.close();
    }

    private boolean open(Menu menu) {
        // The comparison is by reference, so an empty result (null) or any other menu instance
        // counts as not open.
        return MenuHandler.getInstance().findMenu(steve).orElse(null) == menu;
    }

    @Test
    void clickRunsTheButtonKeepsItemsAndCloseForgetsTheMenu() {
        String o = t.run("click Steve 0", "show Steve");
        assertEquals(1, shop.bought);
        // The colour codes of "&aBuy" and "&7Bought" do not appear in the expected text.
        assertTrue(o.contains("[Steve] (click 0 cancelled)\n'Shop' (9 slots)\n  0: EMERALD x2 \"Buy\" lore[Bought 1]\n  4: PAPER x1 \"Info\"\n"), o);
        assertTrue(open(shop));
        t.run("click Steve 8");
        assertFalse(open(shop));
        assertFalse(steve.hasInventoryOpen());
    }

    @Test
    void onlyTheMenuSlotsOfTheOpenMenuAreServed() {
        String o = t.run("click Steve 1", "click Steve 9", "click Steve 9");
        // Slot 1 lies inside the 9-slot menu and is cancelled. Slot 9 lies past it, so the first
        // click puts the stone on the cursor and the second leaves the cursor empty.
        assertTrue(o.contains("(click 1 cancelled)\n[Steve] (click 9: cursor STONE x1)\n[Steve] (click 9: cursor empty)"), o);
        // Once another inventory replaces the shop, MenuHandler no longer finds it and a click on
        // slot 0 buys nothing.
        steve.openInventory(Bukkit.createInventory(null, 9, "Chest"));
        assertFalse(open(shop));
        t.run("click Steve 0");
        assertEquals(0, shop.bought);
        // Calling updateMenu again makes the shop the open menu, until the quit.
        shop.updateMenu();
        assertTrue(open(shop));
        t.run("quit Steve");
        assertFalse(open(shop));
    }

    @Test
    void aClonedButtonKeepsTheMetaOfItsItemStack() {
        ItemStack gem = new ItemStack(Material.EMERALD);
        ItemMeta meta = gem.getItemMeta();
        meta.setDisplayName("§bGem");
        gem.setItemMeta(meta);
        // The "§b" code must survive both the clone and the conversion back to an ItemStack.
        assertEquals("§bGem", new Button(gem).clone().toItemStack().getItemMeta().getDisplayName());
    }
}
