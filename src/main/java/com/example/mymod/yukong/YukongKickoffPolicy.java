package com.example.mymod.yukong;

/**
 * When a press in the air may start the air step. The server and the client's prediction ask the
 * same rule.
 */
public final class YukongKickoffPolicy {
    private YukongKickoffPolicy() {}

    /** The player has been airborne for at least MIN_AIRBORNE_TICKS_BEFORE_KICKOFF ticks. */
    public static boolean hasAirborneTime(int airborneTicks) {
        return airborneTicks >= YukongTuning.MIN_AIRBORNE_TICKS_BEFORE_KICKOFF;
    }

    /**
     * The second press counts only after jump was let go since takeoff, so the held first jump
     * never starts the kickoff.
     */
    public static boolean canUseSecondPress(int airborneTicks, boolean jumpReleasedSinceTakeoff) {
        return jumpReleasedSinceTakeoff && hasAirborneTime(airborneTicks);
    }
}
