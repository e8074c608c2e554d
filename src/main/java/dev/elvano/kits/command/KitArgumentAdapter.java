/*
 * Converts a command token into a registered Kit and offers kit names for tab completion. Both
 * methods read the KitManager from the plugin on every call, so kits that are added or reloaded
 * later are seen without registering the adapter again.
 */
package dev.elvano.kits.command;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.libs.commando.adapter.ArgumentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class KitArgumentAdapter implements ArgumentAdapter<Kit> {

    private final Kits plugin;

    public KitArgumentAdapter(Kits plugin) {
        this.plugin = plugin;
    }

    @Override
    public Kit parse(CommandSender sender, String arg) throws IllegalArgumentException {
        Kit kit = plugin.getKitManager().getKit(arg);
        // An unknown name becomes an IllegalArgumentException carrying the configurable not-found
        // text, with {kit} and {player} filled in.
        if (kit == null) {
            throw new IllegalArgumentException(plugin.getMessages().get(
                    "messages.kit.not-found-simple",
                    "&cKit '&f{kit}&c' does not exist.",
                    "{kit}", arg,
                    "{player}", sender.getName()
            ));
        }
        return kit;
    }

    @Override
    public List<String> suggest(CommandSender sender, String current) {
        // Null input becomes an empty prefix, which every name starts with. Matching ignores case
        // but the kit's own spelling is suggested, so "WA" returns "Warrior".
        String prefix = current == null ? "" : current.toLowerCase();
        List<String> suggestions = new ArrayList<>();
        boolean isAdmin = sender.hasPermission("kit.admin");

        for (Kit kit : plugin.getKitManager().getKits()) {
            // Admins see every kit; others see only kits whose permission is null, blank or held
            // by them.
            boolean canUse = isAdmin || (kit.getPermission() == null) || kit.getPermission().trim().isEmpty() || sender.hasPermission(kit.getPermission());
            if (canUse) {
                if (kit.getName().toLowerCase().startsWith(prefix)) {
                    suggestions.add(kit.getName());
                }
            }
        }
        return suggestions;
    }
}
