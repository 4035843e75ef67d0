/*
 * Tests the flowing-light aura drawn around a player holding Victory, counting the lightning quads
 * of one frame. The appearance option is written into the held stack with wear, in slot 2 for the
 * style. One test gives a second server player Victory and checks that each style draws a
 * different count. The other checks that the viewer's own aura is skipped in first person, and
 * that in third person a swing adds to it.
 */
package com.example.mymod.victory.appearance.client;

import static com.example.mymod.victory.client.VictoryTestSupport.frame;
import static com.example.mymod.victory.client.VictoryTestSupport.wear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.MyMod;

import host.ExampleHost;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class VictoryFlowingLightRendererTest {
    @Test
    void anotherPlayersAuraTakesItsStyleAndTier() {
        ExampleHost host = ExampleHost.start();
        // A second player three blocks away holds Victory, so its aura is seen from outside, not
        // as the viewer's own.
        ServerPlayer other = new ServerPlayer(host.serverLevel);
        other.m_7678_(3.5, 64.0, 0.5, 0.0F, 0.0F);
        host.server.m_6846_().add(other);
        ItemStack stack = new ItemStack(MyMod.VICTORY.get());
        other.setItemSlot(EquipmentSlot.MAINHAND, stack);
        assertEquals(Map.of(), frame(host), "no flowing light worn, no aura");

        Set<Integer> auras = new HashSet<>();
        String[] styles = {"afterglow", "quiet_breath", "gold_dust", "holy_fire", "laurel_rain", "triumphal_song", "myriad_victory",
                "royal_procession"};
        for (String style : styles) {
            // The style is rewritten on the same stack each pass; only the second frame's count
            // after the change is kept.
            wear(stack, 2, style);
            frame(host);
            auras.add(frame(host).getOrDefault("lightning", 0));
        }
        // Eight distinct counts, none of them zero, show that every style draws its own aura.
        assertEquals(styles.length, auras.size(), "each style and tier draws its own aura");
        assertTrue(!auras.contains(0));
    }

    @Test
    void ownAuraHiddenInFirstPersonAndSwingAddsArcs() {
        ExampleHost host = ExampleHost.start();
        wear(host.give("victory", "mainhand"), 2, "holy_fire");
        assertEquals(Map.of(), frame(host), "first person: the viewer's own aura is skipped");

        // Only in third person is the viewer's own aura drawn, giving a base count for the swing
        // to add to.
        host.run("camera third");
        int aura = frame(host).get("lightning");
        host.run("mouse left press");
        host.tick();
        assertTrue(frame(host).get("lightning") > aura, "the swing adds its slash arcs");
    }
}
