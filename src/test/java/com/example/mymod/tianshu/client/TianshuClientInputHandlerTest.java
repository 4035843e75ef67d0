/*
 * Checks the Tianshu lock reticle: with a formation aimed at one zombie, the handler picks another
 * zombie as the next candidate and fills its progress marks over eight ticks. Once that candidate
 * is gone, it holds the old target in a focus grace that the reticle shows until the grace runs
 * out.
 */
package com.example.mymod.tianshu.client;

import static com.example.mymod.tianshu.client.TianshuTestSupport.formation;
import static com.example.mymod.tianshu.client.TianshuTestSupport.send;
import static com.example.mymod.tianshu.client.TianshuTestSupport.startWithSword;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import host.Output;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class TianshuClientInputHandlerTest {
    @Test
    void theReticleShowsTheCandidatesProgressAndHoldsAConfirmedTargetOutOfViewForAWhile() {
        ExampleHost host = startWithSword();
        Entity aside = host.spawn("zombie", 8.0, 64.0, 0.5);
        Entity ahead = host.spawn("zombie", 0.5, 64.0, 6.0);
        // The formation targets aside at x = 8, while ahead at z = 6 is the one the handler picks
        // as candidate.
        send(host, formation(host, UUID.randomUUID(), 3, aside.m_19879_(), 600));
        List<Integer> fills = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Output.clear();
            host.tick();
            fills.add(Output.fills);
        }
        assertEquals(ahead.m_19879_(), TianshuClientInputHandler.lockCandidateEntityId());
        assertTrue(TianshuClientInputHandler.isSwitchingFrom(aside.m_19879_()));
        for (int i = 1; i <= 8; i++) {
            // Fill counts rise by two on each of ticks 1 to 8 and stop at tick 9, so progress
            // completes after eight ticks.
            assertEquals(2, fills.get(i) - fills.get(i - 1), "one progress mark a tick: " + fills);
        }
        assertEquals(fills.get(8), fills.get(9), "full after 8 ticks: " + fills);

        ahead.discard();
        // One tick for the discard to take effect, then a recorded tick.
        host.run("tick");
        Output.clear();
        host.tick();
        assertEquals(-1, TianshuClientInputHandler.lockCandidateEntityId());
        assertTrue(TianshuClientInputHandler.isInFocusGrace(aside.m_19879_()));
        assertTrue(graceReticle(), "the reticle shows the grace: " + Output.fillColors);
        // Forty further ticks end the grace.
        host.run("tick 40");
        assertFalse(TianshuClientInputHandler.isInFocusGrace(aside.m_19879_()), "the grace runs out");
        Output.clear();
        host.tick();
        assertFalse(graceReticle());
    }

    /** The grace reticle's two colours, one on even and one on odd ticks. */
    private static boolean graceReticle() {
        // Either colour on the recorded tick means the grace reticle was drawn.
        return Output.fillColors.contains(-2586840) || Output.fillColors.contains(-6461408);
    }
}
