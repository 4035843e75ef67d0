/*
 * Checks which Guardian Charm counts as the player's bound charm and what the HUD shows for charms
 * at rest. charm gives a charm to a slot and can also write an owner UUID and a cooldown end into
 * its tag. A tick then lets both the client and the server see the change, and Output records that
 * frame.
 */
package com.example.mymod.charm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.codex.concept.ConceptDeconstructionService;

import host.ExampleHost;
import host.Output;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GuardianCharmHandlerTest {
    private static ItemStack charm(ExampleHost host, String slot, UUID owner, long cooldownUntil) {
        ItemStack charm = host.give("guardian_charm", slot);
        // A null owner leaves the charm unbound, and a cooldownUntil of 0 or less writes no
        // cooldown at all.
        if (owner != null) charm.m_41784_().m_128362_(GuardianCharmIdentity.OWNER, owner);
        if (cooldownUntil > 0) charm.m_41784_().m_128356_(GuardianCharmIdentity.COOLDOWN_UNTIL, cooldownUntil);
        return charm;
    }

    @Test
    void onlyACharmBoundToThePlayerIsBoundAndTheOffhandCounts() {
        ExampleHost host = ExampleHost.start();
        charm(host, "inventory", null, 0);
        charm(host, "inventory", UUID.randomUUID(), 0);
        host.tick();
        // Neither the unowned charm nor the one owned by a random UUID binds, so no charm is
        // active.
        assertFalse(GuardianCharmHandler.isActive(host.player));
        assertTrue(GuardianCharmHandler.getActiveBoundCharm(host.player).m_41619_());

        // Only a charm whose owner is the server player's own UUID binds; this one sits in the
        // offhand.
        charm(host, "offhand", host.serverPlayer.m_20148_(), 0);
        host.tick();
        assertTrue(GuardianCharmHandler.isActive(host.player), "the client sees the binding");
        assertSame(host.player.m_150109_().f_35976_.get(0), GuardianCharmHandler.getActiveBoundCharm(host.player));
    }

    @Test
    void theShieldRowShowsAtZeroOnlyWithAttunementOneAndTheGuardianEffect() {
        ExampleHost host = ExampleHost.start();
        charm(host, "inventory", host.serverPlayer.m_20148_(), 0);
        CompoundTag state = new CompoundTag();
        state.m_128379_(GuardianCharmHandler.GUARDIAN_EFFECT, true);
        host.serverPlayer.getPersistentData().m_128365_(GuardianCharmHandler.TAG, state);
        Output.clear();
        host.tick();
        // The guardian effect alone does not show the shield row. The "0" text appears only once
        // the attunement entry reaches 1.
        assertFalse(Output.text.contains("0"), "no attunement 1: no shield row");

        CompoundTag attunements = new CompoundTag();
        attunements.m_128405_(GuardianCharm.ENTRY_ID, 1);
        host.serverPlayer.getPersistentData().m_128365_(ConceptDeconstructionService.TAG, attunements);
        Output.clear();
        host.tick();
        assertEquals("0", Output.text.get(0));
    }

    @Test
    void theRestingCharmShownIsTheOneThatRestsLongestAndABoundOneRestsBesideItsPlate() {
        ExampleHost host = ExampleHost.start();
        long now = host.serverLevel.m_46467_();
        charm(host, "inventory", null, now + 6001);
        charm(host, "offhand", null, now + 12001);
        Output.clear();
        host.tick();
        // There are two resting charms, with cooldowns ending 6001 and 12001 ticks ahead. The
        // plate follows the later one and shows "0.50, day", where the 6001-tick charm alone gives
        // "0.25, day" in the renderer test.
        assertEquals("0.50, day", Output.counted(Output.text));

        charm(host, "inventory", host.serverPlayer.m_20148_(), now + 6001);
        Output.clear();
        host.tick();
        assertTrue(Output.text.isEmpty(), "the bound charm's plate, not the cooldown plate");
        assertTrue(Output.fillColors.contains(0xFF33424E), "the small cooldown ring beside it");
        assertEquals(0L, GuardianCharmRules.remainingCooldown(now + 10, now));
    }
}
