package com.example.mymod.victory.client;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-only static helpers that build the victory charge effect out of beams, rings and planes.
 * Every draw call takes a fade value: colour channels and alpha as floats, usually in 0..1, and a
 * value of 0 leaves that piece invisible.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {

    /**
     * Lays count short shards spread sideways across the area ahead of center. A count of 0 draws
     * nothing.
     */
    private static void drawTraceShards(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            double length, float progress, float red, float green, float blue, float alpha, int count) {
        Vec3 side = side(forward);
        for (int index = 0; index < count; index++) {
            // Spreads shards evenly from -2.4 to +2.4 along side. With count 5 the offsets are
            // -2.4, -1.2, 0, 1.2 and 2.4. Math.max keeps count 1 from dividing by zero, which puts
            // that shard at -2.4.
            double offset = (index / (double) Math.max(1, count - 1) - 0.5D) * 4.8D;
            Vec3 start = center.m_82549_(forward.m_82490_(length * (0.7D + index * 0.018D)))
                    .m_82549_(side.m_82490_(offset)).m_82520_(0.0D, ((index % 3) - 1) * 0.12D, 0.0D);
            Vec3 end = start.m_82549_(forward.m_82490_(0.28D + progress * 0.35D)).m_82549_(side.m_82490_((index & 1) == 0 ? 0.22D : -0.22D));
            drawDiamondBeam(consumer, pose, camera, start, end, 0.026D, red, green, blue, alpha * progress * 0.62F);
        }
    }

    /**
     * Blends two 0xRRGGBB colours per channel, with amount clamped to 0..1. Any top byte in the
     * inputs is dropped. Example: 0xFF0000 and 0x0000FF at 0.5 give red 127.5→128 and blue 128, so
     * 0x800080.
     */
    private static int mixColor(int first, int second, float amount) {
        float mix = Mth.m_14036_(amount, 0.0F, 1.0F);
        int red = Math.round(((first >>> 16) & 0xFF) * (1.0F - mix) + ((second >>> 16) & 0xFF) * mix);
        int green = Math.round(((first >>> 8) & 0xFF) * (1.0F - mix) + ((second >>> 8) & 0xFF) * mix);
        int blue = Math.round((first & 0xFF) * (1.0F - mix) + (second & 0xFF) * mix);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Turns one 8-bit channel into 0..1. The shift is 16 for red, 8 for green and 0 for blue.
     */
    private static float channel(int color, int shift) {
        return ((color >>> shift) & 0xFF) / 255.0F;
    }

    /**
     * Raises the blade over a seal. progress runs 0..1, and each part fades in over its own
     * window.
     */
    private static void renderCharge(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            long seed, float progress, double animationTicks) {
        // The windows (start, length) are: seal 0/0.22, hilt 0.04/0.20, blade 0.12/0.46,
        // compression 0.56/0.30 and ready 0.84/0.16. release falls from 1 to 0 over 0.54..0.84.
        // They overlap so the parts flow into each other.
        float seal = easeOutCubic(Mth.m_14036_(progress / 0.22F, 0.0F, 1.0F));
        float hilt = easeOutCubic(Mth.m_14036_((progress - 0.04F) / 0.20F, 0.0F, 1.0F));
        float blade = easeOutCubic(Mth.m_14036_((progress - 0.12F) / 0.46F, 0.0F, 1.0F));
        float compression = smooth(Mth.m_14036_((progress - 0.56F) / 0.30F, 0.0F, 1.0F));
        float ready = smooth(Mth.m_14036_((progress - 0.84F) / 0.16F, 0.0F, 1.0F));
        float release = 1.0F - smooth(Mth.m_14036_((progress - 0.54F) / 0.30F, 0.0F, 1.0F));
        float shimmer = 0.94F + 0.06F * Mth.m_14031_((float) (animationTicks * 0.38D));
        float facet = 0.90F + 0.10F * Mth.m_14031_((float) (animationTicks * 0.92D + seed * 0.0017D));
        // The 0.78 drop must match the seat in renderGatheringLight so both ring sets sit on the
        // same ground.
        Vec3 seatCenter = center.m_82520_(0.0D, -0.78D, 0.0D);
        // The outer ring shrinks from 3.25 to 2.73 as the seal forms, then widens back to 2.93
        // once ready.
        drawGroundRing(consumer, pose, seatCenter, 3.25D - seal * 0.52D + ready * 0.20D,
                0.050D, 0.58F, 0.16F, 0.025F, seal * (0.34F + ready * 0.18F), 56);
        // The inner ring grows from 0.92 to 1.64, then pulls in by 0.16 under compression.
        drawGroundRing(consumer, pose, seatCenter, 0.92D + seal * 0.72D - compression * 0.16D,
                0.026D, 1.0F, 0.78F, 0.24F, seal * shimmer * (0.68F + ready * 0.20F), 44);
        drawRoyalSeal(consumer, pose, seatCenter, forward, seal, seal * shimmer * (0.56F + ready * 0.16F), seed);
        Vec3 right = side(forward);
        Vec3 hand = raisedBladeAnchor(center, forward);
        // Tilting up by 0.14 toward forward before normalising leans the blade. renderBladeTempest
        // builds the same axis so its streams wrap this blade.
        Vec3 up = new Vec3(forward.f_82479_ * 0.14D, 1.0D, forward.f_82481_ * 0.14D).m_82541_();
        Vec3 face = up.m_82537_(right).m_82541_();
        // At full blade the tip stands 18.5 units along up from the hand.
        Vec3 tip = hand.m_82549_(up.m_82490_(18.5D * blade));
        float visibility = blade * (0.92F + facet * 0.08F);
        // The planes narrow (1.58, 1.06, 0.54) while their alpha rises, so the blade glows
        // brighter toward its centre. The last plane uses face, so the core crosses the others.
        drawBladePlane(consumer, pose, hand, tip, right, 1.58D + compression * 0.20D, 0.18F, 0.020F, 0.006F, visibility * 0.28F);
        drawBladePlane(consumer, pose, hand, tip, right, 1.06D + compression * 0.18D, 0.76F, 0.23F, 0.025F, visibility * 0.62F);
        drawBladePlane(consumer, pose, hand, tip, right, 0.54D + compression * 0.12D, 1.0F, 0.63F, 0.10F, visibility * 0.88F);
        drawBladePlane(consumer, pose, hand, tip, face, 0.15D + compression * 0.04D, 1.0F, 0.96F, 0.70F, visibility * 0.82F);
        drawDiamondBeam(consumer, pose, camera, hand, tip, 0.115D, 1.0F, 0.98F, 0.78F, visibility * (0.76F + ready * 0.24F));
        Vec3 guard = hand.m_82546_(up.m_82490_(0.42D));
        Vec3 pommel = guard.m_82546_(up.m_82490_(1.55D * hilt));
        drawDiamondBeam(consumer, pose, camera, pommel, guard, 0.150D, 0.28F, 0.055F, 0.018F, hilt * 0.88F);
        drawDiamondBeam(consumer, pose, camera, guard.m_82546_(right.m_82490_(1.46D * hilt)),
                guard.m_82549_(right.m_82490_(1.46D * hilt)), 0.140D, 0.90F, 0.38F, 0.045F, hilt * shimmer);
        drawDiamondBeam(consumer, pose, camera, guard.m_82546_(right.m_82490_(1.18D * hilt)).m_82549_(up.m_82490_(0.16D)),
                guard.m_82549_(right.m_82490_(1.18D * hilt)).m_82549_(up.m_82490_(0.16D)), 0.055D, 1.0F, 0.98F, 0.72F, hilt * facet);
        // Crossbars sit at depths 4.38 to 15.5, below the 18.5 tip. They scale with blade so they
        // track the tip while it grows. Each appears 0.035 later than the one below it.
        for (int index = 1; index <= 5; index++) {
            double depth = 1.6D + index * 2.78D;
            float appear = smooth(Mth.m_14036_((progress - 0.16F - index * 0.035F) / 0.34F, 0.0F, 1.0F));
            Vec3 node = hand.m_82549_(up.m_82490_(depth * blade));
            double bar = 0.30D + (index % 2) * 0.12D;
            drawDiamondBeam(consumer, pose, camera, node.m_82546_(right.m_82490_(bar)), node.m_82549_(right.m_82490_(bar)),
                    0.026D, 1.0F, 0.90F, 0.48F, appear * facet * 0.48F);
        }
        for (int index = 0; index < 8; index++) {
            // Eight tendrils are evenly spaced, and alternate ones drift in opposite directions.
            double angle = index * 6.2831855F / 8.0D + seed * 0.0007D + animationTicks * (index % 2 == 0 ? 0.018D : -0.013D);
            Vec3 inward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            // The tendril radius contracts from 4.7 to 3.45 as the seal completes, with a ±0.18
            // wobble.
            double distance = 4.7D - seal * 1.25D + Math.sin(animationTicks * 0.22D + index * 1.7D) * 0.18D;
            Vec3 outer = seatCenter.m_82549_(inward.m_82490_(distance)).m_82520_(0.0D, 0.35D + (index % 4) * 0.42D, 0.0D);
            Vec3 target = hand.m_82549_(up.m_82490_(1.4D + (index % 4) * 2.1D));
            drawDiamondBeam(consumer, pose, camera, outer, target, 0.026D + (index % 2) * 0.007D,
                    0.96F, 0.52F, 0.08F, seal * release * (0.24F + (index % 3) * 0.07F));
        }
        drawCrownPressure(consumer, pose, camera, tip, forward, ready, facet, seed);
    }

    private static void renderSelfCharge(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            SelfChargeVisual visual, double animationTicks, String particle, int accentColor) {
        // Ambient light ramps in over 24 ticks. Energy climbs 0.0025 per tick, so from 0 it takes
        // 400 ticks to reach 1.
        float ambient = smooth(Mth.m_14036_((float) ((animationTicks - visual.startTick) / 24.0D), 0.0F, 1.0F));
        float exactEnergy = Mth.m_14036_(visual.initialEnergy
                + (float) (animationTicks - visual.startTick) * 0.0025F, 0.0F, 1.0F);
        // A weak charge keeps 34% of the glow, and a full one keeps 100%.
        ambient *= 0.34F + exactEnergy * 0.66F;
        renderGatheringLight(consumer, pose, camera, center, forward, ambient, animationTicks,
                visual.seed, particle, accentColor);
        // The gathering light always shows. The blade and tempest appear only once raised.
        if (!visual.raised())
            return;
        float raise = visual.bladeProgress(animationTicks);
        renderCharge(consumer, pose, camera, center, forward, visual.raiseSeed, raise, animationTicks);
        renderBladeTempest(consumer, pose, camera, center, forward, raise, animationTicks, visual.raiseSeed);
    }

    private static Vec3 raisedBladeAnchor(Vec3 center, Vec3 forward) {
        return center.m_82520_(0.0D, 1.14D, 0.0D).m_82546_(forward.m_82490_(0.12D));
    }

    private static void renderGatheringLight(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center,
            Vec3 forward, float strength, double animationTicks, long seed, String particle, int accentColor) {
        Vec3 right = side(forward);
        Vec3 focus = center.m_82549_(forward.m_82490_(0.82D)).m_82520_(0.0D, 0.18D, 0.0D);
        Vec3 seat = center.m_82520_(0.0D, -0.78D, 0.0D);
        float pulse = 0.82F + 0.18F * Mth.m_14031_((float) (animationTicks * 0.64D));
        // Each style picks its base tint, which is pulled 36% toward the accent colour. With the
        // default 0xF0B34A and a white accent, red becomes 240*0.64+255*0.36 ≈ 245.
        int tuned = mixColor(particle.equals("laurel_rain") ? 0xC7DA73
                : particle.equals("holy_fire") ? 0xFF7428 : 0xF0B34A, accentColor, 0.36F);
        float red = channel(tuned, 16);
        float green = channel(tuned, 8);
        float blue = channel(tuned, 0);
        drawGroundRing(consumer, pose, seat, 1.05D + strength * 0.85D, 0.035D,
                red, green, blue, strength * pulse * 0.68F, 44);
        drawGroundRing(consumer, pose, seat, 2.75D - strength * 0.55D, 0.018D,
                red * 0.72F, green * 0.72F, blue * 0.72F, strength * 0.34F, 56);
        // Mote count depends on the chosen flow style
        int motes = particle.isBlank() ? 12 : particle.equals("afterglow") || particle.equals("quiet_breath") ? 10
                : particle.equals("myriad_victory") || particle.equals("royal_procession") ? 28 : 22;
        // particle must not be null, because both equals and the switch below reject it.
        for (int index = 0; index < motes; index++) {
            double speed = 0.075D + (index % 4) * 0.008D;
            double phase = animationTicks * speed + index * 0.173D + seed * 0.00031D;
            // life is the fractional part of phase in [0,1). It wraps each mote back outward.
            double life = phase - Math.floor(phase);
            double orbit = index * 2.399963D + seed * 0.0011D
                    + animationTicks * 0.018D;
            // Motes slide inward as life rises, from up to 5.24 down to 0.16 from focus.
            double radius = (1.0D - life) * (3.4D + (index % 5) * 0.42D) + 0.16D;
            if (particle.equals("gold_dust") || particle.equals("holy_fire")) {
                radius *= 0.46D;
            } else if (particle.equals("laurel_rain")) {
                // laurel_rain drops seed and time from orbit, so its columns stay put.
                orbit = index * 0.41D + Math.PI / 2.0D;
                radius *= 0.72D;
            } else if (particle.equals("royal_procession")) {
                // royal_procession packs the motes into four columns, 90° apart.
                orbit = (index % 4) * Math.PI * 0.5D;
            }
            Vec3 ring = new Vec3(Math.cos(orbit), 0.0D, Math.sin(orbit));
            Vec3 start = focus.m_82549_(ring.m_82490_(radius)).m_82549_(right.m_82490_(Math.sin(orbit * 1.7D) * 0.18D))
                    .m_82520_(0.0D, chargeHeight(particle, life, index, phase), 0.0D);
            // Each streak points toward focus, with a length of 0.34..0.92.
            Vec3 end = start.m_82549_(focus.m_82546_(start).m_82541_().m_82490_(0.34D + life * 0.58D));
            float alpha = strength * (0.34F + (index % 4) * 0.11F) * (0.74F + pulse * 0.26F);
            drawDiamondBeam(consumer, pose, camera, start, end, 0.026D + (index % 3) * 0.009D,
                    red, green, blue, alpha);
            Vec3 cross = right.m_82490_(0.055D + (index % 2) * 0.025D);
            drawDiamondBeam(consumer, pose, camera, start.m_82546_(cross), start.m_82549_(cross),
                    0.018D, 1.0F, 0.98F, 0.78F, alpha * 0.86F);
        }
        // Each style can add one extra figure on top of the motes. Other styles add nothing.
        switch (particle) {
        case "quiet_breath" -> {
            double breath = 0.5D + 0.5D * Math.sin(animationTicks * 0.12D);
            drawOrientedRing(consumer, pose, focus, right, new Vec3(0.0D, 1.0D, 0.0D),
                    0.38D + breath * 0.24D, 0.016D, red, green, blue, strength * (float) (1.0D - breath) * 0.54F, 32);
        }
        case "triumphal_song" -> {
            for (int ring = 0; ring < 3; ring++) {
                // positiveMod keeps rise in [0,1). The three rings are a third of a cycle apart,
                // so one is always climbing.
                double rise = positiveMod(animationTicks * 0.055D + ring * 0.33D, 1.0D);
                drawOrientedRing(consumer, pose, focus.m_82520_(0.0D, rise * 2.10D - 0.35D, 0.0D), right, forward,
                        0.42D + rise * 0.88D, 0.014D, red, green, blue, strength * (float) (1.0D - rise) * 0.52F, 36);
            }
        }
        case "royal_procession" -> {
            for (int banner = 0; banner < 4; banner++) {
                double angle = banner * 6.2831855F / 4.0D;
                Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
                Vec3 foot = focus.m_82549_(direction.m_82490_(1.45D));
                Vec3 top = foot.m_82520_(0.0D, 1.55D + (banner % 2) * 0.35D, 0.0D);
                drawDiamondBeam(consumer, pose, camera, foot, top, 0.025D, red, green, blue, strength * 0.42F);
                Vec3 cloth = top.m_82549_(direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_().m_82490_(0.48D))
                        .m_82520_(0.0D, -0.22D, 0.0D);
                drawDiamondBeam(consumer, pose, camera, top, cloth, 0.075D, red, green, blue, strength * 0.36F);
            }
        }
        case "myriad_victory" -> {
            for (int ribbon = 0; ribbon < 3; ribbon++) {
                Vec3 previous = null;
                // 19 points make 18 segments. The null check skips the first point, which has
                // nothing to join.
                for (int step = 0; step <= 18; step++) {
                    double progress = step / 18.0D;
                    double angle = animationTicks * (0.060D + ribbon * 0.008D)
                            + ribbon * 6.2831855F / 3.0D + progress * 6.2831854820251465D * 2.0D;
                    Vec3 point = focus.m_82549_(right.m_82490_(Math.cos(angle) * (1.6D - progress)))
                            .m_82549_(forward.m_82490_(Math.sin(angle) * (1.6D - progress)))
                            .m_82520_(0.0D, progress * 2.40D - 0.30D, 0.0D);
                    if (previous != null)
                        drawDiamondBeam(consumer, pose, camera, previous, point, 0.012D, red, green, blue, strength * 0.28F);
                    previous = point;
                }
            }
        }
        default -> {
        }
        }
    }

    /**
     * Java % keeps the dividend's sign: -0.25 % 1.0 is -0.25, which this maps to 0.75. modulus
     * must be positive.
     */
    private static double positiveMod(double value, double modulus) {
        double result = value % modulus;
        return result < 0.0D ? result + modulus : result;
    }

    /**
     * Height of a mote above focus for each style. Rising styles grow with life, and laurel_rain
     * falls.
     */
    private static double chargeHeight(String particle, double life, int index, double phase) {
        return switch (particle) {
        case "quiet_breath" -> 0.46D + Math.sin(life * Math.PI) * 0.35D;
        case "triumphal_song" -> 0.55D + Math.sin(life * 6.2831854820251465D) * 0.52D;
        case "royal_procession" -> 0.30D + (index % 7) * 0.27D;
        case "myriad_victory" -> 0.35D + life * 1.75D + Math.sin(phase * 6.2831854820251465D) * 0.28D;
        case "gold_dust" -> -0.15D + life * 2.65D + (index % 3) * 0.08D;
        case "laurel_rain" -> 1.45D - life * 1.10D + (index % 4) * 0.12D;
        case "holy_fire" -> -0.40D + life * 3.20D + Math.sin(phase * 6.2831854820251465D) * 0.15D;
        default -> 0.25D + (index % 7) * 0.31D + Math.sin(phase * 6.2831854820251465D) * 0.22D;
        };
    }

    private static void renderBladeTempest(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            float raised, double animationTicks, long seed) {
        // The tempest fades in over raise 0.10..0.58. Near-zero values skip all the drawing.
        float visibility = smooth(Mth.m_14036_((raised - 0.10F) / 0.48F, 0.0F, 1.0F));
        if (visibility <= 0.002F)
            return;
        Vec3 right = side(forward);
        Vec3 hand = raisedBladeAnchor(center, forward);
        Vec3 up = new Vec3(forward.f_82479_ * 0.14D, 1.0D, forward.f_82481_ * 0.14D).m_82541_();
        Vec3 around = up.m_82537_(right).m_82541_();
        float shimmer = 0.9F + 0.1F * Mth.m_14031_((float) (animationTicks * 0.62D));
        for (int stream = 0; stream < 3; stream++) {
            Vec3 previous = null;
            for (int step = 0; step <= 12; step++) {
                // Stream points climb from 1.10 to 15.26 along the blade axis.
                double height = 1.10D + step * 1.18D;
                double angle = animationTicks * (0.042D + stream * 0.004D)
                        + stream * 6.2831855F / 3.0D + step * 0.48D + seed * 0.00017D;
                double waist = 1.15D - step * 0.035D + 0.22D * Math.sin(step * 0.64D + stream);
                Vec3 radius = right.m_82490_(Math.cos(angle) * waist).m_82549_(around.m_82490_(Math.sin(angle) * waist));
                Vec3 point = hand.m_82549_(up.m_82490_(height)).m_82549_(radius);
                if (previous != null) {
                    drawDiamondBeam(consumer, pose, camera, previous, point,
                            0.019D + (stream % 2) * 0.008D, stream % 2 == 0 ? 1.0F : 0.78F,
                            stream % 2 == 0 ? 0.83F : 0.88F, stream % 2 == 0 ? 0.32F : 0.92F,
                            visibility * shimmer * (0.18F + stream * 0.04F));
                }
                previous = point;
            }
        }
        for (int index = 0; index < 8; index++) {
            // The % keeps the drifting sparks looping within 1.20..15.80 above the hand.
            double height = 1.20D + ((index * 1.82D + animationTicks * 0.028D) % 14.6D);
            double angle = index * 2.21D - animationTicks * 0.026D + seed * 0.00041D;
            double radius = 0.88D + (index % 3) * 0.25D;
            Vec3 center3 = hand.m_82549_(up.m_82490_(height)).m_82549_(right.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(around.m_82490_(Math.sin(angle) * radius));
            Vec3 world = right.m_82490_(0.14D + (index % 3) * 0.05D);
            Vec3 sky = around.m_82490_(0.10D + (index % 2) * 0.05D);
            float glow = visibility * (0.16F + (index % 3) * 0.05F) * shimmer;
            drawDiamondBeam(consumer, pose, camera, center3.m_82546_(world), center3.m_82549_(world), 0.038D,
                    0.92F, 0.94F, 0.86F, glow);
            drawDiamondBeam(consumer, pose, camera, center3.m_82546_(sky), center3.m_82549_(sky), 0.031D,
                    1.0F, 0.78F, 0.30F, glow * 0.76F);
        }
    }

    private static void drawCrownPressure(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 tip,
            Vec3 forward, float ready, float facet, long seed) {
        // Nothing is drawn until the ready phase has started.
        if (ready <= 0.0F)
            return;
        Vec3 right = side(forward);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 pressureCenter = tip.m_82520_(0.0D, 0.10D, 0.0D);
        for (int index = 0; index < 8; index++) {
            double angle = index * 6.2831855F / 8.0D + seed * 0.0021D;
            // radial sweeps the plane spanned by world up and right, so the burst faces forward.
            Vec3 radial = up.m_82490_(Math.cos(angle)).m_82549_(right.m_82490_(Math.sin(angle)));
            Vec3 inner = pressureCenter.m_82546_(radial.m_82490_(0.28D));
            Vec3 outer = pressureCenter.m_82549_(radial.m_82490_(1.15D + (index % 3) * 0.22D)
                    .m_82549_(forward.m_82490_((index & 1) == 0 ? 0.18D : -0.18D)));
            drawDiamondBeam(consumer, pose, camera, inner, outer, 0.045D, 1.0F, 0.76F, 0.14F,
                    ready * (0.32F + (index % 2) * 0.12F) * facet);
        }
        // The horizontal and vertical bars grow with ready, reaching 1.45 and 1.05 half-length.
        drawDiamondBeam(consumer, pose, camera, pressureCenter.m_82546_(right.m_82490_(1.45D * ready)),
                pressureCenter.m_82549_(right.m_82490_(1.45D * ready)), 0.060D, 1.0F, 0.96F, 0.64F, ready * facet * 0.72F);
        drawDiamondBeam(consumer, pose, camera, pressureCenter.m_82546_(up.m_82490_(1.05D * ready)),
                pressureCenter.m_82549_(up.m_82490_(1.05D * ready)), 0.060D, 1.0F, 0.96F, 0.64F, ready * facet * 0.72F);
    }

}
