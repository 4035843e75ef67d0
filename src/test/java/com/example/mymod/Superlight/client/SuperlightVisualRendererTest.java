/*
 * Sends each Superlight visual type to the client as the server would, then counts the ticks that
 * still draw lightning quads. This checks each effect's lifetime, the imperial style's different
 * look and mark clearing. It also checks that malformed packets draw nothing.
 */
package com.example.mymod.Superlight.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.SuperlightVisualPacket;

import host.ExampleHost;
import host.Output;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SuperlightVisualRendererTest {
    private static final UUID OWNER = new UUID(1L, 2L);
    private static final Vec3 START = new Vec3(0.5, 65.0, 0.5);
    private static final Vec3 END = new Vec3(0.5, 65.0, 6.5);

    /** Sends the effect as the server would. */
    private static void send(ExampleHost host, int type, int target, Vec3 end, int profile) {
        ModMessages.sendToPlayer(new SuperlightVisualPacket(type, OWNER, target, START, end, profile, 7L), host.serverPlayer);
    }

    /** One tick; the quads its frame drew. */
    private static int drawn(ExampleHost host) {
        Output.clear();
        host.tick();
        return Output.quads.getOrDefault("lightning", 0);
    }

    /** The frames that draw the effect just sent, the one that delivers it first. */
    private static int frames(ExampleHost host) {
        int frames = 0;
        // Counting stops at the first tick that draws nothing; the cap of 60 keeps an effect that
        // never expires from looping forever.
        while (frames < 60 && drawn(host) > 0) {
            frames++;
        }
        return frames;
    }

    @Test
    void eachEffectIsDrawnInItsStyleUntilItExpires() {
        ExampleHost host = ExampleHost.start();
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 6.5);
        host.tick();
        send(host, SuperlightVisualPacket.CHAIN, -1, END, 0);
        assertEquals(10, frames(host));
        send(host, SuperlightVisualPacket.TELEPORT, -1, END, 0);
        assertEquals(16, frames(host));
        send(host, SuperlightVisualPacket.IMPACT, -1, END, 0);
        // Kept as the plain style's quad count, to compare against profile 4 below.
        int plain = drawn(host);
        assertEquals(7, frames(host), "the other 7 of its 8 frames");
        send(host, SuperlightVisualPacket.IMPACT, -1, END, 4);
        assertNotEquals(plain, drawn(host), "the imperial style");
        // Drains the imperial impact so the mark counts start with nothing left drawing.
        frames(host);

        send(host, SuperlightVisualPacket.MARK_SYNC, zombie.m_19879_(), END, 0);
        assertEquals(30, frames(host));
        send(host, SuperlightVisualPacket.MARK_SYNC, zombie.m_19879_(), END, 0);
        // A fresh mark is drawn once and then cleared, which must stop it on the very next frame.
        drawn(host);
        send(host, SuperlightVisualPacket.MARK_CLEAR, zombie.m_19879_(), END, 0);
        assertEquals(0, drawn(host));
    }

    @Test
    void anUnknownTypeANonFinitePointABadTargetOrProfileIsDropped() {
        ExampleHost host = ExampleHost.start();
        // Type 5, a NaN end point, target -2 and profile 5 are each rejected. Target -1 and
        // profiles 0 to 4 draw in the other test.
        send(host, 5, -1, END, 0);
        assertEquals(0, drawn(host));
        send(host, SuperlightVisualPacket.IMPACT, -1, new Vec3(Double.NaN, 65.0, 6.5), 0);
        assertEquals(0, drawn(host));
        send(host, SuperlightVisualPacket.IMPACT, -2, END, 0);
        assertEquals(0, drawn(host));
        send(host, SuperlightVisualPacket.IMPACT, -1, END, 5);
        assertEquals(0, drawn(host));
    }
}
