/*
 * Sends ascension snapshots and strike visuals to the client and checks the client-side store. The
 * store keeps one entry per player, and each newer snapshot replaces it. Everything is reset when
 * a new host starts. The traverse trail holds the last ten positions and empties once the phase
 * leaves traverse.
 */
package com.example.mymod.YingJie.ascension.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.YingJieAscensionVisualPacket;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ClientYingJieAscensionStateTest {
    @Test
    void aNewSnapshotReplacesThePlayersAndANewWorldStartsEmpty() {
        ExampleHost host = ExampleHost.start();
        UUID id = host.player.m_20148_();
        ModMessages.sendToPlayer(YingJieAscensionRendererTest.state(host, 2, 0, false), host.serverPlayer);
        ModMessages.sendToPlayer(YingJieAscensionRendererTest.state(host, 1, 4, false), host.serverPlayer);
        ModMessages.sendToPlayer(new YingJieAscensionVisualPacket(YingJieAscensionVisualPacket.Type.DIRECT,
                Vec3.f_82478_, new Vec3(0.0, 0.0, 4.0), 0xFFFFFF, 1L, 0, 20), host.serverPlayer);
        host.tick();
        assertEquals(1, ClientYingJieAscensionState.players().size());
        assertEquals(4, ClientYingJieAscensionState.get(id).orElseThrow().appearanceProfile());
        assertEquals(5, ClientYingJieAscensionState.get(id).orElseThrow().spears().size(), "the spears came through");

        // The second start is expected to empty both the player entries and the strike list.
        ExampleHost.start();
        assertTrue(ClientYingJieAscensionState.get(id).isEmpty());
        assertTrue(ClientYingJieAscensionState.strikes().isEmpty());
    }

    @Test
    void theTraverseTrailKeepsTheLastTenBodyPositionsOldestFirstAndEndsWithThePhase() {
        ExampleHost host = ExampleHost.start();
        UUID id = host.player.m_20148_();
        ModMessages.sendToPlayer(YingJieAscensionRendererTest.state(host, 1, 0, false), host.serverPlayer);
        for (int x = 1; x <= 12; x++) {
            host.run("tp " + x + " 64 0");
            host.tick();
        }
        List<Vec3> trail = ClientYingJieAscensionState.traverseTrail(id);
        assertEquals(10, trail.size());
        // Twelve moves to x = 1..12 keep x = 3..12; 64.95 is the height the trail records for a
        // player at y 64.
        assertEquals(new Vec3(3.0, 64.95, 0.0), trail.get(0));
        assertEquals(new Vec3(12.0, 64.95, 0.0), trail.get(9));

        ModMessages.sendToPlayer(YingJieAscensionRendererTest.state(host, 2, 0, false), host.serverPlayer);
        host.tick();
        assertTrue(ClientYingJieAscensionState.traverseTrail(id).isEmpty());
    }
}
