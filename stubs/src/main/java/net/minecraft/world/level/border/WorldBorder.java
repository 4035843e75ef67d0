// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Fixed; Minecraft's border moves and resizes.
     */
    private static final double SIZE = 29999984.0;

    /** isWithinBounds. */
    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5) < SIZE && Math.abs(pos.m_123343_() + 0.5) < SIZE;
    }
}
