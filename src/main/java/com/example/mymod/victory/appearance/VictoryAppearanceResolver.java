package com.example.mymod.victory.appearance;

import com.example.mymod.appearance.AppearanceOption;
import com.example.mymod.appearance.AppearanceRarity;
import com.example.mymod.appearance.WeaponAppearanceData;
import com.example.mymod.appearance.WeaponAppearanceRegistry;

import net.minecraft.world.item.ItemStack;

/**
 * Victory's look as the stack wears it (slots of "fantasyweapons:victory" in WeaponAppearanceRegistry).
 * Nothing here returns null: ItemStack.f_41583_ and a stack with no choice give "" or the default.
 */
public final class VictoryAppearanceResolver {
    private static final int CORE_TINT = 0;
    private static final int BLADE_TRACE = 1;
    private static final int FLOWING_LIGHT = 2;
    private static final int TRIUMPHAL_INSTRUMENT = 3;
    private static final int DIVINE_ASPECT = 4;
    /** Victory's own gold, the core colour of its built-in swing. */
    private static final int DEFAULT_CORE_TINT = 0xF2B345;

    private VictoryAppearanceResolver() {
    }

    /** 0xRRGGBB. The tints take the base colours of the divine palettes they are named after. */
    public static int coreTint(final ItemStack stack) {
        return switch (WeaponAppearanceData.wornOption(stack, CORE_TINT)) {
            case "court_gold" -> 0xB86E1F;
            case "ivory_gold" -> 0xF2DB9E;
            case "sun_gold" -> 0xFF870A;
            case "crown_gold" -> 0xDB7A1A;
            case "royal" -> 0xC2471A;
            case "eclipse" -> 0x52296B;
            case "blood_sun" -> 0xDB060B;
            default -> DEFAULT_CORE_TINT;
        };
    }

    /** rgb moved amount of the way toward the chosen core tint; rgb unchanged when none is chosen. */
    public static int blendWithCore(final ItemStack stack, final int rgb, final float amount) {
        if (WeaponAppearanceData.wornOption(stack, CORE_TINT).isEmpty()) {
            return rgb;
        }
        int tint = coreTint(stack);
        int red = Math.round(((rgb >>> 16) & 255) + (((tint >>> 16) & 255) - ((rgb >>> 16) & 255)) * amount);
        int green = Math.round(((rgb >>> 8) & 255) + (((tint >>> 8) & 255) - ((rgb >>> 8) & 255)) * amount);
        int blue = Math.round((rgb & 255) + ((tint & 255) - (rgb & 255)) * amount);
        return (red << 16) | (green << 8) | blue;
    }

    public static String bladeTrace(final ItemStack stack) {
        return WeaponAppearanceData.wornOption(stack, BLADE_TRACE);
    }

    public static String flowingLight(final ItemStack stack) {
        return WeaponAppearanceData.wornOption(stack, FLOWING_LIGHT);
    }

    /** The tier of the worn flowing light; MING when there is none. */
    public static AppearanceRarity flowingLightRarity(final ItemStack stack) {
        return WeaponAppearanceRegistry.get("fantasyweapons:victory")
                .flatMap(definition -> definition.slot(FLOWING_LIGHT).option(flowingLight(stack)))
                .map(AppearanceOption::rarity)
                .orElse(AppearanceRarity.MING);
    }

    public static String triumphalInstrument(final ItemStack stack) {
        return WeaponAppearanceData.wornOption(stack, TRIUMPHAL_INSTRUMENT);
    }

    public static String divineAspect(final ItemStack stack) {
        return WeaponAppearanceData.wornOption(stack, DIVINE_ASPECT);
    }
}
