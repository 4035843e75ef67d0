package com.example.mymod.YingJie.appearance;

import com.example.mymod.appearance.WeaponAppearanceData;

import net.minecraft.world.item.ItemStack;

/**
 * Ying Jie's styles: 0 the built-in look, 1..5 the families of YingJieAppearanceVisuals.FAMILY_PATHS
 * (cultivator, arcanist, stargazer, white_jade_capital, shangqing, the option ids of the slots of
 * "fantasyweapons:ying_jie" in WeaponAppearanceRegistry). The ascension and Gefa packets carry a
 * profile that is the style number itself, 0..5; anything else reads as the built-in look.
 */
public final class YingJieAppearanceResolver {
    private static final int QI = 3;

    private YingJieAppearanceResolver() {
    }

    public static int qiStyle(final ItemStack stack) {
        return switch (WeaponAppearanceData.wornOption(stack, QI)) {
            case "cultivator" -> 1;
            case "arcanist" -> 2;
            case "stargazer" -> 3;
            case "white_jade_capital" -> 4;
            case "shangqing" -> 5;
            default -> 0;
        };
    }

    public static int qiStyle(final int profile) {
        return style(profile);
    }

    public static int daluoStyle(final int profile) {
        return style(profile);
    }

    public static int martialStyle(final int profile) {
        return style(profile);
    }

    private static int style(final int profile) {
        return profile >= 0 && profile <= 5 ? profile : 0;
    }
}
