/*
 * Computes per-tick velocities for a move along a locked yaw. stepVelocity takes the change in
 * cumulative horizontal distance and in sine-squared arc height between a tick's start and end. It
 * uses the distance, speed and duration YukongAttunements gives for the module mask.
 * recoveryVelocity eases from step speed down to an exit speed, and both scale the unit vector
 * from forward().
 */
package com.example.mymod.yukong;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class YukongMotionProfile {
    private YukongMotionProfile() {}

    public static Vec3 stepVelocity(int stepIndex, int tick, float lockedYaw) {
        return stepVelocity(stepIndex, tick, lockedYaw, 0);
    }

    public static Vec3 stepVelocity(int stepIndex, int tick, float lockedYaw, int combatModuleMask) {
        // Ticks past the duration clamp to the last tick, so they repeat its displacement.
        int stepTick = Mth.m_14045_(tick, 0, YukongAttunements.duration(combatModuleMask) - 1);
        double distance = YukongAttunements.distance(combatModuleMask);
        double speed = YukongAttunements.speed(combatModuleMask);
        double previousHorizontal = Math.min(distance, stepTick * speed);
        double nextHorizontal = Math.min(distance, (stepTick + 1) * speed);
        double horizontal = nextHorizontal - previousHorizontal;
        // Differencing the heights makes a completed step's vertical moves add up to about zero
        // net rise.
        double vertical = stepHeight(nextHorizontal / distance) - stepHeight(previousHorizontal / distance);
        Vec3 direction = forward(lockedYaw);
        return new Vec3(direction.f_82479_ * horizontal, vertical, direction.f_82481_ * horizontal);
    }

    public static double stepHeight(double progress) {
        double clamped = Mth.m_14008_(progress, 0.0, 1.0);
        double arc = Math.sin(Math.PI * clamped);
        return YukongTuning.STEP_ARC_HEIGHT * arc * arc;
    }

    public static Vec3 recoveryVelocity(int tick, float lockedYaw) {
        // Sampling at tick midpoints: tick 0 gives progress ≈ 0.036 and horizontal ≈ 1.84, while
        // tick 13 gives ≈ 0.964 and ≈ 0.39.
        double progress = Mth.m_14008_((tick + 0.5D) / YukongTuning.RECOVERY_TICKS, 0.0, 1.0);
        double eased = progress * progress * (3.0 - 2.0 * progress);
        double horizontal = Mth.m_14139_(eased, YukongTuning.RECOVERY_HORIZONTAL_START_SPEED,
                YukongTuning.RECOVERY_HORIZONTAL_EXIT_SPEED);
        double vertical = Mth.m_14139_(eased, YukongTuning.RECOVERY_VERTICAL_START_SPEED,
                YukongTuning.RECOVERY_VERTICAL_EXIT_SPEED);
        Vec3 direction = forward(lockedYaw);
        return new Vec3(direction.f_82479_ * horizontal, vertical, direction.f_82481_ * horizontal);
    }

    public static Vec3 forward(float lockedYaw) {
        double radians = Math.toRadians(lockedYaw);
        // Yaw 0 points along +Z and yaw 90 along −X, always at unit length.
        return new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    public static double horizontalDistancePerStep() {
        double distance = 0.0;
        for (int tick = 0; tick < YukongTuning.STEP_TICKS; tick++) {
            Vec3 velocity = stepVelocity(0, tick, 0F);
            distance += Math.hypot(velocity.f_82479_, velocity.f_82481_);
        }
        return distance;
    }
}
