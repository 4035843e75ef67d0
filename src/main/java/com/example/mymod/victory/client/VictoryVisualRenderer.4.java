package com.example.mymod.victory.client;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registered for the client only. All drawing writes quads into the given consumer under the given
 * matrix.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {

    /**
     * Draws the upright charge sigil above the player. The remote view sits closer and lower: 0.34
     * along look and 2.62 up, compared with 0.72 and 4.12 locally.
     */
    private static void renderDivineChargeSigil(VertexConsumer consumer,
                                                Matrix4f matrix,
                                                Vec3 playerEye,
                                                Vec3 look,
                                                String sigilId,
                                                float progress,
                                                double gameTime,
                                                long seed,
                                                boolean remote,
                                                int coreColor) {
        // A blank id draws nothing.
        if (sigilId.isBlank()) {
            return;
        }
        // The sigil fades in over the first 34% of progress locally and the first 42% for remote
        // viewers. For example, a local progress of 0.17 gives 0.5 before smoothing.
        float reveal = smooth(Mth.m_14036_(progress / (remote ? 0.42F : 0.34F), 0.0F, 1.0F));
        // Layers below an alpha of 0.002 are skipped rather than drawn invisibly.
        if (reveal <= 0.002F) {
            return;
        }
        // completion covers progress 0.86 to 1.0. fade removes at most 16% of the alpha, so the
        // sigil stays visible at the end.
        float completion = smooth(Mth.m_14036_((progress - 0.86F) / 0.14F, 0.0F, 1.0F));
        float fade = 1.0F - completion * 0.16F;
        // seed shifts the pulse phase, so sigils with different seeds do not pulse in step.
        float pulse = 0.86F + 0.14F * Mth.m_14031_((float) (gameTime * 0.31D + seed * 0.001D));
        DivinePalette palette = divinePalette(sigilId).tinted(coreColor, 0.24F);
        Vec3 right = side(look);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

        Vec3 center = playerEye.m_82546_(look.m_82490_(remote ? 0.34D : 0.72D))
            .m_82520_(0.0D, remote ? 2.62D : 4.12D, 0.0D);
        // Only these four ids rotate. Every other id, including unknown ones, stays still.
        double rotation = switch (sigilId) {
            case "sun_wheel" -> gameTime * 0.018D;
            case "eclipse" -> -gameTime * 0.011D;
            case "royal_authority" -> Math.sin(gameTime * 0.025D) * 0.035D;
            case "blood_sun" -> gameTime * 0.007D;
            default -> 0.0D;
        };
        double width = (remote ? 2.2D : 2.95D) * (0.76D + reveal * 0.24D);
        // These ids are mutually exclusive, so at most one width multiplier applies.
        if (sigilId.equals("royal_authority")) {
            width *= 1.22D;
        }
        if (sigilId.equals("court_afterlight")) {
            width *= 0.88D;
        }
        if (sigilId.equals("eclipse")) {
            width *= 1.08D;
        }
        // Unknown ids fall back to a 0.66 alpha factor.
        float alpha = reveal * fade * pulse * switch (sigilId) {
            case "court_afterlight" -> 0.48F;
            case "eclipse" -> 0.76F;
            case "royal_authority", "blood_sun" -> 0.84F;
            default -> 0.66F;
        };
        drawTexturedPlane(consumer, matrix, center, right, up, width, rotation,
            palette.red, palette.green, palette.blue, alpha);
        // The halo sits 0.025 along look from the main plane, so the two quads do not share a
        // plane.
        if (sigilId.equals("sun_wheel") || sigilId.equals("coronation")
            || sigilId.equals("royal_authority") || sigilId.equals("blood_sun")) {
            double haloWidth = width * (1.12D + 0.035D * Math.sin(gameTime * 0.2D));
            drawTexturedPlane(consumer, matrix, center.m_82546_(look.m_82490_(0.025D)), right, up, haloWidth,
                -rotation * 0.36D, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.24F);
        }
    }

    /**
     * Draws the impact sigil ahead of origin: 9.8 along look locally, or 2.8 for remote viewers.
     */
    private static void renderDivineImpactSigil(VertexConsumer consumer,
                                                Matrix4f matrix,
                                                Vec3 camera,
                                                Vec3 origin,
                                                Vec3 look,
                                                String sigilId,
                                                float progress,
                                                double gameTime,
                                                long seed,
                                                boolean remote,
                                                int coreColor) {
        if (sigilId.isBlank()) {
            return;
        }
        float reveal = smooth(Mth.m_14036_(progress / (remote ? 0.28F : 0.22F), 0.0F, 1.0F));
        // The sigil dissolves from progress 0.56 to 1.0. Combined with reveal, alpha is 0 at the
        // end of progress.
        float dissolve = 1.0F - smooth(Mth.m_14036_((progress - 0.56F) / 0.44F, 0.0F, 1.0F));
        float alpha = reveal * dissolve;
        if (alpha <= 0.002F) {
            return;
        }
        DivinePalette palette = divinePalette(sigilId).tinted(coreColor, 0.24F);
        Vec3 right = side(look);
        Vec3 center = origin.m_82549_(look.m_82490_(remote ? 2.8D : 9.8D)).m_82520_(0.0D, 0.075D, 0.0D);
        double px = remote ? 4.8D : 6.4D;
        px *= 0.68D + reveal * 0.32D;
        if (sigilId.equals("royal_authority") || sigilId.equals("blood_sun")) {
            px *= 1.18D;
        }
        // Eclipse spins the opposite way. The seed term gives each impact its own starting angle.
        double rotation = (sigilId.equals("eclipse") ? -1.0D : 1.0D) * (gameTime * 0.009D + seed * 0.00013D);
        // The eclipse draws a raised mirror instead of the ground plane and returns early.
        // mirrorLift takes it to 0 between progress 0.15 and 0.31.
        if (sigilId.equals("eclipse")) {
            Vec3 rodAnchor = origin.m_82546_(look.m_82490_(0.46D)).m_82520_(0.0D, 3.25D, 0.0D);
            double rodWidth = (remote ? 3.05D : 2.72D) * (0.88D + reveal * 0.12D);
            float mirrorLift = 1.0F - smooth(Mth.m_14036_((progress - 0.15F) / 0.16F, 0.0F, 1.0F));
            double mirrorRotation = Math.sin(gameTime * 0.025D + seed * 0.0001D) * 0.018D;
            drawTexturedPlane(consumer, matrix, rodAnchor, right, new Vec3(0.0D, 1.0D, 0.0D), rodWidth,
                mirrorRotation, palette.red, palette.green, palette.blue, alpha * 0.92F * mirrorLift);
            drawTexturedPlane(consumer, matrix, rodAnchor.m_82546_(look.m_82490_(0.025D)), right,
                new Vec3(0.0D, 1.0D, 0.0D), rodWidth * 1.075D, -mirrorRotation * 0.55D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * mirrorLift * 0.18F);
            return;
        }
        // The second axis is look rather than up, so this plane lies across the ground ahead of
        // the origin instead of standing upright.
        drawTexturedPlane(consumer, matrix, center, right, look, px, rotation,
            palette.red, palette.green, palette.blue, alpha * (sigilId.equals("court_afterlight") ? 0.35F : 0.52F));
        if (sigilId.equals("sun_wheel") || sigilId.equals("royal_authority") || sigilId.equals("blood_sun")) {
            // A small upward offset keeps the accent plane from sharing the base plane.
            drawTexturedPlane(consumer, matrix, center.m_82520_(0.0D, 0.012D, 0.0D), right, look, px * 0.7D,
                -rotation * 1.7D, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.46F);
        }
    }

    /**
     * Draws the eclipse break: ring shards, a bright cut through the anchor, and six dark cracks
     * across the cut.
     */
    private static void renderEclipseImpactGeometry(VertexConsumer consumer,
                                                    Matrix4f matrix,
                                                    Vec3 camera,
                                                    Vec3 origin,
                                                    Vec3 look,
                                                    float progress,
                                                    long seed,
                                                    boolean remote,
                                                    int coreColor) {
        // The three factors are multiplied together. Nothing shows before progress 0.12, because
        // splitAndBreak is 0 until then. Collapse reaches 0 at 0.43 + 0.27 = 0.70, so the geometry
        // is gone after that point.
        float riseAndHold = smooth(Mth.m_14036_(progress / (remote ? 0.28F : 0.22F), 0.0F, 1.0F));
        float splitAndBreak = smooth(Mth.m_14036_((progress - 0.12F) / 0.17F, 0.0F, 1.0F));
        float collapse = 1.0F - smooth(Mth.m_14036_((progress - 0.43F) / 0.27F, 0.0F, 1.0F));
        float alpha = riseAndHold * splitAndBreak * collapse;
        if (alpha <= 0.002F) {
            return;
        }
        DivinePalette palette = divinePalette("eclipse").tinted(coreColor, 0.24F);
        Vec3 right = side(look);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 anchor = origin.m_82546_(look.m_82490_(0.46D)).m_82520_(0.0D, 3.25D, 0.0D);
        double width = remote ? 5.45D : 4.86D;

        drawEclipseShards(consumer, matrix, camera, anchor, right, up, width, splitAndBreak,
            alpha, palette, seed + (remote ? 97L : 0L));

        // The remote view cuts along right and the local view cuts along up. The cracks below run
        // along the other axis, so they always cross the cut.
        Vec3 cutAxis = remote ? right : up;
        double cutHalf = width * 0.58D;
        // The cut grows up to 22% longer as splitAndBreak reaches 1. With a local width of 4.86,
        // cutHalf is 2.8188, and it reaches about 3.439 at full split.
        Vec3 cutStart = anchor.m_82546_(cutAxis.m_82490_(cutHalf * (1.0D + splitAndBreak * 0.22D)));
        Vec3 cutEnd = anchor.m_82549_(cutAxis.m_82490_(cutHalf * (1.0D + splitAndBreak * 0.22D)));
        drawDiamondBeam(consumer, matrix, camera, cutStart, cutEnd, 0.055D + splitAndBreak * 0.045D,
            palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * (1.0F - splitAndBreak * 0.32F));

        // Dark cracks across the cut, nudged slightly off the plane so they draw in front of it.
        Vec3 normal = right.m_82537_(up).m_82541_();
        for (int i = 0; i < 6; i++) {
            // For i = 0..5, signed is −1, −0.6, −0.2, 0.2, 0.6, 1, which places the cracks evenly
            // and symmetrically about the anchor.
            double signed = (i - 2.5D) / 2.5D;
            Vec3 start = anchor.m_82549_(cutAxis.m_82490_(signed * cutHalf * 0.88D)).m_82549_(normal.m_82490_(0.015D));
            Vec3 end = start.m_82549_((remote ? up : right)
                .m_82490_((i % 2 == 0 ? 1.0D : -1.0D) * (0.2D + splitAndBreak * 0.42D)));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.018D + (i % 3) * 0.006D,
                0.12F, 0.055F, 0.14F, alpha * 0.52F);
        }
    }

    private static void drawEclipseCutSparks(VertexConsumer consumer,
                                             Matrix4f matrix,
                                             Vec3 camera,
                                             Vec3 anchor,
                                             Vec3 cutAxis,
                                             double cutHalf,
                                             float progress,
                                             float alpha,
                                             DivinePalette palette,
                                             long seed) {
        float ignite = smooth(Mth.m_14036_((progress - 0.08F) / 0.22F, 0.0F, 1.0F));
        if (ignite <= 0.002F) {
            return;
        }
        // If |cutAxis.f_82480_| > 0.5, sparks scatter along (1, 0, 0); otherwise they scatter
        // along (0, 1, 0).
        Vec3 side = Math.abs(cutAxis.f_82480_) > 0.5D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        for (int i = 0; i < 7; i++) {
            // For the 7 sparks, t runs −1 to 1 in thirds, with one spark at the anchor.
            double t = (i - 3.0D) / 3.0D;
            // drift depends only on seed and i, so the spark layout stays the same from frame to
            // frame.
            double drift = Math.sin(seed * 0.0017D + i * 2.13D) * 0.11D;
            Vec3 start = anchor.m_82549_(cutAxis.m_82490_(t * cutHalf * 1.18D));
            Vec3 end = start.m_82549_(side.m_82490_(drift + (i % 2 == 0 ? 0.18D : -0.18D)))
                .m_82549_(cutAxis.m_82490_((i - 3) * 0.025D));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.016D + (i % 2) * 0.006D,
                palette.accentRed, palette.accentGreen, palette.accentBlue,
                alpha * ignite * (0.38F + (i % 3) * 0.12F));
        }
    }

    /**
     * Splits a ring into 12 shards that move outward, twist and shorten as progress goes from 0 to
     * 1.
     */
    private static void drawEclipseShards(VertexConsumer consumer,
                                          Matrix4f matrix,
                                          Vec3 camera,
                                          Vec3 anchor,
                                          Vec3 right,
                                          Vec3 up,
                                          double width,
                                          float progress,
                                          float alpha,
                                          DivinePalette palette,
                                          long seed) {
        // progress here is the caller's split factor, not the raw effect progress.
        if (progress <= 0.002F || alpha <= 0.002F) {
            return;
        }
        int shardCount = 12;
        // Each of the 12 shards owns gap = 2π/12 ≈ 0.524 rad and is trimmed by arc at both ends.
        // At spread 0 it spans 0.524 − 0.15 ≈ 0.374 rad; at spread 1 arc is 0.245, leaving about
        // 0.034 rad. Keeping spread at or below 1 keeps that span positive, which drawRingArc
        // needs.
        double gap = 6.2831855F / shardCount;
        double rotation = seed * 0.00019D;
        // Cubic ease-out: a progress of 0.5 already gives a spread of 1 − 0.5³ = 0.875, so shards
        // fly apart early and settle slowly.
        double spread = 1.0D - Math.pow(1.0D - progress, 3.0D);
        double radius = width * (0.56D - spread * 0.055D);
        double thickness = width * 0.052D;
        for (int i = 0; i < shardCount; i++) {
            double angle = rotation + i * gap;
            Vec3 outward = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 tangent = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle)));
            double separation = width * (0.025D + spread * (0.53D + (i % 3) * 0.085D));
            double twist = Math.sin(seed * 0.00073D + i * 2.37D) * width * spread * 0.12D;
            Vec3 shardAnchor = anchor.m_82549_(outward.m_82490_(separation)).m_82549_(tangent.m_82490_(twist));
            double localRotation = (i % 2 == 0 ? 1.0D : -1.0D) * spread * (0.055D + (i % 4) * 0.018D);
            double arc = 0.075D + spread * 0.17D;
            float shardAlpha = alpha * (0.66F + (i % 2) * 0.12F);
            // localRotation shifts both ends by the same amount, so it turns the shard without
            // changing its length.
            drawRingArc(consumer, matrix, shardAnchor, right, up, radius, thickness,
                angle + arc + localRotation, angle + gap - arc + localRotation,
                palette.red, palette.green, palette.blue, shardAlpha, 7);
            drawRingArc(consumer, matrix, shardAnchor, right, up, radius * 0.72D, thickness * 0.42D,
                angle + arc * 0.55D + localRotation * 1.34D, angle + gap - arc * 0.55D + localRotation * 1.34D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, shardAlpha * 0.72F, 6);

            Vec3 internalInner = shardAnchor.m_82549_(outward.m_82490_(radius - thickness * 1.4D));
            Vec3 internalOuter = shardAnchor.m_82549_(outward.m_82490_(radius + thickness * 1.8D));
            drawDiamondBeam(consumer, matrix, camera, internalInner, internalOuter,
                0.024D + (i % 2) * 0.010D, palette.accentRed, palette.accentGreen, palette.accentBlue, shardAlpha * 0.78F);
        }
    }

    /**
     * Draws one quad of half-extent radius, centred on center and turned by rotation within the
     * axisX/axisY plane.
     */
    private static void drawTexturedPlane(VertexConsumer consumer,
                                          Matrix4f matrix,
                                          Vec3 center,
                                          Vec3 axisX,
                                          Vec3 axisY,
                                          double radius,
                                          double rotation,
                                          float red,
                                          float green,
                                          float blue,
                                          float alpha) {
        if (alpha <= 0.002F) {
            return;
        }
        Vec3 u = axisX.m_82541_();
        Vec3 v = axisY.m_82541_();
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        // The two axes are rotated together by rotation. The axes are normalised but not made
        // perpendicular, so the result is a square only if axisX and axisY are perpendicular.
        // radius is the half-extent, so each side is 2 × radius.
        Vec3 ru = u.m_82490_(cos).m_82549_(v.m_82490_(sin)).m_82490_(radius);
        Vec3 rv = v.m_82490_(cos).m_82546_(u.m_82490_(sin)).m_82490_(radius);
        // Corners go −u+v, +u+v, +u−v, −u−v. This keeps one winding order around the quad.
        Vec3 q0 = center.m_82546_(ru).m_82549_(rv);
        Vec3 q1 = center.m_82549_(ru).m_82549_(rv);
        Vec3 q2 = center.m_82549_(ru).m_82546_(rv);
        Vec3 q3 = center.m_82546_(ru).m_82546_(rv);
        tintedTexturedQuad(consumer, matrix, q0, q1, q2, q3, red, green, blue, alpha);
    }

    private static void drawOrientedRing(VertexConsumer consumer,
                                         Matrix4f matrix,
                                         Vec3 center,
                                         Vec3 axisX,
                                         Vec3 axisY,
                                         double radius,
                                         double halfWidth,
                                         float red,
                                         float green,
                                         float blue,
                                         float alpha,
                                         int segments) {
        Vec3 u = axisX.m_82541_();
        Vec3 v = axisY.m_82541_();
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 outer0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius + halfWidth)));
            Vec3 outer1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius + halfWidth)));
            Vec3 inner1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius - halfWidth)));
            Vec3 inner0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius - halfWidth)));
            quad(consumer, matrix, outer0, outer1, inner1, inner0, red, green, blue, alpha);
        }
    }

    /**
     * Draws a band between radius − halfWidth and radius + halfWidth from startAngle to endAngle,
     * in equal angular steps.
     */
    private static void drawRingArc(VertexConsumer consumer,
                                    Matrix4f matrix,
                                    Vec3 center,
                                    Vec3 axisX,
                                    Vec3 axisY,
                                    double radius,
                                    double halfWidth,
                                    double startAngle,
                                    double endAngle,
                                    float red,
                                    float green,
                                    float blue,
                                    float alpha,
                                    int segments) {
        // An empty or reversed angle range draws nothing. The caller must pass startAngle below
        // endAngle.
        if (alpha <= 0.002F || endAngle <= startAngle) {
            return;
        }
        Vec3 u = axisX.m_82541_();
        Vec3 v = axisY.m_82541_();
        // A segment count of zero or less still yields one quad here. drawOrientedRing draws
        // nothing in that case.
        int divisions = Math.max(1, segments);
        for (int i = 0; i < divisions; i++) {
            double t0 = i / (double) divisions;
            double t1 = (i + 1) / (double) divisions;
            double a0 = Mth.m_14139_(t0, startAngle, endAngle);
            double a1 = Mth.m_14139_(t1, startAngle, endAngle);
            Vec3 outer0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius + halfWidth)));
            Vec3 outer1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius + halfWidth)));
            Vec3 inner1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius - halfWidth)));
            Vec3 inner0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius - halfWidth)));
            quad(consumer, matrix, outer0, outer1, inner1, inner0, red, green, blue, alpha);
        }
    }

    private static void drawHaloRays(VertexConsumer consumer,
                                     Matrix4f matrix,
                                     Vec3 camera,
                                     Vec3 center,
                                     Vec3 axisX,
                                     Vec3 axisY,
                                     double innerRadius,
                                     double outerRadius,
                                     int rays,
                                     double rotation,
                                     DivinePalette palette,
                                     float alpha) {
        for (int i = 0; i < rays; i++) {
            double angle = rotation + i * 6.2831855F / rays;
            Vec3 direction = axisX.m_82490_(Math.cos(angle)).m_82549_(axisY.m_82490_(Math.sin(angle)));
            Vec3 start = center.m_82549_(direction.m_82490_(innerRadius));
            // Even and odd rays get different factors (1.0 and 0.78), so neighbouring rays differ
            // in length.
            Vec3 end = center.m_82549_(direction.m_82490_(Mth.m_14139_((i % 2 == 0 ? 1.0D : 0.78D), innerRadius, outerRadius)));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.035D + (i % 3) * 0.008D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * (0.70F + (i % 2) * 0.22F));
        }
    }

    private static void drawVictoryMark(VertexConsumer consumer,
                                        Matrix4f matrix,
                                        Vec3 camera,
                                        Vec3 origin,
                                        Vec3 right,
                                        Vec3 up,
                                        double size,
                                        DivinePalette palette,
                                        float alpha) {
        // a and c are the upper corners and b is the bottom point. The left stroke uses the main
        // colour and the right stroke uses the accent colour.
        Vec3 a = origin.m_82546_(right.m_82490_(size * 0.72D)).m_82549_(up.m_82490_(size * 0.72D));
        Vec3 b = origin.m_82546_(up.m_82490_(size * 0.72D));
        Vec3 c = origin.m_82549_(right.m_82490_(size * 0.72D)).m_82549_(up.m_82490_(size * 0.72D));
        drawDiamondBeam(consumer, matrix, camera, a, b, 0.065D, palette.red, palette.green, palette.blue, alpha);
        drawDiamondBeam(consumer, matrix, camera, b, c, 0.065D, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
    }

    private static void drawCrownGlyph(VertexConsumer consumer,
                                       Matrix4f matrix,
                                       Vec3 camera,
                                       Vec3 origin,
                                       Vec3 right,
                                       Vec3 up,
                                       double size,
                                       DivinePalette palette,
                                       float alpha) {
        Vec3 p0 = origin.m_82546_(right.m_82490_(size * 0.82D)).m_82546_(up.m_82490_(size * 0.34D));
        Vec3 p1 = origin.m_82546_(right.m_82490_(size * 0.46D)).m_82549_(up.m_82490_(size * 0.45D));
        Vec3 p2 = origin.m_82549_(up.m_82490_(size * 0.82D));
        Vec3 p3 = origin.m_82549_(right.m_82490_(size * 0.46D)).m_82549_(up.m_82490_(size * 0.45D));
        Vec3 p4 = origin.m_82549_(right.m_82490_(size * 0.82D)).m_82546_(up.m_82490_(size * 0.34D));
        // The outline goes low-left, left peak, dip, centre peak, dip, right peak, low-right. That
        // is six strokes forming three points, and p0 to p4 closes the base.
        Vec3[] points = new Vec3[] {p0, p1, origin.m_82546_(up.m_82490_(size * 0.02D)), p2, origin.m_82546_(up.m_82490_(size * 0.02D)), p3, p4};
        for (int i = 0; i < points.length - 1; i++) {
            drawDiamondBeam(consumer, matrix, camera, points[i], points[i + 1], 0.052D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
        }
        drawDiamondBeam(consumer, matrix, camera, p0, p4, 0.045D, palette.red, palette.green, palette.blue, alpha * 0.82F);
    }
}
