package com.example.mymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theModStartsWithItsItemsRegisteredAndTheHostTicking() {
        ExampleHost host = ExampleHost.start();
        for (String name : new String[] {"yukong_boots", "ochokochi", "super_light", "tianshu_edict_sword", "victory", "ying_jie"}) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(MyMod.MOD_ID, name)), name);
        }
        assertSame(MyMod.VICTORY.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("fantasyweapons:victory")));

        ItemStack given = host.give("victory", "mainhand");
        host.run("tick 3");
        assertTrue(host.player.m_21205_().m_150930_(MyMod.VICTORY.get()), "the client's copy of the held stack");
        assertEquals(3L, host.clientLevel.m_46467_());
        assertTrue(given.m_150930_(MyMod.VICTORY.get()));
    }
}
