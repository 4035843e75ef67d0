/*
 * Checks the client effects of the ochokochi's worn aspects. An aspect is written into the held
 * stack's appearance tag, and the host then drives input and ticks. The recorded packets,
 * particles and per-render-type quad counts then show what was sent and drawn.
 */
package com.example.mymod.Ochokochi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import host.Output;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class OchokochiClientEffectsTest {
    private static final String BEAST_GOD = "entity_translucent_emissive[fantasyweapons:textures/effect/ochokochi_beast_god.png]";

    /**
     * Builds an appearance tag with one slot entry, keyed by the slot number as a decimal string,
     * so wear(stack, 3, "beast_god") files the option under "3". An unlocked count of 5 is written
     * alongside the slots.
     */
    private static void wear(ItemStack stack, int slot, String option) {
        CompoundTag appearance = new CompoundTag();
        CompoundTag slots = new CompoundTag();
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("option", option);
        slots.m_128365_(Integer.toString(slot), entry);
        appearance.m_128405_("unlocked", 5);
        appearance.m_128365_("slots", slots);
        stack.m_41784_().m_128365_("fantasyweapons:appearance", appearance);
    }

    @Test
    void theBeastGodAspectShowsTheApparitionAtTheCast() {
        ExampleHost host = ExampleHost.start();
        wear(host.give("ochokochi", "mainhand"), 3, "beast_god");
        host.run("mouse right press");
        host.tick();
        assertTrue(Output.packets.contains("S->C OchokochiWarStompStartPacket"));
        assertTrue(Output.quads.getOrDefault(BEAST_GOD, 0) > 0);
    }

    @Test
    void theBreathShowsAroundTheHolderInThirdPersonOnly() {
        ExampleHost host = ExampleHost.start();
        wear(host.give("ochokochi", "mainhand"), 2, "war_smoke");
        host.run("camera third");
        host.run("tick 60");
        assertTrue(Output.quads.getOrDefault("lightning", 0) > 0);
        assertTrue(!Output.particles.isEmpty());
        host.run("camera first");
        // Clearing after the camera switch keeps the sixty third-person ticks out of the
        // first-person count.
        Output.clear();
        host.run("tick 60");
        assertEquals(0, Output.quads.getOrDefault("lightning", 0));
    }
}
