/*
 * Tests the Tianshu sword's client side by driving a simulated game with a sword in the main hand.
 * Each test presses keys, advances ticks or sends server packets, then reads the client's current
 * and pending action as strings and matches their visual= and startedAt= fields. It also checks
 * what the renderers drew in the shared Output counters: quads per render type, particles, sounds,
 * HUD text and blits. Output is cleared before a frame whenever a test needs only that frame's
 * counts.
 */
package com.example.mymod.tianshu.client;

import static com.example.mymod.tianshu.client.TianshuTestSupport.SWORD_MODEL;
import static com.example.mymod.tianshu.client.TianshuTestSupport.action;
import static com.example.mymod.tianshu.client.TianshuTestSupport.formation;
import static com.example.mymod.tianshu.client.TianshuTestSupport.now;
import static com.example.mymod.tianshu.client.TianshuTestSupport.pending;
import static com.example.mymod.tianshu.client.TianshuTestSupport.press;
import static com.example.mymod.tianshu.client.TianshuTestSupport.send;
import static com.example.mymod.tianshu.client.TianshuTestSupport.startWithSword;
import static com.example.mymod.tianshu.client.TianshuTestSupport.swordStates;
import static com.example.mymod.tianshu.client.TianshuTestSupport.visual;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket.Visual;
import com.mojang.blaze3d.vertex.PoseStack;

