package com.example.mymod.shield;

import net.minecraft.util.Mth;

/**
 * The Kersain shield's presentation maths, shared by the client state and its HUD. Times are in
 * ticks.
 */
public final class KersainPresentationRules {
    /**
     * What the server reports happened to a shield. Each cue is drawn for duration(cue) ticks.
     */
    public enum Cue { REWIND, BEGIN, FOURTH_BREAK, COMPLETE, RESET, SPARE_USED }

    private KersainPresentationRules() {
    }

    /** Clamps to 0..1. */
    public static double clamp(double value) {
        return Mth.m_14008_(value, 0.0, 1.0);
    }

    /** Smoothstep of t clamped to 0..1: starts and ends at rest. */
    public static double smooth(double t) {
        double c = clamp(t);
        return c * c * (3 - 2 * c);
    }

    /** Goes from one value to another over duration ticks of age, eased by smooth. */
    public static double interpolate(double from, double to, double age, double duration) {
        return from + (to - from) * smooth(age / duration);
    }

    /** Ticks left of a countdown that had the given ticks left age ticks ago, never below 0. */
    public static double remaining(int ticks, double age) {
        return Math.max(0, ticks - age);
    }

    /**
     * A flash's strength: 1 when it starts, falling smoothly to 0 at duration ticks of age and
     * staying 0 after.
     */
    public static double envelope(double age, double duration) {
        return 1 - smooth(age / duration);
    }

    /**
     * How long a cue's effect and flash last. Flashes are kept 40 ticks, so none is longer.
     */
    public static int duration(Cue cue) {
        return switch (cue) {
            case REWIND -> 14;
            case BEGIN -> 20;
            case FOURTH_BREAK -> 28;
            case COMPLETE -> 24;
            case RESET -> 18;
            case SPARE_USED -> 20;
        };
    }
}
