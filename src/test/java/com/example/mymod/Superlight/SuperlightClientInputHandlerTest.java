/*
 * Drives super_light's lock-and-volley input through the host. Holding attack opens a session that
 * locks hostiles on a timer, with sound, glow, a HUD count and zoom. Releasing fires one hit per
 * lock. Locks are counted by their sound and hits from the zombie's state. Each test pins one
 * rule: the timer and cap, release and cancel paths, excluded targets, the aim cone and range, and
 * Power's shorter interval.
 */
package com.example.mymod.Superlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.kingarmor.legion.LegionUnit;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.SuperlightFireVolleyPacket;

import host.ExampleHost;
import host.Output;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

public class SuperlightClientInputHandlerTest {
    /**
     * Both the press and a release with no lock send this packet, and the switching-away path
     * sends it alone too.
     */
    private static final String LOCK = "C->S SuperlightLockPacket";
    private static final String LOCK_SOUND = "minecraft:entity.experience_orb.pickup";

    private static ExampleHost holding() {
        ExampleHost host = ExampleHost.start();
        host.run("give super_light");
        return host;
    }

    /** Runs the ticks and returns the locks taken meanwhile: one sound each. */
    private static int locks(ExampleHost host, int ticks) {
        Output.clear();
        host.run("tick " + ticks);
        return Collections.frequency(Output.sounds, LOCK_SOUND);
    }

    /** The hits a zombie took: each of the player's 1 attack damage takes 0.94 through its 2 armor. */
    public static int hits(Entity zombie) {
        // A zombie starting at 20 that reads 18.12 gives (20 - 18.12) / 0.94 = 2; rounding absorbs
        // float drift.
        return Math.round((20.0F - ((LivingEntity) zombie).m_21223_()) / 0.94F);
    }

    private static boolean glowing(ExampleHost host, Entity entity) {
        return host.clientLevel.m_6815_(entity.m_19879_()).isCurrentlyGlowing();
    }

    @Test
    void holdingLocksAHostileEveryTenTicksWithSoundHudAndZoomUpToEight() {
        ExampleHost host = holding();
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 3.3);
        host.run("mouse left press");
        assertEquals(List.of(LOCK), Output.packets);
        assertEquals(0, hits(zombie), "the vanilla attack is cancelled");
        // Nine ticks give no lock and the tenth gives the first, so the first lock lands ten ticks
        // after the press, not on it.
        assertEquals(0, locks(host, 9));
        assertEquals(1, locks(host, 1));
        assertTrue(glowing(host, zombie));
        assertEquals(List.of("x1"), Output.text);
        assertTrue(Output.quads.get("tesselator/position_color") > 0);
        // This is the zoomed field of view while a session is open; after a release the next test
        // expects it back at 70.0.
        assertEquals(59.5, Output.fov, 1.0E-3);

