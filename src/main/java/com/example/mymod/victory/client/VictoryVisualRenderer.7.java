package com.example.mymod.victory.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Subscribed on the client distribution only. The class holds no fields, so all state arrives
 * through method arguments.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {

    private record ScarVisual(Vec3 origin, Vec3 direction, boolean fan, double startTick, double duration, long seed) {
        private float progress(double now) {
            // A duration of zero gives infinity or NaN here, so scars need a positive duration.
            return Mth.m_14036_((float) ((now - startTick) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            // The check is strict, so at exactly startTick + duration the scar is not finished yet
            // and draws one more frame at progress 1.
            return now - startTick > duration;
        }
    }

    private static void renderFollowUpCharge(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 cam,
            Vec3 center,
            Vec3 forward,
            float progress,
            double now,
            long seed
    ) {
        // Alignment completes at progress 0.26, descend runs from 0.30 to 0.84, and the overlap
        // fades out from 0.54 to 0.86.
        float alignment = easeOutCubic(Mth.m_14036_(progress / 0.26F, 0.0F, 1.0F));
        float descend = smooth(Mth.m_14036_((progress - 0.30F) / 0.54F, 0.0F, 1.0F));
        float faintOverlap = 1.0F - smooth(Mth.m_14036_((progress - 0.54F) / 0.32F, 0.0F, 1.0F));
        // Same formula and rate as fullPresence in renderSweepingGreatsword, so the charge and the
        // following sweep pulse in step.
        float breathing = 0.92F + 0.08F * Mth.m_14031_((float) (now * 0.66D));
        float alpha = alignment * (0.88F + descend * 0.12F) * breathing;
        float ghostAlignment = easeOutCubic(Mth.m_14036_((progress - 0.07F) / 0.28F, 0.0F, 1.0F));
        // The ghost sits slightly past the main blade (-1.49 against -1.43), lags it by 0.07 in
        // progress and draws at 13% alpha.
        drawGreatswordAtAngle(vc, mat, cam, center, forward, -1.49D, ghostAlignment, alpha * faintOverlap * 0.13F);
        drawGreatswordAtAngle(vc, mat, cam, center, forward, -1.43D, alignment, alpha);
        Vec3 horizontal = side(forward);
        // Repeats drawGreatswordAtAngle's blade direction for angle -1.43 so the streaks lie along
        // the drawn sword. Change both together.
        Vec3 descentDirection = forward.m_82490_(Math.cos(-1.43D)).m_82549_(horizontal.m_82490_(Math.sin(-1.43D))).m_82541_();
        // Same 1.45 grip height that drawGreatswordAtAngle uses.
        Vec3 swordGrip = center.m_82520_(0.0D, 1.45D, 0.0D);
        Vec3 floor = center.m_82520_(0.0D, 0.06D, 0.0D);
        // The ring shrinks from radius 1.55 to 1.31 as descend goes from 0 to 1.
        drawGroundRing(vc, mat, floor, 1.55D - descend * 0.24D, 0.032D, 1.0F, 0.78F, 0.22F, alignment * breathing * 0.72F, 40);
        drawRoyalSeal(vc, mat, floor, forward, alignment, alignment * breathing * 0.48F, seed + 17L);

        // Streaks converging on the grip along the sword's axis
        for (int i = 0; i < 5; i++) {
            // Starts lie 2.2 to 5.48 behind the grip and ends lie 1.2 to 7.8 ahead, so every
            // streak crosses the grip.
            double offset = 2.2D + i * 0.82D;
            Vec3 start = swordGrip.m_82546_(descentDirection.m_82490_(offset))
                    .m_82520_(0.0D, 0.35D + (i % 2) * 0.45D, 0.0D)
                    .m_82549_(horizontal.m_82490_(Math.sin(seed * 0.01D + i) * 0.28D));
            Vec3 end = swordGrip.m_82549_(descentDirection.m_82490_(1.2D + i * 1.65D));
            // Alpha climbs with index, from 0.28 up to 0.46.
            drawDiamondBeam(vc, mat, cam, start, end, 0.027D, 1.0F, 0.59F, 0.08F, alignment * faintOverlap * (0.28F + i * 0.045F));
        }
    }

    private static void renderFirstSlash(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, long seed) {
        // The blade is fully out at progress 0.16. The tip drops from 2.8 forward and 14.3 up to
        // 20 forward and 0.3 up.
        float blade = easeInCubic(Mth.m_14036_(progress / 0.16F, 0.0F, 1.0F));
        // Follow-through fades between 0.18 and 0.36, and recovery fades between 0.56 and 0.90.
        float followThrough = 1.0F - smooth(Mth.m_14036_((progress - 0.18F) / 0.18F, 0.0F, 1.0F));
        float recovery = 1.0F - smooth(Mth.m_14036_((progress - 0.56F) / 0.34F, 0.0F, 1.0F));
        Vec3 horizontal = side(forward);
        Vec3 base = center.m_82549_(forward.m_82490_(0.80D)).m_82520_(0.0D, 0.18D, 0.0D);
        Vec3 tip = center.m_82549_(forward.m_82490_(2.8D + blade * 17.2D)).m_82520_(0.0D, (1.0D - blade) * 14.0D + 0.30D, 0.0D);

        // Trailing copies of the blade, slightly behind in time
        for (int echo = 2; echo >= 1; echo--) {
            float trailingBlade = easeInCubic(Mth.m_14036_((progress - echo * 0.022F) / 0.16F, 0.0F, 1.0F));
            Vec3 trailingTip = center.m_82549_(forward.m_82490_(2.8D + trailingBlade * 17.2D))
                    .m_82520_(0.0D, (1.0D - trailingBlade) * 14.0D + 0.30D, 0.0D);
            drawBladePlane(vc, mat, base, trailingTip, horizontal, 1.08D, 0.84F, 0.30F, 0.035F, followThrough * (0.13F - echo * 0.035F));
        }

        // Wide dim plane first, then the narrower bright one on top.
        drawBladePlane(vc, mat, base, tip, horizontal, 1.48D, 0.38F, 0.07F, 0.015F, followThrough * 0.34F);
        drawBladePlane(vc, mat, base, tip, horizontal, 0.68D, 1.0F, 0.56F, 0.08F, followThrough * 0.84F);

        Vec3 edgeForward = tip.m_82546_(base).m_82541_();
        // Perpendicular to both the blade line and horizontal, so this plane stands across the two
        // flat ones.
        Vec3 edgeSide = edgeForward.m_82537_(horizontal).m_82541_();
        drawBladePlane(vc, mat, base, tip, edgeSide, 0.14D, 1.0F, 0.96F, 0.72F, followThrough * 0.72F);
        drawDiamondBeam(vc, mat, cam, base, tip, 0.105D, 1.0F, 0.98F, 0.80F, followThrough * 0.92F);

        // Ground effects begin at 0.14, just before the blade lands at 0.16.
        if (progress > 0.14F) {
            float scar = easeOutCubic(Mth.m_14036_((progress - 0.14F) / 0.25F, 0.0F, 1.0F));
            drawLineScar(vc, mat, center, forward, scar, recovery, seed, 0.12D);
            // The pulse runs from 0.14 to 0.30 while the ring grows from 0.65 to 4.45 and fades.
            float impactPulse = Mth.m_14036_((progress - 0.14F) / 0.16F, 0.0F, 1.0F);
            Vec3 impact = center.m_82549_(forward.m_82490_(1.4D)).m_82520_(0.0D, 0.07D, 0.0D);
            drawGroundRing(vc, mat, impact, 0.65D + impactPulse * 3.8D, 0.075D, 1.0F, 0.56F, 0.08F, (1.0F - smooth(impactPulse)) * 0.72F, 48);
            drawBranchingCracks(vc, mat, center, forward, scar, recovery * 0.62F, seed);
            drawJudgmentPillars(vc, mat, cam, center, forward, progress, seed);
        }
    }

    private static void renderSecondSlashGlow(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, long seed, double now) {
        float arc = easeOutCubic(Mth.m_14036_((progress - 0.02F) / 0.18F, 0.0F, 1.0F));
        float fade = 1.0F - smooth(Mth.m_14036_((progress - 0.48F) / 0.34F, 0.0F, 1.0F));
        Vec3 swordCenter = center.m_82520_(0.0D, 0.65D, 0.0D);
        renderSweepingGreatsword(vc, mat, cam, center, forward, progress, fade, now);
        // A half-angle of 1.4835 rad (about 85 degrees) and a radius near 14 match drawFanScar, so
        // the glow lies over the scar.
        drawArc(vc, mat, swordCenter, forward, 13.92D, arc, 1.4835D, 0.48D, 0.42F, 0.07F, 0.018F, fade * 0.34F);
        drawArc(vc, mat, swordCenter.m_82549_(forward.m_82490_(0.16D)), forward, 14.16D, arc, 1.4835D, 0.065D, 1.0F, 0.92F, 0.62F, fade * 0.90F);

        float scar = easeOutCubic(Mth.m_14036_((progress - 0.11F) / 0.26F, 0.0F, 1.0F));
        drawFanScar(vc, mat, center, forward, scar, fade * 0.78F, seed, 0.11D);
        // The pulse runs from 0.095 to 0.235 while the ring grows from 0.90 to 7.30.
        float impactPulse = Mth.m_14036_((progress - 0.095F) / 0.14F, 0.0F, 1.0F);
        drawGroundRing(vc, mat, center.m_82520_(0.0D, 0.07D, 0.0D), 0.90D + impactPulse * 6.4D, 0.065D, 1.0F, 0.62F, 0.10F, fade * (1.0F - smooth(impactPulse)) * 0.68F, 56);
    }

    private static void renderSweepingGreatsword(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, float fade, double now) {
        float entrance = 1.0F;
        // The sweep takes place between progress 0.015 and 0.185.
        float sweepProgress = Mth.m_14036_((progress - 0.015F) / 0.170F, 0.0F, 1.0F);
        float sweep = easeInOutCubic(sweepProgress);
        float fullPresence = 0.92F + 0.08F * Mth.m_14031_((float) (now * 0.66D));
        // At progress 0 the sword carries the charge's breathing brightness, which avoids a jump
        // at hand-off. By 0.08 it is steady.
        float chargeToSwordFade = smooth(Mth.m_14036_(progress / 0.08F, 0.0F, 1.0F));
        float chargeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.42F) / 0.26F, 0.0F, 1.0F));
        // Blend from the pulsing charge brightness to a steady one
        float chargePresence = Mth.m_14179_(chargeToSwordFade, fullPresence, 1.0F);
        float swordFade = fade * chargeFade * chargePresence;
        // Starts at -1.43, the charge's resting angle, and ends mirrored at +1.43.
        double angle = Mth.m_14139_(sweep, -1.4300D, 1.4300D);
        drawGreatswordAtAngle(vc, mat, cam, center, forward, angle, entrance, swordFade);

        for (int echo = 1; echo <= 2; echo++) {
            // Echoes trail by 0.09 and 0.18 of the sweep, at alpha 0.105 and 0.07.
            float echoProgress = Mth.m_14036_(sweepProgress - echo * 0.090F, 0.0F, 1.0F);
            double echoAngle = Mth.m_14139_(easeInOutCubic(echoProgress), -1.4300D, 1.4300D);
            drawGreatswordAtAngle(vc, mat, cam, center, forward, echoAngle, entrance, swordFade * (0.14F - echo * 0.035F));
        }
    }

    private static void drawGreatswordAtAngle(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, double angle, float length, float alpha) {
        // Skips invisible draws. A length of zero or less would collapse or invert the blade.
        if (alpha <= 0.002F || length <= 0.0F) {
            return;
        }

        Vec3 horizontal = side(forward);
        Vec3 blade = forward.m_82490_(Math.cos(angle)).m_82549_(horizontal.m_82490_(Math.sin(angle))).m_82541_();
        Vec3 vertical = side(blade);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

        Vec3 grip = center.m_82520_(0.0D, 1.45D, 0.0D);
        // Pommel and tip scale with length, while the guard stays 0.82 ahead of the grip. At
        // length 1 the tip is 15.6 out.
        Vec3 pommel = grip.m_82546_(blade.m_82490_(1.65D * length));
        Vec3 guard = grip.m_82549_(blade.m_82490_(0.82D));
        Vec3 tip = grip.m_82549_(blade.m_82490_(15.6D * length));

        drawBladePlane(vc, mat, guard, tip, up, 1.22D, 0.34F, 0.035F, 0.010F, alpha * 0.30F);
        drawBladePlane(vc, mat, guard, tip, up, 0.70D, 1.0F, 0.55F, 0.07F, alpha * 0.82F);
        drawBladePlane(vc, mat, guard, tip, vertical, 0.18D, 1.0F, 0.96F, 0.72F, alpha * 0.88F);
        drawDiamondBeam(vc, mat, cam, guard, tip, 0.075D, 1.0F, 1.0F, 0.88F, alpha * 0.92F);
        drawDiamondBeam(vc, mat, cam, pommel, guard, 0.16D, 0.34F, 0.10F, 0.035F, alpha * 0.92F);
        // The crossguard is a wide amber bar 2.36 across, with a bright core 1.44 across drawn
        // over it.
        drawDiamondBeam(vc, mat, cam, grip.m_82546_(vertical.m_82490_(1.18D)), grip.m_82549_(vertical.m_82490_(1.18D)), 0.13D, 0.96F, 0.62F, 0.13F, alpha);
        drawDiamondBeam(vc, mat, cam, grip.m_82546_(vertical.m_82490_(0.72D)), grip.m_82549_(vertical.m_82490_(0.72D)), 0.055D, 1.0F, 0.99F, 0.80F, alpha);
    }

    private static void drawRoyalSeal(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float progress, float alpha, long seed) {
        if (progress <= 0.0F || alpha <= 0.002F) {
            return;
        }

        // Spoke 0 starts from this base angle, so the seal turns with the facing direction.
        double baseAngle = Math.atan2(forward.f_82481_, forward.f_82479_);
        drawGroundRing(vc, mat, center, 2.82D, 0.035D, 0.98F, 0.52F, 0.07F, alpha * 0.56F, 64);
        // Eight spokes evenly spaced around the ring, starting at the facing direction
        for (int i = 0; i < 8; i++) {
            // 6.2831855F is 2*pi as a float, so the spokes are 45 degrees apart.
            double angle = baseAngle + i * 6.2831855F / 8.0D;
            Vec3 outward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            Vec3 tangent = new Vec3(-outward.f_82481_, 0.0D, outward.f_82479_);
            // lift stays in 0..1, so inner ranges over 2.08..2.16 and outer tops out at 3.44.
            double lift = 0.5D + 0.5D * Math.sin(seed * 0.011D + i * 1.91D);
            double inner = 2.08D + lift * 0.08D;
            double outer = (3.10D + lift * 0.34D) * progress;
            Vec3 innerPoint = center.m_82549_(outward.m_82490_(inner));
            // While outer is below inner (progress under about 0.6), the max keeps the spoke from
            // reversing into the ring.
            Vec3 outerPoint = center.m_82549_(outward.m_82490_(Math.max(inner, outer)));
            drawGroundRibbon(vc, mat, innerPoint, outerPoint, 0.035D, 1.0F, 0.66F, 0.12F, alpha * (0.42F + (i % 3) * 0.09F));

            // Only the even spokes get forks. Both fork arms end at that spoke's outer point.
            if ((i & 1) == 0) {
                Vec3 fork = center.m_82549_(outward.m_82490_(2.68D));
                Vec3 forkA = fork.m_82549_(tangent.m_82490_(0.24D));
                Vec3 forkB = fork.m_82546_(tangent.m_82490_(0.24D));
                drawGroundRibbon(vc, mat, forkA, outerPoint, 0.030D, 1.0F, 0.86F, 0.42F, alpha * 0.42F);
                drawGroundRibbon(vc, mat, forkB, outerPoint, 0.030D, 1.0F, 0.86F, 0.42F, alpha * 0.42F);
            }
        }
    }

    private static void drawBranchingCracks(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float progress, float alpha, long seed) {
        Vec3 horizontal = side(forward);
        for (int i = 0; i < 5; i++) {
            // Crack i starts at progress i*0.088. At progress 1 only cracks 0 to 2 reach full
            // length, while crack 3 reaches 0.92 and crack 4 reaches 0.56.
            float local = smooth(Mth.m_14036_(progress * 1.25F - i * 0.11F, 0.0F, 1.0F));
            if (local <= 0.0F) continue;
            // Roots lie 3.00 to 15.60 ahead.
            double distance = 3.00D + i * 3.15D;
            // Branch to the left or right depending on the parity of seed + index
            double side = ((seed + i) & 1L) == 0L ? -1.0D : 1.0D;
            Vec3 root = center.m_82549_(forward.m_82490_(distance)).m_82520_(0.0D, 0.058D, 0.0D);
            // Mostly sideways, with a 0.22 forward lean.
            Vec3 direction = forward.m_82490_(0.22D)
                    .m_82549_(horizontal.m_82490_(side))
                    .m_82541_();
            Vec3 tip = root.m_82549_(direction.m_82490_((1.25D + i * 0.24D) * local));
            drawGroundRibbon(vc, mat, root, tip, 0.110D, 0.30F, 0.025F, 0.008F, alpha * 0.42F);
            drawGroundRibbon(vc, mat, root, tip, 0.035D, 1.0F, 0.55F, 0.07F, alpha * 0.82F);
        }
    }

    private static void drawJudgmentPillars(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, long seed) {
        Vec3 horizontal = side(forward);
        for (int i = 0; i < 4; i++) {
            // Each pillar has a 0.16 window, staggered by 0.018. Pillar i runs from 0.14+0.018i to
            // 0.30+0.018i.
            float phase = Mth.m_14036_((progress - 0.14F - i * 0.018F) / 0.16F, 0.0F, 1.0F);
            if (phase <= 0.0F || phase >= 1.0F) continue;
            float rise = Mth.m_14031_(phase * 3.1415927F);
            // Distances are 3.30, 8.45, 13.60 and 18.75.
            double distance = 3.30D + i * 5.15D;
            double wave = Math.sin(seed * 0.017D + i * 2.13D) * 0.16D;
            Vec3 base = center.m_82549_(forward.m_82490_(distance)).m_82549_(horizontal.m_82490_(wave)).m_82520_(0.0D, 0.08D, 0.0D);
            Vec3 top = base.m_82520_(0.0D, 1.20D + (i % 2) * 0.55D + rise * 2.4D, 0.0D);
            drawDiamondBeam(vc, mat, cam, base, top, 0.055D, 1.0F, 0.62F, 0.10F, rise * 0.54F);
            drawDiamondBeam(vc, mat, cam, base.m_82520_(0.0D, 0.12D, 0.0D), top, 0.018D, 1.0F, 0.98F, 0.76F, rise * 0.88F);
        }
    }

    private static void renderScar(VertexConsumer vc, Matrix4f mat, ScarVisual s, float progress, double now) {
        // A scar appears by 0.075, dims to 40% between 0.08 and 0.26, and vanishes between 0.70
        // and 1.0.
        float appear = easeOutCubic(Mth.m_14036_(progress / 0.075F, 0.0F, 1.0F));
        float persistent = 1.0F - 0.60F * smooth(Mth.m_14036_((progress - 0.08F) / 0.18F, 0.0F, 1.0F));
        float disappear = 1.0F - smooth(Mth.m_14036_((progress - 0.70F) / 0.30F, 0.0F, 1.0F));
        // The seed offsets the phase so separate scars pulse out of step.
        float pulse = 0.92F + 0.08F * Mth.m_14031_((float) (now * 0.22D + s.seed));
        float alpha = appear * persistent * disappear * pulse;

        if (s.fan) {
            // Stored scars draw fully open, at about half the width used during the live slash.
            drawFanScar(vc, mat, s.origin, s.direction, 1.0F, alpha, s.seed, 0.055D);
        } else {
            drawLineScar(vc, mat, s.origin, s.direction, 1.0F, alpha, s.seed, 0.052D);
        }
    }

    private static void drawLineScar(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float open, float alpha, long seed, double halfWidth) {
        Vec3 horizontal = side(forward);
        Vec3 previous = center.m_82520_(0.0D, 0.055D, 0.0D);
        int iterations = 16;
        // At least one segment is drawn even at open 0. Sixteen segments cover 20 blocks, 1.25
        // each.
        int visibleIterations = Math.max(1, Mth.m_14167_(iterations * open));
        for (int i = 1; i <= visibleIterations; i++) {
            double distance = 20.0D * i / iterations;
            // Depends only on seed and index, so the zigzag is the same every frame.
            double zig = Math.sin(seed * 0.017D + i * 2.41D) * 0.22D;
            Vec3 point = center.m_82549_(forward.m_82490_(distance)).m_82549_(horizontal.m_82490_(zig)).m_82520_(0.0D, 0.055D, 0.0D);
            drawGroundRibbon(vc, mat, previous, point, halfWidth * 2.8D, 0.28F, 0.035F, 0.010F, alpha * 0.35F);
            drawGroundRibbon(vc, mat, previous, point, halfWidth, 1.0F, 0.58F, 0.08F, alpha);
            previous = point;
        }
    }

    private static void drawFanScar(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float open, float alpha, long seed, double halfWidth) {
        Vec3 base = center.m_82520_(0.0D, 0.06D, 0.0D);
        Vec3 horizontal = side(forward);
        int segments = 48;
        // At least one segment is drawn. Each visible segment joins the previous point to the next
        // step of i/48 across the full span.
        int visibleSegments = Math.max(1, Mth.m_14167_(segments * open));
        Vec3 previous = fanPoint(base, forward, horizontal, -1.4835D, 14.0D);
        for (int i = 1; i <= visibleSegments; i++) {
            double angle = Mth.m_14139_((double) i / segments, -1.4835D, 1.4835D);
            Vec3 point = fanPoint(base, forward, horizontal, angle, 14.0D);
            drawGroundRibbon(vc, mat, previous, point, halfWidth * 2.5D, 0.30F, 0.035F, 0.010F, alpha * 0.32F);
            drawGroundRibbon(vc, mat, previous, point, halfWidth, 1.0F, 0.62F, 0.10F, alpha);
            previous = point;
        }

        // Radial cracks from the center out across the fan
        for (int i = 0; i < 7; i++) {
            // Seven cracks spread over plus or minus 1.35 with up to 0.055 of seed jitter. Their
            // lengths are 8.8, 10.5 or 12.2 times open.
            double angle = Mth.m_14139_(i / 6.0D, -1.35D, 1.35D) + Math.sin(seed * 0.013D + i * 2.70D) * 0.055D;
            Vec3 tip = fanPoint(base, forward, horizontal, angle, (8.8D + (i % 3) * 1.7D) * open);
            drawGroundRibbon(vc, mat, base, tip, halfWidth * 0.55D, 0.95F, 0.42F, 0.040F, alpha * 0.58F);
        }
    }

    private static void drawArc(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, double radius, float progress, double angle, double halfWidth, float red, float green, float blue, float alpha) {
        if (alpha <= 0.002F || progress <= 0.0F) return;
        Vec3 horizontal = side(forward);
        int segments = 56;
        // Grows from the -angle end, with at least one segment once progress is above zero.
        int visibleSegments = Math.max(1, Mth.m_14167_(segments * progress));
        for (int i = 0; i < visibleSegments; i++) {
            double a = Mth.m_14139_((double) i / segments, -angle, angle);
            double b = Mth.m_14139_((double) (i + 1) / segments, -angle, angle);
            Vec3 outerA = slashPoint(center, forward, horizontal, a, radius + halfWidth);
            Vec3 outerB = slashPoint(center, forward, horizontal, b, radius + halfWidth);
            Vec3 innerB = slashPoint(center, forward, horizontal, b, radius - halfWidth);
            Vec3 innerA = slashPoint(center, forward, horizontal, a, radius - halfWidth);
            // Fixed outer-outer-inner-inner order keeps the winding consistent for every segment.
            quad(vc, mat, outerA, outerB, innerB, innerA, red, green, blue, alpha);
        }
    }

    private static void renderTexturedArc(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, double radius, float progress, double angle, double halfWidth, float maxAlpha, float revealPortion, float doneAt) {
        float reveal = smooth(Mth.m_14036_(progress / revealPortion, 0.0F, 1.0F));
        // The floor of 0.01 avoids dividing by zero when doneAt is 1.
        float fade = 1.0F - smooth(Mth.m_14036_((progress - doneAt) / Math.max(0.01F, 1.0F - doneAt), 0.0F, 1.0F));
        float alpha = fade * maxAlpha;
        if (alpha <= 0.002F) return;
        Vec3 horizontal = side(forward);
        int segments = 56;
        int last = Math.max(1, Mth.m_14167_(segments * reveal));
        for (int i = 0; i < last; i++) {
            double a = Mth.m_14139_((double) i / segments, -angle, angle);
            double b = Mth.m_14139_((double) (i + 1) / segments, -angle, angle);
            // U is measured against the full arc, so a partly revealed arc shows the leading part
            // of the texture without stretching it.
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;
            Vec3 outerA = slashPoint(center, forward, horizontal, a, radius + halfWidth);
            Vec3 outerB = slashPoint(center, forward, horizontal, b, radius + halfWidth);
            Vec3 innerB = slashPoint(center, forward, horizontal, b, radius - halfWidth);
            Vec3 innerA = slashPoint(center, forward, horizontal, a, radius - halfWidth);
            texturedQuad(vc, mat, outerA, outerB, innerB, innerA, u0, u1, alpha);
        }
    }
}
