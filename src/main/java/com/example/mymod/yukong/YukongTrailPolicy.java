/*
 * Limits how far along the step a visible head may be drawn, in ticks.
 */
package com.example.mymod.yukong;

import net.minecraft.util.Mth;

public final class YukongTrailPolicy {
    public static final double HEAD_CLEARANCE_BLOCKS = 0.78D;

    private YukongTrailPolicy() {}

    public static double visibleHeadTick(double authoredAge, double furthestOwnerForwardDistance) {
        // Example: owner 2.63 blocks ahead gives (2.63 − 0.78) / 1.85 = 1 tick, so an authored age
        // of 4 shows tick 1.
        double ownerDistanceAge = (furthestOwnerForwardDistance - HEAD_CLEARANCE_BLOCKS)
                / YukongTuning.STEP_HORIZONTAL_SPEED;
        return Math.min(
                Mth.m_14008_(authoredAge, 0.0, YukongTuning.STEP_TICKS),
                Mth.m_14008_(ownerDistanceAge, 0.0, YukongTuning.STEP_TICKS));
    }
}
