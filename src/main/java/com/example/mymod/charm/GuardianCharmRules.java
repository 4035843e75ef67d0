package com.example.mymod.charm;

public final class GuardianCharmRules {
    /** Suppressions that fill the gem row; the next one wraps the count to 0 (the fifth flash). */
    public static final int SUPPRESSION_THRESHOLD = 5;

    private GuardianCharmRules() {
    }

    /** Ticks left until {@code until}, never negative. */
    public static long remainingCooldown(long now, long until) {
        return Math.max(0L, until - now);
    }
}
