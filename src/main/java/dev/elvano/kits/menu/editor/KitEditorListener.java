/*
 * Routes inventory clicks, drags and closes for four kit-editing menus, picking the branch from
 * the top inventory's holder type: main editor, contents editor, armor editor and kit list. Each
 * menu cancels clicks in its button area and maps fixed raw slots to actions that change the held
 * Kit, re-render or reopen a menu, play a sound and send a message. Messages are sent as a config
 * key, a default text and placeholder/value pairs. The contents and armor editors keep their item
 * areas editable and write them into the Kit from their save buttons and whenever they close.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.menu.KitSelectorMenu;
import dev.elvano.kits.util.Messages;

import java.util.HashSet;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no per-player state; the Kit being edited always comes from the holder of the open
 * inventory.
 */
public class KitEditorListener implements Listener {

    private final Kits plugin;

    public KitEditorListener(Kits plugin) {
        this.plugin = plugin;
    }

    /**
     * Sound.valueOf throws for a name with no matching Sound constant on the running server, so
     * the throw is caught and the action goes ahead silently.
     */
    private void playSound(Player p, String soundName) {
        try {
            p.playSound(p.getLocation(), Sound.valueOf(soundName), 1.0f, 1.0f);
        } catch (Throwable ignored) {
            // Unknown sound names are ignored
        }
    }

    /**
     * Tells the player that writing the kit failed, with the reason as {error}.
     */
    private void sendSaveFailed(Player p, Kit kit, String error) {
        playSound(p, "VILLAGER_NO");
        plugin.getMessages().send(p, "messages.editor.save-failed", "&cFailed to save kit: &f{error}",
                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName(), "{error}", error);
    }

