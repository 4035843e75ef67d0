package com.example.mymod.celestial;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The Celestial Downfall bow's stored ammo, kept on the stack's NBT so that both sides read the
 * same values: the ammo, the capacity and the ticks toward the next recovered shot.
 */
public final class CelestialAmmoHandler {
    public static final String AMMO_KEY = "mymod:celestial_ammo";
    public static final String MAX_AMMO_KEY = "mymod:celestial_max_ammo";
    public static final String RECOVERY_KEY = "mymod:celestial_recovery";
    public static final int BASE_MAX_AMMO = 5;
    /** The capacity with the bow's first attunement. */
    public static final int ATTUNED_MAX_AMMO = 8;
    /** One shot comes back every 5 seconds while the bow is below its capacity. */
    public static final int RECOVERY_TICKS = 100;

    private CelestialAmmoHandler() {
    }

    /**
     * Stores the capacity the player's attunement gives and clamps the ammo to it. Returns whether
     * the stored capacity changed.
     */
    public static boolean refreshCapacity(ItemStack stack, Player player) {
        int maximum = CelestialDownfallBowItem.hasAttunement(player, 1) ? ATTUNED_MAX_AMMO : BASE_MAX_AMMO;
        CompoundTag tag = stack.m_41784_();
        boolean changed = !tag.m_128441_(MAX_AMMO_KEY) || tag.m_128451_(MAX_AMMO_KEY) != maximum;
        tag.m_128405_(MAX_AMMO_KEY, maximum);
        if (tag.m_128441_(AMMO_KEY) && tag.m_128451_(AMMO_KEY) > maximum) {
            tag.m_128405_(AMMO_KEY, maximum);
        }
        return changed;
    }

    public static int getMaxAmmo(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(MAX_AMMO_KEY) ? tag.m_128451_(MAX_AMMO_KEY) : BASE_MAX_AMMO;
    }

    public static int getAmmo(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(AMMO_KEY);
    }

    /** Writes the ammo, clamped to 0..capacity. */
    public static void setAmmo(ItemStack stack, int ammo) {
        stack.m_41784_().m_128405_(AMMO_KEY, Math.max(0, Math.min(getMaxAmmo(stack), ammo)));
    }

    public static void consumeAmmo(ItemStack stack) {
        setAmmo(stack, getAmmo(stack) - 1);
    }

    /** Counts the ticks below capacity; every RECOVERY_TICKS of them bring one shot back. */
    public static void tickRecovery(ItemStack stack, Player player) {
        CompoundTag tag = stack.m_41784_();
        if (getAmmo(stack) >= getMaxAmmo(stack)) {
            if (tag.m_128441_(RECOVERY_KEY)) {
                tag.m_128473_(RECOVERY_KEY);
            }
            return;
        }
        int ticks = tag.m_128451_(RECOVERY_KEY) + 1;
        if (ticks >= RECOVERY_TICKS) {
            setAmmo(stack, getAmmo(stack) + 1);
            ticks = 0;
        }
        tag.m_128405_(RECOVERY_KEY, ticks);
    }
}
