/* Stand-in for the Bukkit API: an online player with permissions, potion effects and heard sounds;
   not the real server. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends HumanEntity {
    private final UUID uuid;
    private final Set<String> permissions = new LinkedHashSet<String>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();
    private final List<Sound> sounds = new ArrayList<Sound>();
    private boolean online = true;

    /** The UUID comes from the name, as an offline-mode server makes it. */
    public Player(Server server, String name, Collection<String> permissions) {
        super(server, name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (permissions != null) {
            for (String p : permissions) addPermission(p);
        }
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    /** Set by the server when the player quits. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Explicit permissions, "*" for all, plus the plugin.yml defaults a non-op player holds. */
    @Override
    public boolean hasPermission(String permission) {
        return getServer().permits(permissions, isOp(), permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase());
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<PotionEffect>(effects.values());
    }

    /** Replaces any effect of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        if (effect == null) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean addPotionEffects(Collection<PotionEffect> list) {
        boolean all = true;
        for (PotionEffect e : list) all &= addPotionEffect(e);
        return all;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Location getLocation() {
        return new Location();
    }

    /** Records the sound and prints it. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        getServer().print("[" + getName() + "] (sound " + sound + ")");
    }

    /** Every sound played to this player so far (a live list). */
    public List<Sound> getSounds() {
        return sounds;
    }

    @Override
    public String toString() {
        return "Player{" + getName() + "}";
    }
}
