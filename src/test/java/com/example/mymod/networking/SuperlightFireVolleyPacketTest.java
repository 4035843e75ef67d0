/*
 * Checks the server's rules for SuperlightFireVolleyPacket: a volley lands only inside a session
 * begun by SuperlightLockPacket(true) while the weapon is in hand, the weapon must still be held
 * when the volley arrives, and each volley ends its session. Hits are read with the hits helper
 * from the client input handler's test, and Output's packet log counts the visual packets sent
 * back.
 */
package com.example.mymod.networking;

import static com.example.mymod.Superlight.SuperlightClientInputHandlerTest.hits;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.ExampleHost;
import host.Output;

import java.util.Collections;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class SuperlightFireVolleyPacketTest {
    /** Sends the message as the client would and lets both sides handle what follows. */
    private static void send(ExampleHost host, Object message) {
        ModMessages.sendToServer(message);
        // flush lets the server handle the message and the client handle anything sent back before
        // the asserts run.
        host.flush();
    }

    @Test
    void aVolleyCountsOnlyInASessionStartedAndEndedWithTheWeaponInHand() {
        ExampleHost host = ExampleHost.start();
        host.run("give super_light");
        Entity zombie = host.spawn("zombie", 0.5, 64.0, 8.0);
        // Maps entity id to requested hits; the same packet object is resent several times below.
        SuperlightFireVolleyPacket volley = new SuperlightFireVolleyPacket(Map.of(zombie.m_19879_(), 1));
        send(host, volley);
        assertEquals(0, hits(zombie), "no session");

        send(host, new SuperlightLockPacket(true));
        host.run("give minecraft:beef");
        // Sent with beef in hand, this volley still ends the session, so the next one with the
        // weapon finds no session.
        send(host, volley);
        host.run("give super_light");
        send(host, volley);
        assertEquals(0, hits(zombie), "not in hand, and that volley ended the session");

        host.run("give minecraft:beef");
        send(host, new SuperlightLockPacket(true));
        host.run("give super_light");
        send(host, volley);
        // The lock was sent with beef in hand, so switching to the weapon afterwards does not make
        // the session count.
        assertEquals(0, hits(zombie), "a session starts only with the weapon in hand");

        send(host, new SuperlightLockPacket(true));
        send(host, volley);
        assertEquals(1, hits(zombie));
    }

    @Test
    void onlyLiveTargetsInRangeAreHitAndEightTimesAtMostInAll() {
        ExampleHost host = ExampleHost.start();
        host.run("give super_light");
        Entity first = host.spawn("zombie", 0.5, 64.0, 8.0);
        Entity second = host.spawn("zombie", 2.5, 64.0, 8.0);
        Entity far = host.spawn("zombie", 0.5, 64.0, 52.0);
        LivingEntity dead = (LivingEntity) host.spawn("zombie", -1.5, 64.0, 8.0);
        dead.setHealth(0.0F);
        send(host, new SuperlightLockPacket(true));
        Output.clear();
        // Of these four ids only first counts: far is 44 blocks past the others, dead has zero
        // health and -5 matches no entity.
        send(host, new SuperlightFireVolleyPacket(Map.of(first.m_19879_(), 1, far.m_19879_(), 1, dead.m_19879_(), 1, -5, 1)));
        assertEquals(1, hits(first));
        assertEquals(0, hits(far));
        assertEquals(1, Collections.frequency(Output.packets, "S->C SuperlightVisualPacket"), "one impact a target hit");

        send(host, new SuperlightLockPacket(true));
        // Twelve hits are requested over two targets, yet together they gain only 8; the 1 in the
        // expected sum is first's hit from the earlier volley.
        send(host, new SuperlightFireVolleyPacket(Map.of(first.m_19879_(), 6, second.m_19879_(), 6)));
        assertEquals(1 + 8, hits(first) + hits(second));
    }
}
