package com.example.mymod.victory.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The class is registered on the Forge bus for the client distribution only.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {
    private static void renderDivineInterludeAspect(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 player,
        Vec3 forward,
        String aspectId,
        float markProgress,
        double time,
        long seed,
        int accent
    ) {
        DivinePalette palette = divinePalette(aspectId).tinted(accent, 0.24F);
        Vec3 side = side(forward);
        Vec3 world = new Vec3(0.0, 1.0, 0.0);
        // The mark centre sits 9.8 along forward from the player and 2.75 higher.
        Vec3 center = player.m_82549_(forward.m_82490_(9.8)).m_82520_(0.0, 2.75, 0.0);
        double radius = 2.95;
        float emergence = smooth(Mth.m_14036_(markProgress / 0.28F, 0.0F, 1.0F));
        float breathing = 0.9F + 0.1F * Mth.m_14031_((float)(time * 0.2 + seed * 0.001));
        // Before breathing, the factor falls from 0.78 at emergence 0 to 0.68 at emergence 1.
        float strength = (0.78F - emergence * 0.1F) * breathing;
        // A switch on a null String throws NullPointerException. Unknown ids fall through to the
        // ring stack.
        switch (aspectId) {
            case "eclipse":
                drawFracturedOrb(consumer, matrix, camera, center, side, world, forward, radius, 1.0F, 0.0F, time, seed, palette, strength);
                break;
            case "blood_sun":
                // The radius 2.95 * 1.04 = 3.068 nearly matches the 3.07 used by
                // renderBloodSunSequence, so the two discs appear the same size.
                drawBloodSunDisc(consumer, matrix, camera, center, side, world, forward, radius * 1.04, time, seed, palette, strength, 1.0F, 0.0F);
                break;
            case "sun_wheel":
                // The sun wheel hangs just behind and above the player instead of at the mark distance.
                Vec3 wheelCenter = player.m_82546_(forward.m_82490_(0.85)).m_82549_(world.m_82490_(3.95));
                drawSunWheel(consumer, matrix, camera, wheelCenter, side, world, forward, radius * 0.92, time, seed, palette, strength * 0.78F, 0.46F, 0.18F);
                break;
            case "court_afterlight":
                drawCourtArches(consumer, matrix, camera, center, side, world, forward, radius, palette, strength * 0.68F);
                break;
            case "victor_mark":
                drawDepthVictoryMark(consumer, matrix, camera, center, side, world, forward, radius, palette, strength * 0.72F);
                break;
            case "battle_oath":
                drawCrossedSpectralBlades(consumer, matrix, camera, center, side, world, forward, radius, palette, strength * 0.74F);
                break;
            case "coronation":
            case "royal_authority":
                // Royal authority shares the crown drawing at 1.14 times the radius.
                drawDepthCrown(consumer, matrix, camera, center, side, world, forward, radius * (aspectId.equals("royal_authority") ? 1.14 : 1.0), palette, strength * 0.76F);
                break;
            default:
                drawDepthRingStack(consumer, matrix, center, side, world, forward, radius, palette, strength * 0.56F, time, 3);
        }
    }

    private static void renderEclipseSequence(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 world,
        Vec3 toward,
        float progress,
        double time,
        long seed,
        boolean finisher,
        DivinePalette palette
    ) {
        float presence = 1.0F;
        // Release starts at progress 0.76, and its ramp input reaches 1 at progress 1.0.
        float release = 1.0F - smooth(Mth.m_14036_((progress - 0.76F) / 0.24F, 0.0F, 1.0F));
        float continuity = 1.0F;
        if (finisher) {
            float breathing = 0.9F + 0.1F * Mth.m_14031_((float)(time * 0.2 + seed * 0.001));
            // In the finisher, continuity ramps over the first 0.18 of progress, with 0.68 *
            // breathing as its other end point.
            continuity = Mth.m_14179_(smooth(Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F)), 0.68F * breathing, 1.0F);
        }
        float alpha = presence * release * continuity;
        // Nearly invisible frames return before any geometry is built.
        if (alpha <= 0.002F) {
            return;
        }
        double radius = 2.95;
        if (!finisher) {
            // Fracture ramps over progress 0.14 to 0.68, the blade appears over 0.075 to 0.265,
            // and the blade fades over 0.42 to 0.68. The cut therefore leads the fracture and is
            // gone when the fracture completes.
            float fracture = smooth(Mth.m_14036_((progress - 0.14F) / 0.54F, 0.0F, 1.0F));
            drawFracturedOrb(consumer, matrix, camera, center, side, world, toward, radius, fracture, 0.0F, time, seed, palette, alpha);
            float blade = smooth(Mth.m_14036_((progress - 0.075F) / 0.19F, 0.0F, 1.0F));
            float bladeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.42F) / 0.26F, 0.0F, 1.0F));
            // The beam runs along the world axis through center, with a half-length of radius *
            // (1.06 + 0.18 * fracture). At fracture 1 this is 2.95 * 1.24 ≈ 3.66.
            Vec3 fromAbove = center.m_82546_(world.m_82490_(radius * (1.06 + fracture * 0.18)));
            Vec3 toBelow = center.m_82549_(world.m_82490_(radius * (1.06 + fracture * 0.18)));
            // The wide dark beam is drawn before the thin accent beam of the same span, so the
            // accent reads as a core inside it.
            drawDiamondBeam(consumer, matrix, camera, fromAbove, toBelow, 0.11, 0.035F, 0.012F, 0.055F, alpha * blade * bladeFade * 0.8F);
            drawDiamondBeam(consumer, matrix, camera, fromAbove, toBelow, 0.031, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * blade * bladeFade);
            drawEclipseCutSparks(consumer, matrix, camera, center, world, radius, progress, alpha * bladeFade, palette, seed);
        } else {
            float cleave = easeOutCubic(Mth.m_14036_(progress / 0.58F, 0.0F, 1.0F));
            drawFracturedOrb(consumer, matrix, camera, center, side, world, toward, radius, 1.0F, cleave, time, seed, palette, alpha);
            // The blade fades over progress 0.36 to 0.58, ending with the cleave ramp.
            float bladeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.36F) / 0.22F, 0.0F, 1.0F));
            Vec3 fromSide = center.m_82546_(side.m_82490_(radius * 1.3));
            Vec3 toSide = center.m_82549_(side.m_82490_(radius * 1.3));
            drawDiamondBeam(consumer, matrix, camera, fromSide, toSide, 0.085, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * bladeFade * 0.88F);
            drawAspectImpactStreaks(consumer, matrix, camera, center, side, world, toward, cleave, alpha, palette, seed, true);
        }
    }

    private static void drawSunWheel(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        long seed,
        DivinePalette palette,
        float strength,
        float stateRatio,
        float massRatio
    ) {
        if (strength <= 0.002F) {
            return;
        }
        stateRatio = Mth.m_14036_(stateRatio, 0.0F, 1.0F);
        massRatio = Mth.m_14036_(massRatio, 0.0F, 1.0F);
        // The outer and inner angles turn in opposite directions, and the seed gives each a fixed
        // phase. At stateRatio 0.46 the outer angle moves 0.0453 per time unit and the inner angle
        // moves -0.0286.
        double outerAngle = (double)seed * 1.7E-4 + time * (0.02 + stateRatio * 0.055);
        double innerAngle = -seed * 1.1E-4 - time * (0.013 + stateRatio * 0.034);
        // With radius 2.95 * 0.92 ≈ 2.71 and stateRatio 0.46, depth ≈ 2.71 * 0.1476 ≈ 0.40.
        double depth = radius * (0.12 + stateRatio * 0.06);
        drawOrientedRing(consumer, matrix, center.m_82546_(toward.m_82490_(depth)), side, up, radius, 0.04, palette.red, palette.green, palette.blue, strength * 0.78F, 64);
        drawOrientedRing(consumer, matrix, center.m_82549_(toward.m_82490_(depth)), side, up, radius * 0.76, 0.026, palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.68F, 56);
        // The diagonal is normalized so that the tilted ring's size depends on radius * 0.48
        // alone.
        Vec3 diagonal = side.m_82490_(0.92).m_82549_(toward.m_82490_(0.38)).m_82541_();
        drawOrientedRing(consumer, matrix, center, diagonal, up, radius * 0.48, 0.052, palette.red, palette.green, palette.blue, strength * 0.62F, 48);
        int spokes = 12;
        for (int spoke = 0; spoke < spokes; spoke++) {
            double spokeAngle = outerAngle + spoke * 6.2831855F / spokes;
            Vec3 direction = side.m_82490_(Math.cos(spokeAngle)).m_82549_(up.m_82490_(Math.sin(spokeAngle)));
            // Even spokes start depth back along toward and odd spokes start depth forward, which
            // staggers the wheel in depth. Widths cycle 0.025, 0.031, 0.037 with spoke % 3.
            Vec3 inner = center.m_82549_(direction.m_82490_(radius * 0.18)).m_82549_(toward.m_82490_(spoke % 2 == 0 ? -depth : depth));
            Vec3 outer = center.m_82549_(direction.m_82490_(radius * (0.68 - stateRatio * 0.05)));
            drawDiamondBeam(consumer, matrix, camera, inner, outer, 0.025 + spoke % 3 * 0.006, palette.red, palette.green, palette.blue, strength * (0.5F + spoke % 3 * 0.1F));
            Vec3 plateBack = outer.m_82546_(toward.m_82490_(depth * 0.72));
            Vec3 plateFront = outer.m_82549_(toward.m_82490_(depth * 0.72));
            drawDiamondBeam(consumer, matrix, camera, plateBack, plateFront, 0.035, palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.76F);
        }
        int teeth = 24;
        for (int tooth = 0; tooth < teeth; tooth++) {
            double toothAngle = innerAngle + tooth * 6.2831855F / teeth;
            Vec3 direction = side.m_82490_(Math.cos(toothAngle)).m_82549_(up.m_82490_(Math.sin(toothAngle)));
            Vec3 tangent = side.m_82490_(-Math.sin(toothAngle)).m_82549_(up.m_82490_(Math.cos(toothAngle)));
            // Every third tooth grows faster with massRatio. At 0.18 it has length 0.157 * radius,
            // against 0.141 * radius for the others.
            double length = radius * (0.13 + massRatio * (tooth % 3 == 0 ? 0.15 : 0.06));
            Vec3 start = center.m_82549_(direction.m_82490_(radius * 1.02));
            // The tooth tip leans along the tangent, alternating direction by tooth parity.
            Vec3 end = center.m_82549_(direction.m_82490_(radius * 1.02 + length)).m_82549_(tangent.m_82490_((tooth % 2 == 0 ? 1.0 : -1.0) * radius * 0.025));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.02 + (tooth % 4 == 0 ? 0.01 : 0.0), palette.accentRed, palette.accentGreen, palette.accentBlue, strength * (0.44F + massRatio * 0.38F));
        }
        // The flame core receives outerAngle in its time slot, so its tongues turn with the outer
        // spokes (seed phase included) rather than with raw time.
        drawSolarFlameCore(consumer, matrix, camera, center, side, up, toward, radius, outerAngle, palette, strength, stateRatio);
        // Halo rays are skipped for small massRatio, since their strength also scales with
        // massRatio.
        if (massRatio > 0.02F) {
            drawHaloRays(consumer, matrix, camera, center, side, up, radius * 1.13, radius * (1.28 + massRatio * 0.28), 12, innerAngle, palette, strength * massRatio * 0.58F);
        }
    }

    private static void drawSolarFlameCore(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        DivinePalette palette,
        float strength,
        float stateRatio
    ) {
        // A higher stateRatio makes the flame taller and narrower.
        double flameHeight = radius * (0.34 + stateRatio * 0.08);
        double flameWidth = radius * (0.18 - stateRatio * 0.035);
        Vec3 top = center.m_82549_(up.m_82490_(flameHeight));
        Vec3 bottom = center.m_82546_(up.m_82490_(flameHeight));
        // The core beam uses a fixed warm colour rather than the palette.
        drawDiamondBeam(consumer, matrix, camera, bottom, top, flameWidth * 0.34, 1.0F, 0.95F, 0.58F, strength * 0.92F);
        for (int tongue = 0; tongue < 3; tongue++) {
            // The three tongues sit 120 degrees apart in the side/toward plane. Tongues 0 and 2
            // turn at +1 and tongue 1 at -0.8, and their strength steps down 0.72, 0.60, 0.48.
            double tongueAngle = time * (tongue % 2 == 0 ? 1.0 : -0.8) + tongue * 6.2831855F / 3.0;
            Vec3 direction = side.m_82490_(Math.cos(tongueAngle)).m_82549_(toward.m_82490_(Math.sin(tongueAngle)));
            Vec3 left = center.m_82546_(direction.m_82490_(flameWidth * (1.0 + tongue * 0.22)));
            Vec3 right = center.m_82549_(direction.m_82490_(flameWidth * (1.0 + tongue * 0.22)));
            drawDiamondBeam(consumer, matrix, camera, left, right, 0.025 + tongue * 0.006, palette.accentRed, palette.accentGreen, palette.accentBlue, strength * (0.72F - tongue * 0.12F));
        }
    }

    private static void renderBloodSunSequence(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 world,
        Vec3 toward,
        float progress,
        double time,
        long seed,
        boolean finisher,
        DivinePalette palette
    ) {
        float release = 1.0F - smooth(Mth.m_14036_((progress - 0.76F) / 0.24F, 0.0F, 1.0F));
        float continuity = 1.0F;
        if (finisher) {
            float breathing = 0.9F + 0.1F * Mth.m_14031_((float)(time * 0.2 + seed * 0.001));
            continuity = Mth.m_14179_(smooth(Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F)), 0.68F * breathing, 1.0F);
        }
        float alpha = release * continuity;
        // The finisher always starts fully fractured, and cleave stays 0 outside the finisher.
        float fracture = finisher ? 1.0F : smooth(Mth.m_14036_((progress - 0.13F) / 0.52F, 0.0F, 1.0F));
        float cleave = finisher ? easeOutCubic(Mth.m_14036_(progress / 0.58F, 0.0F, 1.0F)) : 0.0F;
        double radius = 3.07;
        drawBloodSunDisc(consumer, matrix, camera, center, side, world, toward, radius, time, seed, palette, alpha, fracture, cleave);
        if (!finisher) {
            // The meridian appears over progress 0.07 to 0.29 and fades over 0.5 to 0.74.
            float meridian = smooth(Mth.m_14036_((progress - 0.07F) / 0.22F, 0.0F, 1.0F));
            float meridianFade = 1.0F - smooth(Mth.m_14036_((progress - 0.5F) / 0.24F, 0.0F, 1.0F));
            drawBloodMeridian(consumer, matrix, camera, center, world, toward, radius, palette, alpha * meridian * meridianFade);
        } else {
            float bladeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.34F) / 0.22F, 0.0F, 1.0F));
            Vec3 fromSide = center.m_82546_(side.m_82490_(radius * 1.36));
            Vec3 toSide = center.m_82549_(side.m_82490_(radius * 1.36));
            drawDiamondBeam(consumer, matrix, camera, fromSide, toSide, 0.11, 0.92F, 0.035F, 0.055F, alpha * bladeFade * 0.78F);
            // The offset seed gives a different streak pattern from the eclipse finisher for the
            // same seed.
            drawAspectImpactStreaks(consumer, matrix, camera, center, side, world, toward, cleave, alpha, palette, seed + 41L, true);
        }
    }

    // The disc is built from gapped sectors that drift apart with the fracture and slide sideways with the cleave.
    private static void drawBloodSunDisc(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        long seed,
        DivinePalette palette,
        float strength,
        float fracture,
        float cleave
    ) {
        if (strength <= 0.002F) {
            return;
        }
        fracture = Mth.m_14036_(fracture, 0.0F, 1.0F);
        cleave = Mth.m_14036_(cleave, 0.0F, 1.0F);
        double rotation = (double)seed * 2.9E-4 + Math.sin(time * 0.018) * 0.035;
        double eased = easeOutCubic(fracture);
        double blade = easeOutCubic(cleave);
        double thickness = radius * 0.11;
        int sectors = 14;
        for (int sector = 0; sector < sectors; sector++) {
            double start = rotation + sector * 6.2831855F / sectors;
            double end = rotation + (sector + 1) * 6.2831855F / sectors;
            // At fracture 1 each side of a sector gives up 0.018 to 0.030 radians, depending on
            // sector % 3.
            double gap = fracture * (0.018 + (sector % 3) * 0.006);
            double innerStart = start + gap;
            double innerEnd = end - gap;
            double sectorMiddle = (innerStart + innerEnd) * 0.5;
            // Sectors whose middle has a negative cosine are pushed toward -side, the rest toward
            // +side. Fracture and cleave therefore split the disc into two halves moving apart
            // sideways.
            double directionSign = Math.cos(sectorMiddle) < 0.0 ? -1.0 : 1.0;
            // Ripple stays between 0.72 and 1.0.
            double ripple = 0.86 + 0.14 * Math.sin((double)seed * 1.3E-3 + sector * 2.17);
            Vec3 direction = side.m_82490_(Math.cos(sectorMiddle)).m_82549_(up.m_82490_(Math.sin(sectorMiddle)));
            Vec3 frontOffset = side.m_82490_(directionSign * radius * eased * 0.22)
                .m_82549_(direction.m_82490_(radius * eased * (0.05 + 0.09 * ripple)))
                .m_82549_(side.m_82490_(directionSign * radius * blade * 0.92))
                .m_82549_(up.m_82490_(-radius * blade * (0.06 + (sector % 4) * 0.018)));
            // Edge radii vary from 0.82 to 1.02 times radius, fixed by seed and index.
            double startRadius = radius * (0.92 + 0.1 * Math.sin((double)seed * 2.1E-3 + sector * 1.71));
            // The end radius uses the same formula with index sector + 1, so each sector's end
            // edge matches the next sector's start edge. The last sector uses index 14, so its end
            // need not meet sector 0's start.
            double endRadius = radius * (0.92 + 0.1 * Math.sin((double)seed * 2.1E-3 + (sector + 1) * 1.71));
            Vec3 frontCenter = center.m_82546_(toward.m_82490_(thickness)).m_82549_(frontOffset);
            Vec3 backCenter = center.m_82549_(toward.m_82490_(thickness)).m_82549_(frontOffset);
            drawBloodDiscSector(consumer, matrix, frontCenter, side, up, innerStart, innerEnd, startRadius, endRadius, palette, strength, fracture, sector, true);
            // The back face swaps start and end angles and radii, giving the opposite vertex
            // order. It is also drawn at 54% strength.
            drawBloodDiscSector(consumer, matrix, backCenter, side, up, innerEnd, innerStart, endRadius, startRadius, palette, strength * 0.54F, fracture, sector, false);
            Vec3 frontStart = discPoint(frontCenter, side, up, innerStart, startRadius);
            Vec3 frontEnd = discPoint(frontCenter, side, up, innerEnd, endRadius);
            Vec3 backStart = discPoint(backCenter, side, up, innerStart, startRadius);
            Vec3 backEnd = discPoint(backCenter, side, up, innerEnd, endRadius);
            // This quad joins the front and back outer edges as a dark rim.
            quad(consumer, matrix, frontStart, frontEnd, backEnd, backStart, 0.38F, 0.008F, 0.018F, strength * 0.66F);
        }
        // Tendrils dim to 65% at full cleave.
        drawBloodSolarTendrils(consumer, matrix, camera, center, side, up, toward, radius, time, seed, palette, strength * (1.0F - cleave * 0.35F), fracture);
    }

    private static void drawBloodDiscSector(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        double startAngle,
        double endAngle,
        double startRadius,
        double endRadius,
        DivinePalette palette,
        float strength,
        float fracture,
        int sectorIndex,
        boolean facingCamera
    ) {
        // Bands split at 22% and 58% of each edge radius.
        Vec3 coreStart = discPoint(center, side, up, startAngle, startRadius * 0.22);
        Vec3 coreEnd = discPoint(center, side, up, endAngle, endRadius * 0.22);
        Vec3 middleStart = discPoint(center, side, up, startAngle, startRadius * 0.58);
        Vec3 middleEnd = discPoint(center, side, up, endAngle, endRadius * 0.58);
        Vec3 outerStart = discPoint(center, side, up, startAngle, startRadius);
        Vec3 outerEnd = discPoint(center, side, up, endAngle, endRadius);
        float outerShade = 0.74F + (sectorIndex % 4) * 0.055F;
        // Passing center twice makes this quad a triangle from the centre to the inner band.
        quad(consumer, matrix, center, coreStart, coreEnd, center, 0.055F, 0.002F, 0.009F, strength * (facingCamera ? 0.92F : 0.52F));
        quad(consumer, matrix, coreStart, middleStart, middleEnd, coreEnd, 0.3F, 0.006F, 0.018F, strength * outerShade);
        quad(consumer, matrix, middleStart, outerStart, outerEnd, middleEnd, palette.red, palette.green, palette.blue, strength * (0.56F + fracture * 0.16F));
    }

    /**
     * Angle 0 lies on +side and angle pi/2 on +up.
     */
    private static Vec3 discPoint(Vec3 center, Vec3 side, Vec3 up, double angle, double radius) {
        return center.m_82549_(side.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
    }

    private static void drawBloodSolarTendrils(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        long seed,
        DivinePalette palette,
        float strength,
        float fracture
    ) {
        int tendrils = 9;
        for (int tendril = 0; tendril < tendrils; tendril++) {
            // Tendril directions depend only on seed, 40 degrees apart, and only their sway moves
            // with time.
            double base = (double)seed * 2.3E-4 + tendril * 6.2831855F / tendrils;
            Vec3 direction = side.m_82490_(Math.cos(base)).m_82549_(up.m_82490_(Math.sin(base)));
            Vec3 tangent = side.m_82490_(-Math.sin(base)).m_82549_(up.m_82490_(Math.cos(base)));
            // The first point matches the segment formula at distance 0, so the chain starts on
            // the disc rim.
            Vec3 previous = center.m_82549_(direction.m_82490_(radius * 0.94)).m_82546_(toward.m_82490_(radius * 0.1));
            int segments = 3;
            for (int segment = 1; segment <= segments; segment++) {
                double distance = (double)segment / segments;
                double sway = Math.sin(time * 0.045 + seed * 0.001 + tendril * 1.73 + segment * 0.9);
                // Droop grows with the square of distance, so tips sag more than roots.
                Vec3 point = center.m_82549_(direction.m_82490_(radius * (0.94 + distance * (0.3 + tendril % 3 * 0.08))))
                    .m_82549_(tangent.m_82490_(sway * radius * 0.055 * distance))
                    .m_82549_(up.m_82490_(-radius * distance * distance * (0.06 + tendril % 4 * 0.025)))
                    .m_82546_(toward.m_82490_(radius * (0.1 - distance * 0.04)));
                drawDiamondBeam(
                    consumer,
                    matrix,
                    camera,
                    previous,
                    point,
                    0.024 + (segments - segment) * 0.007,
                    palette.red,
                    palette.green,
                    palette.blue,
                    strength * (0.68F - segment * 0.1F) * (1.0F - fracture * 0.16F)
                );
                previous = point;
            }
        }
    }

    private static void drawBloodMeridian(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 up,
        Vec3 toward,
        double radius,
        DivinePalette palette,
        float strength
    ) {
        // The meridian spans 1.18 * radius each way along up, about 3.62 at radius 3.07, and is
        // set 0.14 * radius back along toward.
        Vec3 top = center.m_82546_(up.m_82490_(radius * 1.18)).m_82546_(toward.m_82490_(radius * 0.14));
        Vec3 bottom = center.m_82549_(up.m_82490_(radius * 1.18)).m_82546_(toward.m_82490_(radius * 0.14));
        drawDiamondBeam(consumer, matrix, camera, top, bottom, 0.12, 0.12F, 0.002F, 0.012F, strength * 0.82F);
        drawDiamondBeam(consumer, matrix, camera, top, bottom, 0.03, palette.accentRed, palette.accentGreen, palette.accentBlue, strength);
    }
}
