package com.example.mymod.victory.client;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class VictoryVisualRenderer {

    private static void drawEclipseOrb(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            double time,
            long seed,
            DivinePalette palette,
            float strength) {
        // Near-invisible or near-zero-size orbs are skipped entirely.
        if (strength <= 0.002F || radius <= 0.01D) {
            return;
        }
        // The seed shifts the starting phase so orbs with different seeds don't rotate in step.
        // For example, seed 10000 adds 1.3 radians. Spin decreases as time grows.
        double spin = time * -0.012D + seed * 0.00013D;
        // A dark inner shell at 94% radius lies under a faint palette-coloured shell at full
        // radius. The outer shell is turned 0.13 radians so its seams don't line up with the inner
        // one.
        drawOrbSurface(consumer, pose, center, right, up, forward, radius * 0.94D, spin,
                0.018F, 0.008F, 0.03F, strength * 0.72F, 8, 16);
        drawOrbSurface(consumer, pose, center, right, up, forward, radius, spin + 0.13D,
                palette.red, palette.green, palette.blue, strength * 0.16F, 8, 16);
        for (int i = -2; i <= 2; i++) {
            // There are five latitude rings, at -36°, -18°, 0°, 18° and 36°. The 1.006 factor
            // places each ring 0.6% outside the surface. The equator ring, i == 0, is drawn
            // brighter.
            double latitude = i * Math.PI / 10.0D;
            double circle = Math.cos(latitude) * radius * 1.006D;
            Vec3 ringCenter = center.m_82549_(up.m_82490_(Math.sin(latitude) * radius));
            drawOrientedRing(consumer, pose, ringCenter, right, forward, circle, 0.013D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue,
                    strength * (i == 0 ? 0.34F : 0.18F), 40);
        }
        // Four rings π/4 apart are enough because each ring is a full circle through both sides of
        // the sphere. Together they draw eight meridian lines 45° apart.
        for (int i = 0; i < 4; i++) {
            double angle = spin + i * Math.PI / 4.0D;
            Vec3 meridian = right.m_82490_(Math.cos(angle)).m_82549_(forward.m_82490_(Math.sin(angle))).m_82541_();
            drawOrientedRing(consumer, pose, center, up, meridian, radius * 1.006D, 0.013D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.19F, 40);
        }
        Vec3 lensAxis = up.m_82490_(0.34D).m_82549_(forward.m_82490_(0.94D)).m_82541_();
        drawOrientedRing(consumer, pose, center, right, lensAxis, radius * 1.28D, 0.072D,
                palette.red, palette.green, palette.blue, strength * 0.68F, 64);
        drawOrientedRing(consumer, pose, center, right, lensAxis, radius * 1.39D, 0.018D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.30F, 64);
        drawHaloRays(consumer, pose, camera, center, right, up, radius * 1.02D, radius * 1.42D,
                12, spin * 0.55D, palette, strength * 0.42F);
        drawOrbitingCrestLights(consumer, pose, camera, center, right, lensAxis, radius * 1.33D,
                time, seed, palette, strength * 0.48F, 5);
    }

    private static void drawOrbSurface(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            double spin,
            float red,
            float green,
            float blue,
            float alpha,
            int latitudes,
            int longitudes) {
        if (alpha <= 0.002F) {
            return;
        }
        for (int lat = 0; lat < latitudes; lat++) {
            double latitude0 = -Math.PI / 2.0D + lat * Math.PI / latitudes;
            double latitude1 = -Math.PI / 2.0D + (lat + 1) * Math.PI / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                // The constant is 2π as a float. Sixteen longitudes give 22.5° tiles.
                double longitude0 = spin + lon * 6.2831855F / longitudes;
                double longitude1 = spin + (lon + 1) * 6.2831855F / longitudes;
                Vec3 a = spherePoint(center, right, up, forward, radius, latitude0, longitude0);
                Vec3 b = spherePoint(center, right, up, forward, radius, latitude0, longitude1);
                Vec3 c = spherePoint(center, right, up, forward, radius, latitude1, longitude1);
                Vec3 d = spherePoint(center, right, up, forward, radius, latitude1, longitude0);
                // Shading depends only on the tile's middle longitude, which runs from 0.58 to
                // 1.0. Tiles whose middle sits at longitude 0 or π relative to spin are the
                // dimmest, and tiles at ±π/2 are the brightest.
                double facing = 0.58D + 0.42D * Math.abs(Math.sin((longitude0 + longitude1) * 0.5D));
                float tileAlpha = alpha * (float) facing;
                quad(consumer, pose, a, b, c, d, red, green, blue, tileAlpha);
            }
        }
    }

    private static Vec3 spherePoint(
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            double latitude,
            double longitude) {
        // The ring radius is 0 at the poles, so the top and bottom tile rows collapse to
        // triangles.
        double ring = Math.cos(latitude) * radius;
        return center
                .m_82549_(up.m_82490_(Math.sin(latitude) * radius))
                .m_82549_(right.m_82490_(Math.cos(longitude) * ring))
                .m_82549_(forward.m_82490_(Math.sin(longitude) * ring));
    }

    private static void drawFracturedOrb(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            float fracture,
            float sweep,
            double time,
            long seed,
            DivinePalette palette,
            float strength) {
        fracture = Mth.m_14036_(fracture, 0.0F, 1.0F);
        sweep = Mth.m_14036_(sweep, 0.0F, 1.0F);
        double spin = time * -0.009D + seed * 0.00013D;
        int latitudes = 7;
        int longitudes = 14;
        double eruption = easeOutCubic(fracture);
        // Shards shrink from 97% of their size at fracture 0 to 63% at fracture 1, widening the
        // gaps.
        double surfaceScale = 0.97D - fracture * 0.34D;
        for (int lat = 0; lat < latitudes; lat++) {
            double latitude0 = -Math.PI / 2.0D + lat * Math.PI / latitudes;
            double latitude1 = -Math.PI / 2.0D + (lat + 1) * Math.PI / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double longitude0 = spin + lon * 6.2831855F / longitudes;
                double longitude1 = spin + (lon + 1) * 6.2831855F / longitudes;
                double midLatitude = (latitude0 + latitude1) * 0.5D;
                double midLongitude = (longitude0 + longitude1) * 0.5D;
                double localX = Math.cos(midLatitude) * Math.cos(midLongitude);
                double localY = Math.sin(midLatitude);
                double localZ = Math.cos(midLatitude) * Math.sin(midLongitude);
                Vec3 radial = right.m_82490_(localX)
                        .m_82549_(up.m_82490_(localY))
                        .m_82549_(forward.m_82490_(localZ))
                        .m_82541_();
                // Tiles are sorted by which side of the orb they sit on. The right half drifts
                // toward +right and the left half toward -right, which splits the orb down its
                // middle.
                double direction = localX < 0.0D ? -1.0D : 1.0D;
                // This gives each tile a fixed value between 0.44 and 1.0, taken from the seed and
                // tile indices. The same seed gives the same shard pattern every frame.
                double variance = 0.72D + 0.28D * Math.sin(seed * 0.0017D + lat * 3.1D
                        + lon * 1.7D);
                // Tiles drift apart sideways and outward as the orb fractures.
                Vec3 offset = right.m_82490_(direction * radius * eruption * 0.28D)
                        .m_82549_(radial.m_82490_(radius * eruption * (0.08D + 0.20D * variance)));
                // Sweep pulls the halves much further apart, up to 0.88 radius on top of the 0.28
                // from eruption. It also drops them slightly.
                if (sweep > 0.0F) {
                    double gather = easeOutCubic(sweep);
                    offset = offset
                            .m_82549_(right.m_82490_(direction * radius * gather * 0.88D))
                            .m_82549_(up.m_82490_(-radius * gather * (0.08D + 0.10D * variance)));
                }
                // The pivot for shrinking is the tile's middle direction on the sphere plus the
                // same offset the corners get. Shrinking therefore keeps each shard where it
                // drifted to.
                Vec3 core = center.m_82549_(radial.m_82490_(radius)).m_82549_(offset);
                Vec3 a = spherePoint(center, right, up, forward, radius, latitude0, longitude0)
                        .m_82549_(offset);
                Vec3 b = spherePoint(center, right, up, forward, radius, latitude0, longitude1)
                        .m_82549_(offset);
                Vec3 c = spherePoint(center, right, up, forward, radius, latitude1, longitude1)
                        .m_82549_(offset);
                Vec3 d = spherePoint(center, right, up, forward, radius, latitude1, longitude0)
                        .m_82549_(offset);
                // Shrink each tile toward its own center so gaps open between the shards.
                a = core.m_82549_(a.m_82546_(core).m_82490_(surfaceScale));
                b = core.m_82549_(b.m_82546_(core).m_82490_(surfaceScale));
                c = core.m_82549_(c.m_82546_(core).m_82490_(surfaceScale));
                d = core.m_82549_(d.m_82546_(core).m_82490_(surfaceScale));
                float brightness = 0.64F + (float) (0.22D * variance);
                quad(consumer, pose, a, b, c, d,
                        Mth.m_14179_(fracture * 0.42F, 0.020F, palette.red),
                        Mth.m_14179_(fracture * 0.42F, 0.008F, palette.green),
                        Mth.m_14179_(fracture * 0.42F, 0.032F, palette.blue),
                        strength * brightness * (1.0F - fracture * 0.22F));
                // Beams start only once fracture passes 0.16, and only on tiles where (lat * 5 +
                // lon) % 4 == 0. That is 3 or 4 of the 14 tiles in each row, about a quarter of
                // the 98 tiles. Each beam grows outward as eruption rises.
                if (fracture > 0.16F && ((lat * 5 + lon) % 4 == 0)) {
                    drawDiamondBeam(consumer, pose, camera,
                            core.m_82546_(radial.m_82490_(radius * 0.06D)),
                            core.m_82549_(radial.m_82490_(radius * (0.06D + eruption * 0.12D))),
                            0.015D, palette.accentRed, palette.accentGreen, palette.accentBlue,
                            strength * fracture * 0.58F);
                }
            }
        }
        // The input ramps from 0 to 1 as fracture goes from 0.05 to 0.53. The outer lens ring
        // therefore fades out during the first half of the fracture, and it is skipped once it is
        // effectively gone.
        float shell = 1.0F - smooth(Mth.m_14036_((fracture - 0.05F) / 0.48F, 0.0F, 1.0F));
        if (shell > 0.002F) {
            Vec3 lensAxis = up.m_82490_(0.34D).m_82549_(forward.m_82490_(0.94D)).m_82541_();
            drawOrientedRing(consumer, pose, center, right, lensAxis, radius * 1.28D, 0.068D,
                    palette.red, palette.green, palette.blue, strength * shell * 0.62F, 64);
        }
    }

    private static void drawDepthRingStack(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha,
            double time,
            int rings) {
        for (int i = 0; i < rings; i++) {
            // Ring indices are centred on zero. Five rings give -2..2 and four give -1.5..1.5.
            // With an even count, rings / 2 picks the upper of the two middle rings for the accent
            // colour.
            double normalized = i - (rings - 1) * 0.5D;
            double tilt = time * (i % 2 == 0 ? 0.006D : -0.004D) + normalized * 0.17D;
            Vec3 axis = right.m_82490_(Math.cos(tilt))
                    .m_82549_(forward.m_82490_(Math.sin(tilt)))
                    .m_82541_();
            Vec3 layerCenter = center.m_82549_(forward.m_82490_(normalized * radius * 0.18D));
            drawOrientedRing(consumer, pose, layerCenter, axis, up,
                    radius * (1.0D - Math.abs(normalized) * 0.10D),
                    0.018D + i * 0.008D,
                    i == rings / 2 ? palette.accentRed : palette.red,
                    i == rings / 2 ? palette.accentGreen : palette.green,
                    i == rings / 2 ? palette.accentBlue : palette.blue,
                    alpha * (0.54F + i * 0.10F), 48);
        }
    }

    private static void drawCourtArches(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        // There are three arches, front to back. Their radius steps 0.78, 0.88, 0.98 and their
        // opacity rises by 0.12 each. Each arc stops 0.08 radians short of both ends.
        for (int side = -1; side <= 1; side++) {
            Vec3 archCenter = center
                    .m_82549_(forward.m_82490_(side * radius * 0.18D))
                    .m_82549_(up.m_82490_(-radius * 0.22D));
            double archRadius = radius * (0.78D + (side + 1) * 0.10D);
            drawRingArc(consumer, pose, archCenter, right, up, archRadius, 0.028D,
                    0.08D, Math.PI - 0.08D, palette.red, palette.green, palette.blue,
                    alpha * (0.52F + (side + 1) * 0.12F), 36);
            Vec3 leftFoot = archCenter.m_82546_(right.m_82490_(archRadius * 0.98D));
            Vec3 rightFoot = archCenter.m_82549_(right.m_82490_(archRadius * 0.98D));
            drawDiamondBeam(consumer, pose, camera, leftFoot,
                    leftFoot.m_82546_(up.m_82490_(radius * 0.48D)), 0.026D,
                    palette.red, palette.green, palette.blue, alpha * 0.44F);
            drawDiamondBeam(consumer, pose, camera, rightFoot,
                    rightFoot.m_82546_(up.m_82490_(radius * 0.48D)), 0.026D,
                    palette.red, palette.green, palette.blue, alpha * 0.44F);
        }
    }

    private static void drawDepthVictoryMark(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        for (int layer = -1; layer <= 1; layer++) {
            Vec3 layerCenter = center.m_82549_(forward.m_82490_(layer * radius * 0.16D));
            double layerRadius = radius * (0.72D - Math.abs(layer) * 0.10D);
            drawVictoryMark(consumer, pose, camera, layerCenter, right, up, layerRadius, palette,
                    alpha * (layer == 0 ? 0.90F : 0.46F));
        }
        drawDiamondBeam(consumer, pose, camera, center.m_82546_(forward.m_82490_(radius * 0.22D)),
                center.m_82549_(forward.m_82490_(radius * 0.22D)), 0.055D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.74F);
    }

    private static void drawCrossedSpectralBlades(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        // (0.8, 0.6) is already unit length, so both blade directions lean about 37° off up, one
        // to each side. The two blades are shifted 0.1 radius apart along forward so they cross in
        // different planes.
        Vec3 a = up.m_82490_(0.80D).m_82549_(right.m_82490_(0.60D)).m_82541_();
        Vec3 b = up.m_82490_(0.80D).m_82546_(right.m_82490_(0.60D)).m_82541_();
        drawSpectralBlade(consumer, pose, camera, center.m_82546_(a.m_82490_(radius * 0.92D))
                .m_82546_(forward.m_82490_(radius * 0.10D)),
                center.m_82549_(a.m_82490_(radius * 0.98D))
                        .m_82546_(forward.m_82490_(radius * 0.10D)),
                forward, radius * 0.18D, palette, alpha * 0.82F);
        drawSpectralBlade(consumer, pose, camera, center.m_82546_(b.m_82490_(radius * 0.92D))
                .m_82549_(forward.m_82490_(radius * 0.10D)),
                center.m_82549_(b.m_82490_(radius * 0.98D))
                        .m_82549_(forward.m_82490_(radius * 0.10D)),
                forward, radius * 0.18D, palette, alpha * 0.82F);
    }

    private static void drawSpectralBlade(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 base,
            Vec3 tip,
            Vec3 normal,
            double width,
            DivinePalette palette,
            float alpha) {
        drawBladePlane(consumer, pose, base, tip, normal, width, palette.red,
                palette.green, palette.blue, alpha * 0.58F);
        // The beam keeps a minimum width of 0.018. It stops growing with blade width once the
        // blade is narrower than 0.15.
        drawDiamondBeam(consumer, pose, camera, base, tip, Math.max(0.018D, width * 0.12D),
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
        Vec3 axis = tip.m_82546_(base).m_82541_();
        // The guard sits 18% of the blade length up from the base. It spans 1.8 widths across
        // along the normal.
        Vec3 guardCenter = base.m_82549_(axis.m_82490_(tip.m_82554_(base) * 0.18D));
        Vec3 guardSide = normal.m_82541_().m_82490_(width * 0.90D);
        drawDiamondBeam(consumer, pose, camera, guardCenter.m_82546_(guardSide),
                guardCenter.m_82549_(guardSide), Math.max(0.014D, width * 0.09D),
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.72F);
    }

    private static void drawDepthCrown(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        for (int depth = -1; depth <= 1; depth++) {
            Vec3 depthCenter = center.m_82549_(forward.m_82490_(depth * radius * 0.15D));
            drawCrownGlyph(consumer, pose, camera, depthCenter, right, up,
                    radius * (0.86D - Math.abs(depth) * 0.09D), palette,
                    alpha * (depth == 0 ? 0.92F : 0.45F));
        }
        Vec3 beamTop = center.m_82549_(up.m_82490_(radius * 0.72D));
        Vec3 beamBottom = center.m_82546_(up.m_82490_(radius * 0.46D));
        drawDiamondBeam(consumer, pose, camera, beamBottom, beamTop, 0.030D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.55F);
    }

    private static void drawAspectImpactStreaks(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            float impact,
            float alpha,
            DivinePalette palette,
            long seed,
            boolean followUp) {
        if (impact <= 0.002F) {
            return;
        }
        int count = followUp ? 10 : 8;
        for (int i = 0; i < count; i++) {
            double angle = seed * 0.00031D + i * 6.2831855F / count;
            Vec3 radial = right.m_82490_(Math.cos(angle))
                    .m_82549_(up.m_82490_(Math.sin(angle) * 0.72D))
                    .m_82549_(forward.m_82490_(Math.sin(angle * 1.7D) * 0.34D))
                    .m_82541_();
            // Streak lengths are absolute distances, not scaled by any radius. The inner end
            // cycles 0.42, 0.50, 0.58, and the length grows with impact.
            double inner = 0.42D + (i % 3) * 0.08D;
            double outer = inner + impact * (1.1D + (i % 4) * 0.24D);
            drawDiamondBeam(consumer, pose, camera, center.m_82549_(radial.m_82490_(inner)),
                    center.m_82549_(radial.m_82490_(outer)),
                    0.018D + (i % 2) * 0.007D, palette.accentRed, palette.accentGreen,
                    palette.accentBlue, alpha * impact * 0.52F);
        }
    }

    private static void drawRoyalBanners(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 start,
            Vec3 forward,
            DivinePalette palette,
            float alpha,
            int banners) {
        Vec3 side = side(forward);
        for (int i = 0; i < banners; i++) {
            // Banners are spaced 1.15 apart and centred on start. For example, four banners sit at
            // -1.725, -0.575, 0.575 and 1.725. Outer banners also sit further forward.
            double lateral = (i - (banners - 1) * 0.5D) * 1.15D;
            Vec3 base = start
                    .m_82549_(forward.m_82490_(2.0D + Math.abs(lateral) * 0.22D))
                    .m_82549_(side.m_82490_(lateral))
                    .m_82520_(0.0D, -0.70D, 0.0D);
            Vec3 pole = base.m_82520_(0.0D, 3.4D + (i % 2) * 0.55D, 0.0D);
            drawDiamondBeam(consumer, pose, camera, base, pole, 0.035D, palette.red,
                    palette.green, palette.blue, alpha * 0.72F);
            // Each flag points toward the centre line. When the count is odd, the middle banner
            // has lateral exactly 0 and its flag goes toward -side.
            Vec3 flush = pole.m_82549_(side.m_82490_(lateral < 0.0D ? 0.48D : -0.48D))
                    .m_82520_(0.0D, -0.28D, 0.0D);
            drawDiamondBeam(consumer, pose, camera, pole, flush, 0.11D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
        }
    }

    private static void drawOrbitingCrestLights(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            double radius,
            double time,
            long seed,
            DivinePalette palette,
            float alpha,
            int count) {
        for (int i = 0; i < count; i++) {
            // Alternate lights orbit in opposite directions at different speeds.
            double angle = time * (i % 2 == 0 ? 0.026D : -0.019D)
                    + seed * 0.00017D + i * 6.2831855F / count;
            // The orbit radius wobbles between 84% and 100% of radius.
            double orbitRadius = radius * (0.92D + 0.08D * Math.sin(time * 0.11D + i * 1.7D));
            Vec3 outward = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            // The tangent points toward increasing angle, so the trail sits behind it.
            // Even-indexed lights move forward in angle and drag the streak behind them.
            // Odd-indexed lights move the other way, so their streak leads.
            Vec3 tangent = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle)));
            Vec3 point = center.m_82549_(outward.m_82490_(orbitRadius));
            Vec3 trail = point.m_82546_(tangent.m_82490_(0.2D + (i % 3) * 0.05D));
            drawDiamondBeam(consumer, pose, camera, trail, point, 0.026D + (i % 2) * 0.009D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue,
                    alpha * (0.56F + (i % 3) * 0.14F));
            drawDiamondBeam(consumer, pose, camera, point.m_82546_(outward.m_82490_(0.08D)),
                    point.m_82549_(outward.m_82490_(0.08D)), 0.018D,
                    1.0F, 0.98F, 0.82F, alpha * 0.72F);
        }
    }

    private static void drawImpactStreaks(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 target,
            Vec3 forward,
            Vec3 side,
            boolean dragon,
            float impact,
            float alpha,
            DivinePalette palette,
            long seed) {
        if (impact <= 0.002F) {
            return;
        }
        int lines = dragon ? 12 : 9;
        for (int i = 0; i < lines; i++) {
            // Lines spread evenly across 13 units for a dragon and 7 otherwise. Math.max keeps the
            // divisor at least 1 for a single line.
            double lateral = (i / (double) Math.max(1, lines - 1) - 0.5D)
                    * (dragon ? 13.0D : 7.0D);
            double distance = dragon ? 3.0D + (i % 4) * 1.25D : 4.5D + i * 1.55D;
            Vec3 start = target
                    .m_82549_(forward.m_82490_(distance))
                    .m_82549_(side.m_82490_(lateral))
                    .m_82520_(0.0D, 0.08D, 0.0D);
            // Streaks shorten by up to 28% at full impact.
            double height = (1.8D + (i % 4) * 0.72D) * (1.0D - impact * 0.28D);
            Vec3 end = start.m_82549_(side.m_82490_(Math.sin(seed * 0.013D + i) * 0.35D))
                    .m_82520_(0.0D, height, 0.0D);
            drawDiamondBeam(consumer, pose, camera, start, end, 0.025D + (i % 3) * 0.007D,
                    palette.red, palette.green, palette.blue, alpha * impact * (0.28F + (i % 3) * 0.09F));
        }
    }

    /**
     * Any unlisted style falls back to COURT_GOLD. A null style throws NullPointerException from
     * the switch.
     */
    private static DivinePalette divinePalette(String coronationStyle) {
        return switch (coronationStyle) {
            case "victor_mark" -> DivinePalette.IVORY_GOLD;
            case "blood_sun" -> DivinePalette.BLOOD_SUN;
            case "royal_authority" -> DivinePalette.ROYAL;
            case "eclipse" -> DivinePalette.ECLIPSE;
            case "coronation" -> DivinePalette.CROWN_GOLD;
            case "sun_wheel" -> DivinePalette.SUN_GOLD;
            default -> DivinePalette.COURT_GOLD;
        };
    }

}
