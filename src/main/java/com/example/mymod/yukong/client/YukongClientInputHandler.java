/*
 * Runs at the end of each client tick and turns jump-key edges into Yukong input packets. It
 * predicts the kickoff, the charge hover, the stride motion and gravity locally, so the player
 * gets feedback before the server answers. Each tick it first tracks landing and takeoff, applies
 * any predicted stride velocity and the no-gravity flag, then decides whether the jump edge starts
 * a sequence, queues an extra, or releases held input. State lives in static fields shared across
 * ticks and is reset when the level changes or the player is absent.
 */
package com.example.mymod.yukong.client;

import com.example.mymod.MyMod;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.YukongInputPacket;
import com.example.mymod.yukong.YukongKickoffPolicy;
import com.example.mymod.yukong.YukongTuning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client tick handler that predicts local input ownership for immediate feedback.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YukongClientInputHandler {
    /**
     * The level seen last; a change clears all prediction and restores gravity.
     */
    private static ClientLevel lastLevel;
    /**
     * False until a first tick has recorded the jump key, so a key already held is not read as a
     * press.
     */
    private static boolean initialized;
    private static boolean lastJumpDown;
    /**
     * True while the server has been sent a PRESS for this sequence; the release and ineligible
     * paths send RELEASE when clearing it.
     */
    private static boolean inputOwned;
    /**
     * Set by the first press in an airborne spell and cleared only after a reliable landing.
     */
    private static boolean usedThisAirborne;
    private static int groundedTicks;
    /**
     * Capped at 200 ticks.
     */
    private static int airborneTicks;
    private static boolean jumpReleasedSinceTakeoff;
    /**
     * The player whose no-gravity flag was overridden, and the flag value to put back.
     */
    private static LocalPlayer gravityOwner;
    private static boolean gravityOwnerPreviousState;

    private YukongClientInputHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var minecraft = Minecraft.m_91087_();
        // Gravity is restored before the level reference changes, so the override does not carry
        // over.
        if (minecraft.f_91073_ != lastLevel) { restoreLocalGravity(); reset(false); ClientYukongState.clear(); lastLevel = minecraft.f_91073_; }
        ClientYukongState.prune();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) { restoreLocalGravity(); reset(false); return; }

        boolean jumpDown = minecraft.f_91066_.f_92089_.m_90857_();
        updateAirborneCycle(minecraft, jumpDown);
        applyLocalSequenceMotion(minecraft);
        maintainLocalGravity(minecraft);

        // Motion and gravity above run even on this first tick; only the key edges wait.
        if (!initialized) { initialized = true; lastJumpDown = jumpDown; return; }

        // Opening a screen ends eligibility, which sends a release if input was owned.
        boolean eligible = minecraft.f_91080_ == null && canPredictKickoff(minecraft)
                && YukongKickoffPolicy.canUseSecondPress(airborneTicks, jumpReleasedSinceTakeoff);
        if (!eligible) {
            if (inputOwned) sendRelease();
            inputOwned = false; lastJumpDown = jumpDown; return;
        }

        boolean pressed = jumpDown && !lastJumpDown;
        boolean released = !jumpDown && lastJumpDown;
        // A later press in the same airborne spell is sent only if prediction accepted an extra;
        // otherwise the press is ignored.
        if (pressed && usedThisAirborne && ClientYukongState.predictExtra()) {
            // Run again so the new state turns gravity off in this same tick rather than the next.
            maintainLocalGravity(minecraft);
            ModMessages.sendToServer(new YukongInputPacket(YukongInputPacket.Action.PRESS));
        } else if (pressed && !inputOwned && !usedThisAirborne) {
            inputOwned = true; usedThisAirborne = true;
            // The local state must exist before the kickoff and gravity calls, which read it.
            ClientYukongState.predictLocalStart(); applyPredictedKickoff(minecraft);
            maintainLocalGravity(minecraft);
            ModMessages.sendToServer(new YukongInputPacket(YukongInputPacket.Action.PRESS));
        } else if (released && inputOwned) { sendRelease(); inputOwned = false; }
        // Once charging ends, ownership drops without a RELEASE.
        if (ClientYukongState.isLocalCharging()) applyPredictedHover(minecraft);
        else if (inputOwned) inputOwned = false;
        lastJumpDown = jumpDown;
    }

    private static boolean canPredictKickoff(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        // A kickoff needs the player off the ground, wearing the Yukong boots in the feet slot,
        // with every other player-state check below false.
        return player != null && !player.m_20096_()
                && player.m_6844_(EquipmentSlot.FEET).m_150930_(MyMod.YUKONG_BOOTS.get())
                && !player.m_5833_() && !player.m_20159_() && !player.m_5803_()
                && !player.m_6069_() && !player.m_20072_()
                && !player.m_6147_() && !player.m_21255_()
                && !player.m_150110_().f_35935_;
    }

    private static void applyPredictedKickoff(Minecraft minecraft) {
        Vec3 velocity = minecraft.f_91074_.m_20184_();
        // Raises vertical speed to at least the kickoff speed; horizontal speed and any faster
        // upward speed are kept.
        minecraft.f_91074_.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, YukongTuning.KICKOFF_VERTICAL_SPEED), velocity.f_82481_);
    }

    private static void applyPredictedHover(Minecraft minecraft) {
        int elapsed = ClientYukongState.localChargeElapsedTicks();
        // elapsed is -1 when not charging and 0 on the start tick; both are skipped.
        if (elapsed <= 0) return;
        Vec3 velocity = minecraft.f_91074_.m_20184_();
        minecraft.f_91074_.m_20334_(velocity.f_82479_,
                YukongTuning.controlledChargeVerticalSpeed(velocity.f_82480_, elapsed - 1), velocity.f_82481_);
        // Resets the fall distance so the hover does not build up a fall.
        minecraft.f_91074_.f_19789_ = 0f;
    }

    private static void applyLocalSequenceMotion(Minecraft minecraft) {
        Vec3 velocity = ClientYukongState.localSequenceVelocity();
        if (velocity == null) return;
        // Held movement input must not distort the predicted sequence velocity.
        minecraft.f_91074_.f_108618_.f_108566_ = 0f;
        minecraft.f_91074_.f_108618_.f_108567_ = 0f;
        minecraft.f_91074_.f_108618_.f_108572_ = false;
        minecraft.f_91074_.m_20256_(velocity);
        minecraft.f_91074_.f_19789_ = 0f;
    }

    private static void sendRelease() {
        ModMessages.sendToServer(new YukongInputPacket(YukongInputPacket.Action.RELEASE));
    }

    private static void updateAirborneCycle(Minecraft minecraft, boolean jumpDown) {
        // Besides the ground flag, the m_20072_ state with vertical speed under 0.08 also counts
        // as landed.
        boolean ordinaryGround = minecraft.f_91074_.m_20096_()
                || (minecraft.f_91074_.m_20072_() && Math.abs(minecraft.f_91074_.m_20184_().f_82480_) < 0.08);
        if (ordinaryGround) {
            groundedTicks++; airborneTicks = 0; jumpReleasedSinceTakeoff = false;
            // A touch shorter than RELIABLE_LANDING_TICKS keeps the sequence marked as used.
            if (groundedTicks >= YukongTuning.RELIABLE_LANDING_TICKS) usedThisAirborne = false;
        } else {
            groundedTicks = 0; airborneTicks = Math.min(200, airborneTicks + 1);
            // Records that jump was let go at some point since takeoff, which the kickoff policy
            // is given.
            if (!jumpDown) jumpReleasedSinceTakeoff = true;
        }
    }

    private static void maintainLocalGravity(Minecraft minecraft) {
        var player = minecraft.f_91074_;
        if (player != null && ClientYukongState.isLocalSequenceActive()) {
            // The original flag is stored once per owner, so repeated calls while active keep the
            // value from before the sequence.
            if (gravityOwner != player) { restoreLocalGravity(); gravityOwner = player; gravityOwnerPreviousState = player.m_20068_(); }
            player.m_20242_(true);
        } else { restoreLocalGravity(); }
    }

    /**
     * Does nothing when no override is in place.
     */
    private static void restoreLocalGravity() {
        if (gravityOwner == null) return;
        gravityOwner.m_20242_(gravityOwnerPreviousState);
        gravityOwner = null; gravityOwnerPreviousState = false;
    }

    /**
     * Leaves gravity alone; callers restore it first.
     */
    private static void reset(boolean notifyServer) {
        if (notifyServer && inputOwned) sendRelease();
        initialized = false; lastJumpDown = false; inputOwned = false; usedThisAirborne = false;
        groundedTicks = 0; airborneTicks = 0; jumpReleasedSinceTakeoff = false;
    }
}
