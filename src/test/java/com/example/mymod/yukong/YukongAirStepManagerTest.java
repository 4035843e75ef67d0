/*
 * Tests the Yukong boots' air strides: a second jump press in the air hovers, charges, then
 * strides. The client predicts the hover at once, while the server runs the sequence and reports
 * each phase in YukongStatePacket messages. The until helper keeps those packets in states and
 * ticks until a given phase. Attunement levels are stored in the player's data as a bit mask and
 * give extra strides, a shorter charge and a steadier charge. Further tests check the sounds, a
 * release or refusal during the charge, stopping at a wall, fall damage, and that death, respawn,
 * dimension change, server stop and logout clear the state.
 */
package com.example.mymod.yukong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.codex.concept.ConceptDeconstructionService;
import com.example.mymod.networking.YukongStatePacket;
import com.example.mymod.networking.YukongStatePacket.Phase;
import com.example.mymod.yukong.client.ClientYukongState;

import host.ExampleHost;
import host.Output;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

class YukongAirStepManagerTest {
    /** The state packets the client received since the last clear. */
    private final List<YukongStatePacket> states = new ArrayList<>();

    /** Boots put on from the hand, attunement levels as a mask, jumped, and the jump let go for two ticks. */
    private static ExampleHost airborne(int mask) {
        ExampleHost host = ExampleHost.start();
        // The boots start in the main hand, and the right click puts them on.
        host.give("yukong_boots", "mainhand");
        host.run("mouse right press");
        // The mask is written under the attunement entry of the player's data before the first
        // jump.
        host.data("player", ConceptDeconstructionService.TAG + "/" + YukongAttunements.ENTRY_ID, Integer.toString(mask));
        // The first jump leaves the ground; releasing it and waiting two ticks makes the next
        // press a second press in the air.
        host.run("key jump down");
        host.tick();
        host.run("key jump up");
        host.run("tick 2");
        return host;
    }

    /** Ticks, keeping the state packets, until that phase arrives (at most 80 ticks). */
    private YukongStatePacket until(ExampleHost host, Phase phase) {
        for (int tick = 0; tick < 80; tick++) {
            host.tick();
            // Only YukongStatePacket messages are kept; states builds up across calls, so phases()
            // lists the whole sequence.
            for (Object message : Output.messages) {
                if (message instanceof YukongStatePacket state) {
                    states.add(state);
                    if (state.phase() == phase) {
                        // Clearing here drops anything else from this tick, so the next call
                        // starts with the following tick.
                        Output.clear();
                        return state;
                    }
                }
            }
            // Clearing each tick keeps a packet from being read twice.
            Output.clear();
        }
        throw new AssertionError("no " + phase + " after " + states.stream().map(YukongStatePacket::phase).toList());
    }

    private List<Phase> phases() {
        return states.stream().map(YukongStatePacket::phase).toList();
    }

    @Test
    void aSecondPressChargesTenTicksThenStridesThreeTimesAndIsReadyTwoTicksAfterLanding() {
        ExampleHost host = airborne(0);
        host.run("key jump down");
        host.tick();
        // The hover shows on the client the same tick as the press, before any server phase
        // arrives.
        assertTrue(host.player.m_20068_(), "the client predicts the hover");
        assertTrue(host.player.m_20184_().f_82480_ >= 0.58);
        assertEquals(List.of("fantasyweapons:yukong.charge"), Output.sounds);

        YukongStatePacket charging = until(host, Phase.CHARGING);
        assertTrue(host.serverPlayer.m_20068_());
        YukongStatePacket first = until(host, Phase.STEP_ONE);
        // The charge lasts ten ticks, measured between the server's start ticks for CHARGING and
        // STEP_ONE.
        assertEquals(10L, first.stateStartedAt() - charging.stateStartedAt());
        host.run("key jump up");
        double z = host.player.m_20189_();
        Output.clear();
        host.tick();
        // The stride moves the client 1.85 blocks along z in a single tick.
        assertEquals(1.85, host.player.m_20189_() - z, 1.0E-6, "the server drives the stride");
        assertTrue(Output.quads.get("lightning") > 0, "the world effect");
        assertTrue(Output.quads.get("tesselator/position_color") > 0, "the edge HUD");
        until(host, Phase.AIRBORNE);
        assertFalse(host.serverPlayer.m_20068_(), "gravity back");
        // After AIRBORNE the server sends READY, ending the three strides with the player on the
        // ground.
        until(host, Phase.READY);
        assertEquals(List.of(Phase.CHARGING, Phase.STEP_ONE, Phase.STEP_TWO, Phase.STEP_THREE, Phase.AIRBORNE, Phase.READY), phases());
        assertTrue(host.player.m_20096_());
    }

