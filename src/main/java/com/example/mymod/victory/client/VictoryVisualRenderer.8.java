package com.example.mymod.victory.client;

import com.example.mymod.networking.VictoryVisualPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {
    private static final Map<Integer, ChargeVisual> CHARGES = new HashMap<>();
    private static final Map<Integer, DivineSequenceVisual> DIVINE_SEQUENCES = new HashMap<>();
    private static final Map<Integer, SelfChargeVisual> SELF_CHARGES = new HashMap<>();
    private static final Map<Integer, Double> ACTIVE_SKILLS = new HashMap<>();
    private static final List<TransientVisual> TRANSIENTS = new ArrayList<>();
    private static final Map<Long, ScarVisual> SCARS = new HashMap<>();
    private static ClientLevel lastLevel;

    private static void renderTexturedArcTinted(VertexConsumer consumer, Matrix4f pose, Vec3 center, Vec3 direction,
                                                double radius, float progress, double halfAngle, double width,
                                                float alpha, float peak, float fade, float red, float green, float blue) {
        // The arc grows in over [0, peak] and fades out over [fade, 1]. With peak 0.3 and progress
        // 0.15, 0.5 is eased to 0.5. The divisor is floored at 0.01 so fade = 1 does not divide by
        // zero.
        float in = smooth(Mth.m_14036_(progress / peak, 0.0F, 1.0F));
        float out = 1.0F - smooth(Mth.m_14036_((progress - fade) / Math.max(0.01F, 1.0F - fade), 0.0F, 1.0F));
        float brightness = out * alpha;
        // Both envelopes multiply into brightness, so once it is near zero the whole arc is
        // skipped.
        if (brightness <= 0.002F) {
            return;
        }
        Vec3 side = side(direction);
        int segments = 56;
        // At least one of the 56 segments is always drawn, even at progress 0. The arc then sweeps
        // outward from -halfAngle as "in" rises.
        int sweep = Math.max(1, Mth.m_14167_(segments * in));
        for (int index = 0; index < sweep; index++) {
            double start = Mth.m_14139_((double) index / segments, -halfAngle, halfAngle);
            double end = Mth.m_14139_((double) (index + 1) / segments, -halfAngle, halfAngle);
            // v is fixed per segment against all 56, not against the drawn sweep. A partly grown
            // arc shows only the leading part of the texture instead of stretching it.
            float v0 = (float) index / segments;
            float v1 = (float) (index + 1) / segments;
            Vec3 outerStart = slashPoint(center, direction, side, start, radius + width);
            Vec3 outerEnd = slashPoint(center, direction, side, end, radius + width);
            Vec3 innerEnd = slashPoint(center, direction, side, end, radius - width);
            Vec3 innerStart = slashPoint(center, direction, side, start, radius - width);
            tintedTexturedArcQuad(consumer, pose, outerStart, outerEnd, innerEnd, innerStart, v0, v1,
                    red, green, blue, brightness);
        }
    }

    /**
     * Same plane as fanPoint, plus a lift that peaks at the arc's centre. For radius 4 and angle 0
     * the lift is 4 * 0.055 = 0.22 blocks; it falls to 0 at ±90°.
     */
    private static Vec3 slashPoint(Vec3 center, Vec3 direction, Vec3 side, double angle, double radius) {
        return center.m_82549_(side.m_82490_(Math.sin(angle) * radius))
                .m_82549_(direction.m_82490_(Math.cos(angle) * radius))
                .m_82520_(0.0D, Math.cos(angle) * radius * 0.055D, 0.0D);
    }

    /**
     * Flat point on the horizontal plane spanned by direction and side, with no vertical lift.
     */
    private static Vec3 fanPoint(Vec3 center, Vec3 direction, Vec3 side, double angle, double radius) {
        return center.m_82549_(direction.m_82490_(Math.cos(angle) * radius))
                .m_82549_(side.m_82490_(Math.sin(angle) * radius));
    }

    private static void drawBladePlane(VertexConsumer consumer, Matrix4f pose, Vec3 handle, Vec3 tip, Vec3 axis,
                                       double halfWidth, float red, float green, float blue, float alpha) {
        Vec3 delta = tip.m_82546_(handle);
        // A zero-length blade has no direction to normalise, so it is skipped along with
        // near-invisible ones.
        if (delta.m_82556_() < 0.00001D || alpha <= 0.002F) {
            return;
        }
        Vec3 normal = axis.m_82541_().m_82490_(halfWidth);
        // The shoulder sits back from the tip by 20% of the blade length, capped at 2.4. A 5-block
        // blade gives 1.0 and a 20-block blade gives 2.4.
        Vec3 shoulder = tip.m_82546_(delta.m_82541_().m_82490_(Math.min(2.4D, delta.m_82553_() * 0.20D)));
        // The handle end is 0.42 of the full half-width, so the blade tapers toward the grip.
        Vec3 handleA = handle.m_82549_(normal.m_82490_(0.42D));
        Vec3 shoulderA = shoulder.m_82549_(normal);
        Vec3 point = tip;
        Vec3 shoulderB = shoulder.m_82546_(normal);
        Vec3 handleB = handle.m_82546_(normal.m_82490_(0.42D));
        quad(consumer, pose, handleA, shoulderA, point, handleB, red, green, blue, alpha);
        quad(consumer, pose, handleA, point, shoulderB, handleB, red, green, blue, alpha);
    }

    private static void drawGroundRing(VertexConsumer consumer, Matrix4f pose, Vec3 center, double radius,
                                       double width, float red, float green, float blue, float alpha, int segments) {
        for (int index = 0; index < segments; index++) {
            // 6.2831855F is 2π as a float. A segments value of 0 or less draws nothing, and a
            // width greater than radius makes the inner edge cross the centre.
            double a0 = index * 6.2831855F / segments;
            double a1 = (index + 1) * 6.2831855F / segments;
            Vec3 outerStart = center.m_82520_(Math.cos(a0) * (radius + width), 0.0D, Math.sin(a0) * (radius + width));
            Vec3 outerEnd = center.m_82520_(Math.cos(a1) * (radius + width), 0.0D, Math.sin(a1) * (radius + width));
            Vec3 innerEnd = center.m_82520_(Math.cos(a1) * (radius - width), 0.0D, Math.sin(a1) * (radius - width));
            Vec3 innerStart = center.m_82520_(Math.cos(a0) * (radius - width), 0.0D, Math.sin(a0) * (radius - width));
            quad(consumer, pose, outerStart, outerEnd, innerEnd, innerStart, red, green, blue, alpha);
        }
    }

    private static void drawGroundRibbon(VertexConsumer consumer, Matrix4f pose, Vec3 start, Vec3 end, double width,
                                         float red, float green, float blue, float alpha) {
        // The ribbon is oriented only by the horizontal offset. start and end keep their own Y, so
        // it can tilt along its length.
        Vec3 delta = end.m_82546_(start).m_82542_(1.0D, 0.0D, 1.0D);
        if (delta.m_82556_() < 0.000001D || alpha <= 0.002F) {
            return;
        }
        Vec3 side = new Vec3(-delta.f_82481_, 0.0D, delta.f_82479_).m_82541_().m_82490_(width);
        quad(consumer, pose, start.m_82549_(side), end.m_82549_(side), end.m_82546_(side), start.m_82546_(side),
                red, green, blue, alpha);
    }

    private static void drawDiamondBeam(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 start, Vec3 end,
                                        double radius, float red, float green, float blue, float alpha) {
        Vec3 axis = end.m_82546_(start);
        if (axis.m_82556_() < 0.000001D || alpha <= 0.002F) {
            return;
        }
        // side is perpendicular to both the beam and the view line, so the quad faces the camera.
        Vec3 side = axis.m_82537_(camera.m_82546_(start));
        // The camera lies on the beam line, so world up is used instead. If the beam is also
        // vertical, the fixed X axis below is the last fallback.
        if (side.m_82556_() < 0.000001D) {
            side = axis.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 0.000001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_().m_82490_(radius);
        Vec3 up = axis.m_82541_().m_82537_(side).m_82541_().m_82490_(radius);
        quad(consumer, pose, start.m_82549_(side), end.m_82549_(up), end.m_82546_(side), start.m_82546_(up),
                red, green, blue, alpha);
    }

    // Emits both windings so the quad stays visible from either side.
    private static void quad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float red, float green, float blue, float alpha) {
        // The first and last corners get 58% alpha, which fades the a–d edge. The reversed second
        // pass keeps the same alphas.
        vertex(consumer, pose, a, red, green, blue, alpha * 0.58F);
        vertex(consumer, pose, b, red, green, blue, alpha);
        vertex(consumer, pose, c, red, green, blue, alpha);
        vertex(consumer, pose, d, red, green, blue, alpha * 0.58F);
        vertex(consumer, pose, d, red, green, blue, alpha * 0.58F);
        vertex(consumer, pose, c, red, green, blue, alpha);
        vertex(consumer, pose, b, red, green, blue, alpha);
        vertex(consumer, pose, a, red, green, blue, alpha * 0.58F);
    }

    private static void texturedQuad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                     float u0, float u1, float alpha) {
        // Same two-sided pattern as quad, with the a–d edge at 72% alpha.
        texturedVertex(consumer, pose, a, u0, 0.0F, alpha * 0.72F);
        texturedVertex(consumer, pose, b, u1, 0.0F, alpha);
        texturedVertex(consumer, pose, c, u1, 1.0F, alpha);
        texturedVertex(consumer, pose, d, u0, 1.0F, alpha * 0.72F);
        texturedVertex(consumer, pose, d, u0, 1.0F, alpha * 0.72F);
        texturedVertex(consumer, pose, c, u1, 1.0F, alpha);
        texturedVertex(consumer, pose, b, u1, 0.0F, alpha);
        texturedVertex(consumer, pose, a, u0, 0.0F, alpha * 0.72F);
    }

    private static void tintedTexturedArcQuad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                              float u0, float u1, float red, float green, float blue, float alpha) {
        // Here the a–d edge is at 62% alpha. This is the inner-to-outer edge at the start of each
        // arc segment.
        tintedTexturedVertex(consumer, pose, a, u0, 0.0F, red, green, blue, alpha * 0.62F);
        tintedTexturedVertex(consumer, pose, b, u1, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, c, u1, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, d, u0, 1.0F, red, green, blue, alpha * 0.62F);
        tintedTexturedVertex(consumer, pose, d, u0, 1.0F, red, green, blue, alpha * 0.62F);
        tintedTexturedVertex(consumer, pose, c, u1, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, b, u1, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, a, u0, 0.0F, red, green, blue, alpha * 0.62F);
    }

    private static void tintedTexturedQuad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                           float red, float green, float blue, float alpha) {
        tintedTexturedVertex(consumer, pose, a, 0.0F, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, b, 1.0F, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, c, 1.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, d, 0.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, d, 0.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, c, 1.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, b, 1.0F, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, a, 0.0F, 0.0F, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float red, float green, float blue, float alpha) {
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    private static void texturedVertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float u, float v, float alpha) {
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(1.0F, 1.0F, 1.0F, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static void tintedTexturedVertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float u, float v,
                                             float red, float green, float blue, float alpha) {
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static Vec3 liveTransientOrigin(ClientLevel level, TransientVisual visual, float partialTick) {
        // Only type 0 follows its actor, raised 0.72 above the actor's position. All other types
        // stay at the recorded origin.
        return visual.type == 0
                ? liveOrigin(level, visual.actorId, visual.origin, partialTick, 0.72D)
                : visual.origin;
    }

    private static Vec3 liveOrigin(ClientLevel level, int actorId, Vec3 fallback, float partialTick, double yOffset) {
        Entity entity = level.m_6815_(actorId);
        // If the actor can't be found, the recorded fallback position is used.
        return entity == null ? fallback : entity.m_20318_(partialTick).m_82520_(0.0D, yOffset, 0.0D);
    }

    private static Vec3 liveDirection(ClientLevel level, int actorId, Vec3 fallback) {
        Entity entity = level.m_6815_(actorId);
        if (entity == null) {
            return fallback;
        }
        // Only the horizontal part of the look vector counts. Looking almost straight up or down
        // leaves too little to normalise, so the fallback is kept.
        Vec3 direction = entity.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        return direction.m_82556_() < 0.00001D ? fallback : direction.m_82541_();
    }

    public static boolean isLocalUltimateActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        // False whenever f_91074_ is null. ACTIVE_SKILLS is keyed by the same id used here.
        return minecraft.f_91074_ != null && ACTIVE_SKILLS.containsKey(minecraft.f_91074_.m_19879_());
    }

    public static boolean isLocalSelfChargeActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null && SELF_CHARGES.containsKey(minecraft.f_91074_.m_19879_());
    }

    private static Vec3 direction(VictoryVisualPacket packet) {
        Vec3 direction = new Vec3(packet.directionX(), 0.0D, packet.directionZ());
        // The packet's Y is ignored. A zero horizontal direction becomes +Z.
        return direction.m_82556_() < 0.00001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
    }

    private static Vec3 side(Vec3 direction) {
        // Quarter turn in the horizontal plane, (x, z) to (-z, x). For example +Z maps to -X.
        return new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_).m_82541_();
    }

    private static float smooth(float value) {
        // Cubic 3v² - 2v³ with flat ends: 0.25 gives 0.15625 and 0.5 gives 0.5.
        return value * value * (3.0F - 2.0F * value);
    }

    private static float easeOutCubic(float value) {
        float inv = 1.0F - value;
        return 1.0F - inv * inv * inv;
    }

    private static float easeInCubic(float value) {
        return value * value * value;
    }

    private static float easeInOutCubic(float value) {
        // 0.25 gives 0.0625 and 0.75 gives 0.9375. The halves meet at 0.5.
        return value < 0.5F
                ? 4.0F * value * value * value
                : 1.0F - (float) Math.pow(-2.0F * value + 2.0F, 3.0D) / 2.0F;
    }

    private static void addTransient(TransientVisual visual) {
        TRANSIENTS.add(visual);
        // Keeps only the newest 32 transients by dropping from the front. Adding a 33rd removes
        // the entry at index 0.
        if (TRANSIENTS.size() > 32) {
            TRANSIENTS.subList(0, TRANSIENTS.size() - 32).clear();
        }
    }

    private static void trimScars() {
        // Which entry is removed is set by HashMap iteration order, not by age or startTick.
        while (SCARS.size() > 24) {
            SCARS.remove(SCARS.keySet().iterator().next());
        }
    }

    private static void ensureLevel(ClientLevel level) {
        // Reference comparison: any new level instance wipes every visual keyed by actor ids from
        // the old one.
        if (lastLevel != level) {
            // clear() resets lastLevel to null, so the assignment below must come after it.
            clear();
            lastLevel = level;
        }
    }

    private static void clear() {
        CHARGES.clear();
        DIVINE_SEQUENCES.clear();
        SELF_CHARGES.clear();
        ACTIVE_SKILLS.clear();
        TRANSIENTS.clear();
        SCARS.clear();
        lastLevel = null;
    }

    private enum DivineSequencePhase {
        FIRST,
        INTERLUDE,
        SECOND
    }

    private record DivinePalette(float red, float green, float blue,
                                 float accentRed, float accentGreen, float accentBlue) {
        private static final DivinePalette COURT_GOLD =
                new DivinePalette(0.72F, 0.43F, 0.12F, 1.00F, 0.82F, 0.36F);
        private static final DivinePalette IVORY_GOLD =
                new DivinePalette(0.95F, 0.86F, 0.62F, 1.00F, 0.98F, 0.84F);
        private static final DivinePalette SUN_GOLD =
                new DivinePalette(1.00F, 0.53F, 0.04F, 1.00F, 0.92F, 0.42F);
        private static final DivinePalette CROWN_GOLD =
                new DivinePalette(0.86F, 0.48F, 0.10F, 1.00F, 0.78F, 0.25F);
        private static final DivinePalette ECLIPSE =
                new DivinePalette(0.32F, 0.16F, 0.42F, 0.96F, 0.70F, 0.30F);
        private static final DivinePalette ROYAL =
                new DivinePalette(0.76F, 0.28F, 0.10F, 1.00F, 0.86F, 0.38F);
        private static final DivinePalette BLOOD_SUN =
                new DivinePalette(0.86F, 0.025F, 0.045F, 1.00F, 0.52F, 0.08F);

        private DivinePalette tinted(int coreColor, float amount) {
            // At amount 1 the base colour becomes the core colour. The accent moves only 65% of
            // the way, so it stays distinct.
            return new DivinePalette(
                    mix(red, channel(coreColor, 16), amount),
                    mix(green, channel(coreColor, 8), amount),
                    mix(blue, channel(coreColor, 0), amount),
                    mix(accentRed, channel(coreColor, 16), amount * 0.65F),
                    mix(accentGreen, channel(coreColor, 8), amount * 0.65F),
                    mix(accentBlue, channel(coreColor, 0), amount * 0.65F));
        }

        private static float mix(float from, float to, float amount) {
            return from + (to - from) * amount;
        }
    }

    private record ChargeVisual(int actorId, Vec3 origin, Vec3 direction, double startTick,
                                double duration, long seed, boolean followUp) {

        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startTick) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            // A charge outlives its duration by 2 ticks. With start 100 and duration 20, progress
            // is 0.5 at 110 and the charge is finished after 122.
            return now - startTick > duration + 2.0D;
        }
    }

    private static final class DivineSequenceVisual {
        private final int actorId;
        private final Vec3 origin;
        private final Vec3 firstDirection;
        private final long seed;

        private DivineSequencePhase phase = DivineSequencePhase.FIRST;
        private Vec3 phaseDirection;
        private double phaseStartedAt;
        private double phaseDuration;

        private DivineSequenceVisual(int actorId, Vec3 origin, Vec3 direction,
                                     double startTick, double firstDuration, long seed) {
            this.actorId = actorId;
            this.origin = origin;
            this.firstDirection = direction;
            this.phaseDirection = direction;
            this.phaseStartedAt = startTick;
            // Every phase duration is at least 1 tick, so progress never divides by zero.
            this.phaseDuration = Math.max(1.0D, firstDuration);
            this.seed = seed;
        }

        private void beginInterlude(double now, double duration) {
            phase = DivineSequencePhase.INTERLUDE;
            // The interlude starts again from the first direction, whatever direction the previous
            // phase used.
            phaseDirection = firstDirection;
            phaseStartedAt = now;
            phaseDuration = Math.max(1.0D, duration);
        }

        private void beginSecond(double now, Vec3 direction, double duration) {
            phase = DivineSequencePhase.SECOND;
            phaseDirection = direction;
            phaseStartedAt = now;
            phaseDuration = Math.max(1.0D, duration);
        }

        private float progress(double now) {
            return Mth.m_14036_((float) ((now - phaseStartedAt) / phaseDuration), 0.0F, 1.0F);
        }

        // During the interlude the direction turns smoothly toward where the actor is looking.
        private Vec3 renderDirection(ClientLevel level, double now) {
            if (phase != DivineSequencePhase.INTERLUDE) {
                return phaseDirection;
            }
            Vec3 live = liveDirection(level, actorId, phaseDirection);
            float eased = smooth(progress(now));
            // Blends linearly from the stored direction to the live one. If the two cancel out,
            // the stored direction is kept.
            Vec3 blended = phaseDirection.m_82490_(1.0F - eased).m_82549_(live.m_82490_(eased));
            return blended.m_82556_() < 0.00001D ? phaseDirection : blended.m_82541_();
        }

        private boolean finished(double now) {
            // Every phase lingers 40 ticks past its duration before the sequence counts as
            // finished.
            return now - phaseStartedAt > phaseDuration + 40.0D;
        }
    }

    private static final class SelfChargeVisual {
        private final int actorId;
        private final Vec3 origin;
        private final Vec3 direction;
        private final double startTick;
        private final float initialEnergy;
        private long seed;

        /**
         * A negative raiseTick means not raised. bladeProgress only makes sense after raise() has
         * run.
         */
        private double raiseTick = -1.0D;
        private double raiseDuration = 1.0D;
        private long raiseSeed;

        private SelfChargeVisual(int actorId, Vec3 origin, Vec3 direction, double startTick,
                                 float initialEnergy, long seed) {
            this.actorId = actorId;
            this.origin = origin;
            this.direction = direction;
            this.startTick = startTick;
            this.initialEnergy = initialEnergy;
            this.seed = seed;
            // raiseSeed starts equal to seed and is replaced by each raise().
            this.raiseSeed = seed;
        }

        private void raise(double now, double duration, long seed) {
            raiseTick = now;
            raiseDuration = Math.max(1.0D, duration);
            raiseSeed = seed;
        }

        private boolean raised() {
            return raiseTick >= 0.0D;
        }

        private float bladeProgress(double now) {
            return Mth.m_14036_((float) ((now - raiseTick) / raiseDuration), 0.0F, 1.0F);
        }
    }

    private record TransientVisual(byte type, int actorId, Vec3 origin, Vec3 direction,
                                   double startTick, double duration, long seed) {

        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startTick) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            // Unlike ChargeVisual, this has no grace period: it ends exactly when its duration is
            // reached.
            return now - startTick > duration;
        }
    }

    private record ScarVisual(Vec3 origin, Vec3 direction, boolean fan,
                              double startTick, double duration, long seed) {

        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startTick) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now - startTick > duration;
        }
    }

}
