/*
 * Implements the /kit subcommands for players and the console: opening the selector, equipping,
 * listing, creating a kit from an inventory, editing, deleting, giving, reloading and printing
 * help. Every handler reads the KitManager and Messages from the plugin when it runs, so a reload
 * takes effect without rebuilding this object. Message text comes from config keys, with the
 * inline string as the default, followed by placeholder and value pairs. Kit parameters are
 * resolved by KitArgumentAdapter, which rejects unknown names, before a handler runs.
 */
package dev.elvano.kits.command;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.kit.KitManager;
import dev.elvano.kits.menu.KitSelectorMenu;
import dev.elvano.kits.menu.editor.KitEditorMenu;
import dev.elvano.kits.menu.editor.KitListEditorMenu;
import dev.elvano.kits.util.CC;
import dev.elvano.kits.util.Messages;
import dev.elvano.libs.commando.annotation.Command;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Groups kit subcommands using @Command annotations.
 */
public class KitCommand {

    private final Kits plugin;

    public KitCommand(Kits plugin) {
        this.plugin = plugin;
    }

    /**
     * The manager is fetched on each call rather than stored, so every command uses the plugin's
     * current manager.
     */
    private KitManager getKitManager() {
        return plugin.getKitManager();
    }

    @Command(name = "kit", description = "Select or view kits", permission = "kit.command")
    public void kit(Player player, String[] args) {
        KitManager manager = getKitManager();
        Messages messages = plugin.getMessages();

        // With no argument the selector menu opens and nothing is equipped.
        if (args.length == 0) {
            new KitSelectorMenu(player, plugin).updateMenu();
            return;
        }

        // Only the first element is used. The name is looked up directly rather than through
        // KitArgumentAdapter, so this handler sends its own not-found message that points to the
        // menu.
        String kitName = args[0];
        Kit kit = manager.getKit(kitName);

        if (kit == null) {
            messages.send(player, "messages.kit.not-found",
                    "&cKit '&f{kit}&c' does not exist! Use &e/kit &cto open the kit menu.",
                    "{kit}", kitName,
                    "{player}", player.getName());
            return;
        }

        String permission = kit.getPermission();
        // A null or blank permission means anyone may equip the kit. Unlike tab completion,
        // holding kit.admin does not bypass this check.
        if (permission != null && !permission.trim().isEmpty() && !player.hasPermission(permission)) {
            messages.send(player, "messages.kit.no-permission",
                    "&cYou do not have permission to equip the &f{displayName} &ckit!",
                    "{kit}", kit.getName(),
                    "{displayName}", kit.getDisplayName(),
                    "{player}", player.getName());
            return;
        }

        // The kit is applied first, so the confirmation is sent only after apply returns.
        kit.apply(player);
        messages.send(player, "messages.kit.equipped",
                "&aYou have successfully equipped the &f{displayName} &akit!",
                "{kit}", kit.getName(),
                "{displayName}", kit.getDisplayName(),
                "{player}", player.getName());
    }

    @Command(name = "kit list", description = "List all available kits", permission = "kit.command", console = true)
    public void list(CommandSender sender) {
        KitManager manager = getKitManager();
        Messages messages = plugin.getMessages();
        // One collection drives the header count, the entries and the footer count, so all three
        // agree.
        Collection<Kit> kits = manager.getKits();

        CC.sender(sender, CC.CHAT_BAR);
        messages.sendRaw(sender, "messages.list.header",
                "&b&lAvailable Kits &7({count}):",
                "{count}", String.valueOf(kits.size()),
                "{player}", sender.getName());

        if (kits.isEmpty()) {
            messages.sendRaw(sender, "messages.list.empty",
                    " &cNo kits are currently loaded.",
                    "{player}", sender.getName());
        } else {
            // The status labels are read once, before the loop, because they are the same for
            // every entry.
            String availableStatus = messages.getRaw("messages.list.status-available", "&a[Available]");
            String lockedStatus = messages.getRaw("messages.list.status-locked", "&c[Locked]");

            for (Kit kit : kits) {
                // Uses the same rule as equipping: a null or blank permission counts as available
                // to the sender.
                boolean hasPerm = kit.getPermission() == null || kit.getPermission().trim().isEmpty() || sender.hasPermission(kit.getPermission());
                String status = hasPerm ? availableStatus : lockedStatus;
                // {color} colours the kit name green or red to match the status label.
                messages.sendRaw(sender, "messages.list.entry",
                        " &7* {color}{kit} &7- &f{displayName} {status}",
                        "{color}", (hasPerm ? "&a" : "&c"),
                        "{kit}", kit.getName(),
                        "{displayName}", kit.getDisplayName(),
                        "{status}", status,
                        "{player}", sender.getName());
            }
        }
        messages.sendRaw(sender, "messages.list.footer",
                "&7Use &b/kit &7to open the GUI, or &b/kit <name> &7to equip.",
                "{count}", String.valueOf(kits.size()),
                "{player}", sender.getName());
        CC.sender(sender, CC.CHAT_BAR);
    }

