/*
 * Checks the pure timing rules behind the Kersain panel: linear interpolation over a tick span,
 * held at both ends, and each cue's flash envelope.
 */
package com.example.mymod.shield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.shield.KersainPresentationRules.Cue;

import org.junit.jupiter.api.Test;

class KersainPresentationRulesTest {
    @Test
    void interpolationStartsAtFromEndsAtToAndStaysThere() {
        assertEquals(0.8, KersainPresentationRules.interpolate(0.8, 0.2, 0, 4), 1e-9);
        // Two of four ticks is halfway from 0.8 to 0.2, giving 0.5; past the span the value stays
        // at 0.2 and before it at 0.8.
        assertEquals(0.5, KersainPresentationRules.interpolate(0.8, 0.2, 2, 4), 1e-9);
        assertEquals(0.2, KersainPresentationRules.interpolate(0.8, 0.2, 40, 4), 1e-9);
        assertEquals(0.8, KersainPresentationRules.interpolate(0.8, 0.2, -1, 4), 1e-9);
        assertEquals(0, KersainPresentationRules.remaining(10, 12), 1e-9);
    }

    @Test
    void aFlashFadesFromFullToNothingWithinItsCuesDurationOfAtMost40Ticks() {
        // Every cue's duration must lie in 1 to 40 ticks, and its envelope must fall from 1 at
        // tick 0, below 1 at half, to 0 at the duration and stay 0 long after.
        for (Cue cue : Cue.values()) {
            int duration = KersainPresentationRules.duration(cue);
            assertTrue(duration > 0 && duration <= 40, cue.name());
            assertEquals(1, KersainPresentationRules.envelope(0, duration), 1e-9);
            assertTrue(KersainPresentationRules.envelope(duration / 2.0, duration) < 1);
            assertEquals(0, KersainPresentationRules.envelope(duration, duration), 1e-9);
            assertEquals(0, KersainPresentationRules.envelope(10_000, duration), 1e-9);
        }
    }
}
