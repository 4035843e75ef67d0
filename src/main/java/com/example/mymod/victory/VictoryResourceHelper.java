package com.example.mymod.victory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Victory's resource meter, kept on the stack's NBT in half points so that every client copy of
 * the stack reads the same value: 200 half points are the full 100 points.
 */
public final class VictoryResourceHelper {
    public static final String HALF_POINTS_KEY = "mymod.victory_half_points";
    public static final int MAX_HALF_POINTS = 200;

    private VictoryResourceHelper() {
    }

    /** The stored half points, clamped to 0..200. */
    public static int getHalfPoints(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : Math.max(0, Math.min(MAX_HALF_POINTS, tag.m_128451_(HALF_POINTS_KEY)));
    }

    public static boolean isFull(ItemStack stack) {
        return getHalfPoints(stack) >= MAX_HALF_POINTS;
    }

    /** The points out of 100: a whole number, or one with ".5" for an odd count of half points. */
    public static String getDisplayValue(ItemStack stack) {
        int halfPoints = getHalfPoints(stack);
        return halfPoints % 2 == 0 ? Integer.toString(halfPoints / 2) : halfPoints / 2 + ".5";
    }
}