import host.ExampleHost;
import host.Output;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class TianshuVisualRendererTest {
    /**
     * The one sound id the test expects when the right-hand combo starts.
     */
    private static final String COMBO_SOUND = "minecraft:f_12317_";

    @Test
    void attackAndUseWithTheSwordPlayTheirHandActionsAtOnce() {
        ExampleHost host = startWithSword();
        // The first press starts L1 on this same tick, so later startedAt values are given as
        // offsets from it.
        long leftOne = now(host);
        press(host, "left");
        // One tick lets the pressed action become current before it is read.
        host.tick();
        assertTrue(action().contains("visual=L1"), action());
        // Output.quads counts quads by render type, and the HUD trail draws through the
        // position_color tesselator.
        assertTrue(Output.quads.get("tesselator/position_color") > 0, "the HUD trail");
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, pose,
                host.minecraft.m_91269_().m_110104_(), 15728880, 0.0F));
        // A fresh PoseStack starts as identity, so any other matrix means the hand renderer moved
        // the pose during the event.
        assertNotEquals(new Matrix4f(), pose.m_85850_().m_252922_(), "the hand is posed");

        press(host, "left");
        // The second press lands at leftOne + 1 but is held: after eight more ticks L2 shows
        // startedAt leftOne + 9, the ninth tick after L1 began.
        host.run("tick 8");
        assertTrue(action().contains("visual=L2, startedAt=" + (leftOne + 9)), action());

        // Twelve more ticks let L2 run out before the right press, which then starts fresh.
        host.run("tick 12");
        Output.clear();
        press(host, "right");
        // Output was cleared just before the press, so this shows the combo sound plays at once,
        // without waiting for a tick.
        assertEquals(List.of(COMBO_SOUND), Output.sounds);
        List<String> seen = new ArrayList<>();
        // Over 14 ticks, consecutive repeats are collapsed so only the order of the combo's stages
        // is kept.
        for (int i = 0; i < 14; i++) {
            host.tick();
            String visual = action().replaceAll(".*visual=(\\w+).*", "$1");
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(visual)) {
                seen.add(visual);
            }
        }
        assertEquals(List.of("R1", "R2", "R3", "R4"), seen);
    }

    @Test
    void theSecondThrustNeedsTheFirstWithinFortyTicksAndNeverStartsBeforeItsNinthTick() {
        ExampleHost host = startWithSword();
        long first = now(host);
        press(host, "left");
        // The second press comes at first + 41, one tick past the forty-tick window, so it begins
        // a new L1 at that tick instead of L2.
        host.run("tick 41");
        press(host, "left");
        assertTrue(pending().contains("visual=L1, startedAt=" + (first + 41)), "past the window the thrust starts over: " + pending());
        host.run("tick 2");
        press(host, "left");
        // The press at first + 43 is queued as L2 for first + 50, nine ticks after the restarted
        // L1 at first + 41.
        assertTrue(pending().contains("visual=L2, startedAt=" + (first + 50)), pending());
    }

    @Test
    void anInputInTheLastFourTicksOfRecoveryIsBufferedAndAnEarlierOneDropped() {
        ExampleHost host = startWithSword();
        long right = now(host);
        press(host, "right");
        // The press at right + 20 comes too early in the combo's recovery and is discarded rather
        // than queued.
        host.run("tick 20");
        press(host, "left");
        assertFalse(pending().contains("L1"), "dropped: " + pending());
        host.run("tick 4");
        // Both presses at right + 24 fall within four ticks of the combo's end at right + 27, and
        // the duplicate does not add a second queued input.
        press(host, "left");
        press(host, "left");
        assertEquals(1, pending().split("visual=L").length - 1, "one buffered input: " + pending());
        assertTrue(pending().contains("visual=L1, startedAt=" + (right + 27)), pending());
    }

    @Test
    void anAttackOrAWeaponSwitchWithinThirteenTicksOfTheComboCancelsIt() {
        ExampleHost host = startWithSword();
        press(host, "right");
        host.run("tick 5");
        // One sound is playing: the combo sound started by the right press five ticks ago.
        assertEquals(1, host.minecraft.m_91106_().playing().size());
        // An attack on tick 5 of the combo stops its sound, drops its R stages and starts L1 on
        // the next tick.
        press(host, "left");
        assertTrue(host.minecraft.m_91106_().playing().isEmpty(), "the combo sound stops");
        assertFalse(pending().contains("visual=R"), pending());
        host.tick();
        assertTrue(action().contains("visual=L1"), action());

        // Twenty ticks let L1 finish so the next combo starts from an idle state.
        host.run("tick 20");
        long right = now(host);
        press(host, "right");
        host.run("tick 13");
        press(host, "left");
        // Confirms the attack lands exactly on tick 13, the first tick at which it no longer
        // cancels.
        assertEquals(right + 13, now(host));
        assertEquals(1, host.minecraft.m_91106_().playing().size(), "at tick 13 the combo goes on");

        host.run("tick 20");
        press(host, "right");
        host.run("tick 3");
        // Swapping the main hand to a non-sword item three ticks in stops the sound and leaves no
        // action at all, read back as the string "null".
        host.give("minecraft:beef", "mainhand");
        host.tick();
        assertTrue(host.minecraft.m_91106_().playing().isEmpty());
        assertEquals("null", action());
    }

    @Test
    void aServerVisualDrawsItsStrokeAndAPredictedOneIsNotPlayedTwice() {
        ExampleHost host = startWithSword();
        send(host, visual(host, Visual.EXECUTION, -1, 0, 3L));
        host.tick();
        // The EXECUTION visual draws lightning quads and emits ten particles of one type on the
        // tick it arrives.
        assertTrue(Output.quads.get("lightning") > 0);
        assertEquals(10, Output.particles.get("minecraft:f_123810_"));

        long predicted = now(host);
        press(host, "left");
        host.tick();
        send(host, visual(host, Visual.L1, -1, 0, 4L));
        host.tick();
        // The server's L1 echo of the local press leaves the predicted action alone: startedAt is
        // still the press tick, printed as a decimal, instead of restarting.
        assertTrue(action().contains("startedAt=" + predicted + ".0"), action());

        host.run("tick 20");
        long served = now(host);
        send(host, visual(host, Visual.L1, -1, 0, 5L));
        host.tick();
        // With no local press to match, a server L1 starts a new action on the tick it arrives.
        assertTrue(action().contains("visual=L1, startedAt=" + served + ".0"), "an unpredicted one plays: " + action());
    }

    @Test
    void guardiansFloatBehindThePlayerAndTheHudShowsIntentAndPips() {
        ExampleHost host = startWithSword();
        send(host, new TianshuStatePacket(host.serverPlayer.m_19879_(), true, 3, 4, 30, 60, false, false, new UUID(0, 0), 0, -1, 0));
        // Thirty ticks let the guardians settle before a single frame is counted.
        host.run("tick 30");
        Output.clear();
        host.tick();
        assertEquals(3, Output.quads.get(SWORD_MODEL));
        assertTrue(host.minecraft.m_91291_().lastPose().getTranslation(new Vector3f()).z > 0.5F, "behind the player: in view space, which looks along -Z");
        // The 30 and 60 sent in the state packet come back as the HUD's only text line.
        assertEquals(List.of("30 / 60"), Output.text);
        assertEquals(3, Output.blits.size(), "one sword icon per available pip");
    }

    @Test
    void aFormationSpawnsItsSwordsFollowsTheServersOrdersAndPlaysItsOutro() {
        ExampleHost host = startWithSword();
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 8.0);
        UUID cast = UUID.randomUUID();
        send(host, formation(host, cast, 5, -1, 600));
        host.tick();
        // One tick after the formation packet, six sword models are drawn: five formation swords
        // and the held one.
        assertEquals(6, Output.quads.get(SWORD_MODEL), "five swords and the one in hand");
        assertEquals(2, Output.quads.get("player_arm[minecraft:textures/entity/player/wide/steve.png]"));

        // The server retargets the formation on the zombie with a lower last value, then sends the
        // prepare and dash visuals twelve ticks apart.
        send(host, formation(host, cast, 5, zombie.m_19879_(), 580));
        send(host, visual(host, Visual.FORMATION_PREPARE, zombie.m_19879_(), 0, 1L));
        host.run("tick 12");
        send(host, visual(host, Visual.FORMATION_DASH, zombie.m_19879_(), 0, 1L));
        host.run("tick 12");
        assertTrue(Output.sounds.contains("minecraft:item.trident.throw"), "the launch: " + Output.sounds);
        send(host, formation(host, cast, 5, zombie.m_19879_(), 555));
        send(host, visual(host, Visual.FORMATION_GUARD_BLOCK, -1, 1, 2L));
        host.tick();
        assertTrue(Output.sounds.contains("minecraft:f_12346_"), "the guard: " + Output.sounds);
        // The last sword pose's height during the guard block is kept to compare with the outro.
        float raised = host.minecraft.m_91291_().lastPose().getTranslation(new Vector3f()).y;

        // The formation packet with 0 and the FORMATION_END visual start the outro; 43 ticks let
        // it finish.
        send(host, formation(host, cast, 5, -1, 0));
        send(host, visual(host, Visual.FORMATION_END, -1, 0, 3L));
        host.run("tick 43");
        Output.clear();
        host.tick();
        assertEquals(1, Output.quads.get(SWORD_MODEL), "only the sword in hand is left");
        float sunk = host.minecraft.m_91291_().lastPose().getTranslation(new Vector3f()).y;
        // The outro sinks the formation swords: the last pose ends more than one block below the
        // guard height before they vanish.
        assertTrue(raised > -0.5F && sunk < raised - 1.0F, raised + " -> " + sunk);
    }

    @Test
    void postShowsPhantomsAndAGuardWaitsForItsBlock() {
        ExampleHost host = startWithSword();
        send(host, visual(host, Visual.POST, -1, 0, 11L));
        // Four ticks plus one counted frame; the POST visual then draws five sword models.
        host.run("tick 4");
        Output.clear();
        host.tick();
        assertEquals(5, Output.quads.get(SWORD_MODEL));

        host.run("tick 20");
        // The seed 7 GUARD arrives behind its seed 7 GUARD_BLOCK, so it waits, while the seed 8
        // GUARD has no block and draws at once.
        send(host, visual(host, Visual.GUARD_BLOCK, -1, 0, 7L));
        send(host, visual(host, Visual.GUARD, -1, 0, 7L));
        send(host, visual(host, Visual.GUARD, -1, 0, 8L));
        Output.clear();
        host.tick();
        assertEquals(2, Output.quads.get(SWORD_MODEL), "the block and the other seed's counter");
        // After nine more ticks the block has finished, and the seed 7 counter is the only sword
        // model left.
        host.run("tick 9");
        Output.clear();
        host.tick();
        assertEquals(1, Output.quads.get(SWORD_MODEL), "the counter follows once its block is done");
    }

    @Test
    void formationSwordsMoveThroughTheirStates() {
        ExampleHost host = startWithSword();
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 8.0);
        UUID cast = UUID.randomUUID();
        send(host, formation(host, cast, 3, -1, 600));
        host.run("tick 30");
        // Thirty ticks after a targetless formation of three, every sword is in STANDBY.
        assertEquals(List.of("STANDBY", "STANDBY", "STANDBY"), swordStates(host));

        send(host, formation(host, cast, 3, zombie.m_19879_(), 570));
        // The visual's sword index, 1 here, picks which entry of swordStates changes.
        send(host, visual(host, Visual.FORMATION_PREPARE, zombie.m_19879_(), 1, 1L));
        host.tick();
        assertEquals("AIMING", swordStates(host).get(1));
        send(host, visual(host, Visual.FORMATION_DASH, zombie.m_19879_(), 1, 1L));
        List<String> dash = new ArrayList<>();
        // Over 16 ticks, repeated states are collapsed so only the order of sword 1's states is
        // kept.
        for (int i = 0; i < 16; i++) {
            host.tick();
            if (dash.isEmpty() || !dash.get(dash.size() - 1).equals(swordStates(host).get(1))) {
                dash.add(swordStates(host).get(1));
            }
        }
        assertEquals(List.of("AIMING", "DASHING", "POST_DASH", "ORBITING"), dash);

        // Holding use switches every formation sword to GUARDING at once, whatever state it was
        // in.
        host.run("key use down");
        host.tick();
        assertEquals(List.of("GUARDING", "GUARDING", "GUARDING"), swordStates(host));
        send(host, visual(host, Visual.FORMATION_DASH, zombie.m_19879_(), 2, 2L));
        send(host, visual(host, Visual.FORMATION_GUARD_BLOCK, -1, 0, 3L));
        host.tick();
        // The dash for sword 2 is ignored while guarding; the guard block for sword 0 turns only
        // that one to GUARD_INTERCEPT.
        assertEquals(List.of("GUARD_INTERCEPT", "GUARDING", "GUARDING"), swordStates(host), "a dash is ignored while guarding");
        // The intercept lasts less than twelve ticks before the sword goes back to GUARDING.
        host.run("tick 12");
        assertEquals("GUARDING", swordStates(host).get(0));
        host.run("key use up");
        host.tick();
        // Releasing use sends every sword to RETARGETING toward the formation's target.
        assertEquals(List.of("RETARGETING", "RETARGETING", "RETARGETING"), swordStates(host), "back to the target");
    }

    @Test
    void loggingOutClearsEverything() {
        ExampleHost host = startWithSword();
        // Guardians, a formation, a HIT visual and a pending right combo are all set up first, so
        // the logout has state of every kind to clear.
        send(host, new TianshuStatePacket(host.serverPlayer.m_19879_(), true, 2, 3, 10, 60, true, false, UUID.randomUUID(), 3, -1, 600));
        send(host, visual(host, Visual.HIT, -1, 0, 1L));
        host.tick();
        press(host, "right");
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(ClientTianshuState.all().iterator().hasNext());
        Output.clear();
        host.tick();
        // After logout the next frame draws no quads, fills or text.
        assertTrue(Output.quads.isEmpty() && Output.fills == 0 && Output.text.isEmpty(), Output.quads + " " + Output.fills);
    }
}
