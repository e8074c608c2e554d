/*
 * Keeps kits in memory under their lowercased names, and stores each one as its own YAML file in a
 * "kits" folder. load empties the map and makes sure the folder exists. It extracts a bundled
 * archer.yml when the folder is new or holds no .yml files, then parses every .yml file through
 * loadKit. save and saveKit write kits back with armor under named keys, contents under numbered
 * slots and potion effects as small maps. Lookup, register, unregister and delete all lowercase
 * the name, so "Archer" and "archer" mean the same entry and the same file.
 */
package dev.elvano.kits.kit;

import dev.elvano.kits.Kits;
import dev.elvano.kits.util.CC;
import dev.elvano.kits.util.ItemBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class KitManager {

    @Getter
    private final Kits plugin;

    @Getter
    private final File kitsDirectory;

    /**
     * Keys are lowercased kit names, so a second kit whose name differs only in case replaces the
     * first. Insertion order is kept, so save walks kits in the order they were loaded or
     * registered.
     */
    private final Map<String, Kit> kits;

    public KitManager(Kits plugin) {
        this.kits      = new LinkedHashMap<>();
        this.plugin    = plugin;
        // With no plugin, the folder is resolved against the working directory, and saveDefaultKit
        // does nothing.
        this.kitsDirectory = plugin != null ? new File(plugin.getDataFolder(), "kits") : new File("kits");
    }

    /**
     * Returns true both when the folder already exists and when it was just created. The default
     * kit is only extracted in the second case.
     */
    public boolean ensureDirectoryExists() {
        if (!kitsDirectory.exists()) {

            CC.log("&e[Kits] &eThe kits directory does not exist! Creating directory: &f" + kitsDirectory.getPath());
            boolean created = kitsDirectory.mkdirs();
            
            if (created) {

                CC.log("&a[Kits] &aSuccessfully created kits directory at: &f" + kitsDirectory.getPath());

                // Save default kits (e.g., archer.yml)
                saveDefaultKit();
                return true;
            } else {

                CC.log("&c[Kits] &cFailed to create kits directory at: &f" + kitsDirectory.getPath());
                return false;
            }
        }

        return true;
    }

    public void saveDefaultKit() {

        // saveResource needs the plugin, so without one no default file is written.
        if (plugin == null) return;

        File archerFile = new File(kitsDirectory, "archer.yml");
        if (!archerFile.exists()) {
            // Any failure here is swallowed, including a resource missing from the jar. load then
            // goes on and reports that no files were found.
            try {

                // Copies from 'resources/kits/archer.yml' in the plugin's jar
                plugin.saveResource("kits/archer.yml", false);
                CC.log("&a[Kits] &aExtracted default kit file: &farcher.yml");
            } catch (Exception ignored) {

            }
        }
    }

    public void load() {
        long startTime = System.currentTimeMillis();
        // The map is cleared before the folder check, so an aborted load leaves no kits rather
        // than the old ones.
        kits.clear();

        CC.log(CC.CHAT_BAR);
        CC.log("&b[Kits] &7Starting kits loading process...");
        
        if (!ensureDirectoryExists()) {
            CC.log("&c[Kits] &cAborting kit loading because the kits directory could not be created.");
            CC.log(CC.CHAT_BAR);

            return;
        }

        // The suffix test is case-insensitive, so "Archer.YML" is also picked up. listFiles gives
        // null when the path is not a readable directory, and that case is handled like an empty
        // folder.
        File[] files = kitsDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
        
        // ensureDirectoryExists only extracts on first creation, so this second attempt covers a
        // folder that exists but holds no kit files.
        if (files == null || files.length == 0) {

            // If directory is empty, try to save the default kit again just in case
            saveDefaultKit();
            files = kitsDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
        }

        if (files == null || files.length == 0) {

            CC.log("&e[Kits] &7No kit configuration files (.yml) found in &f" + kitsDirectory.getName() + "&7.");
            CC.log("&b[Kits] &aCompleted kit loading &7(0 kits loaded) in &b" + (System.currentTimeMillis() - startTime) + "ms&7.");

            CC.log(CC.CHAT_BAR);
            return;
        }

        CC.log("&b[Kits] &7Found &b" + files.length + " &7kit file(s) in &f" + kitsDirectory.getName() + "&7. Loading...");

        int loadedCount = 0;
        // The counter in each log line uses the file index and the total file count. With three
        // files where the second fails, the lines read 1/3 and 3/3, and the summary reads 2/3.
        for (int i = 0; i < files.length; i++) {

            File file = files[i];

            try {
                Kit kit = loadKit(file);
                if (kit != null) {

                    // The key comes from the kit's name, not its file name. Two files declaring
                    // the same name both count as loaded, but only the one listed later stays in
                    // the map.
                    kits.put(kit.getName().toLowerCase(), kit);
                    loadedCount++;

                    // Log a summary line for each loaded kit
                    int itemCount = countItems(kit.getContents());
                    int armorCount = countItems(kit.getArmor());
                    int effectCount = kit.getPotionEffects() != null ? kit.getPotionEffects().size() : 0;

                    CC.log("&b[Kits] &7[" + (i + 1) + "/" + files.length + "] &aLoaded kit &f" + kit.getName() 
                            + " &7(&f" + CC.translate(kit.getDisplayName()) + "&7) "
                            + "&8[&eItems: " + itemCount + " &7| &eArmor: " + armorCount + " &7| &eEffects: " + effectCount + "&8]");
                }
            } catch (Exception e) {

                CC.log("&c[Kits] &cFailed to load kit from file &f" + file.getName() + "&c: " + e.getMessage());
                e.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        CC.log("&a[Kits] &aSuccessfully loaded &b" + loadedCount + "&a/&b" + files.length + " &akit(s) in &b" + duration + "ms&a.");
        CC.log(CC.CHAT_BAR);
    }

    public Kit loadKit(File file) throws IOException, InvalidConfigurationException {
        // load throws on a broken file, so load() logs it and skips the file.
        YamlConfiguration config = new YamlConfiguration();
        config.load(file);
        // The filter guarantees a dot, so the cut always works. For example, "Heavy_Archer.yml"
        // gives "Heavy_Archer", a default display name of "Heavy Archer" and a default permission
        // of "kit.heavy_archer".
        String fallbackName = file.getName().substring(0, file.getName().lastIndexOf('.'));
        String name = config.getString("name", fallbackName);

        Kit kit = new Kit(name);
        kit.setDisplayName(config.getString("displayName", name.replace("_", " ")));
        kit.setPermission(config.getString("permission", "kit." + name.toLowerCase()));
        kit.setDescription(config.getString("description", ""));
        
        if (config.contains("icon")) {
            kit.setIcon(ItemBuilder.deserialize(config.get("icon")));
        }

        // Load Armor
        ItemStack[] armor = new ItemStack[4];
        // Armor slots run 0 boots, 1 leggings, 2 chestplate, 3 helmet. Three shapes are accepted:
        // a section, a list or a base64 string. Any other value leaves all four slots null.
        if (config.contains("armor")) {
            if (config.isConfigurationSection("armor")) {
                ConfigurationSection sec = config.getConfigurationSection("armor");
                if (sec.contains("boots")) {
                    armor[0] = ItemBuilder.deserialize(sec.get("boots"));
                }

                if (sec.contains("leggings")) {
                    armor[1] = ItemBuilder.deserialize(sec.get("leggings"));
                }
                
                if (sec.contains("chestplate")) {
                    armor[2] = ItemBuilder.deserialize(sec.get("chestplate"));
                }
                
                if (sec.contains("helmet")) {
                    armor[3] = ItemBuilder.deserialize(sec.get("helmet"));
                }

                // Support numeric keys '0' to '3' as secondary fallback
                for (int i = 0; i < 4; i++) {
                    // Named keys win over numeric ones. If both "boots" and "0" are present,
                    // "boots" is used and "0" is ignored.
                    if (armor[i] == null && sec.contains(String.valueOf(i))) {
                        armor[i] = ItemBuilder.deserialize(sec.get(String.valueOf(i)));
                    }
                }
            } else if (config.isList("armor")) {
                List<?> list = config.getList("armor");
                // Extra list entries past four are dropped. A shorter list leaves the remaining
                // slots null.
                for (int i = 0; i < list.size() && i < 4; i++) {
                    armor[i] = ItemBuilder.deserialize(list.get(i));
                }
            } else if (config.isString("armor")) {
                ItemStack[] base64Items = ItemBuilder.fromBase64(config.getString("armor"));
                
                if (base64Items != null) {
                    // Decoded items fill slots from index 0 and are cut to four. A null decode
                    // leaves every slot empty.
                    System.arraycopy(base64Items, 0, armor, 0, Math.min(base64Items.length, 4));
                }
            }
        }

        kit.setArmor(armor);

        // Load Contents
        ItemStack[] contents = new ItemStack[36];
        // Contents are fixed at 36 slots. The same three shapes as for armor are accepted.
        if (config.contains("contents")) {
            if (config.isConfigurationSection("contents")) {
                ConfigurationSection sec = config.getConfigurationSection("contents");
                for (String key : sec.getKeys(false)) {
                    try {
                        // Keys that are not integers, such as "hotbar", are skipped silently. So
                        // are numbers outside 0 to 35, such as "40".
                        int slot = Integer.parseInt(key);

                        if (slot >= 0 && slot < contents.length) {
                            contents[slot] = ItemBuilder.deserialize(sec.get(key));
                        }
                    } catch (NumberFormatException ignored) {

                    }
                }
            } else if (config.isList("contents")) {
                List<?> list = config.getList("contents");
                for (int i = 0; i < list.size() && i < contents.length; i++) {
                    contents[i] = ItemBuilder.deserialize(list.get(i));
                }
            } else if (config.isString("contents")) {
                ItemStack[] base64Items = ItemBuilder.fromBase64(config.getString("contents"));
                if (base64Items != null) {
                    System.arraycopy(base64Items, 0, contents, 0, Math.min(base64Items.length, 36));
                }
            }
        }
        
        kit.setContents(contents);

        // Load Potion Effects
        if (config.contains("potionEffects")) {
            // A HashSet drops effects that compare equal and does not keep the file's order.
            Set<PotionEffect> effects = new HashSet<>();

            // getList gives null when potionEffects is not a list, and the kit then gets an empty
            // set. When the key is absent, setPotionEffects is never called and the kit keeps
            // whatever Kit sets itself.
            List<?> list = config.getList("potionEffects");
            if (list != null) {

                for (Object item : list) {

                    PotionEffect effect = ItemBuilder.parsePotionEffect(item);
                    if (effect != null) {

                        effects.add(effect);
                    }
                }
            }

            kit.setPotionEffects(effects);
        }

        return kit;
    }

    /**
     * Only kits in the map are written. A file for a kit removed with unregisterKit, not
     * deleteKit, stays on disk and is loaded again next time.
     */
    public void save() {
        long startTime = System.currentTimeMillis();

        CC.log(CC.CHAT_BAR);
        CC.log("&b[Kits] &7Starting kits saving process...");
        
        if (!ensureDirectoryExists()) {
            CC.log("&c[Kits] &cAborting kit saving because the kits directory could not be created.");
            CC.log(CC.CHAT_BAR);

            return;
        }

        if (kits.isEmpty()) {

            CC.log("&e[Kits] &7No kits in memory to save.");
            CC.log("&b[Kits] &aCompleted kit saving &7(0 kits saved) in &b" + (System.currentTimeMillis() - startTime) + "ms&7.");
            CC.log(CC.CHAT_BAR);
            return;
        }

        CC.log("&b[Kits] &7Saving &b" + kits.size() + " &7kit(s) to &f" + kitsDirectory.getName() + "&7...");

        int savedCount = 0;
        int total = kits.size();
        int index = 0;

        for (Kit kit : kits.values()) {
            index++;

            try {
                saveKit(kit);
                savedCount++;

                CC.log("&b[Kits] &7[" + index + "/" + total + "] &aSaved kit &f" + kit.getName() 
                        + " &7to &f" + kit.getName().toLowerCase() + ".yml");
            } catch (Exception e) {

                CC.log("&c[Kits] &cFailed to save kit &f" + kit.getName() + "&c: " + e.getMessage());
                e.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        CC.log("&a[Kits] &aSuccessfully saved &b" + savedCount + "&a/&b" + total + " &akit(s) in &b" + duration + "ms&a.");
        CC.log(CC.CHAT_BAR);
    }

    public void saveKit(Kit kit) throws IOException {
        // The result is ignored here. If the folder is missing, the failure shows up when
        // config.save runs at the end.
        ensureDirectoryExists();
        // The file is named after the kit's lowercased name, not the file it came from. A kit
        // named "Archer" loaded from "bow.yml" is saved to "archer.yml", and "bow.yml" is left in
        // place.
        File file = new File(kitsDirectory, kit.getName().toLowerCase() + ".yml");

        YamlConfiguration config = new YamlConfiguration();
        config.set("name", kit.getName());
        // A null display name falls back to the kit name, and a null description to an empty
        // string. Both pass through CC.deTranslate before being written.
        config.set("displayName", kit.getDisplayName() != null ? CC.deTranslate(kit.getDisplayName()) : kit.getName());
        config.set("permission", kit.getPermission());
        config.set("description", kit.getDescription() != null ? CC.deTranslate(kit.getDescription()) : "");

        // A null or AIR icon is not written, so on the next load the kit keeps its own default
        // icon.
        if (kit.getIcon() != null && kit.getIcon().getType() != Material.AIR) {
            config.set("icon", ItemBuilder.serialize(kit.getIcon()));
        }

        // Save Armor
        ItemStack[] armor = kit.getArmor();
        if (armor != null) {
            // The length checks let shorter arrays through. The write order only shapes the file,
            // because loading reads these keys by name.
            if (armor.length > 3 && armor[3] != null && armor[3].getType() != Material.AIR) {
                config.set("armor.helmet", ItemBuilder.serialize(armor[3]));
            }

            if (armor.length > 2 && armor[2] != null && armor[2].getType() != Material.AIR) {
                config.set("armor.chestplate", ItemBuilder.serialize(armor[2]));
            }

            if (armor.length > 1 && armor[1] != null && armor[1].getType() != Material.AIR) {
                config.set("armor.leggings", ItemBuilder.serialize(armor[1]));
            }

            if (armor.length > 0 && armor[0] != null && armor[0].getType() != Material.AIR) {
                config.set("armor.boots", ItemBuilder.serialize(armor[0]));
            }
        }

        // Save Contents
        ItemStack[] contents = kit.getContents();
        if (contents != null) {

            // Empty and AIR slots are skipped. Slots are always written as "contents.<slot>", so a
            // kit loaded from a list or base64 string comes back in slot-keyed form. Slots past 35
            // would be written but ignored on load.
            for (int slot = 0; slot < contents.length; slot++) {
                ItemStack item = contents[slot];

                if (item != null && item.getType() != Material.AIR) {
                    config.set("contents." + slot, ItemBuilder.serialize(item));
                }
            }
        }

        // Save Potion Effects
        if (kit.getPotionEffects() != null && !kit.getPotionEffects().isEmpty()) {
            // Each effect is stored as its type name, duration and amplifier. Ambient and particle
            // flags are not written. With no effects the key is left out entirely.
            List<Map<String, Object>> effectsList = new ArrayList<>();

            for (PotionEffect effect : kit.getPotionEffects()) {
                if (effect != null) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("type", effect.getType().getName());
                    map.put("duration", effect.getDuration());
                    map.put("amplifier", effect.getAmplifier());
                    effectsList.add(map);
                }
            }

            config.set("potionEffects", effectsList);
        }

        // This is the only step that touches the disk. Its IOException reaches the caller; both
        // save overloads catch it and log it.
        config.save(file);
    }

    /**
     * Every exception is caught and logged, so the caller gets no sign of failure apart from the
     * log.
     */
    public void save(Kit kit, boolean log) {
        try {

            saveKit(kit);
            if (log) {

                CC.log("&b[Kits] &aSuccessfully saved kit &f" + kit.getName() + " &7to &f" + kit.getName().toLowerCase() + ".yml");
            }
        } catch (Exception e) {

            CC.log("&c[Kits] &cFailed to save kit &f" + kit.getName() + "&c: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void save(Kit kit) {
        save(kit, true);
    }

    /**
     * Only null arguments are rejected here. Whatever Kit.apply does, including any permission
     * check, is left to Kit and to the caller.
     */
    public boolean applyKit(Player player, Kit kit) {
        if (player == null || kit == null) return false;
        
        kit.apply(player);
        return true;
    }

    /**
     * Returns false for an unknown name as well as for a null player.
     */
    public boolean applyKit(Player player, String kitName) {
        Kit kit = getKit(kitName);
        if (kit == null) return false;

        return applyKit(player, kit);
    }

    public Kit getKit(String name) {
        if (name == null) return null;
        return kits.get(name.toLowerCase());
    }

    public void registerKit(Kit kit) {
        if (kit != null && kit.getName() != null) {
            kits.put(kit.getName().toLowerCase(), kit);
        }
    }

    public void unregisterKit(String name) {
        if (name != null) {
            kits.remove(name.toLowerCase());
        }
    }

    public void unregisterKit(Kit kit) {
        if (kit != null) {
            unregisterKit(kit.getName());
        }
    }

    /**
     * Returns false only when the name is not registered. A file on disk for a kit that is not
     * loaded is left untouched.
     */
    public boolean deleteKit(String name) {
        Kit kit = getKit(name);
        if (kit == null) return false;

        // The kit is unregistered before the file is deleted. If the delete fails, the kit is
        // still gone from memory and the method returns false. If there is no file, it returns
        // true.
        unregisterKit(name);
        File file = new File(kitsDirectory, name.toLowerCase() + ".yml");
        
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {

                CC.log("&b[Kits] &eDeleted kit file &f" + file.getName());
            }
            return deleted;
        }

        return true;
    }

    /**
     * A read-only view backed by the map, so later registrations show through it.
     */
    public Collection<Kit> getKits() {
        return Collections.unmodifiableCollection(kits.values());
    }

    /**
     * Only non-null, non-AIR stacks are counted. For example, a 36-slot array holding five items
     * gives 5.
     */
    private int countItems(ItemStack[] items) {
        if (items == null) return 0;
        int count = 0;
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) count++;
        }
        
        return count;
    }

}
