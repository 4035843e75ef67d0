/*
 * Turns a move phase and normalized progress into a body pose frame: walk-cycle position, walk
 * speed, pitch, roll, lift and a first-person pulse. sample clamps and smoothsteps the progress,
 * then charge, three step segments and recovery each blend between fixed endpoints. These
 * endpoints meet, so charge ends on step 0's opening pose, and step 2 ends on the neutral
 * position, zero roll and the pitch recovery starts from.
 */
package com.example.mymod.yukong;

import net.minecraft.util.Mth;

public final class YukongPoseProfile {
    private static final float VANILLA_WALK_FREQUENCY = 0.6662F;
    /**
     * Multiplied by VANILLA_WALK_FREQUENCY, contacts land half a cycle apart and the neutrals a
     * quarter cycle beyond them: 0.6662 × 4.71569 ≈ π, 0.6662 × 9.43138 ≈ 2π, 0.6662 × −2.357845 ≈
     * −π/2.
     */
    private static final float NEUTRAL_BEFORE_LEFT = -2.357845F;
    private static final float LEFT_CONTACT = 0F;
    private static final float RIGHT_CONTACT = 4.71569F;
    private static final float SECOND_LEFT_CONTACT = 9.43138F;
    private static final float NEUTRAL_AFTER_LEFT = 11.789226F;

    private YukongPoseProfile() {}

    public static Frame sample(Phase phase, int stepIndex, float phaseAlpha) {
        float alpha = Mth.m_14036_(phaseAlpha, 0F, 1F);
        float smooth = smooth(alpha);
        return switch (phase) {
            case CHARGE -> charge(smooth, alpha);
            // Step indices outside 0–2 clamp to the nearest segment.
            case STEP -> step(Mth.m_14045_(stepIndex, 0, 2), smooth, alpha);
            case RECOVERY -> recovery(smooth, alpha);
        };
    }

    private static Frame charge(float smooth, float alpha) {
        return new Frame(
                Mth.m_14179_(smooth, NEUTRAL_BEFORE_LEFT, LEFT_CONTACT),
                YukongTuning.POSE_WALK_SPEED * smooth,
                YukongTuning.POSE_CHARGE_PITCH_DEGREES * smooth,
                -YukongTuning.POSE_BODY_ROLL_DEGREES * smooth,
                0F,
                Mth.m_14031_(alpha * 3.1415927F));
    }

    private static Frame step(int stepIndex, float smooth, float alpha) {
        float from;
        float to;
        float fromRoll;
        float toRoll;
        if (stepIndex == 0) {
            from = LEFT_CONTACT;
            to = RIGHT_CONTACT;
            fromRoll = -YukongTuning.POSE_BODY_ROLL_DEGREES;
            toRoll = YukongTuning.POSE_BODY_ROLL_DEGREES;
        } else if (stepIndex == 1) {
            from = RIGHT_CONTACT;
            to = SECOND_LEFT_CONTACT;
            fromRoll = YukongTuning.POSE_BODY_ROLL_DEGREES;
            toRoll = -YukongTuning.POSE_BODY_ROLL_DEGREES;
        } else {
            from = SECOND_LEFT_CONTACT;
            to = NEUTRAL_AFTER_LEFT;
            fromRoll = -YukongTuning.POSE_BODY_ROLL_DEGREES;
            toRoll = 0F;
        }

        // Position and roll settle within the first 82% of the step; the drive pulse peaks within the first 48%.
        float eased = smooth(Mth.m_14036_(alpha / 0.82F, 0F, 1F));
        float envelope = Mth.m_14031_(alpha * 3.1415927F);
        // At alpha 0.24 the drive is 1, and from alpha 0.48 on it is 0, so the speed and pitch
        // bursts vanish in the step's second half.
        float firstDrive = Mth.m_14031_(3.1415927F * Mth.m_14036_(alpha / 0.48F, 0F, 1F));
        // Example at alpha 0.5: envelope 1, drive 0, speed 0.68 × 0.65 = 0.442. At both ends it
        // returns to 0.68.
        float servoSpeed = YukongTuning.POSE_WALK_SPEED * (1F - 0.35F * envelope)
                + YukongTuning.POSE_WALK_SPEED_BURST * firstDrive;
        float servoPitch = YukongTuning.POSE_STEP_PITCH_DEGREES
                + YukongTuning.POSE_STEP_PITCH_BURST_DEGREES * firstDrive;
        if (stepIndex == 2) {
            servoPitch = Mth.m_14179_(eased, servoPitch, YukongTuning.POSE_RECOVERY_PITCH_DEGREES);
        }
        return new Frame(
                Mth.m_14179_(eased, from, to),
                servoSpeed,
                servoPitch,
                Mth.m_14179_(eased, fromRoll, toRoll),
                YukongTuning.POSE_STEP_LIFT_DISTANCE * envelope,
                firstDrive);
    }

    private static Frame recovery(float smooth, float alpha) {
        // Speed, pitch and pulse fade with 1 − smooth, reaching zero at alpha 1 while the position
        // holds.
        float decay = 1F - smooth;
        return new Frame(
                NEUTRAL_AFTER_LEFT,
                YukongTuning.POSE_WALK_SPEED * decay,
                YukongTuning.POSE_RECOVERY_PITCH_DEGREES * decay,
                0F,
                0F,
                Mth.m_14031_(alpha * 3.1415927F) * decay);
    }

    private static float smooth(float value) {
        // Smoothstep 3v² − 2v³ maps 0.25 to 0.15625 and 0.5 to 0.5, with zero slope at 0 and 1.
        return value * value * (3F - 2F * value);
    }

    public enum Phase { CHARGE, STEP, RECOVERY }

    public record Frame(
            float walkPosition,
            float walkSpeed,
            float bodyPitchDegrees,
            float bodyRollDegrees,
            float bodyLift,
            float firstPersonPulse) {}
}