    @Test
    void soundsTheChargeOnceAndEachStepWithItsRushTwoTicksLater() {
        ExampleHost host = airborne(0);
        host.run("key jump down");
        List<String> sounds = new ArrayList<>();
        for (int tick = 0; tick < 50; tick++) {
            host.tick();
            sounds.addAll(Output.sounds);
            Output.clear();
        }
        // Over fifty ticks the charge sound plays once, and each step sound is followed by its
        // rush.
        assertEquals(List.of("fantasyweapons:yukong.charge", "fantasyweapons:yukong.step", "fantasyweapons:yukong.rush",
                "fantasyweapons:yukong.step", "fantasyweapons:yukong.rush", "fantasyweapons:yukong.step",
                "fantasyweapons:yukong.rush"), sounds);
    }

    @Test
    void releasingDuringTheChargeCancelsIt() {
        ExampleHost host = airborne(0);
        host.run("key jump down");
        host.run("tick 3");
        host.run("key jump up");
        // Letting go after three ticks of charge ends it with CANCELLED before any stride.
        until(host, Phase.CANCELLED);
        host.tick();
        assertFalse(host.serverPlayer.m_20068_());
        assertFalse(host.player.m_20068_());
        // With the sequence cancelled there is no HUD sample for the local player.
        assertNull(ClientYukongState.localHudSample(0.0F));
    }

    @Test
    void aRefusedPressIsRejectedAndThePredictionUndone() {
        ExampleHost host = airborne(0);
        host.run("key jump down");
        host.tick();
        // Removing the boots on the server after the press makes the server refuse it.
        host.serverPlayer.setItemSlot(EquipmentSlot.FEET, ItemStack.f_41583_);
        until(host, Phase.REJECTED);
        host.tick();
        // The client takes back its predicted hover and charge once REJECTED arrives.
        assertFalse(host.player.m_20068_(), "the predicted hover is undone");
        assertFalse(ClientYukongState.isLocalCharging());
        assertFalse(host.serverPlayer.m_20068_());
    }

    @Test
    void attunementsGiveExtraStridesShownOnTheHudAndAShorterCharge() {
        // Levels 1, 2, 4 and 6: four extras and a seven-tick charge.
        ExampleHost host = airborne(0b101011);
        host.run("key jump down");
        YukongStatePacket charging = until(host, Phase.CHARGING);
        // The charge takes seven ticks instead of ten.
        assertEquals(7L, until(host, Phase.STEP_ONE).stateStartedAt() - charging.stateStartedAt());
        host.run("key jump up");
        // After the three normal strides, four extra strides remain, and the HUD shows that count.
        assertEquals(4, until(host, Phase.AIRBORNE).extraRemaining());
        Output.clear();
        host.tick();
        assertTrue(Output.text.contains("Extra strides: 4"), Output.text.toString());

        for (int left = 3; left >= 0; left--) {
            host.run("key jump down");
            // Each extra press gives one EXTRA_STEP; their stepIndex runs 3, 4, 5, 6 while the
            // remaining count drops from 3 to 0.
            assertEquals(6 - left, until(host, Phase.EXTRA_STEP).stepIndex());
            host.run("key jump up");
            assertEquals(left, until(host, Phase.AIRBORNE).extraRemaining());
        }
        host.run("tick 2");
        // Two ticks after the last stride, gravity is 0.04, half of the 0.08 restored at READY.
        assertEquals(0.04, host.player.m_21133_(ForgeMod.ENTITY_GRAVITY.get()), 1.0E-9,
                "the seventh stride halves gravity on the way down");
        until(host, Phase.READY);
        assertEquals(0.08, host.player.m_21133_(ForgeMod.ENTITY_GRAVITY.get()), 1.0E-9);
    }

