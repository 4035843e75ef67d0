package com.example.mymod.event;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

/**
 * Forces a player's step height through Forge's step-height attribute, with one modifier of its
 * own that the clear call removes again.
 */
public final class StepHeightHandler {
    private static final UUID FORCED_STEP_HEIGHT_ID = UUID.fromString("5d0c7d62-3f7e-4c47-9a3e-2f4c1b8e6a71");
    /** A player's own step height, which the attribute adds to. */
    private static final float PLAYER_STEP_HEIGHT = 0.6f;

    private StepHeightHandler() {
    }

    /**
     * Sets the step height to the given height. Calling it again with the same height changes
     * nothing, so it may run every tick.
     */
    public static void forceStepHeight(Player player, float height) {
        AttributeInstance stepHeight = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (stepHeight == null) {
            return;
        }
        double addition = height - PLAYER_STEP_HEIGHT;
        AttributeModifier current = stepHeight.m_22111_(FORCED_STEP_HEIGHT_ID);
        if (current != null && current.m_22218_() == addition) {
            return;
        }
        stepHeight.m_22120_(FORCED_STEP_HEIGHT_ID);
        stepHeight.m_22118_(new AttributeModifier(FORCED_STEP_HEIGHT_ID, "Forced step height", addition,
                AttributeModifier.Operation.ADDITION));
    }

    public static void clearForcedStepHeight(Player player) {
        AttributeInstance stepHeight = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (stepHeight != null) {
            stepHeight.m_22120_(FORCED_STEP_HEIGHT_ID);
        }
    }
}
