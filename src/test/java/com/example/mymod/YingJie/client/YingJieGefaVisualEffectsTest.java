/*
 * Sends one martial-art flash per style to the client and watches fourteen ticks of lightning
 * quads. It checks that each style draws, stops by the last tick, and has its own total.
 */
package com.example.mymod.YingJie.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.YingJieGefaVisualPacket;

import host.ExampleHost;
import host.Output;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class YingJieGefaVisualEffectsTest {
    @Test
    void eachMartialStyleDrawsItsOwnFlashAndItEnds() {
        ExampleHost host = ExampleHost.start();
        Set<Integer> shapes = new HashSet<>();
        for (int profile = 0; profile <= 5; profile++) {
            ModMessages.sendToPlayer(new YingJieGefaVisualPacket(host.player.m_19879_(), new Vec3(0.5, 64.0, 0.5),
                    new Vec3(0.0, 0.2, 1.0), profile, 7L), host.serverPlayer);
            int quads = 0;
            int total = 0;
            // Only the last tick's count stays in quads, so the end check sees tick 14 alone while
            // total sums all fourteen.
            for (int tick = 0; tick < 14; tick++) {
                Output.clear();
                host.tick();
                quads = Output.quads.getOrDefault("lightning", 0);
                total += quads;
            }
            assertTrue(total > 0, "style " + profile + " draws");
            assertEquals(0, quads, "style " + profile + " ends");
            shapes.add(total);
        }
        // Six distinct totals mean no two styles drew the same amount.
        assertEquals(6, shapes.size(), "six martial styles");
    }
}
