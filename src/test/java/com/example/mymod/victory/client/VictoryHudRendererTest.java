/*
 * Tests the Victory meter on the HUD, read one tick at a time as its single text label and the
 * list of fill colours drawn. Points are set directly in the held stack's tag as half points, so
 * 75 reads as 37.5. The test checks that the fill stays still below full, changes with the points
 * and pulses when full. It also checks that each instrument worn in slot 3 gives the meter its own
 * set of colours, and that the meter disappears without Victory in hand.
 */
package com.example.mymod.victory.client;

import static com.example.mymod.victory.client.VictoryTestSupport.wear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.victory.VictoryResourceHelper;

import host.ExampleHost;
import host.Output;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class VictoryHudRendererTest {
    /** The meter's fill colours in the next tick's frame, after the label was checked. */
    private static List<Integer> meter(ExampleHost host, String label) {
        Output.clear();
        host.tick();
        // Output.text must hold exactly this label, so a frame with extra or missing text fails
        // here.
        assertEquals(List.of(label), Output.text);
        return new ArrayList<>(Output.fillColors);
    }

    @Test
    void meterFollowsThePointsPulsesWhenFullAndTakesTheInstrumentsFrame() {
        ExampleHost host = ExampleHost.start();
        ItemStack stack = host.give("victory", "mainhand");
        // The tag stores half points: 75 is shown as 37.5.
        stack.m_41784_().m_128405_(VictoryResourceHelper.HALF_POINTS_KEY, 75);
        List<Integer> part = meter(host, "Victory 37.5 / 100");
        assertEquals(part, meter(host, "Victory 37.5 / 100"), "below full the meter holds still");

        stack.m_41784_().m_128405_(VictoryResourceHelper.HALF_POINTS_KEY, 150);
        assertNotEquals(part, meter(host, "Victory 75 / 100"), "the fill moves with the points");

        // 260 half points would be 130, but the label stops at 100 / 100.
        stack.m_41784_().m_128405_(VictoryResourceHelper.HALF_POINTS_KEY, 260);
        List<Integer> full = meter(host, "Victory 100 / 100");
        assertNotEquals(full, meter(host, "Victory 100 / 100"), "a full meter pulses");

        Set<List<Integer>> frames = new HashSet<>();
        stack.m_41784_().m_128405_(VictoryResourceHelper.HALF_POINTS_KEY, 150);
        // The empty option stands for no instrument, so seven options must give seven different
        // colour lists.
        for (String instrument : new String[] {"", "laurel", "royal_banner", "holy_fire", "war_tally", "victory_stele", "campaign_line"}) {
            wear(stack, 3, instrument);
            frames.add(meter(host, "Victory 75 / 100"));
        }
        assertEquals(7, frames.size(), "each triumphal instrument has its own frame");

        // Replacing the stack with beef takes Victory out of the hand, and the next frame has no
        // label.
        host.give("minecraft:beef", "mainhand");
        Output.clear();
        host.tick();
        assertTrue(Output.text.isEmpty(), "no meter without Victory in hand");
    }
}