        // Seven more ten-tick intervals make eight locks on the one zombie, so the same target can
        // be locked more than once.
        assertEquals(7, locks(host, 70));
        assertTrue(glowing(host, zombie), "the glow lasts the session");
        assertEquals(1, Collections.frequency(Output.sounds, "minecraft:f_12011_"), "the full-lock pulse");
        // With the cap of eight reached, two further intervals add nothing and the HUD count stays
        // at x8.
        assertEquals(0, locks(host, 20), "eight locks at most");
        assertTrue(Output.text.contains("x8"));
    }

    @Test
    void releaseFiresOneHitPerLockAndWithNoLockOnlyEndsTheSession() {
        ExampleHost host = holding();
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 8.0);
        host.run("mouse left press");
        // Twenty ticks give two locks, which the release turns into two hits.
        host.run("tick 20");
        Output.clear();
        host.run("mouse left release");
        assertEquals(List.of("C->S SuperlightFireVolleyPacket", "S->C SuperlightVisualPacket"), Output.packets);
        assertEquals(2, hits(zombie));
        assertFalse(glowing(host, zombie));
        Output.clear();
        host.tick();
        // The impact quads come a tick after the release, so the output is cleared and one more
        // tick runs before looking.
        assertTrue(Output.quads.get("lightning") > 0, "the impact");
        assertEquals(70.0, Output.fov);

        host.run("mouse left press");
        // Five ticks fall short of the first ten-tick lock, so this release has nothing to fire.
        host.run("tick 5");
        Output.clear();
        host.run("mouse left release");
        assertEquals(List.of(LOCK), Output.packets);

        host.run("mouse left press");
        host.run("tick 10");
        host.minecraft.m_91152_(new Screen(Component.m_237113_("Inventory")) {});
        Output.clear();
        host.run("mouse left release");
        assertEquals(List.of("C->S SuperlightFireVolleyPacket", "S->C SuperlightVisualPacket"), Output.packets,
                "a release over a screen still ends the session");
        assertFalse(glowing(host, zombie));
    }

    @Test
    void switchingAwayDropsTheSessionWithNoVolley() {
        ExampleHost host = holding();
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 8.0);
        host.run("mouse left press");
        host.run("tick 10");
        // Putting beef in hand must end the session on the next tick, sending only the lock packet
        // and no volley.
        host.run("give minecraft:beef");
        Output.clear();
        host.tick();
        host.flush();
        assertEquals(List.of(LOCK), Output.packets);
        assertFalse(glowing(host, zombie));

        host.run("give super_light");
        // A hand-built volley naming the zombie for one hit, sent after re-equipping the weapon;
        // with no server-side session it must do nothing.
        ModMessages.sendToServer(new SuperlightFireVolleyPacket(Map.of(zombie.m_19879_(), 1)));
        host.flush();
        assertEquals(0, hits(zombie), "the server's session is over too");
    }

    private static ServerPlayer otherPlayer(ExampleHost host, double x, GameType mode) {
        ServerPlayer other = new ServerPlayer(host.serverLevel);
        other.m_7678_(x, 64.0, 10.0, 0.0F, 0.0F);
        other.setGameMode(mode);
        host.server.m_6846_().add(other);
        return other;
    }

    @Test
    void ownLegionUnitsAndCreativeOrSpectatorPlayersAreNeverLocked() {
        ExampleHost host = holding();
        UUID owner = host.player.m_20148_();
        LegionUnit.spawn(host, owner, 0.5, 64.0, 5.0);
        ServerPlayer creative = otherPlayer(host, 1.5, GameType.CREATIVE);
        otherPlayer(host, -0.5, GameType.SPECTATOR);
        host.run("mouse left press");
        assertEquals(0, locks(host, 20));

        creative.setGameMode(GameType.SURVIVAL);
        // Switching the creative player to survival makes it lockable within one interval.
        assertEquals(1, locks(host, 10));
        assertTrue(glowing(host, creative));
    }

    @Test
    void onlyTargetsWithinFifteenDegreesAndFiftyBlocksAreLockedTheNearestToTheLookFirst() {
        ExampleHost host = holding();
        host.spawn("zombie", 4.5, 64.0, 10.5);
        host.spawn("zombie", 0.5, 64.0, 51.5);
        host.run("mouse left press");
        // The assertion message's figures fit a view along +z from x 0.5, z 0.5. The first zombie
        // sits atan(4 / 10) ≈ 21.8 degrees off, and the second is 51 blocks away, so neither
        // qualifies.
        assertEquals(0, locks(host, 10), "22 degrees off, or 51 blocks away");

        Entity aside = host.spawn("zombie", 2.0, 64.0, 10.5);
        assertEquals(1, locks(host, 10));
        // atan(1.5 / 10) ≈ 8.5 degrees, inside the fifteen-degree cone.
        assertTrue(glowing(host, aside), "9 degrees off");
        Entity ahead = host.spawn("zombie", 0.5, 64.0, 49.5);
        // The farther zombie, at 49 blocks, is still within fifty and becomes the next lock.
        assertEquals(1, locks(host, 10));
        assertTrue(glowing(host, ahead));
        assertEquals(List.of("x1", "x1"), Output.text.subList(0, 2));
    }

    /**
     * Writes an Enchantments tag with minecraft:power at the given level onto a server-side stack,
     * then ticks once before the next press.
     */
    private static void power(ExampleHost host, int level) {
        CompoundTag enchantments = new CompoundTag();
        enchantments.m_128405_("minecraft:power", level);
        host.serverPlayer.m_21205_().m_41784_().m_128365_("Enchantments", enchantments);
        host.tick();
    }

    @Test
    void powerShortensTheLockIntervalToTwoTicksAtTheLeast() {
        ExampleHost host = holding();
        host.spawn("zombie", 0.5, 64.0, 8.0);
        power(host, 3);
        host.run("mouse left press");
        // At Power 3 the first lock comes on the seventh tick instead of the tenth.
        assertEquals(0, locks(host, 6));
        assertEquals(1, locks(host, 1));
        host.run("mouse left release");

        power(host, 20);
        host.run("mouse left press");
        // At Power 20 the interval bottoms out at two ticks: nothing after one tick, then a lock
        // after the second.
        assertEquals(0, locks(host, 1));
        assertEquals(1, locks(host, 1));
    }
}
