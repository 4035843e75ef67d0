/*
 * Drives the ascension renderer with synced snapshots and strike visuals, counting recorded quads
 * by texture. It covers the daluo form's sigils, clouds and lightning in six looks, and the body
 * and hand hidden through cancelled Forge render events. It also covers the traverse trail with
 * per-qi clouds, qingyun clouds outside first person, and each strike type's lifetime. Other tests
 * reuse the state and spear helpers.
 */
package com.example.mymod.YingJie.ascension.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.SyncYingJieAscensionPacket;
import com.example.mymod.networking.SyncYingJieAscensionPacket.SpearSnapshot;
import com.example.mymod.networking.YingJieAscensionVisualPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import host.ExampleHost;
import host.Output;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

class YingJieAscensionRendererTest {
    /**
     * Places five spears, qi 0 to 4, 72 degrees apart on a radius-4 circle around x 0.5, z 0.5 at
     * height 64. Qi 1 lands at x ≈ 0.5 + 4·cos 72° ≈ 1.74 and z ≈ 0.5 + 4·sin 72° ≈ 4.30.
     */
    static List<SpearSnapshot> fiveSpears() {
        List<SpearSnapshot> spears = new ArrayList<>();
        for (int qi = 0; qi < 5; qi++) {
            double angle = qi * Math.PI * 2.0 / 5.0;
            spears.add(new SpearSnapshot(new Vec3(0.5 + Math.cos(angle) * 4.0, 64.0, 0.5 + Math.sin(angle) * 4.0), qi));
        }
        return spears;
    }

    static SyncYingJieAscensionPacket state(ExampleHost host, int daluoPhase, int profile, boolean qingyun) {
        // The 0b10101 mask sets bits 0, 2 and 4, matching the traverse test's three clouds for qi
        // 0, 2 and 4.
        return new SyncYingJieAscensionPacket(host.player.m_20148_(), false, daluoPhase, profile, true, 0, true,
                0b10101, qingyun, fiveSpears());
    }

    /**
     * The first tick delivers the packet; output is then cleared so that only the second, settled
     * frame is counted.
     */
    private static void show(ExampleHost host, SyncYingJieAscensionPacket packet) {
        ModMessages.sendToPlayer(packet, host.serverPlayer);
        host.tick();
        Output.clear();
        host.tick();
    }

    private static int quads(String part) {
        return Output.quads.entrySet().stream().filter(entry -> entry.getKey().contains(part))
                .mapToInt(entry -> entry.getValue()).sum();
    }

    private static boolean hidden(ExampleHost host) {
        // EventBus.post returns true when a cancelable event was cancelled, so a true result means
        // the renderer hid the body.
        return MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(host.player, new PoseStack(), 1.0F));
    }

    private static boolean handHidden(ExampleHost host) {
        return MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(),
                host.minecraft.m_91269_().m_110104_(), 15728880, 1.0F));
    }

    @Test
    void theDaluoFormWithFlowersAndDomainDrawsInTheBuiltInLookAndEachThemedLookAndHidesTheBody() {
        ExampleHost host = ExampleHost.start();
        host.run("camera third");
        assertFalse(hidden(host), "no state, the body shows");
        // Collecting each style's lightning total in a set proves six different looks only if all
        // six totals differ.
        Set<Integer> lightning = new HashSet<>();
        for (int profile = 0; profile <= 5; profile++) {
            show(host, state(host, 2, profile, false));
            lightning.add(quads("lightning"));
            assertEquals(profile == 0 ? 0 : 4, quads("/slot4/sigil"), "three flower sigils and the domain's, style " + profile);
            assertEquals(profile != 0, quads("/slot5/sigil") > 0, "daluo sigils, style " + profile);
            assertEquals(profile == 0 ? 32 : profile == 4 ? 26 : 0, quads("textures/particle/cloud"),
                    "16 or 13 clouds with their halos, style " + profile);
            assertTrue(hidden(host));
        }
        assertEquals(6, lightning.size(), "six looks");

        host.run("camera first");
        // In first person the daluo form hides the hand; a phase 0 state without qingyun shows
        // both hand and body again.
        assertTrue(handHidden(host));
        show(host, state(host, 0, 0, false));
        assertFalse(handHidden(host));
        assertFalse(hidden(host));
    }

    @Test
    void theTraverseDrawsItsTrailAndOneCloudPerQiAndQingyunItsCloudsOutsideFirstPerson() {
        ExampleHost host = ExampleHost.start();
        host.run("camera third");
        show(host, state(host, 1, 0, false));
        // Lightning drawn while standing still is the baseline the moving trail must exceed.
        int still = quads("lightning");
        for (int step = 1; step <= 4; step++) {
            host.run("tp " + step + " 64 0.5");
            Output.clear();
            host.tick();
        }
        assertTrue(quads("lightning") > still, "the trail behind the moving player");
        assertEquals(3, quads("textures/particle/cloud"), "qi 0, 2 and 4");

        show(host, state(host, 0, 0, true));
        // Qingyun draws 8 cloud quads in third person and none once the camera is first person.
        assertEquals(8, quads("textures/particle/cloud"));
        host.run("camera first");
        Output.clear();
        host.tick();
        assertEquals(0, quads("textures/particle/cloud"));
    }

    @Test
    void eachStrikeTypeDrawsUntilItsProgressReachesOne() {
        ExampleHost host = ExampleHost.start();
        for (YingJieAscensionVisualPacket.Type type : YingJieAscensionVisualPacket.Type.values()) {
            // Profiles 0 and 3 cover the built-in look and one themed look for every strike type.
            for (int profile : new int[] {0, 3}) {
                ModMessages.sendToPlayer(new YingJieAscensionVisualPacket(type, new Vec3(0.5, 72.0, 4.0),
                        new Vec3(0.5, 64.0, 8.0), 0x77F6D0, 0x5A3C1FL, profile, 6), host.serverPlayer);
                // With a duration of 6, ticks 1 to 5 must still draw and report progress below
                // one. Tick 6 must remove the strike and draw nothing.
                for (int tick = 1; tick < 6; tick++) {
                    Output.clear();
                    host.tick();
                    assertTrue(quads("lightning") > 0, type + " style " + profile + " tick " + tick);
                    assertTrue(ClientYingJieAscensionState.strikes().get(0).progress(0.0F) < 1.0F);
                }
                Output.clear();
                host.tick();
                assertTrue(ClientYingJieAscensionState.strikes().isEmpty(), type + " ends");
                assertEquals(0, quads("lightning"));
            }
        }
    }
}
