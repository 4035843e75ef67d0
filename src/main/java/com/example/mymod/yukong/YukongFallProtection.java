package com.example.mymod.yukong;

/**
 * The fall a landing may still pay while an air-step sequence lives: the strides and the hover
 * never add to it.
 */
public final class YukongFallProtection {
    private YukongFallProtection() {}

    /**
     * The first landing pays only the distance fallen before the kickoff (never negative); once
     * that was paid, later landings in the same sequence pay nothing.
     */
    public static float permittedDistance(float preKickoffFallDistance, boolean alreadyApplied) {
        return alreadyApplied ? 0.0F : Math.max(0.0F, preKickoffFallDistance);
    }
}
