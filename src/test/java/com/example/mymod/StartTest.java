/*
 * Starts the host once and checks that the mod's items and its entity type are registered and that
 * their English names were loaded.
 */
package com.example.mymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theModStartsWithItsItemsAndEntityRegistered() {
        ExampleHost.start();
        // Each of the eight ids is looked up under the mod's namespace, and a failing assertion
        // names the missing item.
        for (String name : new String[] {"yukong_boots", "ochokochi", "super_light", "tianshu_edict_sword", "victory", "ying_jie",
                "celestial_downfall_bow", "guardian_charm"}) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(MyMod.MOD_ID, name)), name);
            // Language.getOrDefault hands back the key itself when no translation exists, so a
            // result that differs from the key proves the name was loaded.
            assertNotEquals("item.fantasyweapons." + name, Language.getInstance().getOrDefault("item.fantasyweapons." + name));
        }
        // These checks test identity, not just a present key: the registry must hold the very
        // objects the mod's own holders supply.
        assertSame(MyMod.VICTORY.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("fantasyweapons:victory")));
        assertSame(MyMod.NEW_KING.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("fantasyweapons:new_king")));
        assertEquals("New King", Language.getInstance().getOrDefault("entity.fantasyweapons.new_king"));
        assertNotNull(StartTest.class.getResource("/pack.mcmeta"), "Forge loads the mod's assets and data only from a pack");
    }
}
