/*
 * Runs a per-player, server-side air-step sequence for wearers of the Yukong boots. A kickoff
 * request starts a charge, followed by three timed strides and possibly extra strides. The
 * sequence then sits in a spent airborne state until the player has landed reliably. State lives
 * in STATES keyed by player UUID and is advanced by onPlayerTick. It ends through
 * finishActiveSequence, clearToReady or clearWithoutSync. While active, it registers an action
 * lock, sets m_20242_(true) and later restores the value read from m_20068_, and may add
 * knockback-resistance and gravity modifiers. Every phase change goes to the player and trackers
 * through sync.
 */
package com.example.mymod.yukong;

import com.example.mymod.MyMod;
import com.example.mymod.action.ActionLockIds;
import com.example.mymod.action.ActionLockManager;
import com.example.mymod.action.ActionLockSource;
import com.example.mymod.action.ActionType;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.YukongStatePacket;
import com.example.mymod.networking.YukongVisualPacket;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YukongAirStepManager {
    /**
     * Holds one entry per player from kickoff until clearToReady or clearWithoutSync removes it.
     * An entry left in SPENT_AIRBORNE still blocks a fresh kickoff, because requestKickoff only
     * builds a new state when none exists.
     */
    private static final Map<UUID, AirStepState> STATES = new HashMap<>();
    /**
     * Counts consecutive ticks in which m_20096_, m_20072_ and m_6147_ are all false, capped at
     * 200 by updateAirborneTicks. canKickoff hands it to YukongKickoffPolicy.hasAirborneTime.
     */
    private static final Map<UUID, Integer> AIRBORNE_TICKS = new HashMap<>();
    /**
     * Fixed ids let the update methods find and remove exactly the modifiers this class added, and
     * stop a second copy from being added.
     */
    private static final UUID KNOCKBACK_RESISTANCE_ID =
            UUID.fromString("4c93653d-cceb-4de8-843a-261eea45b74d");
    private static final UUID SLOW_FALL_ID = UUID.fromString("9626ce49-c27a-4b90-b050-6e8a1736a084");
    private static final AttributeModifier KNOCKBACK_RESISTANCE = new AttributeModifier(
            KNOCKBACK_RESISTANCE_ID, "Yukong stride stability", YukongTuning.KNOCKBACK_RESISTANCE,
            AttributeModifier.Operation.ADDITION);
    /**
     * allows returns true for every ActionType, because the set holds the whole enum.
     */
    private static final Set<ActionType> ALLOWED_DURING_SEQUENCE = EnumSet.allOf(ActionType.class);
    private static final ActionLockSource SEQUENCE_LOCK = new ActionLockSource() {
        @Override public String id() { return ActionLockIds.YUKONG_AIR_STEP; }
        @Override public boolean allows(ActionType action) { return ALLOWED_DURING_SEQUENCE.contains(action); }
        @Override public boolean closesContainers() { return false; }
        // Reports false once the player's state is absent or in SPENT_AIRBORNE, or once the boots
        // are no longer in the FEET slot.
        @Override public boolean isStillValid(ServerPlayer player) {
            return isSequenceActive(player) && isWearingYukong(player);
        }
    };

    private YukongAirStepManager() {}

    /**
     * Handles a kickoff input in one of four ways. It starts an extra stride from the spent state,
     * queues an extra during a stride, re-sends the current status, or creates a fresh charging
     * state if canKickoff passes.
     */
    public static void requestKickoff(ServerPlayer player) {
        AirStepState existing = STATES.get(player.m_20148_());
        if (existing != null) {
            // An extra stride straight from the spent state needs the base strides finished, a
            // still-valid player and m_20096_ false. The mask is re-read so attunement changes
            // count. Example: levels 1 and 4 give two extras. The first kick sets stepIndex 3, the
            // second sets 4, and a third falls through and re-sends AIRBORNE.
            if (existing.phase == Phase.SPENT_AIRBORNE && existing.baseComplete
                    && remainsValid(player) && !player.m_20096_()) {
                int mask = YukongAttunements.mask(player);
                if (existing.extrasUsed < YukongAttunements.extras(mask)) {
                    existing.extrasUsed++;
                    // Extras continue numbering after STEP_THREE's index 2. With all four possible
                    // extras, the last one reaches index 6, which seventhCompleted checks.
                    existing.stepIndex = 2 + existing.extrasUsed;
                    existing.mask = mask;
                    // Captured again because finishActiveSequence already restored the earlier
                    // value and cleared gravityOwned.
                    existing.previousNoGravity = player.m_20068_();
                    existing.gravityOwned = true;
                    player.m_20242_(true);
                    ActionLockManager.register(player, SEQUENCE_LOCK);
                    beginStridePhase(player, existing, Phase.EXTRA_STEP,
                            YukongStatePacket.Phase.EXTRA_STEP,
                            YukongAttunements.duration(mask));
                    return;
                }
            }
            // During a stride, input can only queue one extra. YukongExtraInputPolicy decides,
            // using the current mask's extras minus those already used. tickSequenceMotion
            // consumes the queued extra when the stride ends.
            if (existing.phase.isStep()) {
                if (remainsValid(player) && YukongExtraInputPolicy.canQueue(
                        existing.stepIndex, existing.phaseTicks,
                        YukongAttunements.duration(existing.mask),
                        YukongAttunements.extras(YukongAttunements.mask(player))
                                - existing.extrasUsed,
                        existing.extraQueued)) {
                    existing.extraQueued = true;
                }
                return;
            }
            // In any other phase nothing changes except a status packet: AIRBORNE with a refreshed
            // mask, charge progress with the live yaw, or REJECTED.
            if (existing.phase == Phase.SPENT_AIRBORNE) {
                existing.mask = YukongAttunements.mask(player);
                sync(player, YukongStatePacket.Phase.AIRBORNE, 0, 1, existing.lockedYaw);
            } else if (existing.phase == Phase.CHARGING) {
                sync(player, YukongStatePacket.Phase.CHARGING, existing.phaseTicks,
                        YukongAttunements.chargeTicks(existing.mask), player.m_146908_());
            } else {
                sync(player, YukongStatePacket.Phase.REJECTED, 0, 1, existing.lockedYaw);
            }
            return;
        }
        if (!canKickoff(player)) {
            sync(player, YukongStatePacket.Phase.REJECTED, 0, 1, player.m_146908_());
            return;
        }
        AirStepState state = new AirStepState();
        state.mask = YukongAttunements.mask(player);
        state.phase = Phase.CHARGING;
        state.lockedYaw = player.m_146908_();
        // Keeps the pre-kickoff f_19789_ (never negative) for YukongFallProtection in onFall,
        // since the value is zeroed a few lines below.
        state.preKickoffFallDistance = Math.max(0.0F, player.f_19789_);
        state.fallProtectionArmed = true;
        state.previousNoGravity = player.m_20068_();
        state.gravityOwned = true;
        STATES.put(player.m_20148_(), state);
        ActionLockManager.register(player, SEQUENCE_LOCK);
        player.m_20242_(true);
        // During the charge, knockback resistance applies only when attunement level 2 is active.
        updateKnockbackResistance(player, YukongAttunements.has(state.mask, 2));
        Vec3 movement = player.m_20184_();
        // Vertical velocity is raised to at least KICKOFF_VERTICAL_SPEED but never lowered. The
        // horizontal components are kept.
        player.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, YukongTuning.KICKOFF_VERTICAL_SPEED),
                movement.f_82481_);
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        sync(player, YukongStatePacket.Phase.CHARGING, 0,
                YukongAttunements.chargeTicks(state.mask), state.lockedYaw);
    }

    /**
     * Release only cancels while charging; once a stride has begun it is ignored.
     */
    public static void requestRelease(ServerPlayer player) {
        AirStepState state = STATES.get(player.m_20148_());
        if (state != null && state.phase == Phase.CHARGING) {
            finishActiveSequence(player, state, YukongStatePacket.Phase.CANCELLED, false);
        }
    }

    public static boolean isCharging(ServerPlayer player) {
        AirStepState state = STATES.get(player.m_20148_());
        return state != null && state.phase == Phase.CHARGING;
    }

    private static boolean isSequenceActive(ServerPlayer player) {
        AirStepState state = STATES.get(player.m_20148_());
        return state != null && state.phase.isActive();
    }

    /**
     * Uses the same checks as remainsValid, plus m_20096_ false, enough airborne ticks and
     * permission from ActionLockManager to start this lock id.
     */
    private static boolean canKickoff(ServerPlayer player) {
        return player.m_6084_() && !player.m_20096_() && isWearingYukong(player)
                && !player.m_5833_() && !player.m_20159_()
                && !player.m_5803_() && !player.m_6069_() && !player.m_20072_()
                && !player.m_6147_() && !player.m_21255_() && !player.m_150110_().f_35935_
                && YukongKickoffPolicy.hasAirborneTime(AIRBORNE_TICKS.getOrDefault(
                        player.m_20148_(), 0))
                && ActionLockManager.canStart(player, ActionLockIds.YUKONG_AIR_STEP);
    }

    private static boolean remainsValid(ServerPlayer player) {
        return player.m_6084_() && isWearingYukong(player) && !player.m_5833_()
                && !player.m_20159_() && !player.m_5803_()
                && !player.m_6069_() && !player.m_20072_() && !player.m_6147_()
                && !player.m_21255_() && !player.m_150110_().f_35935_;
    }

    private static boolean isWearingYukong(ServerPlayer player) {
        return player.m_6844_(EquipmentSlot.FEET)
                .m_150930_(MyMod.YUKONG_BOOTS.get());
    }

    /**
     * Runs only in the START phase on the server. The airborne counter updates first, so it keeps
     * counting even when the player has no state.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        updateAirborneTicks(player);
        AirStepState state = STATES.get(player.m_20148_());
        if (state == null) {
            updateSlowFall(player, false);
            return;
        }
        if (state.phase == Phase.SPENT_AIRBORNE) {
            // Taking the boots off in the spent state forfeits further extras from requestKickoff
            // and turns off slow fall.
            if (!isWearingYukong(player)) {
                state.baseComplete = false;
                state.seventhCompleted = false;
            }
            // Slow fall needs the seventh stride completed, level 6 still active, a negative
            // vertical velocity component, and the same excluded states as remainsValid.
            updateSlowFall(player, state.seventhCompleted
                    && YukongAttunements.has(YukongAttunements.mask(player), 6)
                    && player.m_20184_().f_82480_ < 0.0D && !player.m_20072_() && !player.m_21255_()
                    && !player.m_150110_().f_35935_ && !player.m_20096_());
            tickLandingReset(player, state);
            return;
        }
        // Any active phase is cancelled, without stopping motion, as soon as remainsValid fails.
        if (!remainsValid(player)) {
            finishActiveSequence(player, state, YukongStatePacket.Phase.CANCELLED, false);
            return;
        }

        // Re-applied every active tick, so a change made elsewhere lasts at most one tick.
        player.m_20242_(true);
        if (state.phase == Phase.CHARGING) {
            if (player.m_20096_()) {
                finishActiveSequence(player, state, YukongStatePacket.Phase.CANCELLED, false);
                return;
            }
            maintainChargeHover(player, state.phaseTicks);
            // The yaw is recaptured each charge tick, so the first stride heads where the player
            // faces when the charge ends.
            state.lockedYaw = YukongDirectionPolicy.capture(player.m_146908_());
            state.phaseTicks++;
            // Example: with level 2, chargeTicks is 7, so phaseTicks counts 1 to 7 and STEP_ONE
            // starts on the seventh tick.
            if (state.phaseTicks >= YukongAttunements.chargeTicks(state.mask)) {
                beginStridePhase(player, state, Phase.STEP_ONE,
                        YukongStatePacket.Phase.STEP_ONE,
                        YukongAttunements.duration(state.mask));
            }
            return;
        }
        // A stride that reaches m_20096_ ends the sequence and zeroes horizontal velocity.
        if (player.m_20096_() && state.phase.isStep()) {
            finishActiveSequence(player, state, YukongStatePacket.Phase.SEQUENCE_COMPLETE, true);
            return;
        }
        tickSequenceMotion(player, state);
    }

    /**
     * Replaces only the vertical component, using YukongTuning's value for the current vertical
     * speed and charge tick.
     */
    private static void maintainChargeHover(ServerPlayer player, int chargeTick) {
        Vec3 movement = player.m_20184_();
        double vertical = YukongTuning.controlledChargeVerticalSpeed(
                movement.f_82480_, chargeTick);
        player.m_20334_(movement.f_82479_, vertical, movement.f_82481_);
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
    }

    /**
     * Builds the desired velocity from YukongMotionProfile and passes it through
     * YukongMotionSolver. It then either stops on collision or applies the safe movement and
     * advances the phase clock, switching phase once duration(mask) ticks have passed.
     */
    private static void tickSequenceMotion(ServerPlayer player, AirStepState state) {
        updateKnockbackResistance(player, state.phase.isStep());
        Vec3 desired;
        if (state.phase.isStep()) {
            desired = YukongMotionProfile.stepVelocity(state.stepIndex, state.phaseTicks,
                    state.lockedYaw, state.mask);
        } else {
            desired = YukongMotionProfile.recoveryVelocity(state.phaseTicks, state.lockedYaw);
        }
        YukongMotionSolver.Result motion = state.phase == Phase.RECOVERY
                ? YukongMotionSolver.solveRecovery(player, desired)
                : YukongMotionSolver.solve(player, desired);
        if (motion.stopped()) {
            // On a stop, the safe part is still moved if its m_82556_ exceeds 1e-8. Velocity is
            // then zeroed and the sequence ends with COLLISION_STOP.
            if (motion.safeMovement().m_82556_() > 0.00000001D) {
                player.m_6478_(MoverType.SELF, motion.safeMovement());
            }
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            finishActiveSequence(player, state, YukongStatePacket.Phase.COLLISION_STOP, false);
            return;
        }
        player.f_20900_ = 0.0F;
        player.f_20902_ = 0.0F;
        player.m_20256_(motion.safeMovement());
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        state.phaseTicks++;
        // Example: with neither level 3 nor level 5 active, duration(mask) equals STEP_TICKS, so
        // each stride lasts STEP_TICKS ticks.
        if (state.phaseTicks < YukongAttunements.duration(state.mask)) {
            return;
        }

        switch (state.phase) {
            case STEP_ONE -> beginStridePhase(player, state, Phase.STEP_TWO,
                    YukongStatePacket.Phase.STEP_TWO,
                    YukongAttunements.duration(state.mask));
            case STEP_TWO -> beginStridePhase(player, state, Phase.STEP_THREE,
                    YukongStatePacket.Phase.STEP_THREE,
                    YukongAttunements.duration(state.mask));
            // After the third stride or an extra, a queued extra continues the chain if the live
            // mask still allows one. Otherwise the sequence ends as AIRBORNE and extras stay
            // available to requestKickoff.
            case STEP_THREE, EXTRA_STEP -> {
                state.baseComplete = true;
                // Index 6 is reachable only with all four extras, which requires levels 1, 4 and
                // 6.
                state.seventhCompleted = state.stepIndex >= 6;
                int nextMask = YukongAttunements.mask(player);
                if (state.extraQueued
                        && state.extrasUsed < YukongAttunements.extras(nextMask)) {
                    state.extraQueued = false;
                    state.extrasUsed++;
                    state.stepIndex = 2 + state.extrasUsed;
                    state.mask = nextMask;
                    beginStridePhase(player, state, Phase.EXTRA_STEP,
                            YukongStatePacket.Phase.EXTRA_STEP,
                            YukongAttunements.duration(nextMask));
                    return;
                }
                finishActiveSequence(player, state, YukongStatePacket.Phase.AIRBORNE, false);
            }
            case RECOVERY -> finishActiveSequence(player, state,
                    YukongStatePacket.Phase.SEQUENCE_COMPLETE, false);
            // CHARGING and SPENT_AIRBORNE land here, but onPlayerTick returns before calling this
            // method in those phases.
            default -> throw new IllegalStateException("Unexpected Yukong phase " + state.phase);
        }
    }

    private static int phaseDuration(Phase phase) {
        return phase == Phase.RECOVERY ? YukongTuning.RECOVERY_TICKS : YukongTuning.STEP_TICKS;
    }

    /**
     * EXTRA_STEP keeps the stepIndex its caller set, while the base strides take 0, 1 or 2. The
     * clock restarts at 0, clients get the phase duration, and strides also send a visual.
     */
    private static void beginPhase(ServerPlayer player, AirStepState state, Phase phase,
            YukongStatePacket.Phase networkPhase, int duration) {
        state.phase = phase;
        if (phase != Phase.EXTRA_STEP && phase.isStep()) state.stepIndex = phase.stepIndex();
        state.phaseTicks = 0;
        updateKnockbackResistance(player, phase.isStep());
        sync(player, networkPhase, 0, duration, state.lockedYaw);
        if (phase.isStep()) sendStepVisual(player, state);
    }

    private static void beginStridePhase(ServerPlayer player, AirStepState state, Phase phase,
            YukongStatePacket.Phase networkPhase, int duration) {
        // Rejecting non-strides here means beginPhase never calls stepIndex on a phase that would
        // throw.
        if (!phase.isStep()) throw new IllegalArgumentException("Stride phase required, got " + phase);
        state.lockedYaw = YukongDirectionPolicy.capture(player.m_146908_());
        beginPhase(player, state, phase, networkPhase, duration);
    }

    private static void sendStepVisual(ServerPlayer player, AirStepState state) {
        int stepIndex = state.stepIndex;
        // The origin is predicted one tick ahead, as position plus velocity, to match the start
        // tick set one game tick later.
        Vec3 predictedOrigin = player.m_20182_().m_82549_(player.m_20184_());
        long startedAt = player.m_9236_().m_46467_() + 1L;
        // Deterministic per player, start tick and step so every client renders the same visual.
        long seed = player.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(player.m_20148_().getLeastSignificantBits(), 19)
                ^ startedAt * -7046029254386353131L ^ stepIndex * 7146057691288625177L;
        ModMessages.sendToTrackingAndSelf(new YukongVisualPacket(player.m_19879_(), player.m_20148_(),
                stepIndex, predictedOrigin.f_82479_, predictedOrigin.f_82480_,
                predictedOrigin.f_82481_, state.lockedYaw, startedAt, seed, state.mask), player);
    }

    /**
     * The state stays in STATES as SPENT_AIRBORNE so landing detection and extras keep working.
     * With stopHorizontal, horizontal velocity is zeroed and vertical velocity is kept only if it
     * is downward: an upward 0.3 becomes 0, while -0.4 stays -0.4.
     */
    private static void finishActiveSequence(ServerPlayer player, AirStepState state,
            YukongStatePacket.Phase result, boolean stopHorizontal) {
        state.phase = Phase.SPENT_AIRBORNE;
        state.extraQueued = false;
        state.phaseTicks = 0;
        state.groundedTicks = 0;
        updateKnockbackResistance(player, false);
        restoreGravity(player, state);
        if (stopHorizontal) {
            Vec3 movement = player.m_20184_();
            player.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
            player.f_19864_ = true;
        }
        ActionLockManager.remove(player, ActionLockIds.YUKONG_AIR_STEP);
        sync(player, result, 0, 1, state.lockedYaw);
    }

    private static void tickLandingReset(ServerPlayer player, AirStepState state) {
        // Standing counts as m_20096_, or m_20072_ with vertical speed below 0.08. Any other tick
        // resets the counter, so RELIABLE_LANDING_TICKS must be consecutive.
        boolean stable = player.m_20096_()
                || (player.m_20072_() && Math.abs(player.m_20184_().f_82480_) < 0.08D);
        if (!stable) {
            state.groundedTicks = 0;
            return;
        }
        state.groundedTicks++;
        if (state.groundedTicks >= YukongTuning.RELIABLE_LANDING_TICKS) clearToReady(player);
    }

    /**
     * Works with no state too: restoreGravity ignores null and READY carries the live yaw. sync
     * runs after removal, so its packet carries mask and stepIndex 0.
     */
    private static void clearToReady(ServerPlayer player) {
        updateSlowFall(player, false);
        AirStepState removed = STATES.remove(player.m_20148_());
        restoreGravity(player, removed);
        updateKnockbackResistance(player, false);
        ActionLockManager.remove(player, ActionLockIds.YUKONG_AIR_STEP);
        sync(player, YukongStatePacket.Phase.READY, 0, 1,
                removed == null ? player.m_146908_() : removed.lockedYaw);
    }

    /**
     * Same teardown as clearToReady but with no packet, for death and logout.
     */
    private static void clearWithoutSync(ServerPlayer player) {
        updateSlowFall(player, false);
        AirStepState removed = STATES.remove(player.m_20148_());
        restoreGravity(player, removed);
        updateKnockbackResistance(player, false);
        ActionLockManager.remove(player, ActionLockIds.YUKONG_AIR_STEP);
    }

    /**
     * MULTIPLY_TOTAL with -0.5 scales the gravity attribute by 0.5. Vertical velocity is halved
     * only when the modifier is first added, not on later ticks. Disabling removes it by id.
     */
    private static void updateSlowFall(ServerPlayer player, boolean enabled) {
        AttributeInstance gravity = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        if (gravity == null) return;
        if (enabled && gravity.m_22111_(SLOW_FALL_ID) == null) {
            gravity.m_22118_(new AttributeModifier(SLOW_FALL_ID,
                    "Yukong seventh-step descent", -0.5D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
            Vec3 motion = player.m_20184_();
            player.m_20334_(motion.f_82479_, motion.f_82480_ * 0.5D, motion.f_82481_);
            player.f_19864_ = true;
        } else if (!enabled) {
            gravity.m_22120_(SLOW_FALL_ID);
        }
    }

    /**
     * Idempotent: it adds only when missing and removes only when present, so calling it every
     * tick is harmless.
     */
    private static void updateKnockbackResistance(ServerPlayer player, boolean enabled) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22278_);
        if (attribute == null) return;
        AttributeModifier existing = attribute.m_22111_(KNOCKBACK_RESISTANCE_ID);
        if (enabled && existing == null) {
            attribute.m_22118_(KNOCKBACK_RESISTANCE);
        } else if (!enabled && existing != null) {
            attribute.m_22120_(KNOCKBACK_RESISTANCE_ID);
        }
    }

    private static void updateAirborneTicks(ServerPlayer player) {
        if (player.m_20096_() || player.m_20072_() || player.m_6147_()) {
            AIRBORNE_TICKS.put(player.m_20148_(), 0);
        } else {
            AIRBORNE_TICKS.compute(player.m_20148_(),
                    (ignored, ticks) -> Math.min(200, ticks == null ? 1 : ticks + 1));
        }
    }

    /**
     * gravityOwned makes restoration happen once per capture, so a later call cannot overwrite the
     * flag with a stale saved value.
     */
    private static void restoreGravity(ServerPlayer player, AirStepState state) {
        if (state != null && state.gravityOwned) {
            player.m_20242_(state.previousNoGravity);
            state.gravityOwned = false;
        }
    }

    /**
     * Remaining extras are reported only after the base strides. The max guards against a mask
     * that has lost levels: levels 1 and 6 give 3 extras, and with 1 used the packet says 2.
     */
    private static void sync(ServerPlayer player, YukongStatePacket.Phase phase,
            int elapsedTicks, int durationTicks, float lockedYaw) {
        AirStepState state = STATES.get(player.m_20148_());
        ModMessages.sendToTrackingAndSelf(new YukongStatePacket(player.m_19879_(), player.m_20148_(),
                phase, elapsedTicks, durationTicks, player.m_9236_().m_46467_(), lockedYaw,
                state == null ? 0 : state.mask, state == null ? 0 : state.stepIndex,
                state == null || !state.baseComplete ? 0
                        : Math.max(0, YukongAttunements.extras(state.mask) - state.extrasUsed)), player);
    }

    @SubscribeEvent public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearWithoutSync(player);
            AIRBORNE_TICKS.remove(player.m_20148_());
        }
    }

    /**
     * Runs at HIGHEST priority so the permitted distance is in place before later handlers. It
     * applies only while a state exists, and marks the pre-kickoff distance as applied after the
     * first fall.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AirStepState state = STATES.get(player.m_20148_());
        if (state == null || !state.fallProtectionArmed) return;
        float permitted = YukongFallProtection.permittedDistance(state.preKickoffFallDistance,
                state.preKickoffFallApplied);
        event.setDistance(permitted);
        player.f_19789_ = permitted;
        state.preKickoffFallApplied = true;
    }

    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearWithoutSync(player);
            AIRBORNE_TICKS.remove(player.m_20148_());
        }
    }

    /**
     * Unlike logout and death, this path and the dimension change send READY so clients reset.
     */
    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearToReady(player);
            AIRBORNE_TICKS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent public static void onDimensionChanged(
            PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearToReady(player);
            AIRBORNE_TICKS.remove(player.m_20148_());
        }
    }

    /**
     * Strips modifiers and restores gravity for every player still listed, then empties both maps.
     */
    @SubscribeEvent public static void onServerStopped(ServerStoppedEvent event) {
        event.getServer().m_6846_().m_11314_().forEach(player -> {
            updateSlowFall(player, false);
            updateKnockbackResistance(player, false);
            restoreGravity(player, STATES.get(player.m_20148_()));
        });
        STATES.clear();
        AIRBORNE_TICKS.clear();
    }

    /**
     * isActive is false only for SPENT_AIRBORNE. stepIndex is defined only for the three base
     * strides.
     */
    private enum Phase {
        CHARGING, STEP_ONE, STEP_TWO, STEP_THREE, EXTRA_STEP, RECOVERY, SPENT_AIRBORNE;

        private boolean isActive() {
            return this != SPENT_AIRBORNE;
        }

        private boolean isStep() {
            return this == STEP_ONE || this == STEP_TWO
                    || this == STEP_THREE || this == EXTRA_STEP;
        }

        private int stepIndex() {
            return switch (this) {
                case STEP_ONE -> 0;
                case STEP_TWO -> 1;
                case STEP_THREE -> 2;
                default -> throw new IllegalStateException("Not a stride phase: " + this);
            };
        }
    }

    /**
     * Carries mask, indices, counters and saved values between ticks. mask is taken at kickoff and
     * refreshed when an extra starts or on a spent-state kickoff.
     */
    private static final class AirStepState {
        private int mask;
        private int stepIndex;
        private int extrasUsed;
        private boolean extraQueued;
        private boolean baseComplete;
        private boolean seventhCompleted;
        private Phase phase;
        private int phaseTicks;
        private int groundedTicks;
        private float lockedYaw;
        private float preKickoffFallDistance;
        private boolean preKickoffFallApplied;
        private boolean fallProtectionArmed;
        private boolean previousNoGravity;
        private boolean gravityOwned;
    }
}