    /**
     * Raw slots number the top inventory first and the player's inventory after it. For example,
     * in the 45-slot editor, raw slot 45 is the first player slot, so each size bound below limits
     * cancelling to that menu's own slots.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player p = (Player) event.getWhoClicked();
        Inventory topInv = event.getView().getTopInventory();
        if (topInv == null) return;

        Messages messages = plugin.getMessages();

        // Main editor: every top slot is cancelled, including filler panes, and only the named
        // slot constants from KitEditorMenu trigger actions.
        if (topInv.getHolder() instanceof KitEditorHolder) {
            KitEditorHolder holder = (KitEditorHolder) topInv.getHolder();
            Kit kit = holder.getKit();

            if (event.getRawSlot() < KitEditorMenu.SIZE) {
                event.setCancelled(true); // Cancel clicks inside the menu bounds
                int rawSlot = event.getRawSlot();

                if (rawSlot == KitEditorMenu.SLOT_ARMOR) {
                    playSound(p, "CLICK");
                    KitArmorMenu.open(p, kit, plugin);
                } else if (rawSlot == KitEditorMenu.SLOT_INFO_ICON) {
                    // Kit Info/Icon Item
                    ItemStack handItem = p.getItemInHand();
                    // The cursor item wins over the held item, so clicking with an item on the
                    // cursor sets the icon from it even when the hand also holds something.
                    ItemStack cursorItem = event.getCursor();

                    if (cursorItem != null && cursorItem.getType() != Material.AIR) {
                        kit.setIcon(cursorItem.clone());
                        playSound(p, "ORB_PICKUP");
                        // Re-rendering the same open inventory refreshes the lore and icon without
                        // reopening the menu.
                        KitEditorMenu.render(topInv, kit);
                        messages.send(p, "messages.editor.icon-set-cursor", "&aKit icon set to cursor item: &f{item}",
                                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName(), "{item}", cursorItem.getType().name());
                    } else if (handItem != null && handItem.getType() != Material.AIR) {
                        kit.setIcon(handItem.clone());
                        playSound(p, "ORB_PICKUP");
                        KitEditorMenu.render(topInv, kit);
                        messages.send(p, "messages.editor.icon-set-hand", "&aKit icon set to hand item: &f{item}",
                                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName(), "{item}", handItem.getType().name());
                    } else {
                        playSound(p, "VILLAGER_NO");
                        messages.send(p, "messages.editor.icon-need-item", "&cHold an item in hand or on cursor to set the kit icon!",
                                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                    }
                } else if (rawSlot == KitEditorMenu.SLOT_CONTENTS) {
                    playSound(p, "CHEST_OPEN");
                    KitContentsMenu.open(p, kit, plugin);
                } else if (rawSlot == KitEditorMenu.SLOT_EFFECTS) {
                    // Potion Effects
                    if (event.isRightClick()) {
                        kit.setPotionEffects(new HashSet<>());
                        playSound(p, "SPLASH");
                        KitEditorMenu.render(topInv, kit);
                        messages.send(p, "messages.editor.effects-cleared", "&cCleared all potion effects for kit &f{kit}&c.",
                                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                    } else {
                        kit.setPotionEffects(new HashSet<>(p.getActivePotionEffects()));
                        playSound(p, "DRINK");
                        KitEditorMenu.render(topInv, kit);
                        messages.send(p, "messages.editor.effects-copied", "&aCopied {count} active potion effect(s) to kit &f{kit}&a!",
                                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName(), "{count}", String.valueOf(kit.getPotionEffects().size()));
                    }
                } else if (rawSlot == KitEditorMenu.SLOT_IMPORT_ALL) {
                    // Copy active inventory
                    kit.setArmor(p.getInventory().getArmorContents().clone());
                    kit.setContents(p.getInventory().getContents().clone());
                    // Armor, contents and effects are all replaced from the player in one step,
                    // then the buttons are redrawn so the counts update.
                    kit.setPotionEffects(new HashSet<>(p.getActivePotionEffects()));

                    playSound(p, "LEVEL_UP");
                    KitEditorMenu.render(topInv, kit);
                    messages.send(p, "messages.editor.imported-all", "&aImported entire inventory loadout into kit &f{kit}&a!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                } else if (rawSlot == KitEditorMenu.SLOT_TEST) {
                    // Applies the kit to the editing player themselves so its loadout can be tried
                    // out.
                    kit.apply(p);
                    playSound(p, "LEVEL_UP");
                    messages.send(p, "messages.editor.test-equipped", "&aEquipped kit &f{kit} &afor testing!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                } else if (rawSlot == KitEditorMenu.SLOT_CLOSE) {
                    playSound(p, "CHEST_CLOSE");
                    p.closeInventory();
                } else if (rawSlot == KitEditorMenu.SLOT_SAVE) {
                    // Only this button calls the kit manager; any exception from saveKit is caught
                    // and its message is passed as {error}.
                    try {
                        plugin.getKitManager().saveKit(kit);
                        playSound(p, "LEVEL_UP");
                        messages.send(p, "messages.editor.saved", "&aSuccessfully saved kit &f{kit} &ato file!",
                                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                    } catch (Exception e) {
                        sendSaveFailed(p, kit, e.getMessage());
                    }
                } else if (rawSlot == KitEditorMenu.SLOT_PREVIEW) {
                    playSound(p, "CLICK");
                    // Builds the player-facing kit selector for this player, replacing the editor
                    // view.
                    new KitSelectorMenu(p, plugin).updateMenu();
                }
            }
        } else if (topInv.getHolder() instanceof KitContentsHolder) {
            KitContentsHolder holder = (KitContentsHolder) topInv.getHolder();
            Kit kit = holder.getKit();

            int rawSlot = event.getRawSlot();
            // Contents editor: raw slots 0–35 are the kit's item slots and stay uncancelled, and
            // so do clicks in the player's own inventory, which start at raw slot 54.
            if (rawSlot >= 0 && rawSlot < KitContentsMenu.BORDER_START) {
                // Slots 0-35 hold the kit items
                // Allow default inventory interactions, they are saved later
                return;
            }

            // Rows 36–53 are buttons: 45 goes back, 48 imports, 50 clears and 53 saves. Both 45
            // and 53 save the slots into the Kit before reopening the main editor.
            if (rawSlot >= KitContentsMenu.BORDER_START && rawSlot < KitContentsMenu.SIZE) {
                event.setCancelled(true); // Cancel default interactions in bottom custom menu rows
                if (rawSlot == KitContentsMenu.SLOT_BACK) {
                    playSound(p, "CLICK");
                    KitContentsMenu.saveContents(topInv, kit, plugin);
                    KitEditorMenu.open(p, kit, plugin);
                } else if (rawSlot == KitContentsMenu.SLOT_IMPORT) {
                    // Import Inventory
                    ItemStack[] inv = p.getInventory().getContents();
                    // Copies the player's inventory entries 0–35 one-to-one, cloning each. A null
                    // entry, or an index past the array's end, empties that slot.
                    for (int i = 0; i < 36; i++) {
                        topInv.setItem(i, (i < inv.length && inv[i] != null) ? inv[i].clone() : null);
                    }
                    playSound(p, "ORB_PICKUP");
                    messages.send(p, "messages.editor.contents-imported", "&aImported current inventory items into slots 0-35!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                } else if (rawSlot == KitContentsMenu.SLOT_CLEAR) {
                    // Clear Slot Items
                    for (int i = 0; i < 36; i++) {
                        // Only the menu's slots are emptied; the Kit keeps its items until
                        // saveContents runs, either from a save button or on close.
                        topInv.setItem(i, null);
                    }
                    playSound(p, "ITEM_BREAK");
                    messages.send(p, "messages.editor.contents-cleared", "&cCleared all 36 items!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                } else if (rawSlot == KitContentsMenu.SLOT_SAVE) {
                    // Save Contents
                    if (!KitContentsMenu.saveContents(topInv, kit, plugin)) {
                        sendSaveFailed(p, kit, "see the server log");
                        return;
                    }
                    playSound(p, "LEVEL_UP");
                    messages.send(p, "messages.editor.contents-saved", "&aSaved kit contents!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                    // Return to main editor
                    KitEditorMenu.open(p, kit, plugin);
                }
            }
        } else if (topInv.getHolder() instanceof KitArmorHolder) {
            KitArmorHolder holder = (KitArmorHolder) topInv.getHolder();
            Kit kit = holder.getKit();

            int rawSlot = event.getRawSlot();
            if (rawSlot < KitArmorMenu.SIZE) {
                // Armor editor: all 27 top slots are cancelled. Armor slots are handled by hand
                // below, so vanilla click behaviour never moves items there.
                event.setCancelled(true); // Handle clicks in custom armor menu slots
                if (KitArmorMenu.isArmorSlot(rawSlot)) {
                    // Let player click and pick up / place armor manually
                    ItemStack cursor = event.getCursor();
                    ItemStack current = topInv.getItem(rawSlot);

                    // A cursor item is copied into the slot, replacing what was there, and the
                    // cursor is emptied. With an empty cursor, a real item is moved onto the
                    // cursor, while placeholders stay in place.
                    if (cursor != null && cursor.getType() != Material.AIR) {
                        topInv.setItem(rawSlot, cursor.clone());
                        event.getView().setCursor(null);
                        playSound(p, "ITEM_PICKUP");
                    } else if (current != null && !KitArmorMenu.isPlaceholder(current)) {
                        event.getView().setCursor(current.clone());
                        topInv.setItem(rawSlot, null);
                        playSound(p, "ITEM_PICKUP");
                    }
                } else if (rawSlot == KitArmorMenu.SLOT_BACK) {
                    // Back to main editor
                    playSound(p, "CLICK");
                    KitArmorMenu.saveArmor(topInv, kit, plugin);
                    KitEditorMenu.open(p, kit, plugin);
                } else if (rawSlot == KitArmorMenu.SLOT_IMPORT) {
                    // Import Current Armor
                    ItemStack[] armor = p.getInventory().getArmorContents();
                    // getArmorContents runs boots, leggings, chestplate, helmet (indices 0–3), so
                    // they land in slots 16, 14, 12 and 10. A shorter or null array leaves the
                    // missing pieces empty.
                    topInv.setItem(KitArmorMenu.SLOT_BOOTS, armor != null && armor.length > 0 ? armor[0] : null);
                    topInv.setItem(KitArmorMenu.SLOT_LEGGINGS, armor != null && armor.length > 1 ? armor[1] : null);
                    topInv.setItem(KitArmorMenu.SLOT_CHESTPLATE, armor != null && armor.length > 2 ? armor[2] : null);
                    topInv.setItem(KitArmorMenu.SLOT_HELMET, armor != null && armor.length > 3 ? armor[3] : null);
                    playSound(p, "ORB_PICKUP");
                    messages.send(p, "messages.editor.armor-imported", "&aImported currently equipped armor into kit!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                } else if (rawSlot == KitArmorMenu.SLOT_CLEAR) {
                    // Clear Armor
                    topInv.setItem(KitArmorMenu.SLOT_BOOTS, null);
                    // Like the contents clear, this only empties the menu's slots until saveArmor
                    // copies them into the Kit.
                    topInv.setItem(KitArmorMenu.SLOT_LEGGINGS, null);
                    topInv.setItem(KitArmorMenu.SLOT_CHESTPLATE, null);
                    topInv.setItem(KitArmorMenu.SLOT_HELMET, null);
                    playSound(p, "ITEM_BREAK");
                    messages.send(p, "messages.editor.armor-cleared", "&cCleared kit armor!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                } else if (rawSlot == KitArmorMenu.SLOT_SAVE) {
                    // Save Armor
                    if (!KitArmorMenu.saveArmor(topInv, kit, plugin)) {
                        sendSaveFailed(p, kit, "see the server log");
                        return;
                    }
                    playSound(p, "LEVEL_UP");
                    messages.send(p, "messages.editor.armor-saved", "&aSaved kit armor!",
                            "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", p.getName());
                    KitEditorMenu.open(p, kit, plugin);
                }
            }
        } else if (topInv.getHolder() instanceof KitListEditorHolder) {
            KitListEditorHolder holder = (KitListEditorHolder) topInv.getHolder();
            int rawSlot = event.getRawSlot();
            // Kit list: all 36 slots are cancelled; slot 31 closes the menu, and any other slot
            // opens the kit mapped there, if there is one.
            if (rawSlot < KitListEditorMenu.SIZE) {
                event.setCancelled(true);
                if (rawSlot == 31) {
                    // Close
                    playSound(p, "CLICK");
                    p.closeInventory();
                    return;
                }

                // Returns null for slots that had no kit mapped, such as filler slots, so those
                // clicks do nothing.
                Kit kit = holder.getKitAt(rawSlot);
                if (kit != null) {
                    playSound(p, "CLICK");
                    KitEditorMenu.open(p, kit, plugin);
                }
            }
        }
    }

    /**
     * A drag can cover several slots at once, so it is cancelled if any one of its raw slots is in
     * an area the click handler would cancel.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory topInv = event.getView().getTopInventory();
        if (topInv == null) return;

        if (topInv.getHolder() instanceof KitEditorHolder || topInv.getHolder() instanceof KitListEditorHolder) {
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot < topInv.getSize()) {
                    event.setCancelled(true);
                    return;
                }
            }
        } else if (topInv.getHolder() instanceof KitContentsHolder) {
            // Dragging within kit item slots 0–35 or the player inventory is allowed; only the
            // button rows 36–53 block the drag.
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot >= KitContentsMenu.BORDER_START && rawSlot < KitContentsMenu.SIZE) {
                    event.setCancelled(true);
                    return;
                }
            }
        } else if (topInv.getHolder() instanceof KitArmorHolder) {
            for (int rawSlot : event.getRawSlots()) {
                // Drags onto armor slots or into the player inventory pass; any other top slot
                // below 27 cancels the whole drag.
                if (rawSlot < KitArmorMenu.SIZE && !KitArmorMenu.isArmorSlot(rawSlot)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Opening another inventory closes the current one, so this save also runs when a back or save
     * button reopens the main editor, as well as on a plain close.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Inventory inv = event.getInventory();
        if (inv == null) return;

        if (inv.getHolder() instanceof KitContentsHolder) {
            KitContentsHolder holder = (KitContentsHolder) inv.getHolder();
            KitContentsMenu.saveContents(inv, holder.getKit(), plugin);
        } else if (inv.getHolder() instanceof KitArmorHolder) {
            KitArmorHolder holder = (KitArmorHolder) inv.getHolder();
            KitArmorMenu.saveArmor(inv, holder.getKit(), plugin);
        }
    }
}
