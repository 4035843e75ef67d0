package com.example.mymod.charm;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Reads the guardian charm's state: the charm bound to the player (on its stack) and what the charm
 * gives its bearer, kept in the player's persistent data under {@link #TAG}. The charm's server
 * system writes these; the same calls answer on the client from the local player's copy.
 */
public final class GuardianCharmHandler {
    public static final String TAG = "fantasyweapons:guardian_charm";
    public static final String SUPPRESSION_COUNT = "suppression_count";
    public static final String SUPPRESSION_ENABLED = "suppression_enabled";
    public static final String STARWARD_SHIELD = "starward_shield";
    public static final String GUARDIAN_EFFECT = "guardian_effect";
    public static final String STARVEIL = "starveil";
    public static final String SIXTH_ATTUNEMENT_UNTIL = "sixth_attunement_until";

    private GuardianCharmHandler() {
    }

    public static boolean isActive(Player player) {
        return !getActiveBoundCharm(player).m_41619_();
    }

    /** The first charm bound to this player, main inventory before offhand; else EMPTY. */
    public static ItemStack getActiveBoundCharm(Player player) {
        Inventory inventory = player.m_150109_();
        for (ItemStack stack : inventory.f_35974_) {
            if (GuardianCharmIdentity.isBoundTo(stack, player)) return stack;
        }
        for (ItemStack stack : inventory.f_35976_) {
            if (GuardianCharmIdentity.isBoundTo(stack, player)) return stack;
        }
        return ItemStack.f_41583_;
    }

    public static int getSuppressionCount(Player player) {
        return state(player).m_128451_(SUPPRESSION_COUNT);
    }

    public static int getSuppressionThreshold(Player player) {
        return GuardianCharmRules.SUPPRESSION_THRESHOLD;
    }

    public static boolean isSuppressionEnabled(Player player) {
        return state(player).m_128471_(SUPPRESSION_ENABLED);
    }

    public static float getStarwardShield(Player player) {
        return state(player).m_128457_(STARWARD_SHIELD);
    }

    public static boolean isGuardianEffectEnabled(Player player) {
        return state(player).m_128471_(GUARDIAN_EFFECT);
    }

    public static boolean isSixthAttunementActive(Player player) {
        return getSixthAttunementUntil(player) > player.m_9236_().m_46467_();
    }

    public static boolean isStarveilActive(Player player) {
        return state(player).m_128471_(STARVEIL);
    }

    /** Game time at which the sixth attunement's window ends. */
    public static long getSixthAttunementUntil(Player player) {
        return state(player).m_128454_(SIXTH_ATTUNEMENT_UNTIL);
    }

    private static CompoundTag state(Player player) {
        return player.getPersistentData().m_128469_(TAG);
    }
}
