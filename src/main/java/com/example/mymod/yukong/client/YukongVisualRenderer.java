/*
 * Draws the client-side visuals of a dash ability: a charge sigil under the player, a burst at
 * each step foothold with curling plumes and a ribbon trail along the dash path, and a wake behind
 * the player during recovery. Two packet handlers feed static effect stores. onState reacts to
 * phase changes and accept reacts to individual steps. Each end-of-tick pass prunes expired or
 * orphaned effects, and the after-particles render stage draws what is left. All times are level
 * ticks taken from the packets. The stores are cleared whenever the client level instance changes,
 * on logout, and on level unload.
 */
package com.example.mymod.yukong.client;

import com.example.mymod.networking.YukongStatePacket;
import com.example.mymod.networking.YukongVisualPacket;
import com.example.mymod.yukong.YukongAttunements;
import com.example.mymod.yukong.YukongMotionProfile;
import com.example.mymod.yukong.YukongTrailPolicy;
import com.example.mymod.yukong.YukongTuning;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Holds only static state and Forge event handlers, so one set of effects exists per client and
 * every handler below reads and writes the same three stores.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class YukongVisualRenderer {
    /**
     * Cap on step effects kept for a single player UUID; trimOwner enforces it before each insert.
     */
    private static final int MAX_STEP_EFFECTS_PER_OWNER = 6;
    /**
     * Cap on step effects across all players; accept drops the oldest entry when the list is full.
     */
    private static final int MAX_STEP_EFFECTS_GLOBAL = 72;
    /**
     * Kept squared so the render loops can compare against the squared distance to the camera
     * without a square root.
     */
    private static final double MAX_RENDER_DISTANCE_SQR =
            YukongTuning.VISUAL_RENDER_DISTANCE * YukongTuning.VISUAL_RENDER_DISTANCE;

    /**
     * Active charge sigils keyed by entity id, so a player has at most one; a new CHARGING packet
     * overwrites the previous entry.
     */
    private static final Map<Integer, ChargeEffect> CHARGES = new LinkedHashMap<>();
    /**
     * Recovery wakes keyed by entity id, one per player, replaced whenever a new RECOVERY phase
     * arrives.
     */
    private static final Map<Integer, RecoveryEffect> RECOVERIES = new LinkedHashMap<>();
    /**
     * Step effects in arrival order, so index 0 is always the oldest; both trimming paths rely on
     * this order.
     */
    private static final List<StepEffect> STEPS = new ArrayList<>();
    /**
     * The level the stored entity ids belong to. ensureLevel compares against it by identity.
     */
    private static ClientLevel activeLevel;

    private YukongVisualRenderer() {
    }

    /**
     * Turns a phase update into effect changes. CHARGING starts a sigil and any other phase
     * removes it. RECOVERY starts a wake, while the terminal phases only shorten an existing wake.
     * A collision stop or sequence completion also stops every step trail of that player.
     */
    public static void onState(YukongStatePacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        ensureLevel(minecraft.f_91073_);

        if (packet.phase() == YukongStatePacket.Phase.CHARGING) {
            // Subtracting the elapsed ticks backdates the start, so a packet that arrives partway
            // through a charge shows the sigil at its correct stage rather than restarting it.
            long startedAt = packet.stateStartedAt() - packet.elapsedTicks();
            // The low 64 bits of the player UUID serve as the seed, so the same player always gets
            // the same sigil rotation.
            CHARGES.put(packet.entityId(), new ChargeEffect(packet.playerId(), startedAt,
                    packet.playerId().getLeastSignificantBits(), packet.durationTicks()));
        } else {
            CHARGES.remove(packet.entityId());
        }
        if (packet.phase() == YukongStatePacket.Phase.RECOVERY) {
            RECOVERIES.put(packet.entityId(), new RecoveryEffect(
                    packet.stateStartedAt() - packet.elapsedTicks(), packet.lockedYaw()));
        } else if (packet.phase() == YukongStatePacket.Phase.COLLISION_STOP
                || packet.phase() == YukongStatePacket.Phase.CANCELLED
                || packet.phase() == YukongStatePacket.Phase.SEQUENCE_COMPLETE
                || packet.phase() == YukongStatePacket.Phase.REJECTED) {
            // An ending phase never creates a wake; it only brings forward the expiry of one
            // already running, so the wake fades out within 6 ticks.
            RecoveryEffect recovery = RECOVERIES.get(packet.entityId());
            if (recovery != null) {
                recovery.stopAt(packet.stateStartedAt());
            }
        }
        if (packet.phase() == YukongStatePacket.Phase.COLLISION_STOP
                || packet.phase() == YukongStatePacket.Phase.SEQUENCE_COMPLETE) {
            stopOwner(packet.playerId(), packet.stateStartedAt());
        }
    }

    /**
     * Adds one step effect. Sound is triggered first. The per-owner trim and the global cap each
     * free one slot before the insert, so after it at most 6 effects exist per owner and 72 in
     * total.
     */
    public static void accept(YukongVisualPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        ensureLevel(minecraft.f_91073_);
        YukongSoundController.onStep(packet);
        // A resent step replaces the earlier effect with the same seed.
        STEPS.removeIf(effect -> effect.seed == packet.seed());
        trimOwner(packet.playerId());
        // STEPS is in arrival order, so removing index 0 drops the oldest effect of any owner.
        if (STEPS.size() >= MAX_STEP_EFFECTS_GLOBAL) {
            STEPS.remove(0);
        }
        STEPS.add(new StepEffect(packet));
    }

    /**
     * Runs only on the END phase so pruning happens once per tick. A missing level means the
     * client left the world, so all state is dropped.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            clearTransientState();
            return;
        }
        ensureLevel(level);
        long now = level.m_46467_();
        YukongSoundController.tick(level);
        // Charges expire on a fixed lifetime from their backdated start, or as soon as their
        // entity is no longer in the level.
        CHARGES.entrySet().removeIf(entry ->
                level.m_6815_(entry.getKey()) == null
                        || now - entry.getValue().startedAt > YukongTuning.CHARGE_SIGIL_LIFETIME_TICKS);
        RECOVERIES.entrySet().removeIf(entry ->
                level.m_6815_(entry.getKey()) == null || entry.getValue().isExpired(now));
        // Steps are pruned by time alone. While a step's owner entity is absent the effect is only
        // skipped at render time and is removed once its lifetime runs out.
        STEPS.removeIf(effect -> effect.isExpired(now));
    }

    /**
     * Draws every effect in one pass into a single buffer for one render type, then ends that
     * batch. Charges are drawn first, then steps, then recovery wakes.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // This check runs before any other work so that frames with no effects cost nothing.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (CHARGES.isEmpty() && RECOVERIES.isEmpty() && STEPS.isEmpty())) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        // Adding the partial tick gives a fractional time, so animations move smoothly between
        // ticks instead of stepping 20 times a second.
        double now = level.m_46467_() + (double) event.getPartialTick();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());

        for (Map.Entry<Integer, ChargeEffect> entry : CHARGES.entrySet()) {
            Entity owner = level.m_6815_(entry.getKey());
            if (owner == null) {
                continue;
            }
            Vec3 position = interpolatedPosition(owner, event.getPartialTick());
            if (position.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderCharge(poseStack, consumer, camera, position, entry.getValue(), now);
        }
        for (StepEffect effect : STEPS) {
            Entity owner = level.m_6815_(effect.ownerEntityId);
            if (owner == null) {
                continue;
            }
            Vec3 position = interpolatedPosition(owner, event.getPartialTick());
            if (position.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderStep(poseStack, consumer, camera, position, effect, now);
        }
        for (Map.Entry<Integer, RecoveryEffect> entry : RECOVERIES.entrySet()) {
            Entity owner = level.m_6815_(entry.getKey());
            if (owner == null) {
                continue;
            }
            Vec3 position = interpolatedPosition(owner, event.getPartialTick());
            if (position.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderRecoveryWake(poseStack, consumer, camera, position, entry.getValue(), now);
        }
        // Flushes the vertices collected above for the same render type they were requested with;
        // without this call the quads would only be drawn whenever the shared buffer is next
        // flushed.
        buffers.m_109912_(RenderType.m_110502_());
    }

    /**
     * Draws the charge sigil as a flat ornament at the owner's feet. It forms over the charge
     * duration and fades in the last 2 ticks of its lifetime. For example, at half the duration
     * progress is 0.5, formed is 0.5, alpha is 0.16 + 0.17 = 0.33 and radius is 0.47.
     */
    private static void renderCharge(PoseStack poseStack, VertexConsumer consumer, Vec3 camera,
                                     Vec3 ownerPosition, ChargeEffect effect, double now) {
        double age = now - effect.startedAt;
        if (age < 0.0 || age > YukongTuning.CHARGE_SIGIL_LIFETIME_TICKS) {
            return;
        }
        double progress = Mth.m_14008_(age / effect.duration, 0.0, 1.0);
        double formed = smooth(progress);
        double fade = smooth(Math.min(1.0, (YukongTuning.CHARGE_SIGIL_LIFETIME_TICKS - age) / 2.0));
        float alpha = (float) ((0.16 + formed * 0.34) * fade);
        double radius = 0.32 + formed * 0.30;
        // Bits 11 to 20 of the seed, ten bits giving 0 to 1023, are mapped onto a full turn as the
        // base angle. The ring then twists a further 0.22 radians as it forms.
        double rotation = ((effect.seed >>> 11) & 1023L) / 1023.0 * Math.PI * 2.0 + formed * 0.22;

        poseStack.m_85836_();
        // Coordinates are camera-relative, and the 0.055 lift keeps the flat rings just above the
        // ground the owner stands on.
        poseStack.m_85837_(ownerPosition.f_82479_ - camera.f_82479_,
                ownerPosition.f_82480_ - camera.f_82480_ + 0.055,
                ownerPosition.f_82481_ - camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        drawBrokenRing(consumer, matrix, Vec3.f_82478_, radius, 12, 0.58, rotation, 0.025,
                0.88f, 0.84f, 0.68f, alpha);
        drawRingSkirt(consumer, matrix, radius, 12, 0.58, rotation, 0.026,
                0.88f, 0.84f, 0.68f, alpha * 0.48f);
        // The inner ring has fewer pieces and turns the opposite way at 70% of the outer speed, so
        // the two layers visibly counter-rotate.
        drawBrokenRing(consumer, matrix, Vec3.f_82478_, radius * 0.58, 7, 0.45, -rotation * 0.7, 0.014,
                0.62f, 0.84f, 0.88f, alpha * 0.65f);
        drawCloudCurls(consumer, matrix, radius, rotation, alpha * 0.52f, formed);
        poseStack.m_85849_();
    }

    /**
     * Draws one step: a ring that bursts outward at the foothold, a shrinking inner ring for the
     * first 5 ticks, plumes, and then the ribbon trail. The early bound of -0.5 tolerates a start
     * time slightly ahead of the fractional frame time; such an age is then treated as 0.
     */
    private static void renderStep(PoseStack poseStack, VertexConsumer consumer, Vec3 camera,
                                   Vec3 ownerPosition, StepEffect effect, double now) {
        double age = now - effect.startedAt;
        if (age < -0.5 || age > YukongTuning.FOOTHOLD_LIFETIME_TICKS) {
            return;
        }
        age = Math.max(0.0, age);
        double life = YukongTuning.FOOTHOLD_LIFETIME_TICKS;
        double fade = smooth(Math.min(1.0, (life - age) / 7.0)) * effect.stopFade(now);
        double burst = easeOutCubic(Math.min(1.0, age / 4.5));
        // Later steps look stronger, capped at the third: index 0 gives 1.00, index 1 gives 1.07,
        // and index 2 or higher gives 1.14.
        double strength = 1.0 + Math.min(2, effect.stepIndex) * 0.07;
        // For example, with step index 2 at age 4.5 the burst is complete, radius is 1.16 × 1.14 ≈
        // 1.32 and alpha is 0.40 × 1.14 ≈ 0.46 times the fade.
        float alpha = (float) ((0.52 - burst * 0.12) * fade * strength);
        double radius = (0.24 + burst * 0.92) * strength;
        double rotation = effect.rotation + effect.stepIndex * 0.31;
        Vec3 foothold = effect.foothold();

        poseStack.m_85836_();
        poseStack.m_85837_(foothold.f_82479_ - camera.f_82479_, foothold.f_82480_ - camera.f_82480_,
                foothold.f_82481_ - camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        drawBrokenRing(consumer, matrix, Vec3.f_82478_, radius, 12, 0.52, rotation, 0.032,
                0.95f, 0.88f, 0.66f, alpha);
        drawRingSkirt(consumer, matrix, radius, 12, 0.52, rotation, 0.040,
                0.95f, 0.88f, 0.66f, alpha * 0.58f);
        if (age < 5.0) {
            // The inner ring starts at radius 0.52 and eases down to 0.28 by 2.4 ticks. Its alpha
            // falls linearly to zero at 5 ticks, matching the guard above.
            double contraction = 0.52 - smooth(age / 2.4) * 0.24;
            drawBrokenRing(consumer, matrix, Vec3.f_82478_, contraction, 8, 0.70, -rotation, 0.019,
                    0.65f, 0.88f, 0.92f, (float) (alpha * (1.0 - age / 5.0)));
        }
        drawCloudCurls(consumer, matrix, radius, rotation, alpha * 0.65f, burst);
        // The camera is passed relative to the foothold because the plumes are built in the
        // foothold's local space, and only need the camera to face their strips toward it.
        renderContactPlumes(consumer, matrix, camera.m_82546_(foothold), effect, age, fade);
        poseStack.m_85849_();

        // The trail is drawn in camera-relative world space, outside the foothold transform.
        double motionAge = effect.motionAge(age);
        // This runs after the pop, so the matrix is the untranslated one and the trail's world
        // coordinates are made camera-relative inside drawWorldStrip.
        renderRushTrail(consumer, poseStack.m_85850_().m_252922_(), camera, ownerPosition, effect, motionAge, fade);
    }

    /**
     * Draws 7 curling petals of 14 segments each that bloom over 7 ticks and fade out by 16 ticks.
     * Each petal rises in an arch and droops outward as the bloom grows, and each segment is a
     * wide dim cyan strip under a narrow brighter gold core.
     */
    private static void renderContactPlumes(VertexConsumer consumer, Matrix4f matrix, Vec3 localCamera,
                                            StepEffect effect, double age, double fade) {
        double bloom = easeOutCubic(age / 7.0);
        float opacity = (float) (fade * (1.0 - smooth(age / 16.0)));
        for (int petal = 0; petal < 7; petal++) {
            double angle = effect.rotation + petal * Math.PI * 2.0 / 7.0;
            Vec3 previous = Vec3.f_82478_;
            for (int segment = 1; segment <= 14; segment++) {
                double t = segment / 14.0;
                double radius = (0.35 + 1.25 * bloom) * t;
                // The curl grows with t squared, so petals start straight at the foothold and bend
                // most near their tips; at the tip they have turned 0.9 radians.
                double curl = angle + t * t * 0.9;
                Vec3 next = new Vec3(
                        Math.cos(curl) * radius,
                        Math.sin(Math.PI * t) * (0.18 + bloom * 0.52) - bloom * t * 0.28,
                        Math.sin(curl) * radius);
                // Crossing the segment direction with the direction toward the camera gives a
                // width axis that faces the viewer, so the strips keep their apparent width from
                // any angle.
                Vec3 side = next.m_82546_(previous)
                        .m_82537_(localCamera.m_82546_(previous))
                        .m_82541_();
                // The sine taper is zero at both ends, so each petal narrows to a point at the
                // foothold and at its tip.
                double taper = Math.sin(Math.PI * t);
                drawWorldStrip(consumer, matrix, previous, next, side, 0.055 * taper, Vec3.f_82478_,
                        0.60f, 0.83f, 0.88f, opacity * 0.24f);
                drawWorldStrip(consumer, matrix, previous, next, side, 0.012 * taper, Vec3.f_82478_,
                        0.98f, 0.91f, 0.73f, opacity * 0.65f);
                previous = next;
            }
        }
    }

    /**
     * Draws two streaks behind the player during recovery, oriented by the yaw locked at dash time
     * rather than the current facing. They shorten from 2.65 to 1.15 blocks and dim to 38% over
     * the recovery, and a stop fades them further.
     */
    private static void renderRecoveryWake(PoseStack poseStack, VertexConsumer consumer, Vec3 camera,
                                           Vec3 ownerPosition, RecoveryEffect effect, double now) {
        double age = Math.max(0.0, now - effect.startedAt);
        double progress = Mth.m_14008_(age / YukongTuning.RECOVERY_TICKS, 0.0, 1.0);
        double fade = (1.0 - smooth(progress) * 0.62) * effect.stopFade(now);
        if (fade <= 0.005) {
            return;
        }
        Vec3 forward = YukongMotionProfile.forward(effect.lockedYaw);
        // Rotating forward a quarter turn in the horizontal plane gives the right-hand axis.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 center = ownerPosition.m_82520_(0.0, 0.82, 0.0);
        double length = Mth.m_14139_(progress, 2.65, 1.15);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The side index takes only the values -1 and 1. Each streak starts 0.25 to one side and
        // 0.65 behind chest height, then spreads 1.34 times wider and rises 0.12 toward its tail,
        // so the pair fans out behind the player.
        for (int sideIndex = -1; sideIndex <= 1; sideIndex += 2) {
            Vec3 side = right.m_82490_(sideIndex * 0.25);
            Vec3 head = center.m_82549_(side).m_82549_(forward.m_82490_(-0.65));
            Vec3 tail = center.m_82549_(side.m_82490_(1.34)).m_82549_(forward.m_82490_(-length))
                    .m_82520_(0.0, 0.12, 0.0);
            float alpha = (float) (fade * (sideIndex < 0 ? 0.20 : 0.16));
            // The first strip is widened along the right axis, making it flat; the second is
            // widened vertically and raised 0.035, so the streak stays visible edge-on.
            drawWorldStrip(consumer, matrix, tail, head, right, 0.018, camera, 0.88f, 0.84f, 0.68f, alpha);
            drawWorldStrip(consumer, matrix, tail.m_82520_(0.0, 0.035, 0.0), head.m_82520_(0.0, 0.035, 0.0),
                    new Vec3(0.0, 1.0, 0.0), 0.012, camera, 0.62f, 0.84f, 0.88f, alpha * 0.72f);
        }
    }

    /**
     * Draws three ribbons along the precomputed dash path between a tail and a head sample time.
     * The head follows visibleTrailHead. The tail lags up to 4.6 ticks behind it, and after the
     * dash ends it catches up at 0.72 ticks per tick until the trail collapses.
     */
    private static void renderRushTrail(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                        Vec3 ownerPosition, StepEffect effect, double age, double fade) {
        double head = effect.visibleTrailHead(age, ownerPosition);
        if (head <= 0.05) {
            return;
        }
        double tail = Math.max(0.0, head - 4.6);
        if (age > effect.duration) {
            // For example, with a duration of 10, an age of 12 and a head at 10, the tail is 5.4 +
            // 2 × 0.72 = 6.84.
            tail = Math.min(head, tail + (age - effect.duration) * 0.72);
        }
        Vec3 right = effect.right;
        for (int ribbon = -1; ribbon <= 1; ribbon++) {
            // The center ribbon sits 0.02 above the path. The outer two sit 0.22 to each side and
            // 0.12 below it, at about half the alpha of the center.
            double lateral = ribbon * 0.22;
            double vertical = ribbon == 0 ? 0.02 : -0.12;
            float ribbonAlpha = (float) (fade * (ribbon == 0 ? 0.22 : 0.12));
            Vec3 previous = effect.samplePath(tail)
                    .m_82549_(right.m_82490_(lateral))
                    .m_82520_(0.0, vertical, 0.0);
            int segments = 6;
            for (int segment = 1; segment <= segments; segment++) {
                double t = (double) segment / segments;
                double sample = Mth.m_14139_(t, tail, head);
                Vec3 next = effect.samplePath(sample)
                        .m_82549_(right.m_82490_(lateral))
                        .m_82520_(0.0, vertical, 0.0);
                // Alpha rises from 35% at the tail toward full at the head, and width grows with
                // t, so the ribbon thickens and brightens toward the player.
                float localAlpha = ribbonAlpha * (float) (0.35 + t * 0.65);
                drawWorldStrip(consumer, matrix, previous, next, right, 0.012 + t * 0.012, camera,
                        ribbon == 0 ? 0.92f : 0.66f,
                        ribbon == 0 ? 0.87f : 0.87f,
                        ribbon == 0 ? 0.70f : 0.93f,
                        localAlpha);
                previous = next;
            }
        }
    }

    private static void renderRushEchoes(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                         StepEffect effect, double age, double fade) {
        if (age < 1.2) {
            return;
        }
        for (int echo = 1; echo <= 3; echo++) {
            double sample = Math.min(12.0, Math.max(0.0, age - echo * 1.35));
            if (sample <= 0.05) {
                continue;
            }
            Vec3 center = effect.samplePath(sample);
            float alpha = (float) (fade * (0.12 - echo * 0.022));
            drawEchoOutline(consumer, matrix, center, effect.right, camera, alpha);
        }
    }

    private static void drawEchoOutline(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right,
                                        Vec3 camera, float alpha) {
        Vec3 top = center.m_82520_(0.0, 0.66, 0.0);
        Vec3 left = center.m_82549_(right.m_82490_(-0.24)).m_82520_(0.0, 0.27, 0.0);
        Vec3 bottom = center.m_82520_(0.0, -0.58, 0.0);
        Vec3 rightPoint = center.m_82549_(right.m_82490_(0.24)).m_82520_(0.0, 0.27, 0.0);
        drawPlanarOutlineSegment(consumer, matrix, top, left, right, camera, alpha);
        drawPlanarOutlineSegment(consumer, matrix, left, bottom, right, camera, alpha);
        drawPlanarOutlineSegment(consumer, matrix, bottom, rightPoint, right, camera, alpha);
        drawPlanarOutlineSegment(consumer, matrix, rightPoint, top, right, camera, alpha);
    }

    private static void drawPlanarOutlineSegment(VertexConsumer consumer, Matrix4f matrix,
                                                 Vec3 start, Vec3 end, Vec3 right, Vec3 camera, float alpha) {
        Vec3 delta = end.m_82546_(start);
        double horizontal = delta.m_82526_(right);
        double vertical = delta.f_82480_;
        double length = Math.max(0.00001, Math.hypot(horizontal, vertical));
        Vec3 side = right.m_82490_(-vertical / length).m_82520_(0.0, horizontal / length, 0.0);
        drawWorldStrip(consumer, matrix, start, end, side, 0.014, camera, 0.70f, 0.88f, 0.92f, alpha);
    }

    /**
     * Draws 4 curls spaced a quarter turn apart. Each is a radial spoke, whose inner start
     * alternates between 18% and 24% of the radius, plus a short arc at its outer end spanning
     * from 0.18 radians before the spoke to 0.46 radians after it.
     */
    private static void drawCloudCurls(VertexConsumer consumer, Matrix4f matrix, double radius, double rotation,
                                       float alpha, double formed) {
        for (int curl = 0; curl < 4; curl++) {
            double base = rotation + curl * Math.PI * 0.5;
            double inner = radius * (0.18 + (curl % 2) * 0.06);
            double outer = radius * (0.62 + formed * 0.14);
            drawRadialStrip(consumer, matrix, base, inner, outer, 0.016, 0.68f, 0.86f, 0.88f, alpha);
            drawArcStrip(consumer, matrix, outer, base - 0.18, base + 0.46, 4, 0.014,
                    0.88f, 0.84f, 0.68f, alpha * 0.80f);
        }
    }

    private static void drawImpactRunes(VertexConsumer consumer, Matrix4f matrix, double radius,
                                        double rotation, float alpha, long seed) {
        for (int ray = 0; ray < 5; ray++) {
            double jitter = ((seed >>> (ray * 7)) & 31L) / 31.0 * 0.18 - 0.09;
            double angle = rotation + ray * Math.PI * 0.40 + jitter;
            drawRadialStrip(consumer, matrix, angle, radius * 0.20, radius * (0.70 + (ray % 2) * 0.17),
                    0.017, 0.72f, 0.88f, 0.90f, alpha * 0.56f);
        }
        for (int rune = 0; rune < 4; rune++) {
            double angle = rotation + rune * Math.PI * 0.5;
            Vec3 center = new Vec3(Math.cos(angle) * radius * 0.72, 0.005, Math.sin(angle) * radius * 0.72);
            drawHorizontalDiamond(consumer, matrix, center, angle, 0.065, 0.12,
                    0.94f, 0.87f, 0.66f, alpha * 0.72f);
        }
    }

    /**
     * Splits the circle into equal angular slots and fills only the coverage fraction of each one.
     * With 12 pieces and a coverage of 0.58, each arc spans 17.4 degrees and leaves a 12.6 degree
     * gap.
     */
    private static void drawBrokenRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double radius,
                                       int pieces, double coverage, double rotation, double width,
                                       float red, float green, float blue, float alpha) {
        for (int piece = 0; piece < pieces; piece++) {
            double start = rotation + Math.PI * 2.0 * piece / pieces;
            double end = start + Math.PI * 2.0 * coverage / pieces;
            drawArcStrip(consumer, matrix, radius, start, end, 3, width, red, green, blue, alpha);
        }
    }

    /**
     * Uses the same slot and coverage math as drawBrokenRing, so a skirt given the same arguments
     * forms vertical bands of height 2 × height under exactly the arcs of that ring.
     */
    private static void drawRingSkirt(VertexConsumer consumer, Matrix4f matrix, double radius, int pieces,
                                      double coverage, double rotation, double height,
                                      float red, float green, float blue, float alpha) {
        for (int piece = 0; piece < pieces; piece++) {
            double start = rotation + Math.PI * 2.0 * piece / pieces;
            double end = start + Math.PI * 2.0 * coverage / pieces;
            int segments = 3;
            for (int segment = 0; segment < segments; segment++) {
                double a = Mth.m_14139_(segment / (double) segments, start, end);
                double b = Mth.m_14139_((segment + 1.0) / segments, start, end);
                Vec3 lowA = new Vec3(Math.cos(a) * radius, -height, Math.sin(a) * radius);
                Vec3 lowB = new Vec3(Math.cos(b) * radius, -height, Math.sin(b) * radius);
                Vec3 highB = new Vec3(lowB.f_82479_, height, lowB.f_82481_);
                Vec3 highA = new Vec3(lowA.f_82479_, height, lowA.f_82481_);
                quad(consumer, matrix, lowA, lowB, highB, highA, red, green, blue, alpha);
            }
        }
    }

    /**
     * Draws a flat annulus segment between radius ± width at y 0, split into straight quads along
     * the angle. The inner edge is clamped to 0.01 so a thin ring never folds past the center.
     */
    private static void drawArcStrip(VertexConsumer consumer, Matrix4f matrix, double radius, double start,
                                     double end, int segments, double width, float red, float green, float blue,
                                     float alpha) {
        double inner = Math.max(0.01, radius - width);
        double outer = radius + width;
        for (int segment = 0; segment < segments; segment++) {
            double a = Mth.m_14139_(segment / (double) segments, start, end);
            double b = Mth.m_14139_((segment + 1.0) / segments, start, end);
            quad(consumer, matrix,
                    new Vec3(Math.cos(a) * inner, 0.0, Math.sin(a) * inner),
                    new Vec3(Math.cos(a) * outer, 0.0, Math.sin(a) * outer),
                    new Vec3(Math.cos(b) * outer, 0.0, Math.sin(b) * outer),
                    new Vec3(Math.cos(b) * inner, 0.0, Math.sin(b) * inner),
                    red, green, blue, alpha);
        }
    }

    /**
     * Draws a flat bar along one angle from the start radius to the end radius, with width applied
     * to each side. It sits 0.003 above the rings drawn at y 0.
     */
    private static void drawRadialStrip(VertexConsumer consumer, Matrix4f matrix, double angle, double start,
                                        double end, double width, float red, float green, float blue, float alpha) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double sideX = -sin * width;
        double sideZ = cos * width;
        quad(consumer, matrix,
                new Vec3(cos * start + sideX, 0.003, sin * start + sideZ),
                new Vec3(cos * end + sideX, 0.003, sin * end + sideZ),
                new Vec3(cos * end - sideX, 0.003, sin * end - sideZ),
                new Vec3(cos * start - sideX, 0.003, sin * start - sideZ),
                red, green, blue, alpha);
    }

    private static void drawHorizontalDiamond(VertexConsumer consumer, Matrix4f matrix, Vec3 center,
                                              double angle, double halfWidth, double halfLength,
                                              float red, float green, float blue, float alpha) {
        Vec3 forward = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        quad(consumer, matrix,
                center.m_82549_(forward.m_82490_(halfLength)),
                center.m_82549_(side.m_82490_(halfWidth)),
                center.m_82549_(forward.m_82490_(-halfLength)),
                center.m_82549_(side.m_82490_(-halfWidth)),
                red, green, blue, alpha);
    }

    /**
     * Builds one quad between start and end, widened by halfWidth on both sides of the normalized
     * side vector. It then subtracts camera to make world points camera-relative; callers pass the
     * zero vector when their points are already local to the pose matrix.
     */
    private static void drawWorldStrip(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end,
                                       Vec3 side, double halfWidth, Vec3 camera,
                                       float red, float green, float blue, float alpha) {
        Vec3 offset = side.m_82541_().m_82490_(halfWidth);
        quad(consumer, matrix,
                start.m_82549_(offset).m_82546_(camera),
                end.m_82549_(offset).m_82546_(camera),
                end.m_82546_(offset).m_82546_(camera),
                start.m_82546_(offset).m_82546_(camera),
                red, green, blue, alpha);
    }

    /**
     * Emits the four corners in the order given, so callers must list them around the quad's edge
     * rather than crosswise.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, Vec3 first, Vec3 second,
                             Vec3 third, Vec3 fourth, float red, float green, float blue, float alpha) {
        vertex(consumer, matrix, first, red, green, blue, alpha);
        vertex(consumer, matrix, second, red, green, blue, alpha);
        vertex(consumer, matrix, third, red, green, blue, alpha);
        vertex(consumer, matrix, fourth, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point,
                               float red, float green, float blue, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();
    }

    /**
     * Interpolates between the entity's previous-tick and current positions, so effects attached
     * to a moving player do not jitter between ticks.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    /**
     * Smoothstep on the clamped input, 3x² − 2x³: 0.25 maps to 0.15625 and 0.5 maps to 0.5. Inputs
     * outside 0 to 1 saturate, which the fades rely on to stay at full strength until their window
     * begins.
     */
    private static double smooth(double value) {
        double clamped = Mth.m_14008_(value, 0.0, 1.0);
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }

    /**
     * Clamped 1 − (1 − x)³, which rises fast and settles slowly: 0.5 maps to 0.875.
     */
    private static double easeOutCubic(double value) {
        double clamped = Mth.m_14008_(value, 0.0, 1.0);
        double inverse = 1.0 - clamped;
        return 1.0 - inverse * inverse * inverse;
    }

    // Drops the oldest effects of this owner so that one more still fits under the per-owner limit.
    private static void trimOwner(UUID ownerId) {
        // For example, with 6 effects already stored for the owner, overflow is 6 − 6 + 1 = 1, so
        // only the oldest is removed before the new one is added.
        int count = 0;
        for (StepEffect effect : STEPS) {
            if (effect.ownerId.equals(ownerId)) {
                count++;
            }
        }
        int overflow = count - MAX_STEP_EFFECTS_PER_OWNER + 1;
        if (overflow <= 0) {
            return;
        }
        Iterator<StepEffect> iterator = STEPS.iterator();
        // Iterating from the front removes the owner's oldest matches first, because STEPS is in
        // arrival order.
        while (iterator.hasNext() && overflow > 0) {
            if (iterator.next().ownerId.equals(ownerId)) {
                iterator.remove();
                overflow--;
            }
        }
    }

    /**
     * Marks every step effect of the player as stopped at the given time. Their trails freeze and
     * they expire within 6 ticks instead of running their full lifetime.
     */
    private static void stopOwner(UUID ownerId, long stoppedAt) {
        for (StepEffect effect : STEPS) {
            if (effect.ownerId.equals(ownerId)) {
                effect.stopAt(stoppedAt);
            }
        }
    }

    /**
     * Entity ids only mean something within one level, so any change of level instance drops all
     * stored effects. The sound controller is left untouched here.
     */
    private static void ensureLevel(ClientLevel level) {
        if (activeLevel == level) {
            return;
        }
        CHARGES.clear();
        RECOVERIES.clear();
        STEPS.clear();
        activeLevel = level;
    }

    /**
     * Also resets the sound controller and forgets the level, so the next ensureLevel call starts
     * from empty state.
     */
    public static void clearTransientState() {
        CHARGES.clear();
        RECOVERIES.clear();
        STEPS.clear();
        activeLevel = null;
        YukongSoundController.clear();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearTransientState();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Acts only when the unloaded level passes this check, and then clears everything
        // regardless of which level it was.
        if (event.getLevel().m_5776_()) {
            clearTransientState();
        }
    }

    private record ChargeEffect(UUID ownerId, long startedAt, long seed, int duration) {
    }

    /**
     * A recovery wake's timing. It runs for the recovery length plus 7 ticks, and a stop can only
     * shorten that.
     */
    private static final class RecoveryEffect {
        private final long startedAt;
        private final float lockedYaw;
        private long expiresAt;

        private RecoveryEffect(long startedAt, float lockedYaw) {
            this.startedAt = startedAt;
            this.lockedYaw = lockedYaw;
            expiresAt = startedAt + YukongTuning.RECOVERY_TICKS + 7L;
        }

        private void stopAt(long worldTime) {
            // The min means a later stop never extends an earlier one, and the wake never outlives
            // its natural end.
            expiresAt = Math.min(expiresAt, worldTime + 6L);
        }

        private boolean isExpired(long worldTime) {
            return worldTime > expiresAt;
        }

        /**
         * Stays at 1 until the last 6 ticks before expiry, then eases to 0. For example, with
         * expiry at 100 and a time of 97 it gives smooth(0.5) = 0.5.
         */
        private double stopFade(double worldTime) {
            return smooth((expiresAt - worldTime) / 6.0);
        }
    }

    /**
     * One step's render state. The dash path is computed from the packet once, in the constructor.
     * Afterwards only the stop time, the expiry and the furthest observed owner progress change.
     */
    private static final class StepEffect {
        private final int ownerEntityId;
        private final UUID ownerId;
        private final int stepIndex;
        private final Vec3 origin;
        private final float yaw;
        private final long startedAt;
        private final long seed;
        private final Vec3 forward;
        private final Vec3 right;
        private final double rotation;
        /**
         * Holds duration + 1 points, one per tick boundary, so index n is the position after n
         * ticks of motion.
         */
        private final Vec3[] path;
        private final int duration;
        private final int mask;
        /**
         * Infinity means the step has not been stopped; motionAge and stopFade both test for this.
         */
        private double stoppedAtAge = Double.POSITIVE_INFINITY;
        /**
         * Only grows, so the trail head never retreats if the owner steps back. It is updated
         * during rendering, not during ticks.
         */
        private double furthestOwnerForwardDistance;
        private long expiresAt;

        private StepEffect(YukongVisualPacket packet) {
            this.ownerEntityId = packet.entityId();
            this.ownerId = packet.playerId();
            this.stepIndex = packet.stepIndex();
            this.mask = packet.attunementMask();
            this.duration = YukongAttunements.duration(mask);
            this.path = new Vec3[duration + 1];
            this.origin = new Vec3(packet.x(), packet.y(), packet.z());
            this.yaw = packet.lockedYaw();
            this.startedAt = packet.startedAt();
            this.seed = packet.seed();
            this.forward = YukongMotionProfile.forward(yaw);
            this.right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            // The low 16 bits of the seed choose the ring's starting angle, spread over a full
            // turn.
            this.rotation = ((seed & 65535L) / 65535.0) * Math.PI * 2.0;
            this.expiresAt = startedAt + YukongTuning.FOOTHOLD_LIFETIME_TICKS + 1L;
            // Precompute the dash path tick by tick from the motion profile.
            this.path[0] = origin.m_82520_(0.0, 0.88, 0.0);
            for (int tick = 0; tick < duration; tick++) {
                this.path[tick + 1] = this.path[tick].m_82549_(
                        YukongMotionProfile.stepVelocity(stepIndex, tick, yaw, mask));
            }
        }

        private Vec3 foothold() {
            // Odd step indices place the foothold to the right and even ones to the left,
            // alternating like footsteps; the 0.065 lift keeps it just above the ground.
            double side = (stepIndex & 1) == 1 ? 1.0 : -1.0;
            return origin.m_82549_(right.m_82490_(side * YukongTuning.FOOTHOLD_LATERAL_OFFSET))
                    .m_82520_(0.0, 0.065, 0.0);
        }

        /**
         * Samples the path at a fractional tick by linear interpolation between neighbouring
         * points. For example, with a duration of 8, tick 3.4 blends points 3 and 4 at 0.4, and
         * tick 8 uses lower 7 with a fraction of 1, landing exactly on point 8.
         */
        private Vec3 samplePath(double tick) {
            double clamped = Mth.m_14008_(tick, 0.0, duration);
            int lower = Math.min(duration - 1, Math.max(0, (int) Math.floor(clamped)));
            int upper = Math.min(duration, lower + 1);
            return path[lower].m_165921_(path[upper], clamped - lower);
        }

        private void stopAt(long worldTime) {
            // Converts the stop to an age relative to this step's start, floored at 0 and keeping
            // the earliest stop seen.
            stoppedAtAge = Math.min(stoppedAtAge, Math.max(0.0, worldTime - startedAt));
            // Expiry moves to at most 6 ticks after the stop. stopFade spans the last 5 of those
            // ticks, so the effect stays fully visible for about 1 tick before fading.
            expiresAt = Math.min(expiresAt, worldTime + 6L);
        }

        private double motionAge(double age) {
            return Math.min(age, stoppedAtAge);
        }

        /**
         * Keeps the trail from running ahead of the player. It measures how far the owner has
         * moved along the dash direction, subtracts the clearance, and converts blocks to ticks by
         * the attunement speed. The head is the smaller of that and the elapsed age, both clamped
         * to the duration. For example, if the owner is 2 blocks past the clearance at 0.8 blocks
         * per tick, the head cannot pass tick 2.5.
         */
        private double visibleTrailHead(double age, Vec3 ownerPosition) {
            double forwardDistance = ownerPosition.m_82520_(0.0, 0.88, 0.0)
                    .m_82546_(path[0])
                    .m_82526_(forward);
            furthestOwnerForwardDistance = Math.max(furthestOwnerForwardDistance, forwardDistance);
            double ownerTick = Math.max(0.0, furthestOwnerForwardDistance - YukongTrailPolicy.HEAD_CLEARANCE_BLOCKS)
                    / YukongAttunements.speed(mask);
            return Math.min(Mth.m_14008_(age, 0.0, duration), Mth.m_14008_(ownerTick, 0.0, duration));
        }

        private boolean isExpired(long worldTime) {
            return worldTime > expiresAt;
        }

        /**
         * Stays at 1 until a stop is recorded, then eases to 0 over the final 5 ticks before
         * expiry.
         */
        private double stopFade(double worldTime) {
            if (Double.isInfinite(stoppedAtAge)) {
                return 1.0;
            }
            return smooth((expiresAt - worldTime) / 5.0);
        }
    }
}
