package com.example.mymod.Superlight.appearance;

import com.example.mymod.appearance.WeaponAppearanceData;

import net.minecraft.world.item.ItemStack;

/**
 * Superlight's styles, 0..4 with one palette meaning everywhere: 0 the built-in sun measure, 1 star
 * string, 2 golden crow, 3 purple polaris, 4 imperial chariot (the option ids of the slots of
 * "fantasyweapons:super_light" in WeaponAppearanceRegistry). The visual packets carry a profile that
 * is the style number itself, taken by the sender from the slot of the effect it reports: mark,
 * trace (chains and impacts) or passage.
 */
public final class SuperlightAppearanceResolver {
    private static final int SCANNER = 0;
    private static final int TRACE = 2;

    private SuperlightAppearanceResolver() {
    }

    public static int scannerStyle(final ItemStack stack) {
        return style(WeaponAppearanceData.wornOption(stack, SCANNER));
    }

    private static int style(final String option) {
        return switch (option) {
            case "star_string" -> 1;
            case "golden_crow" -> 2;
            case "purple_polaris" -> 3;
            case "imperial_chariot" -> 4;
            default -> 0;
        };
    }

    public static boolean validProfile(final int profile) {
        return profile >= 0 && profile <= 4;
    }

    public static int markStyle(final int profile) {
        return profileStyle(profile);
    }

    public static int traceStyle(final int profile) {
        return profileStyle(profile);
    }

    public static int passageStyle(final int profile) {
        return profileStyle(profile);
    }

    /** A profile is the style itself; an invalid one draws the built-in look. */
    private static int profileStyle(final int profile) {
        return validProfile(profile) ? profile : 0;
    }

    /** The profile the server sends with the chains and impacts it reports: the trace style. */
    public static int traceProfile(final ItemStack stack) {
        return style(WeaponAppearanceData.wornOption(stack, TRACE));
    }
}
