/*
 * Exercises the Celestial Downfall bow end to end through simulated right-button draws. It covers
 * stored ammo that fires arrows and recharges, the mark an arrow leaves on a mob it hits, the
 * strike a later draw makes on that mark, and the HUD and tooltip. Ammo is read and written
 * through CelestialAmmoHandler on the stack that newBow returns, and the mark is read through
 * CelestialDownfallHandler for the server player. Output collects fills, sounds and packets, so
 * each measurement clears it first.
 */
package com.example.mymod.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import host.Output;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CelestialDownfallBowItemTest {
    private static final String MARK_PACKET = "S->C CelestialDownfallMarkPacket";

    private static ItemStack newBow(ExampleHost host) {
        // The tick after the give lets the bow update once before any test reads its ammo.
        ItemStack bow = host.give("celestial_downfall_bow", "mainhand");
        host.tick();
        return bow;
    }

    private static void draw(ExampleHost host, int ticks) {
        host.run("mouse right press");
        // The number of ticks held decides the outcome: 20 is a full draw, 12 is enough to strike
        // a marked target, and 5 is too weak to do anything.
        host.run("tick " + ticks);
        host.run("mouse right release");
    }

    private static int fillsOfOneAimingTick(ExampleHost host) {
        host.run("mouse right press");
        // The clear comes after the press, so the count covers exactly one aiming tick. Comparing
        // two such counts isolates the fills for the seals.
        Output.clear();
        host.tick();
        int fills = Output.fills;
        host.run("mouse right release");
        return fills;
    }

    private static List<AbstractArrow> arrows(ExampleHost host) {
        return host.serverLevel.entities().stream().filter(AbstractArrow.class::isInstance).map(AbstractArrow.class::cast).toList();
    }

    /** A full draw at a zombie 4 blocks ahead: the arrow hits it on the next tick and marks it. */
    private static LivingEntity markedZombie(ExampleHost host) {
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", 0.5, 64, 4.5);
        draw(host, 20);
        Output.clear();
        host.tick();
        // The mark packet on the tick after release shows that the hit registered, before any
        // caller relies on the mark.
        assertTrue(Output.packets.contains(MARK_PACKET));
        return zombie;
    }

    @Test
    void aDrawShowsTheHudAndTheReleaseFiresFromStoredAmmo() {
        ExampleHost host = ExampleHost.start();
        ItemStack bow = newBow(host);
        assertEquals(5, CelestialAmmoHandler.getAmmo(bow), "a new bow fills to its capacity");

        host.run("mouse right press");
        Output.clear();
        host.run("tick 20");
        assertEquals(20, Output.overlaysHidden.size(), "the crosshair is hidden each frame");
        assertTrue(Output.fills > 0, "the reticle, pips and ammo row are drawn");
        assertEquals(List.of("minecraft:block.amethyst_block.chime"), Output.sounds, "the chime plays once, at full charge");

        host.run("mouse right release");
        // Release spends one shot, 5 − 1 = 4, and one point of durability.
        assertEquals(4, CelestialAmmoHandler.getAmmo(bow));
        assertEquals(1, bow.getDamageValue());
        AbstractArrow arrow = arrows(host).get(0);
        assertTrue(arrow.getPersistentData().m_128471_("mymod:from_celestial_downfall"));
        assertTrue(Output.sounds.contains("minecraft:item.trident.throw"));

        CelestialAmmoHandler.setAmmo(bow, 0);
        host.tick();
        host.run("mouse right press");
        assertFalse(host.player.m_6117_() || host.serverPlayer.m_6117_(), "with no ammo nothing draws");
    }

    @Test
    void theBowsArrowMarksTheMobItHitsAndTheHudShowsTheSeals() {
        ExampleHost host = ExampleHost.start();
        newBow(host);
        int unmarked = fillsOfOneAimingTick(host);
        LivingEntity zombie = markedZombie(host);
        assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the arrow hurt it");
        assertSame(zombie, CelestialDownfallHandler.getMarkedTarget(host.serverPlayer));
        assertEquals(unmarked + 5, fillsOfOneAimingTick(host), "the five seals above the reticle");
    }

    @Test
    void aMarkedTargetIsObliteratedByAHalfDrawAndAWeakerDrawDoesNothing() {
        ExampleHost host = ExampleHost.start();
        ItemStack bow = newBow(host);
        LivingEntity zombie = markedZombie(host);
        float health = zombie.m_21223_();

        draw(host, 5);
        assertEquals(4, CelestialAmmoHandler.getAmmo(bow), "a weak draw spends nothing");
        assertEquals(health, zombie.m_21223_());
        assertTrue(arrows(host).isEmpty(), "and fires no arrow");

        Output.clear();
        // A 12-tick draw reaches the strike threshold. The strike replaces the arrow and spends
        // one shot (4 → 3) but no durability, so the damage value stays at the 1 left by the
        // marking shot.
        draw(host, 12);
        assertEquals(3, CelestialAmmoHandler.getAmmo(bow));
        assertEquals(1, bow.getDamageValue(), "the obliteration costs no durability");
        assertTrue(zombie.m_21223_() < health, "the obliteration struck it");
        assertTrue(arrows(host).isEmpty(), "instead of an arrow");
        assertTrue(Output.sounds.contains("minecraft:entity.wither.shoot"));
        assertEquals(List.of(MARK_PACKET), Output.packets, "the owner's HUD is told the mark is used up");
        assertNull(CelestialDownfallHandler.getMarkedTarget(host.serverPlayer));
    }

    @Test
    void theMarkEndsAfter200Ticks() {
        ExampleHost host = ExampleHost.start();
        newBow(host);
        LivingEntity zombie = markedZombie(host);
        // The mark is set on the hit tick. The 198 ticks here plus one aiming tick keep it alive,
        // and the next aiming tick reaches the 200-tick limit.
        host.run("tick 198");
        int marked = fillsOfOneAimingTick(host);
        assertSame(zombie, CelestialDownfallHandler.getMarkedTarget(host.serverPlayer));
        assertEquals(marked - 5, fillsOfOneAimingTick(host), "the seals are gone");
        assertNull(CelestialDownfallHandler.getMarkedTarget(host.serverPlayer));
    }

    @Test
    void spentAmmoRecoversAndAttunementSetsTheCapacity() {
        ExampleHost host = ExampleHost.start();
        ItemStack bow = newBow(host);
        assertFalse(host.player.m_21205_().isBarVisible(), "no bar at capacity");
        CelestialAmmoHandler.setAmmo(bow, 3);
        // Recharge returns one shot per 100 ticks. After 99 ticks the ammo is still 3, on the
        // 100th it becomes 4, and 100 more ticks reach the cap of 5.
        host.run("tick 99");
        assertEquals(3, CelestialAmmoHandler.getAmmo(bow));
        // The item bar scales the ammo to 13 units: 13 × 3 / 5 = 7.8, which is shown as 8.
        assertEquals(8, host.player.m_21205_().getBarWidth(), "3 of 5 shows 8 of 13");
        host.tick();
        assertEquals(4, CelestialAmmoHandler.getAmmo(bow), "one shot back every 100 ticks");
        host.run("tick 100");
        assertEquals(5, CelestialAmmoHandler.getAmmo(bow));
        assertFalse(host.player.m_21205_().isBarVisible());

        CompoundTag attunements = new CompoundTag();
        // An attunement entry of 1 for the bow's concept raises the capacity from 5 to 8 after one
        // tick. The stored 5 is then below the cap, so the bar appears.
        attunements.m_128405_(CelestialDownfallBowItem.CONCEPT_ENTRY_ID, 1);
        host.serverPlayer.getPersistentData().m_128365_("fantasyweapons:attunements", attunements);
        host.tick();
        assertEquals(8, CelestialAmmoHandler.getMaxAmmo(bow));
        assertTrue(host.player.m_21205_().isBarVisible(), "5 of 8");

        // setAmmo clamps at both ends: 99 becomes the cap of 8, and later −2 becomes 0. Removing
        // the attunement pulls both the capacity and the stored 8 back down to 5.
        CelestialAmmoHandler.setAmmo(bow, 99);
        assertEquals(8, CelestialAmmoHandler.getAmmo(bow), "ammo is clamped to the capacity");
        host.serverPlayer.getPersistentData().m_128473_("fantasyweapons:attunements");
        host.tick();
        assertEquals(5, CelestialAmmoHandler.getAmmo(bow), "and follows it down");
        CelestialAmmoHandler.setAmmo(bow, -2);
        assertEquals(0, CelestialAmmoHandler.getAmmo(bow));
    }

    @Test
    void theTooltipShowsTheEffectAndWithShiftTheGodform() {
        ExampleHost host = ExampleHost.start();
        newBow(host);
        host.run("tooltip");
        // Without shift the tooltip has three lines, with the effect text second. With shift it
        // shows only the two godform lines.
        assertEquals(3, Output.text.size());
        assertTrue(Output.text.get(1).startsWith("Fires from its own stored ammo"));
        Output.clear();
        host.run("key shift down");
        host.run("tooltip");
        assertEquals(List.of("Godform: Celestial Downfall", "What the heavens mark, the heavens strike down."), Output.text);
    }
}