    @Command(name = "kit create", description = "Create a new kit from your inventory", permission = "kit.admin")
    public void create(Player player, String kitName) {
        KitManager manager = getKitManager();
        // Defaults are derived from the name: "Iron_Warrior" gets the display name "&aIron
        // Warrior" and the permission "kit.iron_warrior".
        Kit kit = new Kit(kitName);
        kit.setDisplayName("&a" + kitName.replace("_", " "));
        kit.setPermission("kit." + kitName.toLowerCase());
        kit.setDescription("Custom created kit");

        // The arrays are cloned, so the kit holds its own array objects and not the arrays
        // returned by the inventory.
        kit.setContents(player.getInventory().getContents().clone());
        kit.setArmor(player.getInventory().getArmorContents().clone());

        // An empty hand or an air item falls back to a single diamond sword as the icon.
        ItemStack inHand = player.getItemInHand();
        if (inHand != null && inHand.getType() != Material.AIR) {
            kit.setIcon(inHand.clone());
        } else {
            kit.setIcon(new ItemStack(Material.DIAMOND_SWORD, 1));
        }

        // Active effects are copied into a new set that belongs to the kit.
        kit.setPotionEffects(new HashSet<>(player.getActivePotionEffects()));

        // The kit is registered in memory and then saved on its own, so it is usable at once and
        // kept on disk.
        manager.registerKit(kit);
        manager.save(kit);

        plugin.getMessages().send(player, "messages.kit.created",
                "&aSuccessfully created and saved kit &f{kit} &a(&f{displayName}&a)!",
                "{kit}", kit.getName(),
                "{displayName}", kit.getDisplayName(),
                "{player}", player.getName());
    }

    @Command(name = "kit edit", description = "Edit an existing kit", permission = "kit.admin")
    public void edit(Player player, String[] args) {
        KitManager manager = getKitManager();

        // A missing or empty argument list opens the list editor so the player can pick a kit.
        if (args == null || args.length == 0) {
            KitListEditorMenu.open(player, plugin);
            return;
        }

        // As with /kit, the name is looked up directly, and an unknown name gets a message that
        // points to /kit edit.
        String kitName = args[0];
        Kit kit = manager.getKit(kitName);

        if (kit == null) {
            plugin.getMessages().send(player, "messages.kit.not-found-edit",
                    "&cKit '&f{kit}&c' does not exist! Use &e/kit edit &cto select from existing kits.",
                    "{kit}", kitName,
                    "{player}", player.getName());
            return;
        }

        KitEditorMenu.open(player, kit, plugin);
    }

