package com.example.mymod.Ochokochi.appearance;

import com.example.mymod.appearance.WeaponAppearanceData;

import net.minecraft.world.item.ItemStack;

/**
 * Ochokochi's look as the stack wears it (slots of "fantasyweapons:ochokochi" in
 * WeaponAppearanceRegistry). The breath is read for every player every tick and frame, so each call
 * reads one slot of the stack's NBT and nothing more.
 */
public final class OchokochiAppearanceResolver {
    private static final int HUD = 0;
    private static final int SHOCKWAVE = 1;
    private static final int BREATH = 2;
    private static final int DIVINE_ASPECT = 3;

    private OchokochiAppearanceResolver() {
    }

    /** 0 sense (built-in), 1 hunting scar, 2 blood pact, 3 beast rite. */
    public static int hudVariant(final ItemStack stack) {
        return switch (WeaponAppearanceData.wornOption(stack, HUD)) {
            case "hunting_scar" -> 1;
            case "blood_pact" -> 2;
            case "beast_rite" -> 3;
            default -> 0;
        };
    }

    /** 0 the plain impact (built-in), 1 dust ring, 2 ragefire, 3 thunder rift, 4 flower lord, 5 buried mountain. */
    public static int shockwaveVariant(final ItemStack stack) {
        return switch (WeaponAppearanceData.wornOption(stack, SHOCKWAVE)) {
            case "dust_ring" -> 1;
            case "ragefire" -> 2;
            case "thunder_rift" -> 3;
            case "flower_lord" -> 4;
            case "buried_mountain" -> 5;
            default -> 0;
        };
    }

    public static boolean hasBeastGodAspect(final ItemStack stack) {
        return WeaponAppearanceData.wornOption(stack, DIVINE_ASPECT).equals("beast_god");
    }

    /** 0 barren dust, 1 ghost breath, 2 war smoke, 3 thunder mane; negative for no breath. */
    public static int breathVariant(final ItemStack stack) {
        return switch (WeaponAppearanceData.wornOption(stack, BREATH)) {
            case "barren_dust" -> 0;
            case "ghost_breath" -> 1;
            case "war_smoke" -> 2;
            case "thunder_mane" -> 3;
            default -> -1;
        };
    }
}
