/*
 * Client-side queue of short Moon Rite charge accents: add() records an Accent stamped with the
 * current game time plus the frame's partial tick, the client tick spawns dust motes around each
 * live accent's ring and drops expired ones, and the render pass draws crescents and a ground ring
 * after particles. EFFECTS and lastLevel are shared by all three handlers; whenever the client
 * level differs from lastLevel, or on logout, the list is emptied so accents from one world are
 * never drawn or ticked in another.
 */
package com.example.mymod.kingarmor.relic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Moon Rite charge accent: one pale-blue crescent per tier standing in front of the caster and
 * a ground ring that draws in as the charge builds, with moon motes rising from the ring. It lives
 * 12 ticks, drawn like MoonRiteVisualRenderer's slashes.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "fantasyweapons")
public final class RelicAccentRenderer {
    /**
     * When full, add() drops the oldest accent, which is index 0 because accents are appended in
     * order.
     */
    private static final int MAX_EFFECTS = 48;
    /**
     * The client tick removes an accent once its age passes this; rendering clamps
     * age/DURATION_TICKS to 0..1 and alpha reaches 0 at 1.
     */
    private static final double DURATION_TICKS = 12.0D;
    /**
     * Squared so it compares directly with distanceToSqr without a square root: 9216, a 96-block
     * cull radius.
     */
    private static final double MAX_DISTANCE_SQR = 96.0D * 96.0D;
    private static final DustParticleOptions MOTE = new DustParticleOptions(new Vector3f(0.72F, 0.86F, 1.0F), 0.8F);
    private static final List<Accent> EFFECTS = new ArrayList<>();
    /**
     * The level the queued accents belong to.
     */
    private static ClientLevel lastLevel;

    private RelicAccentRenderer() {
    }