    @Command(name = "kit delete", description = "Delete an existing kit", permission = "kit.admin", console = true)
    public void delete(CommandSender sender, Kit kit) {
        KitManager manager = getKitManager();
        // The name is captured before deletion so that both messages can still show it.
        String kitName = kit.getName();

        // The kit has already passed through KitArgumentAdapter, so the not-found branch runs only
        // if deleteKit still returns false.
        boolean deleted = manager.deleteKit(kitName);
        if (deleted) {
            plugin.getMessages().send(sender, "messages.kit.deleted",
                    "&aSuccessfully deleted kit &f{kit}&a.",
                    "{kit}", kitName,
                    "{player}", sender.getName());
        } else {
            plugin.getMessages().send(sender, "messages.kit.not-found-delete",
                    "&cKit '&f{kit}&c' not found.",
                    "{kit}", kitName,
                    "{player}", sender.getName());
        }
    }

    @Command(name = "kit give", description = "Give a kit to a player", permission = "kit.admin", console = true)
    public void give(CommandSender sender, Player target, Kit kit) {
        Messages messages = plugin.getMessages();
        // The offline case reports only to the sender and supplies only {kit} and {sender} as
        // placeholders.
        if (target == null || !target.isOnline()) {
            messages.send(sender, "messages.kit.player-offline",
                    "&cTarget player is not online.",
                    "{kit}", kit.getName(),
                    "{sender}", sender.getName());
            return;
        }

        // In both messages below, {player} is the target and {sender} is whoever ran the command,
        // so either message can name both sides.
        kit.apply(target);

        messages.send(target, "messages.kit.given-target",
                "&aYou were given the &f{displayName} &akit by &f{sender}&a!",
                "{kit}", kit.getName(),
                "{displayName}", kit.getDisplayName(),
                "{player}", target.getName(),
                "{sender}", sender.getName());

        messages.send(sender, "messages.kit.given-sender",
                "&aSuccessfully gave &f{displayName} &akit to &f{player}&a.",
                "{kit}", kit.getName(),
                "{displayName}", kit.getDisplayName(),
                "{player}", target.getName(),
                "{sender}", sender.getName());
    }

    @Command(name = "kit reload", description = "Reload config.yml, kits, and menus.yml", permission = "kit.admin", console = true)
    public void reload(CommandSender sender) {
        // saveDefaultConfig writes config.yml from the defaults only when the file is missing, so
        // reloadConfig still has a file to read after it was deleted.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        KitManager manager = getKitManager();
        // Kits are reloaded from storage into the same manager instance.
        manager.load();

        // The menu reload is skipped when no menu manager exists; the success message is sent
        // either way.
        if (plugin.getMenuManager() != null) {
            plugin.getMenuManager().reload();
        }

        plugin.getMessages().send(sender, "messages.kit.reloaded",
                "&aSuccessfully reloaded all kits, config.yml, and menus.yml configurations!",
                "{player}", sender.getName());
    }

    @Command(name = "kit help", description = "View kits command help", permission = "kit.command", console = true)
    public void help(CommandSender sender) {
        Messages messages = plugin.getMessages();
        CC.sender(sender, CC.CHAT_BAR);
        messages.sendRaw(sender, "messages.help.header", "&b&lKits Help & Commands:");

        // The lines come from config when that key is set, otherwise from the defaults listed
        // here, and each line is sent unchanged through CC.
        List<String> playerLines = messages.getList("messages.help.player-lines", Arrays.asList(
                " &b/kit &7- Open kit selector GUI",
                " &b/kit <name> &7- Equip a kit directly",
                " &b/kit list &7- List all available kits"
        ));
        for (String line : playerLines) {
            CC.sender(sender, line);
        }

        // Admin lines are shown only to senders with kit.admin, the permission those subcommands
        // require.
        if (sender.hasPermission("kit.admin")) {
            List<String> adminLines = messages.getList("messages.help.admin-lines", Arrays.asList(
                    " &e/kit edit [kit] &7- Open the interactive kit editor GUI",
                    " &e/kit create <name> &7- Create a kit from current inventory",
                    " &e/kit delete <name> &7- Delete an existing kit",
                    " &e/kit give <player> <kit> &7- Give a kit to a player",
                    " &e/kit reload &7- Reload all kits, config.yml, and menus.yml"
            ));
            for (String line : adminLines) {
                CC.sender(sender, line);
            }
        }
        CC.sender(sender, CC.CHAT_BAR);
    }
}
