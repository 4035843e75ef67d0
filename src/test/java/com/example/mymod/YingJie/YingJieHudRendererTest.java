/*
 * Renders the Ying Jie HUD through the host and checks the dao ring's textures and the status
 * lines drawn from a synced ascension state. It also checks the attunement gate on those lines and
 * how long the blocked-damage number stays on screen.
 */
package com.example.mymod.YingJie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.codex.concept.ConceptDeconstructionService;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.SyncYingJieAscensionPacket;

import host.ExampleHost;
import host.Output;

import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class YingJieHudRendererTest {
    private static ExampleHost holding(int layers) {
        ExampleHost host = ExampleHost.start();
        // Stores the layer count on the held stack, then ticks once before any frame is measured.
        host.give("ying_jie", "mainhand").m_41784_().m_128405_(YingJieHelper.DAO_BODY_LAYERS_KEY, layers);
        host.tick();
        return host;
    }

    private static SyncYingJieAscensionPacket state(ExampleHost host, boolean sealed, int daluoPhase, int profile) {
        // Fields are positional: the player's UUID, the seal flag, daluo phase and profile, then
        // fixed values including the bit masks 0b011 and 0b00101 and an empty spear list.
        return new SyncYingJieAscensionPacket(host.player.m_20148_(), sealed, daluoPhase, profile, false, 0b011,
                true, 0b00101, false, List.of());
    }

    /** The host posts three overlays a frame, and the HUD draws on each. */
    private static List<String> onEachOverlay(String... lines) {
        // onEachOverlay("A", "B") gives A, B, A, B, A, B, the order in which Output.text records
        // them.
        return Collections.nCopies(3, List.of(lines)).stream().flatMap(List::stream).toList();
    }

    private static long blits(String texture) {
        return Output.blits.stream().filter(texture::equals).count();
    }

    @Test
    void theDaoRingLightsTheStacksLayersAndShowsTheSyncedStatusInItsStyles() {
        ExampleHost host = holding(3);
        Output.clear();
        host.tick();
        // With 3 layers, 3 of the 15 blits are dao3 and 3 are dao4_end: one of each per overlay on
        // a five-piece ring.
        assertEquals(15, Output.blits.size(), "a ring of five on each overlay");
        assertEquals(3, blits("fantasyweapons:textures/gui/dao3.png"));
        assertEquals(3, blits("fantasyweapons:textures/gui/dao4_end.png"));
        assertTrue(Output.text.isEmpty(), "no status without a synced state");

        ClientSideYingJieData.setAscended(true);
        Output.clear();
        host.tick();
        // Ascension doubles the ring to ten blits per overlay, 30 in all.
        assertEquals(30, Output.blits.size());
        assertEquals(3, blits("fantasyweapons:textures/gui/dao3_ascended.png"), "the first three are lit");
        assertEquals(6, blits("fantasyweapons:textures/gui/dao5_end.png"));

        ModMessages.sendToPlayer(state(host, false, 0, 0), host.serverPlayer);
        Output.clear();
        host.tick();
        // No seal, phase 0 and profile 0 give four word lines on each overlay.
        assertEquals(onEachOverlay("Essence", "Qi", "Spirit", "Five Qi Domain"), Output.text);

        ModMessages.sendToPlayer(state(host, false, 0, 3), host.serverPlayer);
        Output.clear();
        host.tick();
        assertTrue(Output.text.isEmpty() && Output.fills > 0, "the stargazer qi style draws tokens, not words");

        ModMessages.sendToPlayer(state(host, false, 1, 0), host.serverPlayer);
        Output.clear();
        host.tick();
        // Phase 1 swaps the lines for the traverse label and phase 2 for the plain daluo label; a
        // seal then overrides both.
        assertEquals(onEachOverlay("Daluo: Traverse"), Output.text);

        ModMessages.sendToPlayer(state(host, false, 2, 5), host.serverPlayer);
        Output.clear();
        host.tick();
        assertEquals(onEachOverlay("Daluo"), Output.text);
        assertTrue(Output.fills > 0, "the shangqing daluo bar");

        ModMessages.sendToPlayer(state(host, true, 2, 5), host.serverPlayer);
        Output.clear();
        host.tick();
        assertEquals(onEachOverlay("Sealed"), Output.text);
    }

    @Test
    void anAscendedBladeWithTheSecondAttunementShowsEmptyFlowersUntilAStateComes() {
        ExampleHost host = holding(0);
        ClientSideYingJieData.setAscended(true);
        Output.clear();
        host.tick();
        // Ascended but without the 0b10 attunement bit, no line is written.
        assertTrue(Output.text.isEmpty(), "without the attunement");

        CompoundTag attunements = new CompoundTag();
        attunements.m_128405_("fantasyweapons:ying_jie", 0b10);
        host.serverPlayer.getPersistentData().m_128365_(ConceptDeconstructionService.TAG, attunements);
        // The attunement is written on the server side, and one tick runs before the measured
        // frame.
        host.tick();
        Output.clear();
        host.tick();
        assertEquals(onEachOverlay("Essence", "Qi", "Spirit"), Output.text);
    }

    @Test
    void aBlockedDamageNumberShowsForFortyFrames() {
        ExampleHost host = holding(0);
        YingJieHudRenderer.showBlockedDamage(12.5F);
        host.run("tick 39");
        Output.clear();
        host.tick();
        assertEquals(List.of(String.format("%.1f", 12.5F)), Output.text, "once, on the fortieth frame");
        Output.clear();
        host.tick();
        // The forty-first frame draws nothing, so the number lives exactly forty frames from the
        // call.
        assertTrue(Output.text.isEmpty());
    }
}
