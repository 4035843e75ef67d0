/*
 * Shared helpers for the Tianshu client tests: a host already holding the sword, server-to-client
 * packet builders with fixed values, mouse clicks, and reflective reads of TianshuVisualRenderer's
 * private static state. These reads let tests check the first-person action, pending actions and
 * each formation sword's state; get does all the reflection, and swordStates walks from the
 * renderer's FORMATION_VISUALS map to each sword's state field.
 */
package com.example.mymod.tianshu.client;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;

import host.ExampleHost;
import host.Output;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/** The Tianshu tests' shared steps: a host with the sword in hand, the server's packets, the renderer's state. */
final class TianshuTestSupport {
    static final String SWORD_MODEL = "item[fantasyweapons:tianshu_edict_sword]";

    private TianshuTestSupport() {
    }

    static ExampleHost startWithSword() {
        ExampleHost host = ExampleHost.start();
        // One tick settles the new item, and clearing afterwards gives each test an empty Output.
        host.give("tianshu_edict_sword", "mainhand");
        host.tick();
        Output.clear();
        return host;
    }

    static void send(ExampleHost host, Object packet) {
        ModMessages.sendToPlayer(packet, host.serverPlayer);
    }

    /**
     * Every visual comes from the server player at 0.5, 65, 2.5, facing +z with 4.0F; only the
     * visual, target, index and seed vary.
     */
    static TianshuVisualPacket visual(ExampleHost host, TianshuVisualPacket.Visual visual, int targetId, int index, long seed) {
        return new TianshuVisualPacket(host.serverPlayer.m_19879_(), visual, new Vec3(0.5, 65.0, 2.5), new Vec3(0.0, 0.0, 1.0),
                4.0F, targetId, index, seed);
    }

    static TianshuStatePacket formation(ExampleHost host, UUID castId, int swords, int targetId, int remainingTicks) {
        // All values are fixed except cast id, sword count, target id and remaining ticks, which
        // callers pass.
        return new TianshuStatePacket(host.serverPlayer.m_19879_(), false, 0, 0, 30, 60, true, false, castId, swords, targetId,
                remainingTicks);
    }

    static long now(ExampleHost host) {
        return host.clientLevel.m_46467_();
    }

    static void press(ExampleHost host, String button) {
        // A full click is a press followed by a release.
        host.run("mouse " + button + " press");
        host.run("mouse " + button + " release");
    }

    /** The renderer's current first-person action, e.g. "FirstPersonAction[visual=L1, startedAt=3.0, duration=10.0]". */
    static String action() {
        // A null owner reads a static field, and String.valueOf turns an absent action into the
        // text "null".
        return String.valueOf(get(TianshuVisualRenderer.class, null, "firstPersonAction"));
    }

    static String pending() {
        return String.valueOf(get(TianshuVisualRenderer.class, null, "PENDING_FIRST_PERSON_ACTIONS"));
    }

    /** The states of the actor's formation swords, in index order. */
    static List<String> swordStates(ExampleHost host) {
        Map<?, ?> visuals = (Map<?, ?>) get(TianshuVisualRenderer.class, null, "FORMATION_VISUALS");
        // Formations are keyed by the actor's entity id; with none for this actor, formation is
        // null and the next line throws NullPointerException.
        Object formation = visuals.get(host.serverPlayer.m_19879_());
        List<String> states = new ArrayList<>();
        for (Object sword : (List<?>) get(formation.getClass(), formation, "swords")) {
            // Each sword's state is kept as text, so tests compare the string form of the state
            // values.
            states.add(String.valueOf(get(sword.getClass(), sword, "state")));
        }
        return states;
    }

    private static Object get(Class<?> type, Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones,
            // and setAccessible allows reading private ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the calling test at once.
            throw new IllegalStateException(e);
        }
    }
}