    @Test
    void aStrideIntoABlockStopsThere() {
        ExampleHost host = airborne(0);
        for (Level level : new Level[] {host.serverLevel, host.clientLevel}) {
            // The stone column goes into both levels so the client and server see the same wall,
            // six blocks ahead on z.
            for (int y = 64; y < 70; y++) {
                level.setBlock(new BlockPos(0, y, 6), Blocks.STONE.defaultBlockState());
            }
        }
        host.run("key jump down");
        until(host, Phase.COLLISION_STOP);
        // The first stride hits the wall, and the sequence ends with COLLISION_STOP instead of
        // going on.
        assertEquals(List.of(Phase.CHARGING, Phase.STEP_ONE, Phase.COLLISION_STOP), phases());
        assertTrue(host.serverPlayer.m_20191_().f_82293_ <= 6.0, "short of the wall");
        assertFalse(host.serverPlayer.m_20068_());
    }

    @Test
    void fallDamageWhileASequenceLivesIsOnlyTheFallBeforeTheKickoff() {
        ExampleHost host = ExampleHost.start();
        host.give("yukong_boots", "feet");
        // Starting eight blocks up and off the ground, three ticks of falling come before the jump
        // that starts the sequence.
        host.teleport(0.5, 72.0, 0.5);
        host.player.setOnGround(false);
        host.run("tick 3");
        host.run("key jump down");
        until(host, Phase.STEP_ONE);
        host.run("key jump up");
        until(host, Phase.READY);
        // Health is still the full 20 after the strides, so the later drop of about six blocks
        // does no damage.
        assertEquals(20.0F, host.serverPlayer.m_21223_(), "a fall of about six blocks after the strides");

        host.teleport(0.5, 72.0, 0.5);
        host.run("tick 30");
        // The same drop with no sequence does damage, which shows the sequence is what prevents
        // it.
        assertTrue(host.serverPlayer.m_21223_() < 20.0F, "the same fall without a sequence hurts");
    }

    @Test
    void deathLogoutRespawnDimensionChangeAndServerStopClearTheState() {
        ExampleHost host = airborne(2);
        host.run("key jump down");
        until(host, Phase.CHARGING);
        // With attunement level 2, the server adds a modifier with a fixed UUID to the attribute
        // while charging.
        assertNotNull(host.serverPlayer.m_21051_(Attributes.f_22278_).m_22111_(
                UUID.fromString("4c93653d-cceb-4de8-843a-261eea45b74d")), "level 2 steadies the charge");
        // A lethal hit ends the charge: the hover stops, the attribute loses all its modifiers,
        // and no state packet follows.
        host.hurt(100.0F, -1);
        assertFalse(host.serverPlayer.m_20068_());
        assertTrue(host.serverPlayer.m_21051_(Attributes.f_22278_).getModifiers().isEmpty());
        Output.clear();
        host.tick();
        assertFalse(Output.packets.contains("S->C YukongStatePacket"), "death sends nothing");

        for (int way = 0; way < 3; way++) {
            host = airborne(0);
            host.run("key jump down");
            until(host, Phase.CHARGING);
            // Ways 0, 1 and 2 are respawn, dimension change and server stop; each ends the hover
            // at once.
            MinecraftForge.EVENT_BUS.post(way == 0 ? new PlayerEvent.PlayerRespawnEvent(host.serverPlayer)
                    : way == 1 ? new PlayerEvent.PlayerChangedDimensionEvent(host.serverPlayer)
                    : new ServerStoppedEvent(host.server));
            assertFalse(host.serverPlayer.m_20068_(), "way " + way);
            // After a respawn or dimension change the player still receives READY; after a server
            // stop no packet is waited for.
            if (way < 2) {
                until(host, Phase.READY);
            }
        }

        ExampleHost left = airborne(0);
        left.run("key jump down");
        until(left, Phase.CHARGING);
        // Starting a new host logs the old player out, and that clears the charge it was holding.
        ExampleHost.start();
        assertFalse(left.serverPlayer.m_20068_(), "logout");
    }
}
