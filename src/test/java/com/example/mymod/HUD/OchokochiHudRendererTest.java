/*
 * Drives the ochokochi HUD bar by sending SyncDotToClientPacket to the server player and counting
 * the fills the client draws in the next frame. Each of the four style values must draw a
 * different, nonzero number of fills; a bar holding banked damage must draw more than one holding
 * the same amount of rage; and all-zero values must draw nothing once forty ticks have let the bar
 * fade.
 */
package com.example.mymod.HUD;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.SyncDotToClientPacket;

import host.ExampleHost;
import host.Output;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OchokochiHudRendererTest {
    @Test
    void eachStyleDrawsTheSyncedValuesAndZeroDrawsNothing() {
        ExampleHost host = ExampleHost.start();
        // Distinct fill counts collected per style; a size of four shows that no two styles draw
        // the same bar.
        Set<Integer> fillsPerStyle = new HashSet<>();
        for (int style = 0; style < 4; style++) {
            ModMessages.sendToPlayer(new SyncDotToClientPacket(90, 12, 0.09F, style), host.serverPlayer);
            // Clearing before the tick leaves only this frame's packet log and fills, so index 0
            // is the packet just sent.
            Output.clear();
            host.tick();
            assertEquals("S->C SyncDotToClientPacket", Output.packets.get(0));
            assertTrue(Output.fills > 0, "style " + style + " draws");
            fillsPerStyle.add(Output.fills);
        }
        assertEquals(4, fillsPerStyle.size(), "the four styles draw four different bars");
        // Compares 120 of banked damage with no rage against 120 of rage with no banked damage,
        // both in style 0.
        assertTrue(settledFills(host, 120, 0) > settledFills(host, 0, 120), "the banked damage fills the bar, rage does not");

        ModMessages.sendToPlayer(new SyncDotToClientPacket(0, 0, 0.0F, 0), host.serverPlayer);
        host.run("tick 40");
        Output.clear();
        host.tick();
        assertEquals(0, Output.fills, "all-zero values draw nothing once the bar has faded");
    }

    /**
     * Sends only the two values with style 0 and a zero third field, waits forty ticks for the bar
     * to settle, then counts the fills of one clean frame.
     */
    private static int settledFills(ExampleHost host, int dot, int rage) {
        ModMessages.sendToPlayer(new SyncDotToClientPacket(dot, rage, 0.0F, 0), host.serverPlayer);
        host.run("tick 40");
        Output.clear();
        host.tick();
        return Output.fills;
    }
}
