package com.example.mymod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * The mod's damage types, each defined by data/fantasyweapons/damage_type/NAME.json.
 */
public final class ModDamageSources {
    /** The toll that pays back the damage banked during Ochokochi's War Stomp. */
    public static final ResourceKey<DamageType> OCHOKOCHI_TOLL = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation(MyMod.MOD_ID, "ochokochi_toll"));

    private ModDamageSources() {
    }
}
