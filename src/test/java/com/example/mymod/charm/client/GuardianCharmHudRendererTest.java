/*
 * Drives GuardianCharmHudRenderer through host frames and checks the fill colors and text it
 * records. charmState stores an empty compound under GuardianCharmHandler.TAG, and the tests keep
 * editing the returned compound between frames. Each flash is asserted on the frame after a value
 * changes, and checked again after enough ticks for it to end. The color constants are the fills
 * that identify each part of the HUD.
 */
package com.example.mymod.charm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.charm.GuardianCharmHandler;
import com.example.mymod.charm.GuardianCharmIdentity;

import host.ExampleHost;
import host.Output;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GuardianCharmHudRendererTest {
    /**
     * These ARGB values are matched exactly, alpha included, against Output.fillColors, so any
     * change to a renderer color must be mirrored here.
     */
    private static final int PLATE_OUTLINE = 0x88475866;
    private static final int STARVEIL = 0xFFFFEEB0;
    private static final int FIFTH_HALO = 0x99FFEEB0;
    private static final int SHIELD_RESTING_BORDER = 0xFF527B8A;
    private static final int SHIELD_HIT_FILL = 0xFFF8F1D0;
    private static final int CONSTELLATION_UNLIT = 0x5533424E;
    private static final int CRACK = 0xFFF7F3D0;

    /** The charm state the server system would leave on the player. */
    static CompoundTag charmState(ExampleHost host) {
        CompoundTag state = new CompoundTag();
        host.serverPlayer.getPersistentData().m_128365_(GuardianCharmHandler.TAG, state);
        return state;
    }

    static ItemStack charm(ExampleHost host, String slot, UUID owner, long cooldownUntil) {
        ItemStack charm = host.give("guardian_charm", slot);
        if (owner != null) charm.m_41784_().m_128362_(GuardianCharmIdentity.OWNER, owner);
        if (cooldownUntil > 0) charm.m_41784_().m_128356_(GuardianCharmIdentity.COOLDOWN_UNTIL, cooldownUntil);
        return charm;
    }

    /**
     * Output is cleared before the tick, so each check sees the draws of a single frame.
     */
    private static void frame(ExampleHost host) {
        Output.clear();
        host.tick();
    }

    @Test
    void boundCharmShowsStarGemsShieldStarveilConstellationAndTheirFlashes() {
        ExampleHost host = ExampleHost.start();
        charm(host, "inventory", host.serverPlayer.m_20148_(), 0);
        CompoundTag state = charmState(host);
        // The first frame draws the resting state: suppression on with a count of 4, a 5-point
        // shield, starveil up, and a sixth attunement ending 200 ticks ahead.
        state.m_128379_(GuardianCharmHandler.SUPPRESSION_ENABLED, true);
        state.m_128405_(GuardianCharmHandler.SUPPRESSION_COUNT, 4);
        state.m_128350_(GuardianCharmHandler.STARWARD_SHIELD, 5F);
        state.m_128379_(GuardianCharmHandler.STARVEIL, true);
        state.m_128356_(GuardianCharmHandler.SIXTH_ATTUNEMENT_UNTIL, host.serverLevel.m_46467_() + 200);
        frame(host);
        assertTrue(Output.fillColors.contains(PLATE_OUTLINE), "the plate");
        assertTrue(Output.fillColors.contains(CONSTELLATION_UNLIT), "the constellation ring, half lit");
        assertTrue(Output.fillColors.contains(STARVEIL), "the starveil diamond");
        assertTrue(Output.fillColors.contains(SHIELD_RESTING_BORDER), "the shield bar");
        assertEquals("5", Output.text.get(0));
        assertFalse(Output.fillColors.contains(FIFTH_HALO));

        // The count going from 4 to 0 is a wrap and starts the fifth halo. The shield rising from
        // 5 to 7 starts the gain flash, which replaces the resting border. Starveil turning false
        // starts its break fragments.
        state.m_128405_(GuardianCharmHandler.SUPPRESSION_COUNT, 0);
        state.m_128350_(GuardianCharmHandler.STARWARD_SHIELD, 7F);
        state.m_128379_(GuardianCharmHandler.STARVEIL, false);
        frame(host);
        assertTrue(Output.fillColors.contains(FIFTH_HALO), "the fifth flash when the count wraps");
        assertFalse(Output.fillColors.contains(SHIELD_RESTING_BORDER), "the gain flash");
        assertTrue(Output.fillColors.contains(0xD8FFEEB0), "the starveil's first break fragments");
        assertEquals("7", Output.text.get(0));

        // After fourteen more ticks the halo has ended. Dropping the shield from 7 to 2.5 starts
        // the hit flash, and the shield text reads "2.5".
        host.run("tick 14");
        state.m_128350_(GuardianCharmHandler.STARWARD_SHIELD, 2.5F);
        frame(host);
        assertFalse(Output.fillColors.contains(FIFTH_HALO), "the fifth flash lasts 14 ticks");
        assertTrue(Output.fillColors.contains(SHIELD_HIT_FILL), "the hit flash");
        assertEquals("2.5", Output.text.get(0));
    }

    @Test
    void restingCharmShowsTheCooldownPlateAndResurgenceFlash() {
        ExampleHost host = ExampleHost.start();
        // An unbound charm cooling down for 6001 more ticks shows the cooldown plate.
        charm(host, "inventory", null, host.serverLevel.m_46467_() + 6001);
        frame(host);
        assertEquals("0.25, day", Output.counted(Output.text));
        assertFalse(Output.fillColors.contains(CRACK));

        // triggerResurgence is static and starts the flash with no change to charm state. After 25
        // more ticks and one frame, the flash has ended.
        GuardianCharmHudRenderer.triggerResurgence();
        frame(host);
        assertTrue(Output.fillColors.contains(CRACK), "the cracked star");
        host.run("tick 25");
        frame(host);
        assertFalse(Output.fillColors.contains(CRACK), "the flash lasts 26 ticks");
    }

    @Test
    void nothingIsDrawnWithoutACharmHideGuiHidesItAndLogoutForgetsThePlayer() {
        ExampleHost host = ExampleHost.start();
        // An unowned charm with no cooldown is neither bound nor resting, so nothing is drawn.
        charm(host, "inventory", null, 0);
        frame(host);
        assertFalse(Output.fillColors.contains(PLATE_OUTLINE), "an unbound charm at rest draws nothing");

        UUID id = host.serverPlayer.m_20148_();
        charm(host, "offhand", id, 0);
        CompoundTag state = charmState(host);
        state.m_128379_(GuardianCharmHandler.SUPPRESSION_ENABLED, true);
        state.m_128405_(GuardianCharmHandler.SUPPRESSION_COUNT, 4);
        // hideGui suppresses the plate even with a bound charm and suppression on. Turning it off
        // brings the plate back on the next frame.
        host.minecraft.options.setHideGui(true);
        frame(host);
        assertFalse(Output.fillColors.contains(PLATE_OUTLINE), "hideGui");
        host.minecraft.options.setHideGui(false);
        frame(host);
        assertTrue(Output.fillColors.contains(PLATE_OUTLINE));

        // The same player logs in again with the count wrapped meanwhile: no stale fifth flash.
        host = ExampleHost.start();
        // The server and client players both take the earlier UUID, so the same player appears
        // again. The count is left unset this time, and after the old 4 it would look like a wrap
        // if the renderer still remembered that player.
        host.serverPlayer.setUUID(id);
        host.player.setUUID(id);
        charm(host, "inventory", id, 0);
        charmState(host).m_128379_(GuardianCharmHandler.SUPPRESSION_ENABLED, true);
        frame(host);
        assertFalse(Output.fillColors.contains(FIFTH_HALO), "no stale fifth flash");
        assertTrue(Output.fillColors.contains(PLATE_OUTLINE));
    }
}
