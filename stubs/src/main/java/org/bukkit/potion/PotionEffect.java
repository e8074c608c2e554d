/* Stand-in for the Bukkit API: a potion effect value (type, ticks, amplifier), not the real server. */
package org.bukkit.potion;

/**
 * Unlike Bukkit's PotionEffect, there are no ambient, particle or icon flags. Equality covers only
 * type, duration and amplifier.
 */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        if (type == null) throw new IllegalArgumentException("effect type cannot be null");
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PotionEffect)) return false;
        PotionEffect other = (PotionEffect) o;
        return type == other.type && duration == other.duration && amplifier == other.amplifier;
    }

    @Override
    public int hashCode() {
        return (type.getName().hashCode() * 31 + duration) * 31 + amplifier;
    }

    @Override
    public String toString() {
        return type.getName() + (amplifier > 0 ? "x" + (amplifier + 1) : "") + ":" + duration + "t";
    }
}
