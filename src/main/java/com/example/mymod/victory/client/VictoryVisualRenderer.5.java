package com.example.mymod.victory.client;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registered for the client side only, on the Forge event bus, under the mod id "fantasyweapons".
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {
    private static void renderSwingGlow(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 playerPosition, Vec3 direction, float progress, String visualClass, int visualColor, double animationTick) {
        // The ramp input reaches 1 at progress 0.22, so the glow appears within the first fifth of
        // the swing.
        float reveal = easeOutCubic(Mth.m_14036_(progress / 0.22F, 0.0F, 1.0F));
        // The fade input is 0 until progress 0.30 and reaches 1 at progress 0.80.
        float fade = 1 - smooth(Mth.m_14036_((progress - 0.30F) / 0.50F, 0.0F, 1.0F));
        Vec3 origin = playerPosition.m_82520_(0.0D, 0.35D, 0.0D);
        int coreColor = mixColor(0x00F2B345, visualColor, 0.42F);
        int hotColor = mixColor(0x00FFF1C1, visualColor, 0.18F);
        float coreRed = channel(coreColor, 16);
        float coreGreen = channel(coreColor, 8);
        float coreBlue = channel(coreColor, 0);
        float hotRed = channel(hotColor, 16);
        float hotGreen = channel(hotColor, 8);
        float hotBlue = channel(hotColor, 0);

        // A switch on a String throws NullPointerException when visualClass is null. Any unlisted
        // name goes to the default branch.
        switch (visualClass) {
            case "level_sever" -> {
                Vec3 right = side(direction);
                // Both tips sit 3.6 ahead and 3.1 to either side, so the beam crosses the swing
                // direction horizontally instead of following an arc.
                Vec3 leftTip = origin.m_82549_(direction.m_82490_(3.6D)).m_82546_(right.m_82490_(3.1D));
                Vec3 rightTip = origin.m_82549_(direction.m_82490_(3.6D)).m_82549_(right.m_82490_(3.1D));
                drawDiamondBeam(glow, pose, camera, leftTip, rightTip, 0.09D + reveal * 0.08D, coreRed, coreGreen, coreBlue, fade * reveal);
                drawDiamondBeam(glow, pose, camera, leftTip.m_82520_(0.0D, 0.12D, 0.0D), rightTip.m_82520_(0.0D, 0.12D, 0.0D), 0.025D, hotRed, hotGreen, hotBlue, fade * reveal * 0.82F);
            }
            case "heavy_edge" -> {
                drawArc(glow, pose, origin, direction, 5.45D, reveal, 1.30D, 0.52D, coreRed * 0.58F, coreGreen * 0.58F, coreBlue * 0.58F, fade * 0.64F);
                // Subtracting from reveal makes this inner arc trail the outer one, and Math.max
                // keeps the lagged value from going below 0.
                drawArc(glow, pose, origin.m_82520_(0.0D, -0.10D, 0.0D), direction, 5.62D, Math.max(0.0F, reveal - 0.11F), 1.28D, 0.18D, coreRed, coreGreen, coreBlue, fade * 0.92F);
            }
            case "judgment_light" -> {
                drawArc(glow, pose, origin, direction, 5.75D, reveal, 1.47D, 0.11D, coreRed, coreGreen, coreBlue, fade);
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.26D, 0.0D), direction, 6.08D, Math.max(0.0F, reveal - 0.10F), 1.38D, 0.07D, hotRed, hotGreen, hotBlue, fade * 0.82F);
            }
            case "heaven_sunder" -> {
                drawArc(glow, pose, origin, direction, 6.18D, reveal, 1.58D, 0.30D, coreRed * 0.28F, coreGreen * 0.28F, coreBlue * 0.28F, fade * 0.72F);
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.08D, 0.0D), direction, 6.20D, reveal, 1.58D, 0.045D, hotRed, hotGreen, hotBlue, fade);
                drawTraceShards(glow, pose, camera, origin, direction, 6.0D, reveal, hotRed, hotGreen, hotBlue, fade, 11);
            }
            case "divine_judgment" -> {
                Vec3 right = side(direction);
                Vec3 center = origin.m_82549_(direction.m_82490_(5.6D));
                drawArc(glow, pose, origin, direction, 6.15D, reveal, 1.55D, 0.22D, coreRed, coreGreen, coreBlue, fade);
                // The left end is 0.55 lower and the right end 0.55 higher, giving a diagonal
                // slash through the arc's far point.
                drawDiamondBeam(glow, pose, camera, center.m_82546_(right.m_82490_(1.45D)).m_82520_(0.0D, -0.55D, 0.0D), center.m_82549_(right.m_82490_(1.45D)).m_82520_(0.0D, 0.55D, 0.0D), 0.075D, hotRed, hotGreen, hotBlue, fade * reveal);
            }
            case "sun_splitter" -> {
                drawArc(glow, pose, origin, direction, 5.90D, reveal, 1.52D, 0.19D, coreRed, coreGreen, coreBlue, fade);
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.19D, 0.0D), direction, 6.08D, Math.max(0.0F, reveal - 0.08F), 1.48D, 0.055D, hotRed, hotGreen, hotBlue, fade * 0.86F);
                drawTraceShards(glow, pose, camera, origin, direction, 5.80D, reveal, coreRed, coreGreen, coreBlue, fade, 7);
            }
            case "holy_judgment" -> {
                drawArc(glow, pose, origin, direction, 5.85D, reveal, 1.52D, 0.42D, coreRed * 0.52F, coreGreen * 0.52F, coreBlue * 0.52F, fade * 0.52F);
                drawArc(glow, pose, origin.m_82549_(direction.m_82490_(0.10D)), direction, 5.96D, reveal, 1.52D, 0.08D, hotRed, hotGreen, hotBlue, fade);
            }
            case "immaculate" -> {
                drawArc(glow, pose, origin, direction, 6.12D, reveal, 1.44D, 0.58D, hotRed, hotGreen, hotBlue, fade * 0.72F);
                drawArc(glow, pose, origin.m_82549_(direction.m_82490_(0.18D)), direction, 6.26D, Math.max(0.0F, reveal - 0.16F), 1.40D, 0.025D, 1.0F, 1.0F, 1.0F, fade * 0.86F);
            }
            default -> {
                drawArc(glow, pose, origin, direction, 5.78D, reveal, 1.42D, 0.13D, coreRed, coreGreen, coreBlue, fade * 0.68F);
                drawArc(glow, pose, origin.m_82549_(direction.m_82490_(0.08D)), direction, 5.88D, reveal, 1.42D, 0.022D, hotRed, hotGreen, hotBlue, fade * 0.92F);
            }
        }
        // This runs after every branch, including default, so each class gets its material trace
        // on top of its glow arcs.
        renderMaterialTrace(glow, pose, camera, origin, direction, progress, fade, visualClass, visualColor, animationTick);
    }

    private static void renderMaterialTrace(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, float progress, float fade, String visualClass, int visualColor, double animationTick) {
        // Below this threshold the trace is skipped entirely, so nothing is drawn at the very
        // start of a swing or after it has faded.
        if (progress <= 0.002F || fade <= 0.002F) {
            return;
        }
        Vec3 right = side(direction);
        // The ramp input reaches 1 at progress 0.035 + 0.72 = 0.755, which is later than the
        // glow's reveal.
        float revealed = smooth(Mth.m_14036_((progress - 0.035F) / 0.72F, 0.0F, 1.0F));
        // The afterglow input runs from 0 at progress 0.50 to 1 at progress 1.0, so it only dims
        // the layers it multiplies.
        float afterglow = 1 - smooth(Mth.m_14036_((progress - 0.50F) / 0.50F, 0.0F, 1.0F));
        // The color term makes the argument differ between visual colors at the same tick.
        float shimmer = 0.84F + 0.16F * Mth.m_14031_((float) (animationTick * 0.48D + visualColor * 0.00013D));
        int materialColor = mixColor(visualColor, 0x00FFF0B7, 0.48F);
        int hotColor = mixColor(0x00FFF9DE, visualColor, 0.12F);
        float materialRed = channel(materialColor, 16);
        float materialGreen = channel(materialColor, 8);
        float materialBlue = channel(materialColor, 0);
        float hotRed = channel(hotColor, 16);
        float hotGreen = channel(hotColor, 8);
        float hotBlue = channel(hotColor, 0);

        switch (visualClass) {
            case "level_sever" -> {
                Vec3 leftTip = origin.m_82549_(direction.m_82490_(3.62D)).m_82546_(right.m_82490_(3.05D));
                Vec3 rightTip = origin.m_82549_(direction.m_82490_(3.62D)).m_82549_(right.m_82490_(3.05D));
                drawDiamondBeam(glow, pose, camera, leftTip.m_82520_(0.0D, -0.14D, 0.0D), rightTip.m_82520_(0.0D, -0.14D, 0.0D), 0.052D, materialRed, materialGreen, materialBlue, fade * revealed * 0.88F);
                drawDiamondBeam(glow, pose, camera, leftTip.m_82520_(0.0D, 0.24D, 0.0D), rightTip.m_82520_(0.0D, 0.24D, 0.0D), 0.030D, hotRed, hotGreen, hotBlue, fade * revealed * 0.82F);
                drawTraceFragments(glow, pose, camera, origin, direction, 3.85D, 1.08D, revealed, hotRed, hotGreen, hotBlue, fade * 0.70F, 6, 0.22D, 0.08D);
            }
            case "heavy_edge" -> {
                Vec3 metalArc = origin.m_82520_(0.0D, -0.12D, 0.0D);
                drawArc(glow, pose, metalArc, direction, 5.68D, Math.max(0.0F, revealed - 0.12F), 1.28D, 0.12D, materialRed * 0.72F, materialGreen * 0.72F, materialBlue * 0.72F, fade * afterglow * 0.76F);
                drawTraceFragments(glow, pose, camera, origin, direction, 5.62D, 1.26D, revealed, materialRed, materialGreen, materialBlue, fade * 0.78F, 7, 0.46D, 0.20D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.70D, 1.20D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.72F, 4, 0.20D);
            }
            // "judgment_arc" has a branch only in this switch. renderSwingGlow and
            // renderTexturedTrace draw it with their default case.
            case "judgment_arc" -> {
                drawTraceFragments(glow, pose, camera, origin, direction, 5.45D, 1.34D, revealed, materialRed, materialGreen, materialBlue, fade * 0.56F, 3, 0.24D, 0.12D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.42D, 1.28D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.62F, 3, 0.11D);
            }
            case "judgment_light" -> {
                // Layer i is delayed by 0.11 * i, gets alpha factor 0.76, 0.60, 0.44, radius 5.72,
                // 5.96, 6.20 and height 0, 0.18, 0.36. Only the top layer uses the hot color.
                for (int i = 0; i < 3; i++) {
                    float delayed = Math.max(0.0F, revealed - i * 0.11F);
                    float layerAlpha = fade * (0.76F - i * 0.16F) * afterglow;
                    drawArc(glow, pose, origin.m_82520_(0.0D, i * 0.18D, 0.0D), direction, 5.72D + i * 0.24D, delayed, 1.40D - i * 0.07D, 0.035D, i == 2 ? hotRed : materialRed, i == 2 ? hotGreen : materialGreen, i == 2 ? hotBlue : materialBlue, layerAlpha);
                }
                drawTraceFragments(glow, pose, camera, origin, direction, 5.82D, 1.38D, revealed, hotRed, hotGreen, hotBlue, fade * 0.72F, 3, 0.34D, 0.14D);
            }
            case "heaven_sunder" -> {
                // The color is fixed here and ignores visualColor.
                drawArc(glow, pose, origin, direction, 6.28D, Math.max(0.0F, revealed - 0.16F), 1.55D, 0.16D, 0.04F, 0.020F, 0.060F, fade * afterglow * 0.86F);
                drawTraceFragments(glow, pose, camera, origin, direction, 6.12D, 1.50D, revealed, hotRed, hotGreen, hotBlue, fade * 0.88F, 11, 0.52D, 0.24D);
                drawTraceBurst(glow, pose, camera, origin, direction, revealed, fade * 0.48F, hotRed, hotGreen, hotBlue, 5, 1.35D);
            }
            case "divine_judgment" -> {
                Vec3 center = origin.m_82549_(direction.m_82490_(5.75D));
                // This beam rises from left to right and the next one falls, so the two cross as
                // an X around the same center.
                drawDiamondBeam(glow, pose, camera, center.m_82546_(right.m_82490_(1.48D)).m_82520_(0.0D, -0.64D, 0.0D), center.m_82549_(right.m_82490_(1.48D)).m_82520_(0.0D, 0.64D, 0.0D), 0.052D, hotRed, hotGreen, hotBlue, fade * revealed * 0.90F);
                drawDiamondBeam(glow, pose, camera, center.m_82546_(right.m_82490_(1.10D)).m_82520_(0.0D, 0.68D, 0.0D), center.m_82549_(right.m_82490_(1.10D)).m_82520_(0.0D, -0.68D, 0.0D), 0.034D, materialRed, materialGreen, materialBlue, fade * revealed * 0.78F);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.92D, 1.44D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.68F, 4, 0.17D);
            }
            case "sun_splitter" -> {
                drawTraceBurst(glow, pose, camera, origin, direction, revealed, fade * shimmer * 0.74F, materialRed, materialGreen, materialBlue, 7, 1.55D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.90D, 1.42D, revealed, hotRed, hotGreen, hotBlue, fade * 0.76F, 7, 0.16D);
            }
            case "holy_judgment" -> {
                drawTraceNotches(glow, pose, camera, origin, direction, 5.88D, 1.46D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.90F, 8, 0.11D);
                drawTraceFragments(glow, pose, camera, origin, direction, 5.72D, 1.40D, revealed, materialRed, materialGreen, materialBlue, fade * 0.54F, 5, 0.22D, 0.12D);
            }
            case "immaculate" -> {
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.06D, 0.0D), direction, 6.20D, revealed, 1.43D, 0.045D, 1.0F, 0.98F, 0.82F, fade * shimmer * 0.92F);
                drawTraceNotches(glow, pose, camera, origin, direction, 6.12D, 1.38D, revealed, hotRed, hotGreen, hotBlue, fade * 0.86F, 9, 0.090D);
                drawTraceFragments(glow, pose, camera, origin, direction, 6.04D, 1.34D, revealed, materialRed, materialGreen, materialBlue, fade * 0.56F, 6, 0.20D, 0.10D);
            }
            default -> {
                drawTraceFragments(glow, pose, camera, origin, direction, 5.76D, 1.38D, revealed, materialRed, materialGreen, materialBlue, fade * 0.68F, 4, 0.24D, 0.14D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.80D, 1.30D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.72F, 4, 0.12D);
            }
        }
    }

    private static void drawTraceFragments(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, double radius, double halfAngle, float reveal, float red, float green, float blue, float alpha, int count, double length, double offsetScale) {
        if (alpha <= 0.002F || reveal <= 0.002F) {
            return;
        }
        Vec3 lateral = side(direction);
        for (int i = 0; i < count; i++) {
            // The ratio spreads fragments evenly from 0 to 1, so count 4 gives 0, 1/3, 2/3, 1. The
            // count == 1 case avoids dividing by zero and centers the single fragment. A count of
            // 0 or less draws nothing.
            double ratio = count == 1 ? 0.5D : i / (double) (count - 1);
            double angle = Mth.m_14139_(ratio, -halfAngle, halfAngle);
            // Fragments alternate sides of the arc
            double lateralSign = (i & 1) == 0 ? offsetScale : -offsetScale;
            // The near end moves off the radius by 0.25 * offsetScale, toward or away depending on
            // parity.
            Vec3 near = slashPoint(origin, direction, lateral, angle, radius + lateralSign * 0.25D);
            // The far end extends by 52% of length at reveal 0 and by the full length at reveal 1.
            // It is also nudged 0.035 in angle by parity.
            Vec3 far = slashPoint(origin, direction, lateral, angle + ((i & 1) == 0 ? 0.035D : -0.035D), radius + length * (0.52D + reveal * 0.48D));
            far = far.m_82549_(lateral.m_82490_(lateralSign * reveal));
            // i % 3 cycles the width through 0.028, 0.036, 0.044 and the alpha factor through
            // 0.64, 0.74, 0.84.
            drawDiamondBeam(glow, pose, camera, near, far, 0.028D + (i % 3) * 0.008D, red, green, blue, alpha * reveal * (0.64F + (i % 3) * 0.10F));
        }
    }

    private static void drawTraceNotches(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, double radius, double halfAngle, float reveal, float red, float green, float blue, float alpha, int count, double width) {
        if (alpha <= 0.002F || reveal <= 0.002F) {
            return;
        }
        Vec3 lateral = side(direction);
        for (int i = 0; i < count; i++) {
            // The spacing matches drawTraceFragments, so equal counts and half angles put notches
            // at the same angles as fragments.
            double ratio = count == 1 ? 0.5D : i / (double) (count - 1);
            double angle = Mth.m_14139_(ratio, -halfAngle, halfAngle);
            Vec3 center = slashPoint(origin, direction, lateral, angle, radius);
            // Each notch spans 2 * width sideways and is tilted by moving its ends 0.04 back and
            // forward along direction.
            Vec3 left = center.m_82546_(lateral.m_82490_(width)).m_82549_(direction.m_82490_(-0.04D));
            Vec3 right = center.m_82549_(lateral.m_82490_(width)).m_82549_(direction.m_82490_(0.04D));
            // The width alternates between 0.020 and 0.028 by parity.
            drawDiamondBeam(glow, pose, camera, left, right, 0.020D + (i & 1) * 0.008D, red, green, blue, alpha * reveal * 0.72F);
        }
    }

    private static void drawTraceBurst(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, float reveal, float alpha, float red, float green, float blue, int count, double length) {
        if (alpha <= 0.002F || reveal <= 0.002F) {
            return;
        }
        Vec3 lateral = side(direction);
        Vec3 vertical = new Vec3(0.0D, 1.0D, 0.0D);
        // The anchor is a fixed 5.35 ahead, independent of any arc radius the caller uses.
        Vec3 anchor = origin.m_82549_(direction.m_82490_(5.35D));
        // Rays fan out in the plane spanned by the sideways and vertical axes
        for (int i = 0; i < count; i++) {
            // Rays are spaced evenly around a full turn, offset by 0.12 rad. The division is only
            // reached when count is positive, because the loop does not run otherwise.
            double angle = i * 6.2831855F / count + 0.12D;
            Vec3 lateralPart = lateral.m_82490_(Math.cos(angle));
            Vec3 verticalPart = vertical.m_82490_(Math.sin(angle));
            Vec3 ray = lateralPart.m_82549_(verticalPart).m_82541_();
            Vec3 start = anchor.m_82549_(ray.m_82490_(0.20D));
            // The ray length scales with reveal, while the start stays 0.20 out from the anchor.
            Vec3 end = anchor.m_82549_(ray.m_82490_(length * reveal));
            drawDiamondBeam(glow, pose, camera, start, end, 0.022D + (i & 1) * 0.009D, red, green, blue, alpha * (0.62F + (i & 1) * 0.16F));
        }
    }


    /**
     * This takes raw progress instead of a reveal or fade curve, and its origin is 0.36 high
     * rather than 0.35.
     */
    private static void renderTexturedTrace(VertexConsumer glow, Matrix4f pose, Vec3 playerPosition, Vec3 direction, float progress, String visualClass, int visualColor) {
        int coreColor = mixColor(0x00F5B844, visualColor, 0.34F);
        int hotColor = mixColor(0x00FFF7D3, visualColor, 0.10F);
        float red = channel(coreColor, 16);
        float green = channel(coreColor, 8);
        float blue = channel(coreColor, 0);
        float hotRed = channel(hotColor, 16);
        float hotGreen = channel(hotColor, 8);
        float hotBlue = channel(hotColor, 0);
        Vec3 origin = playerPosition.m_82520_(0.0D, 0.36D, 0.0D);

        switch (visualClass) {
            case "level_sever" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.92D, progress, 0.93D, 0.12D, 0.90F, 0.12F, 0.22F, red, green, blue);
                // Offset layers lag by subtracting from progress. Math.max keeps the result at 0
                // or above.
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.16D, 0.0D), direction, 6.03D, Math.max(0.0F, progress - 0.045F), 0.86D, 0.035D, 0.72F, 0.10F, 0.20F, hotRed, hotGreen, hotBlue);
            }
            case "heavy_edge" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.52D, progress, 1.30D, 0.76D, 0.66F, 0.21F, 0.32F, red * 0.70F, green * 0.70F, blue * 0.70F);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.10D, 0.0D), direction, 5.72D, progress, 1.28D, 0.22D, 0.92F, 0.16F, 0.25F, hotRed, hotGreen, hotBlue);
            }
            case "judgment_light" -> {
                for (int i = 0; i < 3; i++) {
                    // Layer i lags by 0.052 * i, and the top layer (i == 2) uses the hot color.
                    float delayed = Math.max(0.0F, progress - i * 0.052F);
                    renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, i * 0.18D, 0.0D), direction, 5.72D + i * 0.20D, delayed, 1.42D - i * 0.07D, 0.07D, 0.74F - i * 0.11F, 0.12F, 0.22F, i == 2 ? hotRed : red, i == 2 ? hotGreen : green, i == 2 ? hotBlue : blue);
                }
            }
            case "heaven_sunder" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 6.18D, progress, 1.58D, 0.48D, 0.58F, 0.18F, 0.30F, red * 0.45F, green * 0.45F, blue * 0.50F);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.08D, 0.0D), direction, 6.22D, Math.max(0.0F, progress - 0.035F), 1.58D, 0.075D, 0.96F, 0.10F, 0.19F, hotRed, hotGreen, hotBlue);
            }
            case "divine_judgment" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 6.16D, progress, 1.55D, 0.39D, 0.91F, 0.16F, 0.27F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82549_(direction.m_82490_(0.22D)).m_82520_(0.0D, 0.12D, 0.0D), direction, 6.34D, Math.max(0.0F, progress - 0.080F), 1.24D, 0.060D, 0.78F, 0.11F, 0.21F, hotRed, hotGreen, hotBlue);
            }
            case "sun_splitter" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.92D, progress, 1.52D, 0.33D, 0.94F, 0.16F, 0.27F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.28D, 0.0D), direction, 6.16D, Math.max(0.0F, progress - 0.055F), 1.42D, 0.090D, 0.82F, 0.14F, 0.24F, hotRed, hotGreen, hotBlue);
            }
            case "holy_judgment" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.96D, progress, 1.52D, 0.70D, 0.88F, 0.22F, 0.35F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82549_(direction.m_82490_(0.13D)).m_82520_(0.0D, 0.06D, 0.0D), direction, 6.06D, progress, 1.52D, 0.20D, 0.94F, 0.13F, 0.24F, hotRed, hotGreen, hotBlue);
            }
            case "immaculate" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 6.18D, progress, 1.44D, 0.92D, 0.70F, 0.16F, 0.30F, hotRed, hotGreen, hotBlue);
                renderTexturedArcTinted(glow, pose, origin.m_82549_(direction.m_82490_(0.16D)).m_82520_(0.0D, 0.12D, 0.0D), direction, 6.34D, Math.max(0.0F, progress - 0.10F), 1.38D, 0.14D, 0.92F, 0.10F, 0.20F, 1.0F, 1.0F, 1.0F);
            }
            // Unlike the other branches, the default draws a single arc with no hot layer.
            default -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.86D, progress, 1.42D, 0.28D, 0.72F, 0.14F, 0.28F, red, green, blue);
            }
        }
    }
}
