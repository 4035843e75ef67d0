package com.example.mymod.charm;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * What a charm stack carries of its own: the player it is bound to and the game time its rest ends.
 */
public final class GuardianCharmIdentity {
    /** UUID of the player the charm is bound to. */
    public static final String OWNER = "fantasyweapons:guardian_charm_owner";
    /** Game time at which the charm's rest (cooldown) ends; 0 or past = not resting. */
    public static final String COOLDOWN_UNTIL = "fantasyweapons:guardian_charm_cooldown_until";

    private GuardianCharmIdentity() {
    }

    public static long getCooldownUntil(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128454_(COOLDOWN_UNTIL) : 0L;
    }

    public static boolean isBoundTo(ItemStack stack, Player player) {
        if (!(stack.m_41720_() instanceof GuardianCharm) || !stack.m_41782_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag.m_128403_(OWNER) && tag.m_128342_(OWNER).equals(player.m_20148_());
    }
}