    /**
     * Queues one accent at the caster's position. tier (1..3) is the number of crescents and widens
     * the ring. The flag's only sender passes false, and nothing gives it a meaning yet.
     */
    public static void add(Vec3 pos, Vec3 direction, int tier, boolean flag) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        if (level != lastLevel) { EFFECTS.clear(); lastLevel = level; }
        // Makes room before adding, so the list never exceeds MAX_EFFECTS.
        if (EFFECTS.size() >= MAX_EFFECTS) EFFECTS.remove(0);
        // Scaling y by zero flattens the facing to the horizontal plane before it is normalized
        // below.
        Vec3 horizontal = direction.m_82542_(1.0D, 0.0D, 1.0D);
        // A vertical or zero direction has no horizontal part, so +Z is used as the facing.
        if (horizontal.m_82556_() < 1.0E-6D) horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        // The partial tick makes the start fractional, e.g. game time 100 at 0.4 of a frame gives
        // 100.4, so the first frame renders at an age near zero.
        EFFECTS.add(new Accent(pos, horizontal.m_82541_(), tier, level.m_46467_() + (double) minecraft.m_91296_()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Checked before the null test so leaving a world (level becomes null) still clears the
        // list.
        if (level != lastLevel) { EFFECTS.clear(); lastLevel = level; }
        if (level == null) return;
        double now = level.m_46467_();
        // now is whole game time, so an accent started at 100.4 goes at tick 113 (age 12.6); at
        // 112.9 it renders at clamped age 1, where alpha is already 0.
        EFFECTS.removeIf(accent -> now - accent.startTick > DURATION_TICKS);
        for (Accent accent : EFFECTS) {
            // One mote a tier each tick, spread round the ring.
            double ring = ringRadius(accent, (float) ((now - accent.startTick) / DURATION_TICKS));
            for (int i = 0; i < accent.tier; i++) {
                // The pattern turns 0.9 rad per tick and the tier's motes sit evenly apart, e.g.
                // tier 3 at offsets 0, 2.09 and 4.19 rad.
                double angle = now * 0.9D + i * 6.2831855D / accent.tier;
                // Motes start 0.1 above the origin and drift upward at 0.05 per tick.
                level.m_7106_(MOTE, accent.origin.f_82479_ + Math.cos(angle) * ring, accent.origin.f_82480_ + 0.1D,
                        accent.origin.f_82481_ + Math.sin(angle) * ring, 0.0D, 0.05D, 0.0D);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        EFFECTS.clear();
        lastLevel = null;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Returns after clearing, since the accents belong to a previous level.
        if (level == null || level != lastLevel) { EFFECTS.clear(); lastLevel = level; return; }
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        double now = level.m_46467_() + (double) event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        poseStack.m_85836_();
        // Translating by minus the camera lets vertices be given in world coordinates while
        // drawing camera-relative.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        for (Accent accent : EFFECTS) {
            // Accents beyond 96 blocks from the camera are skipped but stay queued.
            if (accent.origin.m_82557_(camera) > MAX_DISTANCE_SQR) continue;
            renderAccent(consumer, matrix, accent, now);
        }
        poseStack.m_85849_();
        // Flushes the lightning batch now so these vertices are drawn in this stage.
        bufferSource.m_109912_(RenderType.m_110502_());
    }

    private static void renderAccent(VertexConsumer consumer, Matrix4f matrix, Accent accent, double now) {
        float age = Mth.m_14036_((float) ((now - accent.startTick) / DURATION_TICKS), 0.0F, 1.0F);
        // Fades in over the first fifth and out over the last half.
        float alpha = smooth(Mth.m_14036_(age / 0.2F, 0.0F, 1.0F)) * (1.0F - smooth(Mth.m_14036_((age - 0.5F) / 0.5F, 0.0F, 1.0F)));
        // Skips near-invisible frames, including age 1 where the fade-out term is zero.
        if (alpha <= 0.002F) return;
        // The facing turned 90 degrees in the horizontal plane, e.g. facing (0,0,1) gives right
        // (-1,0,0).
        Vec3 right = new Vec3(-accent.direction.f_82481_, 0.0D, accent.direction.f_82479_);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // The crescents hang 1.15 above the origin and 0.7 ahead along the facing.
        Vec3 center = accent.origin.m_82520_(0.0D, 1.15D, 0.0D).m_82549_(accent.direction.m_82490_(0.7D));
        for (int i = 0; i < accent.tier; i++) {
            // Each crescent is larger than the last and turns the other way.
            double radius = 0.5D + i * 0.28D;
            double spin = (i % 2 == 0 ? 1.0D : -1.0D) * age * 0.9D;
            // For i = 0, 1, 2: radius 0.5, 0.78, 1.06; half-width 0.06, 0.048, 0.036; alpha factor
            // 0.9, 0.72, 0.54; each set 0.04 further forward.
            drawCrescent(consumer, matrix, center.m_82549_(accent.direction.m_82490_(i * 0.04D)), right, up, radius, spin, 0.06D - i * 0.012D,
                    0.62F, 0.80F, 1.0F, alpha * (0.9F - i * 0.18F));
        }
        Vec3 ground = accent.origin.m_82520_(0.0D, 0.04D, 0.0D);
        drawGroundRing(consumer, matrix, ground, ringRadius(accent, age), 0.05D, 0.55F, 0.74F, 1.0F, alpha * 0.7F);
    }

    /** The ring starts at 0.9 + 0.35 per tier and draws in to 70% of that as the charge builds. */
    private static double ringRadius(Accent accent, float age) {
        // Tier 2 example: 1.6 at the start, smoothly down to 1.12 at full age.
        return (0.9D + accent.tier * 0.35D) * (1.0D - 0.3D * smooth(Mth.m_14036_(age, 0.0F, 1.0F)));
    }

    private static void drawCrescent(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, double radius,
            double spin, double halfWidth, float red, float green, float blue, float alpha) {
        int segments = 24;
        for (int index = 0; index < segments; index++) {
            double tA = index / (double) segments;
            double tB = (index + 1) / (double) segments;
            // The band is widest in the middle and comes to points at both horns.
            double widthA = halfWidth * Math.sin(Math.PI * tA);
            double widthB = halfWidth * Math.sin(Math.PI * tB);
            // The arc spans -1.9 to 1.9 rad around angle 0, which circlePoint puts straight up, so
            // the crescent opens downward.
            double angleA = spin + Mth.m_14139_(tA, -1.9D, 1.9D);
            double angleB = spin + Mth.m_14139_(tB, -1.9D, 1.9D);
            vertex(consumer, matrix, circlePoint(center, right, up, angleA, radius + widthA), red, green, blue, alpha);
            vertex(consumer, matrix, circlePoint(center, right, up, angleB, radius + widthB), red, green, blue, alpha);
            // The inner edge gets 40% of the outer alpha, so each quad shades toward the centre.
            vertex(consumer, matrix, circlePoint(center, right, up, angleB, radius - widthB), red, green, blue, alpha * 0.4F);
            vertex(consumer, matrix, circlePoint(center, right, up, angleA, radius - widthA), red, green, blue, alpha * 0.4F);
        }
    }

    private static Vec3 circlePoint(Vec3 center, Vec3 right, Vec3 up, double angle, double radius) {
        // Angle 0 lies along up and positive angles turn toward right, in the plane the two
        // vectors span.
        return center.m_82549_(right.m_82490_(Math.sin(angle) * radius)).m_82549_(up.m_82490_(Math.cos(angle) * radius));
    }

    private static void drawGroundRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double radius, double halfWidth,
            float red, float green, float blue, float alpha) {
        int segments = 32;
        for (int index = 0; index < segments; index++) {
            // 6.2831855 is 2π, so the 32 quads close the ring.
            double first = index * 6.2831855D / segments;
            double second = (index + 1) * 6.2831855D / segments;
            // Wound to face up, as lightning() culls back faces and the ring is seen from above.
            vertex(consumer, matrix, center.m_82520_(Math.cos(first) * (radius + halfWidth), 0.0D, Math.sin(first) * (radius + halfWidth)), red, green, blue, alpha * 0.3F);
            vertex(consumer, matrix, center.m_82520_(Math.cos(first) * (radius - halfWidth), 0.0D, Math.sin(first) * (radius - halfWidth)), red, green, blue, alpha);
            vertex(consumer, matrix, center.m_82520_(Math.cos(second) * (radius - halfWidth), 0.0D, Math.sin(second) * (radius - halfWidth)), red, green, blue, alpha);
            vertex(consumer, matrix, center.m_82520_(Math.cos(second) * (radius + halfWidth), 0.0D, Math.sin(second) * (radius + halfWidth)), red, green, blue, alpha * 0.3F);
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, float red, float green, float blue, float alpha) {
        // Position and colour only, matching the vertex format the lightning render type takes;
        // alpha is clamped to the 0..1 range colours expect.
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F)).m_5752_();
    }

    private static float smooth(float value) {
        // Smoothstep 3x² − 2x³: 0 maps to 0, 0.5 to 0.5, 1 to 1, with zero slope at both ends.
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * startTick is fractional game time; direction is a unit horizontal vector.
     */
    private record Accent(Vec3 origin, Vec3 direction, int tier, double startTick) {
    }
}
