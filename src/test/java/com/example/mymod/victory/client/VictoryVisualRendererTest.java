/*
 * Tests the Victory visual renderer by sending the server's visual packets of each type and
 * counting the quads in the next frame. Each packet takes a type, a duration, a strength and a
 * seed, and reaches the client one tick after it is sent. The tests follow types 0 to 10 through
 * swing traces, the ultimate's charges, slashes and end, scars and the self charge. They also
 * check the local ultimate and self-charge flags, the minimum durations, how worn appearance
 * options change the drawing, the cap on scars and that a new world clears the effects.
 */
package com.example.mymod.victory.client;

import static com.example.mymod.victory.client.VictoryTestSupport.SLASH;
import static com.example.mymod.victory.client.VictoryTestSupport.frame;
import static com.example.mymod.victory.client.VictoryTestSupport.glow;
import static com.example.mymod.victory.client.VictoryTestSupport.send;
import static com.example.mymod.victory.client.VictoryTestSupport.wear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class VictoryVisualRendererTest {
    /**
     * The extra tick leaves Victory in hand before any packet is sent.
     */
    private static ExampleHost startWithVictory() {
        ExampleHost host = ExampleHost.start();
        host.give("victory", "mainhand");
        host.tick();
        return host;
    }

    @Test
    void eachEffectTypeDrawsWhatHandleSaysUntilItExpires() {
        ExampleHost host = startWithVictory();
        send(host, 0, 6, 1.0F, 1L);
        Map<String, Integer> swing = frame(host);
        assertTrue(swing.get("lightning") > 0 && swing.get(SLASH) > 0, "a swing trace glows and lays its textured arc");
        // Six ticks pass the swing's duration of 6, so the next frame is empty.
        host.run("tick 6");
        assertEquals(Map.of(), frame(host), "the swing trace has expired");

        send(host, 1, 20, 1.0F, 2L);
        assertTrue(glow(host) > 0, "the ultimate's charge");
        assertTrue(VictoryVisualRenderer.isLocalUltimateActive());
        // Type 5 is the cancel: it removes the charge's glow and turns off the ultimate flag in
        // the same frame.
        send(host, 5, 0, 0.0F, 2L);
        assertEquals(Map.of(), frame(host), "a cancel takes the charge away");
        assertFalse(VictoryVisualRenderer.isLocalUltimateActive());

        send(host, 1, 20, 1.0F, 3L);
        host.tick();
        // Type 1 has already had a tick to arrive, so type 2, the first slash, lands while the
        // ultimate is running.
        send(host, 2, 12, 1.0F, 4L);
        Map<String, Integer> first = frame(host);
        assertTrue(first.get("lightning") > 0 && !first.containsKey(SLASH), "the first slash has no textured arc");
        // Type 6 is the follow-up charge, and type 3 after it is the second slash, the one with
        // the textured arc.
        send(host, 6, 10, 1.0F, 5L);
        host.tick();
        assertTrue(VictoryVisualRenderer.isLocalUltimateActive(), "the follow-up charge keeps the ultimate running");
        send(host, 3, 18, 1.0F, 6L);
        assertTrue(frame(host).get(SLASH) > 0, "the second slash lays its textured arc");
        send(host, 4, 20, 1.0F, 7L);
        // Type 4 lays a scar, and type 7 ends the ultimate on the next tick.
        send(host, 7, 0, 0.0F, 8L);
        host.tick();
        assertFalse(VictoryVisualRenderer.isLocalUltimateActive(), "the end closes the ultimate");
        // Thirty ticks outlast the slash's 18 and the scar's 20.
        host.run("tick 30");
        assertEquals(Map.of(), frame(host), "slashes and the scar have expired");

        // Type 8 starts the self charge, type 9 raises it with the blade charge on top, and type
        // 10 ends it.
        send(host, 8, 0, 0.5F, 9L);
        int gathering = glow(host);
        assertTrue(gathering > 0 && VictoryVisualRenderer.isLocalSelfChargeActive(), "the self charge gathers light");
        send(host, 9, 10, 0.5F, 10L);
        assertTrue(glow(host) > gathering, "raised, it adds the blade charge");
        send(host, 10, 0, 0.0F, 11L);
        assertEquals(Map.of(), frame(host));
        assertFalse(VictoryVisualRenderer.isLocalSelfChargeActive());
    }

    @Test
    void bladeTraceAndDivineAspectFollowTheActorsStack() {
        ExampleHost host = startWithVictory();
        send(host, 0, 6, 1.0F, 1L);
        Map<String, Integer> plain = frame(host);
        // The look is written into the server player's stack, which belongs to the actor the
        // packets name.
        wear(host.serverPlayer.m_21205_(), 1, "heaven_sunder");
        // Eight ticks let the first swing expire, so the second one, with the same seed, is
        // counted alone.
        host.run("tick 8");
        send(host, 0, 6, 1.0F, 1L);
        assertNotEquals(plain, frame(host), "the worn blade trace draws its own swing");

        send(host, 1, 20, 1.0F, 2L);
        host.tick();
        int charge = glow(host);
        // Slot 4 holds the divine aspect, whose drawing stands over the running charge and raises
        // the glow.
        wear(host.serverPlayer.m_21205_(), 4, "eclipse");
        assertTrue(glow(host) > charge, "the divine aspect stands over the charge");
    }

    @Test
    void durationsHaveFloorsAndSkillWindowsOutlastTheirEffects() {
        ExampleHost host = startWithVictory();
        int[] frames = new int[3];
        int[] durations = {1, 6, 7};
        for (int i = 0; i < 3; i++) {
            send(host, 0, durations[i], 1.0F, 1L);
            // Counts the frames the swing stays visible, capped at 100 so a swing that never ends
            // cannot hang the test.
            while (!frame(host).isEmpty() && frames[i] < 100) {
                frames[i]++;
            }
        }
        assertEquals(frames[0], frames[1], "a swing trace lasts at least 6 ticks");
        // Durations 1 and 6 last equally long, and 7 lasts one frame longer, so durations under 6
        // are raised to 6.
        assertEquals(frames[1] + 1, frames[2]);

        send(host, 1, 10, 1.0F, 2L);
        // A charge of 10 keeps the ultimate flag on for 90 ticks: its duration plus an 80-tick
        // window.
        assertEquals(90, ticksWhile(host, VictoryVisualRenderer::isLocalUltimateActive), "charge 10 plus 80");
        send(host, 6, 10, 1.0F, 2L);
        // A follow-up charge of 10 keeps the flag on for 60 ticks: its duration plus 50.
        assertEquals(60, ticksWhile(host, VictoryVisualRenderer::isLocalUltimateActive), "follow-up 10 plus 50");
    }

    /**
     * The do-while always ticks at least once, because the packet only arrives on the next tick;
     * it stops at 200 ticks.
     */
    private static int ticksWhile(ExampleHost host, BooleanSupplier condition) {
        int ticks = 0;
        do {
            host.tick();
            ticks++;
        } while (condition.getAsBoolean() && ticks < 200);
        return ticks;
    }

    @Test
    void scarsAreKeyedBySeedAndTrimmedTo24() {
        ExampleHost host = startWithVictory();
        send(host, 4, 100, 1.0F, 1L);
        int one = glow(host);
        send(host, 4, 100, 1.0F, 1L);
        // A second scar with seed 1 replaces the first, so the glow does not double.
        assertEquals(one, glow(host), "the same seed replaces its scar");
        for (long seed = 2; seed <= 30; seed++) {
            send(host, 4, 100, 1.0F, seed);
        }
        // Seeds 1 to 30 make 30 scars, but the glow is 24 times one scar's, so only 24 are kept.
        assertEquals(24 * one, glow(host));
    }

    @Test
    void chargeAndSequenceStateChanges() {
        ExampleHost host = startWithVictory();
        send(host, 8, 0, 0.5F, 1L);
        host.tick();
        send(host, 1, 20, 1.0F, 2L);
        host.tick();
        // The ultimate's charge (type 1) ends the self charge (type 8) that was running.
        assertFalse(VictoryVisualRenderer.isLocalSelfChargeActive(), "the ultimate's charge ends a self charge");
        send(host, 7, 0, 0.0F, 2L);
        host.tick();

        // A raise (type 9) with no start before it still turns on the self charge.
        send(host, 9, 10, 0.5F, 3L);
        host.tick();
        assertTrue(VictoryVisualRenderer.isLocalSelfChargeActive(), "a raise without a start makes the self charge");
        send(host, 10, 0, 0.0F, 3L);
        host.tick();

        send(host, 3, 18, 1.0F, 4L);
        int arcOnly = glow(host);
        // Twenty ticks let the lone second slash expire before it is sent again with sun_wheel
        // worn in slot 4.
        host.run("tick 20");
        wear(host.serverPlayer.m_21205_(), 4, "sun_wheel");
        send(host, 3, 18, 1.0F, 4L);
        assertTrue(glow(host) > arcOnly, "a second slash without a first still gets a sequence for the divine aspect");

        // A 200-tick charge is still running when the new host starts, so the empty frame there
        // shows the old visuals were dropped.
        send(host, 1, 200, 1.0F, 5L);
        host.tick();
        ExampleHost next = ExampleHost.start();
        assertEquals(Map.of(), frame(next), "a new world drops the old world's visuals");
    }
}
