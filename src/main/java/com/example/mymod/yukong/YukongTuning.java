/*
 * Holds the fixed numbers for the move's timing, motion, collision sampling, pose and sounds. It
 * also has small helpers that derive charge vertical speed and per-step sound pitch and volume.
 * controlledChargeVerticalSpeed uses the charge tick to switch from kickoff lift to damped hover.
 * The pitch helpers clamp the step index to 0–2.
 */
package com.example.mymod.yukong;

public final class YukongTuning {
    public static final int CHARGE_TICKS = 10;
    public static final int STEP_TICKS = 12;
    public static final int EXTRA_INPUT_BUFFER_TICKS = 4;
    public static final int RECOVERY_TICKS = 14;
    public static final int RELIABLE_LANDING_TICKS = 2;

    public static final int MIN_AIRBORNE_TICKS_BEFORE_KICKOFF = 2;
    public static final int KICKOFF_LIFT_TICKS = 3;
    public static final double KICKOFF_VERTICAL_SPEED = 0.58D;
    public static final double KICKOFF_LIFT_DAMPING = 0.82D;
    public static final double KICKOFF_MIN_LIFT_SPEED = 0.16D;
    public static final double CHARGE_VERTICAL_DAMPING = 0.36D;
    public static final double CHARGE_HOVER_BIAS = 0.012D;
    public static final double CHARGE_MIN_VERTICAL_SPEED = -0.045D;
    public static final double CHARGE_MAX_VERTICAL_SPEED = 0.105D;

    /**
     * Shared with YukongTrailPolicy, which divides distance ahead by it to get ticks.
     */
    public static final double STEP_HORIZONTAL_SPEED = 1.85D;
    public static final double STEP_ARC_HEIGHT = 1.35D;
    /**
     * Equal to STEP_HORIZONTAL_SPEED, so recovery starts at 1.85 and eases to 0.38.
     */
    public static final double RECOVERY_HORIZONTAL_START_SPEED = STEP_HORIZONTAL_SPEED;
    public static final double RECOVERY_HORIZONTAL_EXIT_SPEED = 0.38D;
    public static final double RECOVERY_VERTICAL_START_SPEED = 0.0D;
    public static final double RECOVERY_VERTICAL_EXIT_SPEED = -0.11D;

    /**
     * Upper bound on spacing between collision samples along one move, since the sample count is
     * rounded up.
     */
    public static final double COLLISION_SAMPLE_DISTANCE = 0.45D;
    public static final double KNOCKBACK_RESISTANCE = 0.9D;
    public static final int CHARGE_SIGIL_LIFETIME_TICKS = 12;
    public static final int FOOTHOLD_LIFETIME_TICKS = 18;
    public static final double FOOTHOLD_LATERAL_OFFSET = 0.36D;
    public static final double VISUAL_RENDER_DISTANCE = 72.0D;

    public static final float POSE_WALK_SPEED = 0.68F;
    public static final float POSE_WALK_SPEED_BURST = 0.08F;
    public static final float POSE_CHARGE_PITCH_DEGREES = 7F;
    public static final float POSE_STEP_PITCH_DEGREES = 7F;
    public static final float POSE_STEP_PITCH_BURST_DEGREES = 8F;
    public static final float POSE_RECOVERY_PITCH_DEGREES = 5F;
    public static final float POSE_BODY_ROLL_DEGREES = 7F;
    public static final float POSE_STEP_LIFT_DISTANCE = 0.12F;
    public static final float FIRST_PERSON_SWAY_DISTANCE = 0.022F;
    public static final float FIRST_PERSON_DIP_DISTANCE = 0.045F;
    public static final float FIRST_PERSON_ROLL_DEGREES = 2.8F;

    public static final int RUSH_SOUND_DELAY_TICKS = 2;

    public static final float CHARGE_SOUND_VOLUME = 0.44F;
    public static final float CHARGE_SOUND_PITCH = 1.0F;
    public static final float STEP_SOUND_VOLUME = 0.68F;
    public static final float RUSH_SOUND_VOLUME = 0.48F;

    private YukongTuning() {}

    public static double dampedChargeVerticalSpeed(double currentVerticalSpeed) {
        // Example: 0.2 becomes 0.072 + 0.012 = 0.084, and −0.5 becomes −0.168, clamped to −0.045.
        // Fed its own output, it settles at 0.012 / 0.64 = 0.01875.
        double damped = currentVerticalSpeed * CHARGE_VERTICAL_DAMPING + CHARGE_HOVER_BIAS;
        return Math.max(CHARGE_MIN_VERTICAL_SPEED, Math.min(CHARGE_MAX_VERTICAL_SPEED, damped));
    }

    public static double controlledChargeVerticalSpeed(double currentVerticalSpeed, int chargeTick) {
        // In charge ticks 0, 1 and 2 speed decays by 0.82 but never drops under 0.16. Fed back
        // each tick, 0.58 gives 0.4756, then 0.39, then 0.32.
        if (chargeTick < KICKOFF_LIFT_TICKS) {
            return Math.max(KICKOFF_MIN_LIFT_SPEED, currentVerticalSpeed * KICKOFF_LIFT_DAMPING);
        }
        return dampedChargeVerticalSpeed(currentVerticalSpeed);
    }

    public static float stepSoundPitch(int stepIndex) {
        // Indices below 0 use the first pitch, and indices above 2 use the last.
        return switch (Math.max(0, Math.min(2, stepIndex))) {
            case 0 -> 0.98F;
            case 1 -> 1.05F;
            default -> 0.88F;
        };
    }

    public static float stepSoundVolume(int stepIndex) {
        // Only index 2 gets the 1.14 boost, 0.68 × 1.14 ≈ 0.775, and every other index uses 0.68.
        return STEP_SOUND_VOLUME * (stepIndex == 2 ? 1.14F : 1.0F);
    }

    public static float rushSoundPitch(int stepIndex) {
        return switch (Math.max(0, Math.min(2, stepIndex))) {
            case 0 -> 1.0F;
            case 1 -> 1.08F;
            default -> 0.92F;
        };
    }

    public static float rushSoundVolume(int stepIndex) {
        // Only index 2 is boosted here too: 0.48 × 1.08 ≈ 0.518.
        return RUSH_SOUND_VOLUME * (stepIndex == 2 ? 1.08F : 1.0F);
    }
}
