/*
 * Turns the player's active levels 1 to 6 for the Yukong boots entry into a bit mask. From that
 * mask it derives extra stride count, charge length, stride distance, speed and duration.
 */
package com.example.mymod.yukong;

import com.example.mymod.codex.concept.ConceptDeconstructionService;

import net.minecraft.world.entity.player.Player;

public final class YukongAttunements {
    public static final String ENTRY_ID = "fantasyweapons:yukong_boots";

    private YukongAttunements() {}

    /**
     * Level n sets bit n-1; for example, levels 1 and 3 give 0b101, which is 5.
     */
    public static int mask(Player player) {
        int mask = 0;
        for (int level = 1; level <= 6; level++) {
            if (ConceptDeconstructionService.active(
                    player, ENTRY_ID, level)) {
                mask |= 1 << (level - 1);
            }
        }
        return mask;
    }

    public static boolean has(int mask, int level) {
        return (mask & (1 << (level - 1))) != 0;
    }

    /**
     * At most 4, when levels 1, 4 and 6 are all active.
     */
    public static int extras(int mask) {
        return (has(mask, 1) ? 1 : 0)
                + (has(mask, 4) ? 1 : 0)
                + (has(mask, 6) ? 2 : 0);
    }

    public static int chargeTicks(int mask) {
        return has(mask, 2)
                ? 7
                : YukongTuning.CHARGE_TICKS;
    }

    public static double distance(int mask) {
        return YukongTuning.STEP_TICKS * YukongTuning.STEP_HORIZONTAL_SPEED
                * (has(mask, 3) ? 1.2D : 1.0D);
    }

    public static double speed(int mask) {
        return YukongTuning.STEP_HORIZONTAL_SPEED
                * (has(mask, 5) ? 1.15D : 1.0D);
    }

    /**
     * The small epsilon stops a ratio that should be whole from rounding up. Example: levels 3 and
     * 5 give ceil(STEP_TICKS × 1.2 / 1.15).
     */
    public static int duration(int mask) {
        return (int) Math.ceil(distance(mask) / speed(mask) - 1.0E-8D);
    }
}
