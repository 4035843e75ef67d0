/*
 * Builds the client-side effects for the ascension states out of procedural geometry. Each entry
 * point picks a YingJieAppearanceTheme from a style number (1 to 5) and lays out shapes around a
 * world position. The shapes come from a small set of primitives (beams, flat and vertical rings,
 * camera-facing arcs, diamonds), and every primitive in this class ends in `vertex`, which writes
 * groups of four vertices into the caller's VertexConsumer under the given matrix. Positions and
 * the `camera` argument share one coordinate space, because facing directions are taken as camera
 * minus point. A second path, renderTexturedLayers, places textured billboard and ground sigils
 * through a PoseStack relative to the camera and delegates them to YingJieAppearanceVisuals;
 * flushTexturedLayers then ends those sigil batches. The class holds no mutable state. The only
 * outside data it reads, besides its arguments, is the traverse trail from
 * ClientYingJieAscensionState.
 */
package com.example.mymod.YingJie.ascension.client;

import com.example.mymod.YingJie.appearance.YingJieAppearanceTheme;
import com.example.mymod.YingJie.client.YingJieAppearanceVisuals;
import com.example.mymod.networking.SyncYingJieAscensionPacket;
import com.example.mymod.networking.YingJieAscensionVisualPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Static-only helper that is package-private, so only the ascension client package can reach it.
 * Style numbers outside 1 to 5 fall into empty default branches in almost every switch.
 */
final class YingJieAscensionAppearanceVisuals {
    /**
     * Reference axis used to build a side vector when there is no view direction or the view
     * direction is degenerate. drawBeam uses it that way, as do the camera-facing ring, arc,
     * crescent and star builders.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * Seven template offsets used by drawConstellation, scaled and yawed on each call. Consecutive
     * entries are joined by beams. Entries 0 and 3 get larger stars, and entry 3 also takes the
     * accent colour.
     */
    private static final Vec3[] BIG_DIPPER = {
            new Vec3(-1.38, 0.32, -0.04),
            new Vec3(-0.92, 0.58, 0.02),
            new Vec3(-0.44, 0.42, -0.03),
            new Vec3(0.02, 0.70, 0.04),
            new Vec3(0.43, 1.06, -0.02),
            new Vec3(0.86, 1.28, 0.03),
            new Vec3(1.30, 1.08, -0.04)
    };

    /**
     * Never instantiated; every member is static.
     */
    private YingJieAscensionAppearanceVisuals() {
    }

    /**
     * Draws up to three small flower motifs orbiting above the position. Bit i of the mask turns
     * flower i on. When threeFlowers is set, all three are shown on a wider, higher orbit and a
     * crown ring is added. An unknown style draws no flowers, but when crowned it still reaches
     * the final else branch and draws a plain ring.
     */
    static void renderFlowers(VertexConsumer consumer, Matrix4f matrix, SyncYingJieAscensionPacket snapshot,
                              Vec3 position, float time, int style) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        boolean crowned = snapshot.threeFlowers();
        // Example: a flowerMask of 0b101 shows flowers 0 and 2 only; a crowned snapshot ignores
        // flowerMask entirely.
        int mask = crowned ? 0b111 : snapshot.flowerMask();
        float radius = crowned ? 0.76F : 0.44F;
        double height = crowned ? 3.08 : 2.38;
        for (int flower = 0; flower < 3; flower++) {
            if ((mask & (1 << flower)) == 0) {
                continue;
            }
            // Flowers sit a third of a turn apart and rotate at the style's familySpeed; the
            // negative speed for style 3 spins them the other way. Example: style 2, time 100,
            // flower 1 gives 100 × 0.030 + 2.094 ≈ 5.09 rad.
            double angle = time * familySpeed(style) + flower * 6.2831855F / 3.0;
            // Each flower bobs by ±0.08. Its phase is offset by its index, so the three bob out of
            // step.
            Vec3 center = position.m_82520_(
                    Math.cos(angle) * radius,
                    height + Math.sin(time * 0.065 + flower) * 0.08,
                    Math.sin(angle) * radius
            );
            // The colour is chosen per flower index within the style (see flowerColor). The theme
            // colours are passed separately to the drawer for its secondary strokes.
            int flowerColor = flowerColor(style, flower, theme);
            switch (style) {
                case 1 -> drawTalismanFlower(consumer, matrix, center, angle, flowerColor, theme, crowned);
                case 2 -> drawArcaneFlower(consumer, matrix, center, angle, flowerColor, theme, time, flower, crowned);
                case 3 -> drawStarFlower(consumer, matrix, center, angle, flowerColor, theme, time, flower, crowned);
                case 4 -> drawJadeFlower(consumer, matrix, center, angle, flowerColor, theme, crowned);
                case 5 -> drawShangqingFlower(consumer, matrix, center, angle, flowerColor, theme, crowned);
                default -> {
                }
            }
        }
        // The crown ring sits at a fixed 2.92 above the position, slightly under the crowned
        // flower orbit at 3.08. Styles 1 and 3 use broken rings that turn at their own rates; any
        // other style uses a solid ring driven by familySpeed.
        if (crowned) {
            Vec3 crown = position.m_82520_(0.0, 2.92, 0.0);
            if (style == 1) {
                drawBrokenRing(consumer, matrix, crown, 0.94F, 0.022F, time * 0.012F, 18, 5, theme.secondary(), 0.45F);
            } else if (style == 3) {
                drawBrokenRing(consumer, matrix, crown, 1.02F, 0.022F, -time * 0.009F, 24, 7, theme.accent(), 0.56F);
            } else {
                drawRing(consumer, matrix, crown, 0.96F, 0.025F, time * familySpeed(style), 28, theme.primary(), 0.48F);
            }
        }
    }

    /**
     * Draws the spear domain. Spear positions, sorted by angle around their centroid, form a
     * closed loop. Each node is linked to the next, with style-specific spokes and ornaments. A
     * central ring is then sized from the farthest node, and a faint tether runs to the player
     * when they stand inside. An empty spear list draws nothing.
     */
    static void renderDomain(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                             SyncYingJieAscensionPacket snapshot, Vec3 playerPosition, float time, int style) {
        List<Vec3> nodes = orderedNodes(snapshot.spears());
        if (nodes.isEmpty()) {
            return;
        }
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        // The centroid is lifted 0.16. Sorting does not change it, since the average does not
        // depend on order.
        Vec3 center = average(nodes).m_82520_(0.0, 0.16, 0.0);
        // 4.0 acts as a floor. Spears clustered within 2.5 blocks still get radius 4.0; a spear 6
        // blocks out gives 6.0.
        double radius = maxHorizontalDistance(nodes, center, 4.0);
        // Breathing factor of 1 ± 0.025, applied only to the outer ring radius further down.
        float pulse = 1.0F + Mth.m_14031_(time * 0.038F) * 0.025F;
        for (int index = 0; index < nodes.size(); index++) {
            // Nodes are raised 0.30 so edges float above the spear positions rather than at them.
            Vec3 node = nodes.get(index).m_82520_(0.0, 0.30, 0.0);
            // The modulo wraps the last node back to the first, closing the loop. With a single
            // spear, next equals node, so the edge beam has zero length and drawBeam returns
            // without drawing.
            Vec3 next = nodes.get((index + 1) % nodes.size()).m_82520_(0.0, 0.30, 0.0);
            // nodeColor alternates colours by index, with style-specific exceptions.
            int color = nodeColor(style, index, theme);
            switch (style) {
                case 1 -> {
                    drawBeam(consumer, matrix, node, next, 0.018F, theme.secondary(), 0.36F, camera);
                    // Passing the node index as the dash offset shifts which dashes are skipped,
                    // so neighbouring spokes do not break at the same spots.
                    drawBrokenPath(consumer, matrix, node, center, 0.018F, color, 0.45F, camera, 5, index);
                    drawTalismanNode(consumer, matrix, node, color, theme, time, index);
                }
                case 2 -> {
                    drawBeam(consumer, matrix, node, next, 0.070F, theme.shadow(), 0.34F, camera);
                    drawBeam(consumer, matrix, node, next, 0.024F, theme.primary(), 0.78F, camera);
                    // The pulse phase advances with time and is offset 0.19 per edge, so the
                    // pulses on different edges do not line up.
                    drawMovingPulse(consumer, matrix, node, next, time * 0.022F + index * 0.19F, theme.accent());
                    drawArcaneAnchor(consumer, matrix, node, color, theme, time, index);
                }
                case 3 -> {
                    drawBeam(consumer, matrix, node, next, 0.020F, theme.secondary(), 0.66F, camera);
                    drawStar(consumer, matrix, node.m_82520_(0.0, 0.12, 0.0), 0.18F, color, 0.88F, time * 0.018F + index);
                    // Only even-indexed nodes get a faint spoke to the centre.
                    if (index % 2 == 0) {
                        drawBeam(consumer, matrix, node, center, 0.012F, theme.primary(), 0.30F, camera);
                    }
                }
                case 4 -> {
                    // A wide, dim shadow beam is set 0.04 lower beneath the bright edge, giving a
                    // layered border. The bright edge alternates secondary and primary by index.
                    drawBeam(consumer, matrix, node.m_82520_(0.0, -0.04, 0.0), next.m_82520_(0.0, -0.04, 0.0), 0.115F,
                            theme.shadow(), 0.28F, camera);
                    drawBeam(consumer, matrix, node, next, 0.050F,
                            index % 2 == 0 ? theme.secondary() : theme.primary(), 0.76F, camera);
                    // The gate is oriented from its node toward the domain centre; see
                    // drawJadeGate.
                    drawJadeGate(consumer, matrix, node, center, theme, 0.82F);
                }
                case 5 -> {
                    // Two ribbons per node: one along the perimeter edge and one, thinner and
                    // dimmer, toward the centre. Their opposite time signs make them sway in
                    // different directions.
                    drawCurvedRibbon(consumer, matrix, node, next, theme.primary(), 0.60F, time * 0.035F + index, 0.021F);
                    drawCurvedRibbon(consumer, matrix, node, center, theme.secondary(), 0.32F, -time * 0.027F + index, 0.014F);
                    drawCloudScriptNode(consumer, matrix, node, theme, time, index);
                }
                default -> {
                }
            }
        }
        // Centre ornaments are drawn once, after all the per-node work. Ring radii scale with the
        // measured radius; some also take the breathing pulse.
        switch (style) {
            case 1 -> {
                drawBrokenRing(consumer, matrix, center, (float) radius * 0.86F * pulse, 0.025F, time * 0.006F, 32, 6,
                        theme.secondary(), 0.30F);
                drawSealCross(consumer, matrix, center, 0.72F, theme.accent(), 0.55F, camera);
            }
            case 2 -> {
                drawRing(consumer, matrix, center, (float) radius * 0.83F * pulse, 0.045F, time * 0.012F, 40,
                        theme.primary(), 0.42F);
                drawRing(consumer, matrix, center, (float) radius * 0.32F, 0.026F, -time * 0.021F, 28,
                        theme.secondary(), 0.62F);
                drawOrb(consumer, matrix, center.m_82520_(0.0, 0.18, 0.0), 0.30F, theme, time, 0.68F);
            }
            case 3 -> {
                drawBrokenRing(consumer, matrix, center, (float) radius * 0.92F * pulse, 0.025F, -time * 0.007F, 44, 8,
                        theme.primary(), 0.37F);
                drawStar(consumer, matrix, center.m_82520_(0.0, 0.12, 0.0), 0.36F, theme.accent(), 0.74F, time * 0.010F);
            }
            case 4 -> {
                drawRing(consumer, matrix, center, (float) radius * 0.90F * pulse, 0.065F, time * 0.004F, 36,
                        theme.secondary(), 0.38F);
                // The canopy radius follows the domain but is capped at 3.4. Radius 8 gives 2.88;
                // radius 12 would give 4.32 and is clamped.
                drawHeavenCanopy(consumer, matrix, camera, center.m_82520_(0.0, 2.20, 0.0),
                        Math.min(3.4F, (float) radius * 0.36F), 2.60F, time, theme, 0.42F, true);
            }
            case 5 -> {
                drawBrokenRing(consumer, matrix, center, (float) radius * 0.88F * pulse, 0.018F, time * 0.005F, 36, 9,
                        theme.primary(), 0.42F);
                drawSealCross(consumer, matrix, center, 0.62F, theme.accent(), 0.58F, camera);
            }
            default -> {
            }
        }
        // The tether is drawn only when the player is within 1.35 × radius horizontally; height is
        // ignored. With the minimum radius of 4 that is 5.4 blocks. It runs from just above the
        // centre to about chest height.
        if (horizontalDistance(playerPosition, center) <= radius * 1.35) {
            drawBeam(consumer, matrix, center.m_82520_(0.0, 0.22, 0.0), playerPosition.m_82520_(0.0, 0.82, 0.0),
                    0.014F, theme.primary(), 0.16F, camera);
        }
    }

    /**
     * Draws the qingyun aura around a point 1.12 above the position. It uses no snapshot data,
     * only time and style. Unknown styles draw nothing.
     */
    static void renderQingyun(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 position, float time,
                              int style) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        Vec3 center = position.m_82520_(0.0, 1.12, 0.0);
        switch (style) {
            case 1 -> {
                // A faint broken ring lies just above the feet, under the floating slips.
                drawBrokenRing(consumer, matrix, position.m_82520_(0.0, 0.10, 0.0), 1.46F, 0.018F,
                        time * 0.004F, 32, 7, theme.secondary(), 0.20F);
                for (int strip = 0; strip < 7; strip++) {
                    // Seven slips spaced a seventh of a turn apart, drifting slowly. Their radius
                    // cycles through 0.74, 0.96 and 1.18 by strip % 3.
                    double angle = strip * 6.2831855F / 7.0 + time * 0.0045;
                    double radius = 0.74 + (strip % 3) * 0.22;
                    // (strip × 3) % 7 runs 0, 3, 6, 2, 5, 1, 4 for strips 0 to 6, which scatters
                    // heights from −0.74 to +0.70 around the ring instead of making a steady
                    // climb. A small sine bob is added on top.
                    Vec3 slip = center.m_82520_(Math.cos(angle) * radius,
                            -0.74 + (strip * 3) % 7 * 0.24 + Math.sin(time * 0.025 + strip) * 0.06,
                            Math.sin(angle) * radius);
                    drawTalismanSlip(consumer, matrix, slip, angle, 0.48F + (strip % 2) * 0.09F, theme,
                            strip == 3 ? 0.72F : 0.52F, camera);
                }
                drawSealCross(consumer, matrix, center.m_82520_(0.0, 0.10, 0.0), 0.48F, theme.accent(), 0.56F, camera);
            }
            case 2 -> {
                drawOrb(consumer, matrix, center, 0.82F, theme, time, 0.64F);
                // previous and first together close a loop. The first point is kept so the final
                // beam can join the last node back to it.
                Vec3 previous = null;
                Vec3 first = null;
                for (int node = 0; node < 6; node++) {
                    // Six nodes a sixth of a turn apart at radius 1.34. Each bobs vertically by
                    // ±0.44 with its own phase.
                    double angle = time * 0.018 + node * 6.2831855F / 6.0;
                    Vec3 point = center.m_82520_(Math.cos(angle) * 1.34,
                            Math.sin(time * 0.042 + node * 0.8) * 0.44,
                            Math.sin(angle) * 1.34);
                    drawArcaneAnchor(consumer, matrix, point, node % 2 == 0 ? theme.accent() : theme.primary(),
                            theme, time, node);
                    // Every node also gets a faint spoke to the orb at the centre.
                    drawBeam(consumer, matrix, center, point, 0.014F, theme.secondary(), 0.24F, camera);
                    if (previous != null) {
                        // Each node after the first links back to the one before. The else branch
                        // records only node 0.
                        drawBeam(consumer, matrix, previous, point, 0.016F, theme.primary(), 0.34F, camera);
                    } else {
                        first = point;
                    }
                    previous = point;
                }
                // After six iterations both references are set, so this adds the sixth edge, from
                // node 5 to node 0.
                if (previous != null && first != null) {
                    drawBeam(consumer, matrix, previous, first, 0.016F, theme.primary(), 0.34F, camera);
                }
            }
            case 3 -> {
                // The yaw turns slowly with time in the negative direction. It drives the lower
                // constellation, the moon and the motes together.
                double yaw = -time * 0.0045;
                Vec3 constellationCenter = center.m_82520_(0.0, -0.56, 0.0);
                drawConstellation(consumer, matrix, camera, constellationCenter, 0.88F, yaw, theme, 0.80F, time);
                // The upper constellation is smaller and turns 1.42 times faster in the opposite
                // direction, starting 0.8 rad ahead. The time offset of 17 shifts its twinkle
                // phase away from the lower one.
                drawConstellation(consumer, matrix, camera, center.m_82520_(0.0, 0.48, 0.0), 0.56F, -yaw * 1.42 + 0.8,
                        theme, 0.42F, time + 17.0F);
                // The two vertical rings lie in perpendicular planes (XY when xPlane is true, ZY
                // when false) and turn in opposite directions.
                drawVerticalRing(consumer, matrix, center, 1.50F, 0.018F, time * 0.004F, 40,
                        theme.primary(), 0.26F, true);
                drawVerticalRing(consumer, matrix, center, 1.18F, 0.012F, -time * 0.006F, 36,
                        theme.secondary(), 0.22F, false);
                // The moon's offset is rotated by the same yaw as the lower constellation, so it
                // orbits in step with it.
                Vec3 moon = constellationCenter.m_82549_(rotatedOffset(1.52, 0.82, -0.12, yaw));
                drawFacingCrescent(consumer, matrix, moon, camera, 0.46F, time * 0.003F, theme.secondary(), 0.48F);
                for (int mote = 0; mote < 7; mote++) {
                    // The motes step 1.71 rad apart, 0.43 higher and 0.08 farther out each time,
                    // giving a loose upward spiral.
                    double angle = yaw + mote * 1.71;
                    Vec3 point = center.m_82520_(Math.cos(angle) * (1.42 + mote * 0.08), -0.52 + mote * 0.43
                            + Math.sin(time * 0.020 + mote) * 0.05, Math.sin(angle) * (1.42 + mote * 0.08));
                    drawCelestialStar(consumer, matrix, point, camera, 0.065F + mote * 0.012F,
                            theme.accent(), 0.48F, time * 0.014F + mote);
                }
            }
            case 4 -> drawHeavenCanopy(consumer, matrix, camera, center.m_82520_(0.0, 1.45, 0.0), 1.62F, 2.80F,
                    time, theme, 0.58F, true);
            case 5 -> {
                drawShangqingCurrents(consumer, matrix, camera, center, time, theme, 1.0F, true);
                drawBrokenRing(consumer, matrix, position.m_82520_(0.0, 0.12, 0.0), 1.62F, 0.017F,
                        time * 0.004F, 36, 9, theme.secondary(), 0.20F);
            }
            default -> {
            }
        }
    }

    /**
     * Draws the traverse trail for the snapshot's player as beams that get wider and more opaque
     * toward the end of the list. A style emblem is drawn at chest height on the position.
     */
    static void renderTraverse(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 position,
                               SyncYingJieAscensionPacket snapshot, float time, int style) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        // The trail comes from ClientYingJieAscensionState by player id, not from the snapshot.
        List<Vec3> trail = ClientYingJieAscensionState.traverseTrail(snapshot.playerId());
        Vec3 center = position.m_82520_(0.0, 1.02, 0.0);
        // Starting at 1 means every segment has a predecessor, so a trail with fewer than two
        // points draws no beams.
        for (int index = 1; index < trail.size(); index++) {
            // strength never reaches 1. With 10 points, the first segment gets 0.1 and the last
            // 0.9, so alpha runs from 0.134 to 0.566.
            float strength = (float) index / trail.size();
            Vec3 start = trail.get(index - 1);
            Vec3 end = trail.get(index);
            int color = style == 3 && index % 3 == 0 ? theme.accent() : theme.primary();
            // Style 4 uses a wider base and growth: 0.040 to 0.120 instead of 0.018 to 0.083.
            float width = style == 4 ? 0.040F + strength * 0.080F : 0.018F + strength * 0.065F;
            drawBeam(consumer, matrix, start, end, width, color, 0.08F + strength * 0.54F, camera);
            // Markers sit on every third segment end for style 2 and every fourth for style 3.
            if (style == 2 && index % 3 == 0) {
                drawDiamond(consumer, matrix, end, 0.055F + strength * 0.050F, theme.accent(), strength * 0.60F);
            } else if (style == 3 && index % 4 == 0) {
                drawStar(consumer, matrix, end, 0.065F, theme.accent(), strength * 0.64F, time * 0.030F);
            }
        }
        switch (style) {
            case 1 -> drawSealCross(consumer, matrix, center, 0.42F, theme.accent(), 0.72F, camera);
            case 2 -> drawOrb(consumer, matrix, center, 0.52F, theme, time, 0.74F);
            case 3 -> drawStar(consumer, matrix, center, 0.38F, theme.accent(), 0.86F, time * 0.080F);
            // The target is placed one unit along +z from the base, so this gate always faces
            // along world z instead of toward the viewer.
            case 4 -> drawJadeGate(consumer, matrix, center.m_82520_(0.0, -0.62, 0.0), center.m_82520_(0.0, 0.0, 1.0), theme, 0.82F);
            case 5 -> drawCloudScriptNode(consumer, matrix, center, theme, time, 0);
            default -> {
            }
        }
    }

    /**
     * Dispatches the daluo aura by style around a point 1.28 above the position. A breathing scale
     * of 1 ± 0.045 and a level-of-detail flag are passed to every style renderer.
     */
    static void renderDaluo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 position, float time,
                            int style) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        Vec3 center = position.m_82520_(0.0, 1.28, 0.0);
        float breathing = 1.0F + Mth.m_14031_(time * 0.043F) * 0.045F;
        // Comparing against 72 × 72 avoids a square root. Anything within 72 blocks of the camera
        // gets the denser variant (more strips, nodes, motes or segments).
        boolean detailed = center.m_82557_(camera) <= 72.0 * 72.0;
        switch (style) {
            case 1 -> renderCultivatorDaluo(consumer, matrix, camera, center, time, theme, breathing, detailed);
            case 2 -> renderArcanistDaluo(consumer, matrix, camera, center, time, theme, breathing, detailed);
            case 3 -> renderStargazerDaluo(consumer, matrix, camera, center, time, theme, breathing, detailed);
            case 4 -> renderJadeCapitalDaluo(consumer, matrix, camera, center, time, theme, breathing, detailed);
            case 5 -> renderShangqingDaluo(consumer, matrix, camera, center, time, theme, breathing, detailed);
            default -> {
            }
        }
    }

    /**
     * Draws one transient strike effect at the given partial tick. The strike type chooses between
     * flying spears, beams, dashes and impact rings. The fade is shared: alpha stays at 1 until
     * progress 0.48 and then falls smoothly to 0 at progress 1.
     */
    static void renderStrike(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                             ClientYingJieAscensionState.VisualStrike strike, float partialTick, int style) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        float progress = strike.progress(partialTick);
        // Example: progress 0.74 gives (0.26 / 0.52) = 0.5, smoothed to 0.5, so alpha is 0.5.
        float alpha = 1.0F - smooth(Mth.m_14036_((progress - 0.48F) / 0.52F, 0.0F, 1.0F));
        Vec3 travel = strike.end().m_82546_(strike.start());
        // When start and end coincide, normalising would be undefined, so the spear points
        // straight down instead.
        Vec3 direction = travel.m_82556_() < 1.0E-8 ? new Vec3(0.0, -1.0, 0.0) : travel.m_82541_();
        switch (strike.type()) {
            case DIRECT, CLOUD_RAIN, RETURN_TO_TRUTH -> {
                // The spear finishes flying at progress 0.72 and then holds at the end while
                // fading.
                float flight = smooth(Mth.m_14036_(progress / 0.72F, 0.0F, 1.0F));
                Vec3 tip = strike.start().m_165921_(strike.end(), flight);
                // Spear size per type: RETURN_TO_TRUTH 1.42, DIRECT 1.08, anything else here
                // (CLOUD_RAIN) 0.78.
                float scale = strike.type() == YingJieAscensionVisualPacket.Type.RETURN_TO_TRUTH
                        ? 1.42F : strike.type() == YingJieAscensionVisualPacket.Type.DIRECT ? 1.08F : 0.78F;
                drawThemedSpear(consumer, matrix, camera, tip, direction, scale, style, theme, alpha, progress, strike.seed());
                // The trailing streak ends 1.1 × scale behind the tip, so it joins the spear's
                // back end instead of running through the spear body.
                drawBeam(consumer, matrix, strike.start(), tip.m_82546_(direction.m_82490_(scale * 1.10)),
                        0.018F + scale * 0.018F, theme.primary(), alpha * 0.28F, camera);
                // The impact motif appears from progress 0.62, a little before the spear arrives
                // at 0.72.
                if (progress > 0.62F) {
                    drawImpactMotif(consumer, matrix, strike.end(), style, theme, progress, alpha, strike.seed(), camera);
                }
            }
            case TRIBULATION -> {
                // A TRIBULATION beam spans the whole path from the first frame, with no flight
                // phase. Style 4 doubles its width.
                drawBeam(consumer, matrix, strike.start(), strike.end(), style == 4 ? 0.150F : 0.075F,
                        theme.accent(), alpha * 0.74F, camera);
                drawImpactMotif(consumer, matrix, strike.end(), style, theme, progress, alpha, strike.seed(), camera);
            }
            case DOMAIN_FORMED, SPEAR_IMPACT -> drawImpactMotif(consumer, matrix, strike.end(), style, theme,
                    progress, alpha, strike.seed(), camera);
            case TRAVERSE_DASH -> {
                // The head reaches the end at progress 0.82. The tail trails 0.44 of the path
                // behind it, so the visible streak grows to 44% of the path and then slides
                // forward.
                float head = smooth(Mth.m_14036_(progress / 0.82F, 0.0F, 1.0F));
                float tail = Math.max(0.0F, head - 0.44F);
                Vec3 from = strike.start().m_165921_(strike.end(), tail);
                Vec3 to = strike.start().m_165921_(strike.end(), head);
                drawBeam(consumer, matrix, from, to, style == 4 ? 0.180F : 0.110F, theme.primary(), alpha * 0.82F, camera);
                // The motif rides the moving head at 70% alpha instead of sitting at the end
                // point.
                drawImpactMotif(consumer, matrix, to, style, theme, progress, alpha * 0.70F, strike.seed(), camera);
            }
            case SPEAR_UPROOT -> {
                // The uprooted spear starts rising at progress 0.18 and reaches the end at 0.76.
                // Its impact motif stays at the start point.
                float rise = smooth(Mth.m_14036_((progress - 0.18F) / 0.58F, 0.0F, 1.0F));
                Vec3 tip = strike.start().m_165921_(strike.end(), rise);
                drawThemedSpear(consumer, matrix, camera, tip, direction, 1.28F, style, theme, alpha, progress, strike.seed());
                drawImpactMotif(consumer, matrix, strike.start(), style, theme, progress, alpha, strike.seed(), camera);
            }
            default -> {
            }
        }
    }

    /**
     * Textured counterpart of the vertex effects. Sigils are positioned relative to the camera and
     * drawn by YingJieAppearanceVisuals into the buffer source, and flushTexturedLayers must run
     * afterwards to draw them. A qiStyle of 0 skips the flower and domain sigils; a daluoStyle of
     * 0 skips the daluo layers.
     */
    static void renderTexturedLayers(PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera activeCamera,
                                     Vec3 camera, SyncYingJieAscensionPacket snapshot, Vec3 position,
                                     float time, int qiStyle, int daluoStyle, boolean localFirstPerson) {
        if (qiStyle != 0) {
            // This path is skipped outright when no flower is set, whereas renderFlowers reaches
            // the same empty result by finding an empty mask.
            if (snapshot.threeFlowers() || snapshot.flowerMask() != 0) {
                int mask = snapshot.threeFlowers() ? 0b111 : snapshot.flowerMask();
                for (int flower = 0; flower < 3; flower++) {
                    if ((mask & (1 << flower)) == 0) {
                        continue;
                    }
                    double angle = time * familySpeed(qiStyle) + flower * 6.2831855F / 3.0;
                    // The orbit radius here is a fixed 0.68, not the 0.44 or 0.76 used by the
                    // vertex flowers. Only the height follows the crowned state. The final
                    // subtraction makes the position camera-relative for the billboard.
                    Vec3 local = position.m_82520_(Math.cos(angle) * 0.68,
                            (snapshot.threeFlowers() ? 3.08 : 2.38) + Math.sin(time * 0.065 + flower) * 0.08,
                            Math.sin(angle) * 0.68).m_82546_(camera);
                    YingJieAppearanceVisuals.renderBillboardSigil(poseStack, buffers, qiStyle, 4, local,
                            snapshot.threeFlowers() ? 0.58F : 0.42F, 0.44F);
                }
            }
            // The domain ground sigil needs fiveQiDomain and at least one spear. Node order does
            // not matter here, because only the average and the farthest distance are used.
            if (snapshot.fiveQiDomain() && !snapshot.spears().isEmpty()) {
                List<Vec3> nodes = new ArrayList<>(snapshot.spears().size());
                for (SyncYingJieAscensionPacket.SpearSnapshot spear : snapshot.spears()) {
                    nodes.add(spear.position());
                }
                Vec3 center = average(nodes);
                float radius = (float) maxHorizontalDistance(nodes, center, 4.0);
                // The translation below is undone by the matching PoseStack call after the sigil.
                // The two must stay paired, or later layers inherit the offset.
                poseStack.m_85836_();
                // The ground sigil sits 0.06 above the spear centroid, expressed relative to the
                // camera.
                poseStack.m_85837_(center.f_82479_ - camera.f_82479_, center.f_82480_ - camera.f_82480_ + 0.06,
                        center.f_82481_ - camera.f_82481_);
                YingJieAppearanceVisuals.renderGroundSigil(poseStack, buffers, qiStyle, 4,
                        Mth.m_14036_(radius * 1.55F, 4.5F, 18.0F), time * familyRotation(qiStyle), 0.22F);
                poseStack.m_85849_();
            }
        }
        // Daluo layers need a positive phase or the qingyun flag.
        if (daluoStyle != 0 && (snapshot.daluoPhase() > 0 || snapshot.qingyun())) {
            // For the local player in first person with qingyun but phase 0, nothing from the
            // daluo layers is drawn.
            if (localFirstPerson && snapshot.daluoPhase() == 0 && snapshot.qingyun()) {
                return;
            }
            renderDaluoSigilLayers(poseStack, buffers, camera, snapshot, position, time, daluoStyle);
        }
    }

    /**
     * Draws the daluo sigils: one or two camera-facing billboards per style, then a ground sigil
     * at the feet. The phase sets both strength and height: phase 0 (reached only through qingyun)
     * gives 0.38 and 1.34, phase 1 gives 0.66 and 1.24, phase 2 or more gives 1.0 and 1.56. Every
     * alpha below is multiplied by the strength.
     */
    private static void renderDaluoSigilLayers(PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                               Vec3 camera, SyncYingJieAscensionPacket snapshot,
                                               Vec3 position, float time, int style) {
        int phase = snapshot.daluoPhase();
        float strength = phase >= 2 ? 1.0F : phase == 1 ? 0.66F : 0.38F;
        double height = phase >= 2 ? 1.56 : phase == 1 ? 1.24 : 1.34;
        Vec3 center = position.m_82520_(0.0, height, 0.0);
        // familyRotation scales time into the spin of the billboard and ground sigils, with
        // per-layer multipliers below.
        float rotation = time * familyRotation(style);
        boolean detailed = center.m_82557_(camera) <= 72.0 * 72.0;
        switch (style) {
            case 1 -> {
                renderWorldBillboard(poseStack, buffers, camera, center, style, 1.72F, 2.08F, rotation * 0.30F, 0.25F * strength);
                if (phase >= 2 && detailed) {
                    // side takes only −1 and +1, placing two satellites on opposite sides of the
                    // orbit angle at different heights and with opposite tilts.
                    for (int side = -1; side <= 1; side += 2) {
                        double angle = time * 0.004 + side * 1.08;
                        Vec3 satellite = center.m_82520_(Math.cos(angle) * 1.42, 0.28 + side * 0.22, Math.sin(angle) * 1.42);
                        renderWorldBillboard(poseStack, buffers, camera, satellite, style, 0.68F, 0.94F, side * 11.0F, 0.13F * strength);
                    }
                }
            }
            case 2 -> {
                renderWorldBillboard(poseStack, buffers, camera, center, style, 2.66F, 2.66F, rotation, 0.27F * strength);
                if (detailed) {
                    renderWorldBillboard(poseStack, buffers, camera, center.m_82520_(0.0, 0.02, 0.0), style, 1.42F, 1.42F, -rotation * 1.65F, 0.17F * strength);
                }
            }
            case 3 -> {
                renderWorldBillboard(poseStack, buffers, camera, center.m_82520_(0.0, 0.10, 0.0), style, 2.52F, 2.52F, rotation * 0.22F, 0.25F * strength);
                // The extra satellite and inner layers are skipped when detailed is false. Styles
                // 1 and 3 also require phase 2 or more.
                if (phase >= 2 && detailed) {
                    double orbit = -time * 0.004;
                    Vec3 satellite = center.m_82520_(Math.cos(orbit) * 1.72, 0.92, Math.sin(orbit) * 1.72);
                    renderWorldBillboard(poseStack, buffers, camera, satellite, style, 0.82F, 0.82F, -rotation, 0.12F * strength);
                }
            }
            case 4 -> {
                renderWorldBillboard(poseStack, buffers, camera, center.m_82520_(0.0, 0.24, 0.0), style, 2.82F, 2.82F, rotation * 0.16F, 0.24F * strength);
                if (detailed) {
                    renderWorldBillboard(poseStack, buffers, camera, center.m_82520_(0.0, 1.44, 0.0), style, 1.05F, 1.05F, -rotation * 0.30F, 0.12F * strength);
                }
            }
            case 5 -> {
                renderWorldBillboard(poseStack, buffers, camera, center, style, 2.18F, 2.18F, rotation * 0.26F, 0.24F * strength);
                if (detailed) {
                    renderWorldBillboard(poseStack, buffers, camera, center.m_82520_(0.0, 0.06, 0.0), style, 1.18F, 1.18F, -rotation * 0.74F, 0.13F * strength);
                }
            }
            // An unknown style returns here, so it also draws no ground sigil.
            default -> {
                return;
            }
        }
        float groundSize = switch (style) {
            case 1 -> 3.15F;
            case 2 -> 3.75F;
            case 3 -> 4.05F;
            case 4 -> 4.30F;
            case 5 -> 3.60F;
            default -> 3.20F;
        };
        poseStack.m_85836_();
        poseStack.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_ + 0.075,
                position.f_82481_ - camera.f_82481_);
        YingJieAppearanceVisuals.renderGroundSigil(poseStack, buffers, style, 5, groundSize, rotation,
                (phase > 0 ? 0.150F : 0.075F) * strength);
        poseStack.m_85849_();
    }

    /**
     * Converts a world position to camera-relative and draws it in sigil slot 5, the slot the
     * daluo layers use.
     */
    private static void renderWorldBillboard(PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 camera,
                                             Vec3 worldPosition, int style, float width, float height,
                                             float rotation, float alpha) {
        YingJieAppearanceVisuals.renderBillboardSigil(poseStack, buffers, style, 5,
                worldPosition.m_82546_(camera), width, height, rotation, alpha);
    }

    /**
     * Ends the buffered batch for the sigil RenderType of every style from 1 to 5 in slots 4 and
     * 5, the slots the textured layers use. Pairs without a RenderType are skipped.
     */
    static void flushTexturedLayers(MultiBufferSource.BufferSource buffers) {
        for (int style = 1; style <= 5; style++) {
            for (int slot = 4; slot <= 5; slot++) {
                RenderType type = YingJieAppearanceVisuals.sigilType(style, slot);
                if (type != null) {
                    buffers.m_109912_(type);
                }
            }
        }
    }

    /**
     * Cultivator daluo aura: two counter-rotating broken rings on the floor, a ring of floating
     * talisman slips (some tethered to the centre), two camera-facing arcs and a seal cross.
     */
    private static void renderCultivatorDaluo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                              float time, YingJieAppearanceTheme theme, float breathing,
                                              boolean detailed) {
        // The floor is 1.12 below a centre that is itself 1.28 above the position, so the rings
        // sit about 0.16 above the feet.
        Vec3 floor = center.m_82520_(0.0, -1.12, 0.0);
        drawBrokenRing(consumer, matrix, floor, 2.32F * breathing, 0.030F, time * 0.004F, 36, 7,
                theme.secondary(), 0.36F);
        drawBrokenRing(consumer, matrix, floor.m_82520_(0.0, 0.018, 0.0), 1.42F * breathing, 0.018F,
                -time * 0.007F, 28, 5, theme.primary(), 0.25F);

        int stripCount = detailed ? 9 : 5;
        for (int strip = 0; strip < stripCount; strip++) {
            double angle = strip * 6.2831855F / stripCount + time * 0.0035;
            double radius = 1.18 + (strip % 3) * 0.27;
            // (strip × 4) % 9 scatters heights. With 9 strips the order is 0, 4, 8, 3, 7, 2, 6, 1,
            // 5, covering −0.84 to +1.64. With 5 strips only 0, 4, 8, 3, 7 occur.
            Vec3 slip = center.m_82520_(Math.cos(angle) * radius,
                    -0.84 + (strip * 4) % 9 * 0.31 + Math.sin(time * 0.024 + strip) * 0.08,
                    Math.sin(angle) * radius);
            // Every third slip is larger and brighter and also gets a dashed tether to the centre.
            drawTalismanSlip(consumer, matrix, slip, angle, strip % 3 == 0 ? 0.76F : 0.58F,
                    theme, strip % 3 == 0 ? 0.68F : 0.46F, camera);
            if (strip % 3 == 0) {
                drawBrokenPath(consumer, matrix, center, slip, 0.014F, theme.secondary(), 0.26F,
                        camera, 5, strip);
            }
        }

        // The two arcs cover different angle ranges, from −2.55 to −0.22 rad and from 0.50 to 2.52
        // rad, so together they frame the figure without closing into a circle.
        drawFacingArc(consumer, matrix, center, camera, 1.14F * breathing, 0.026F,
                -2.55F, -0.22F, 22, theme.primary(), 0.34F);
        drawFacingArc(consumer, matrix, center, camera, 0.92F * breathing, 0.018F,
                0.50F, 2.52F, 18, theme.secondary(), 0.28F);
        drawSealCross(consumer, matrix, center, 0.68F, theme.accent(), 0.70F, camera);
    }

    /**
     * Arcanist daluo aura: a large orb, one camera-facing ring and two vertical rings, surrounded
     * by a ring of anchor nodes. The even and odd nodes differ in speed, radius and linking.
     */
    private static void renderArcanistDaluo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                            float time, YingJieAppearanceTheme theme, float breathing,
                                            boolean detailed) {
        float outer = 2.18F * breathing;
        drawOrb(consumer, matrix, center, 1.34F * breathing, theme, time, 0.62F);
        drawFacingRing(consumer, matrix, center, camera, outer, 0.045F, time * 0.014F, 40, theme.primary(), 0.40F);
        drawVerticalRing(consumer, matrix, center, outer * 0.82F, 0.032F, -time * 0.018F, 36,
                theme.secondary(), 0.34F, true);
        drawVerticalRing(consumer, matrix, center, outer * 0.66F, 0.025F, time * 0.026F, 32,
                theme.accent(), 0.28F, false);

        Vec3 previous = null;
        Vec3 first = null;
        int nodeCount = detailed ? 10 : 6;
        for (int node = 0; node < nodeCount; node++) {
            // Even nodes rotate forward at 0.019 and odd nodes backward at 0.014, so neighbouring
            // nodes drift past each other.
            double angle = time * (node % 2 == 0 ? 0.019 : -0.014) + node * 6.2831855F / nodeCount;
            // Radius alternates between 1.44 for even nodes and 1.90 for odd ones.
            double radius = 1.44 + (node % 2) * 0.46;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius,
                    Math.sin(angle * 1.5 + time * 0.018) * 0.74,
                    Math.sin(angle) * radius);
            drawArcaneAnchor(consumer, matrix, point, node % 4 == 0 ? theme.accent() : theme.primary(), theme, time, node);
            // Only even nodes are spoked to the centre, and each carries a pulse travelling
            // outward from the centre.
            if (node % 2 == 0) {
                drawBeam(consumer, matrix, point, center, 0.014F, theme.secondary(), 0.24F, camera);
                drawMovingPulse(consumer, matrix, center, point, time * 0.018F + node * 0.13F, theme.accent());
            }
            // Since previous at an odd node is the even node before it, this joins nodes in pairs
            // (0–1, 2–3, …) rather than forming a full loop.
            if (previous != null && node % 2 == 1) {
                drawBeam(consumer, matrix, previous, point, 0.012F, theme.primary(), 0.22F, camera);
            }
            if (first == null) {
                first = point;
            }
            previous = point;
        }
        // The closing beam joins the last, odd node back to node 0 at lower alpha, which is the
        // only link between the last pair and the first.
        if (first != null && previous != null) {
            drawBeam(consumer, matrix, previous, first, 0.012F, theme.primary(), 0.18F, camera);
        }
    }

    /**
     * Stargazer daluo aura: two constellations, two vertical rings, a crescent moon, a
     * camera-facing ring and arc, a floor ring and scattered stars. Everything is scaled by
     * breathing, and segment counts drop when detailed is false.
     */
    private static void renderStargazerDaluo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                             float time, YingJieAppearanceTheme theme, float breathing,
                                             boolean detailed) {
        double yaw = -time * 0.0036;
        Vec3 constellationCenter = center.m_82520_(0.0, -0.62, 0.0);
        drawConstellation(consumer, matrix, camera, constellationCenter, 1.24F * breathing, yaw, theme, 0.88F, time);
        drawConstellation(consumer, matrix, camera, center.m_82520_(0.0, 0.82, 0.0), 0.92F * breathing,
                -yaw * 1.36 + 1.20, theme, 0.58F, time + 29.0F);
        drawVerticalRing(consumer, matrix, center, 2.15F * breathing, 0.026F, time * 0.004F,
                detailed ? 52 : 32, theme.primary(), 0.38F, true);
        drawVerticalRing(consumer, matrix, center, 1.72F * breathing, 0.018F, -time * 0.006F,
                detailed ? 48 : 28, theme.secondary(), 0.30F, false);

        // The moon is offset from the aura centre rather than from the constellation, with a yaw
        // lead of 0.32 rad.
        Vec3 moon = center.m_82549_(rotatedOffset(1.82, 0.94, -0.22, yaw + 0.32));
        drawFacingCrescent(consumer, matrix, moon, camera, 0.76F * breathing, -time * 0.002F,
                theme.secondary(), 0.58F);
        drawFacingRing(consumer, matrix, center.m_82520_(0.0, 0.14, 0.0), camera, 1.38F * breathing,
                0.022F, time * 0.002F, detailed ? 44 : 28, theme.accent(), 0.16F);
        drawFacingArc(consumer, matrix, center, camera, 2.42F * breathing, 0.038F,
                -2.86F, 0.62F, 34, theme.primary(), 0.27F);
        drawBrokenRing(consumer, matrix, center.m_82520_(0.0, -1.10, 0.0), 2.66F * breathing, 0.018F,
                time * 0.003F, 48, 12, theme.secondary(), 0.19F);

        int moteCount = detailed ? 14 : 7;
        for (int mote = 0; mote < moteCount; mote++) {
            // Each mote turns 2.399963 rad past the previous one, so positions do not repeat
            // around the circle. The radius cycles 1.58, 1.92 and 2.26.
            double angle = yaw + mote * 2.399963;
            double radius = 1.58 + (mote % 3) * 0.34;
            // (mote × 5) % 8 gives heights in the order 0, 5, 2, 7, 4, 1, 6, 3, so the vertical
            // layout does not follow the angle.
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, -0.78 + (mote * 5) % 8 * 0.32,
                    Math.sin(angle) * radius);
            drawCelestialStar(consumer, matrix, point, camera, mote % 3 == 0 ? 0.130F : 0.075F,
                    mote % 4 == 0 ? theme.accent() : theme.primary(), 0.50F,
                    time * 0.025F + mote * 0.81F);
        }
    }

    /**
     * Jade capital daluo aura: a canopy of light shafts hanging well above the figure, a floor
     * ring and diamonds falling through the canopy.
     */
    private static void renderJadeCapitalDaluo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                               float time, YingJieAppearanceTheme theme, float breathing,
                                               boolean detailed) {
        drawHeavenCanopy(consumer, matrix, camera, center.m_82520_(0.0, 2.85, 0.0), 2.75F * breathing,
                4.60F, time, theme, 0.82F, detailed);
        Vec3 floor = center.m_82520_(0.0, -1.08, 0.0);
        drawBrokenRing(consumer, matrix, floor, 2.46F * breathing, 0.018F, time * 0.002F,
                detailed ? 44 : 28, 14, theme.secondary(), 0.18F);
        int motes = detailed ? 11 : 6;
        for (int mote = 0; mote < motes; mote++) {
            double angle = mote * 2.399963 + time * 0.0015;
            double radius = 0.82 + (mote % 4) * 0.48;
            // fall loops from 0 toward 1 at a per-mote rate and phase, sending each diamond from y
            // 2.62 down to −1.48 and back to the top. Java's remainder keeps the sign of the
            // dividend, so this stays within 0 to 1 only while time is non-negative.
            double fall = (time * (0.010 + (mote % 3) * 0.002) + mote * 0.173) % 1.0;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 2.62 - fall * 4.10,
                    Math.sin(angle) * radius);
            drawDiamond(consumer, matrix, point, mote % 4 == 0 ? 0.085F : 0.048F,
                    mote % 3 == 0 ? theme.accent() : theme.secondary(),
                    0.34F + (float) Math.sin(fall * Math.PI) * 0.34F);
        }
    }

    /**
     * Shangqing daluo aura: the helical currents enlarged 1.48 times, a floor ring, two
     * camera-facing arcs and a small seal cross.
     */
    private static void renderShangqingDaluo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                             float time, YingJieAppearanceTheme theme, float breathing,
                                             boolean detailed) {
        drawShangqingCurrents(consumer, matrix, camera, center, time, theme, breathing * 1.48F, detailed);
        drawBrokenRing(consumer, matrix, center.m_82520_(0.0, -1.10, 0.0), 2.62F * breathing, 0.021F,
                -time * 0.004F, 44, 11, theme.secondary(), 0.27F);
        drawFacingArc(consumer, matrix, center.m_82520_(0.0, 0.34, 0.0), camera, 1.92F * breathing, 0.050F,
                -2.72F, -0.30F, detailed ? 30 : 20, theme.primary(), 0.32F);
        drawFacingArc(consumer, matrix, center.m_82520_(0.0, -0.08, 0.0), camera, 2.22F * breathing, 0.030F,
                0.22F, 2.76F, detailed ? 34 : 22, theme.secondary(), 0.24F);
        drawSealCross(consumer, matrix, center.m_82520_(0.0, 0.12, 0.0), 0.44F, theme.accent(), 0.58F, camera);
    }

    /**
     * Draws a fan of tapered light shafts hanging from upperCenter. The fan is spread along the
     * horizontal axis perpendicular to the camera direction, so it is seen face-on from any side.
     * Shafts spread 1.45 × radius at the top and 2.25 × radius at the bottom, so the fan widens
     * downward.
     */
    private static void drawHeavenCanopy(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 upperCenter,
                                         float radius, float descent, float time, YingJieAppearanceTheme theme,
                                         float alpha, boolean detailed) {
        Vec3 side = horizontalSide(camera.m_82546_(upperCenter));
        int rays = detailed ? 7 : 4;
        for (int ray = 0; ray < rays; ray++) {
            // normalized runs from −0.5 to +0.5 across the rays; the rays == 1 guard avoids
            // dividing by zero. With 4 rays the values are −0.5, −0.17, 0.17 and 0.5.
            double normalized = rays == 1 ? 0.0 : (double) ray / (rays - 1) - 0.5;
            double sway = Math.sin(time * 0.009 + ray * 1.37) * radius * 0.05;
            Vec3 start = upperCenter.m_82549_(side.m_82490_(normalized * radius * 1.45 + sway))
                    .m_82520_(0.0, Math.sin(time * 0.014 + ray) * 0.07, 0.0);
            Vec3 end = upperCenter.m_82549_(side.m_82490_(normalized * radius * 2.25 + sway * 0.32))
                    .m_82520_(0.0, -descent * (0.78 + (ray % 3) * 0.10), 0.0);
            // The ray at rays / 2 is wider and brighter. With 7 rays that is the true middle
            // (index 3); with 4 rays it is index 2, slightly right of centre.
            float topWidth = ray == rays / 2 ? 0.26F : 0.18F;
            float bottomWidth = ray == rays / 2 ? 0.62F : 0.42F;
            drawJadeLightShaft(consumer, matrix, camera, start, end, topWidth, bottomWidth,
                    ray % 3 == 0 ? theme.accent() : theme.secondary(),
                    alpha * (ray == rays / 2 ? 0.28F : 0.17F));
            // A thin accent core is laid over each shaft, nudged sideways by 12% of its widths.
            drawJadeLightShaft(consumer, matrix, camera, start.m_82549_(side.m_82490_(topWidth * 0.12F)),
                    end.m_82549_(side.m_82490_(bottomWidth * 0.12F)), topWidth * 0.16F, bottomWidth * 0.12F,
                    theme.accent(), alpha * 0.58F);
        }
    }

    /**
     * Draws one tapered quad from start to end, turned toward the camera. Top corners get 16% of
     * alpha and bottom corners 2%, so the shaft fades toward its end. Zero-length shafts and
     * alphas of 0.002 or less draw nothing.
     */
    private static void drawJadeLightShaft(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 start,
                                           Vec3 end, float topHalfWidth, float bottomHalfWidth, int rgb,
                                           float alpha) {
        Vec3 direction = end.m_82546_(start);
        if (direction.m_82556_() < 1.0E-7 || alpha <= 0.002F) {
            return;
        }
        Vec3 midpoint = start.m_82549_(end).m_82490_(0.5);
        Vec3 facing = camera.m_82546_(midpoint);
        // The side vector is perpendicular to both the shaft and the view. When the camera lies
        // along the shaft, the horizontal perpendicular is used instead.
        Vec3 side = direction.m_82537_(facing);
        if (side.m_82556_() < 1.0E-7) {
            side = horizontalSide(direction);
        }
        side = side.m_82541_();
        Vec3 topLeft = start.m_82549_(side.m_82490_(topHalfWidth));
        Vec3 topRight = start.m_82546_(side.m_82490_(topHalfWidth));
        Vec3 bottomRight = end.m_82546_(side.m_82490_(bottomHalfWidth));
        Vec3 bottomLeft = end.m_82549_(side.m_82490_(bottomHalfWidth));
        vertex(consumer, matrix, topLeft, rgb, alpha * 0.16F);
        vertex(consumer, matrix, topRight, rgb, alpha * 0.16F);
        vertex(consumer, matrix, bottomRight, rgb, alpha * 0.020F);
        vertex(consumer, matrix, bottomLeft, rgb, alpha * 0.020F);
    }

    /**
     * Draws three helical currents rising through the centre plus two camera-facing arcs. Each
     * current is a polyline of 28 or 18 points: it sweeps 1.46 turns, starts a third of a turn
     * from its neighbours, and bulges out in the middle, with radius scale × 0.38 at the ends and
     * scale × 1.30 at mid-height.
     */
    private static void drawShangqingCurrents(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                              float time, YingJieAppearanceTheme theme, float scale,
                                              boolean detailed) {
        int currents = 3;
        int points = detailed ? 28 : 18;
        for (int current = 0; current < currents; current++) {
            Vec3 previous = null;
            Vec3 start = null;
            Vec3 end = null;
            for (int pointIndex = 0; pointIndex < points; pointIndex++) {
                // points is 18 or more, so the divisor is never zero, and fraction runs exactly
                // from 0 to 1.
                double fraction = (double) pointIndex / (points - 1);
                double angle = time * (0.010 + current * 0.002) + current * 6.2831855F / currents
                        + fraction * 6.2831854820251465 * 1.46;
                double radius = scale * (0.38 + Math.sin(fraction * Math.PI) * 0.92);
                Vec3 point = center.m_82520_(Math.cos(angle) * radius,
                        scale * (-0.92 + fraction * 1.92),
                        Math.sin(angle) * radius);
                if (previous != null) {
                    // Current 0 is the thick accent strand; the other two are thinner, in primary
                    // and secondary.
                    drawBeam(consumer, matrix, previous, point, current == 0 ? 0.035F : 0.022F,
                            current == 0 ? theme.accent() : current == 1 ? theme.primary() : theme.secondary(),
                            current == 0 ? 0.58F : 0.38F, camera);
                }
                if (start == null) {
                    start = point;
                }
                end = point;
                previous = point;
            }
            if (detailed && start != null && end != null) {
                // The pulse moves along the straight line from the first point to the last, not
                // along the curve.
                drawMovingPulse(consumer, matrix, start, end, time * (0.014F + current * 0.003F) + current * 0.27F,
                        current == 0 ? theme.accent() : theme.primary());
            }
        }
        drawFacingArc(consumer, matrix, center.m_82520_(0.0, 0.34, 0.0), camera, 1.38F * scale, 0.026F,
                -2.84F, -0.28F, detailed ? 28 : 18, theme.secondary(), 0.25F);
        drawFacingArc(consumer, matrix, center.m_82520_(0.0, -0.18, 0.0), camera, 1.18F * scale, 0.020F,
                0.22F, 2.82F, detailed ? 26 : 16, theme.primary(), 0.20F);
    }

    /**
     * Talisman flower: a vertical bar, a short crossbar tangent to the orbit and a diamond core.
     * Passing Vec3.f_82478_ as the camera makes drawBeam orient against UP instead of the viewer.
     */
    private static void drawTalismanFlower(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double angle,
                                           int rgb, YingJieAppearanceTheme theme, boolean crowned) {
        // (−sin, 0, cos) of the orbit angle is the tangent direction, so the crossbar lies along
        // the orbit path.
        Vec3 side = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle));
        Vec3 top = center.m_82520_(0.0, crowned ? 0.27 : 0.21, 0.0);
        Vec3 bottom = center.m_82520_(0.0, crowned ? -0.27 : -0.21, 0.0);
        drawBeam(consumer, matrix, top, bottom, crowned ? 0.085F : 0.065F, theme.primary(), 0.70F, Vec3.f_82478_);
        drawBeam(consumer, matrix, center.m_82549_(side.m_82490_(-0.15)), center.m_82549_(side.m_82490_(0.15)),
                0.025F, theme.secondary(), 0.72F, Vec3.f_82478_);
        drawDiamond(consumer, matrix, center, 0.055F, rgb, 0.88F);
    }

    private static void drawArcaneFlower(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double angle,
                                         int rgb, YingJieAppearanceTheme theme, float time, int index,
                                         boolean crowned) {
        // The orb's time is offset by index × 8, so the three flowers' inner rings do not turn in
        // unison.
        drawOrb(consumer, matrix, center, crowned ? 0.25F : 0.19F, theme, time + index * 8.0F, 0.78F);
        drawDiamond(consumer, matrix, center, crowned ? 0.10F : 0.075F, rgb, 0.96F);
    }

    private static void drawStarFlower(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double angle,
                                       int rgb, YingJieAppearanceTheme theme, float time, int index,
                                       boolean crowned) {
        drawStar(consumer, matrix, center, crowned ? 0.24F : 0.18F, rgb, 0.90F, (float) angle + time * 0.015F);
        // A short stroke points radially outward from the star, along the flower's orbit angle.
        Vec3 moonTip = center.m_82520_(Math.cos(angle) * 0.22, 0.0, Math.sin(angle) * 0.22);
        drawBeam(consumer, matrix, center, moonTip, 0.018F, theme.secondary(), 0.54F, Vec3.f_82478_);
    }

    private static void drawJadeFlower(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double angle,
                                       int rgb, YingJieAppearanceTheme theme, boolean crowned) {
        int petals = 6;
        for (int petal = 0; petal < petals; petal++) {
            // Six petals, each a beam from near the core out to 0.20 (or 0.27 when crowned),
            // rising 0.07 so the flower cups upward. Petals alternate primary and secondary.
            double petalAngle = angle + petal * 6.2831855F / petals;
            Vec3 inner = center.m_82520_(Math.cos(petalAngle) * 0.055, 0.0, Math.sin(petalAngle) * 0.055);
            Vec3 outer = center.m_82520_(Math.cos(petalAngle) * (crowned ? 0.27 : 0.20), 0.07,
                    Math.sin(petalAngle) * (crowned ? 0.27 : 0.20));
            drawBeam(consumer, matrix, inner, outer, 0.040F,
                    petal % 2 == 0 ? theme.primary() : theme.secondary(), 0.78F, Vec3.f_82478_);
        }
        drawDiamond(consumer, matrix, center, 0.070F, rgb, 0.96F);
    }

    private static void drawShangqingFlower(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double angle,
                                            int rgb, YingJieAppearanceTheme theme, boolean crowned) {
        float size = crowned ? 0.25F : 0.18F;
        // Using the orbit angle as the ring phase makes the ring turn with the flower's travel.
        drawRing(consumer, matrix, center, size, 0.018F, (float) angle, 18, theme.primary(), 0.58F);
        drawSealCross(consumer, matrix, center, size * 0.75F, rgb, 0.82F, Vec3.f_82478_);
    }

    private static void drawTalismanNode(VertexConsumer consumer, Matrix4f matrix, Vec3 node, int rgb,
                                         YingJieAppearanceTheme theme, float time, int index) {
        // A vertical post from 0.08 below to 0.44 above the node, with a diamond about a third of
        // the way up.
        drawBeam(consumer, matrix, node.m_82520_(0.0, -0.08, 0.0), node.m_82520_(0.0, 0.44, 0.0),
                0.032F, theme.primary(), 0.72F, Vec3.f_82478_);
        drawDiamond(consumer, matrix, node.m_82520_(0.0, 0.20, 0.0), 0.065F, rgb, 0.88F);
    }

    private static void drawArcaneAnchor(VertexConsumer consumer, Matrix4f matrix, Vec3 node, int rgb,
                                         YingJieAppearanceTheme theme, float time, int index) {
        // The orb's time is offset by index × 5 so neighbouring anchors do not turn together. Orb
        // and diamond share the same point 0.20 above the node.
        drawOrb(consumer, matrix, node.m_82520_(0.0, 0.20, 0.0), 0.24F, theme, time + index * 5.0F, 0.68F);
        drawDiamond(consumer, matrix, node.m_82520_(0.0, 0.20, 0.0), 0.075F, rgb, 0.90F);
    }

    /**
     * Draws a gate of two posts 0.44 apart and 0.62 tall with a crossbar at 0.54. The gate is
     * turned so its opening faces from base toward center.
     */
    private static void drawJadeGate(VertexConsumer consumer, Matrix4f matrix, Vec3 base, Vec3 center,
                                     YingJieAppearanceTheme theme, float alpha) {
        Vec3 inward = horizontal(center.m_82546_(base));
        // Rotating the inward direction a quarter turn in the horizontal plane gives the axis the
        // two posts are spread along.
        Vec3 side = new Vec3(-inward.f_82481_, 0.0, inward.f_82479_);
        Vec3 left = base.m_82549_(side.m_82490_(-0.22));
        Vec3 right = base.m_82549_(side.m_82490_(0.22));
        drawBeam(consumer, matrix, left, left.m_82520_(0.0, 0.62, 0.0), 0.035F, theme.primary(), alpha, Vec3.f_82478_);
        drawBeam(consumer, matrix, right, right.m_82520_(0.0, 0.62, 0.0), 0.035F, theme.primary(), alpha, Vec3.f_82478_);
        drawBeam(consumer, matrix, left.m_82520_(0.0, 0.54, 0.0), right.m_82520_(0.0, 0.54, 0.0), 0.045F,
                theme.secondary(), alpha, Vec3.f_82478_);
    }

    private static void drawCloudScriptNode(VertexConsumer consumer, Matrix4f matrix, Vec3 base,
                                            YingJieAppearanceTheme theme, float time, int index) {
        // The slanted stroke's ends sway in opposite directions by up to 0.08 along x. The phase
        // is offset by index so nodes sway out of step.
        float sway = Mth.m_14031_(time * 0.030F + index) * 0.08F;
        drawBeam(consumer, matrix, base.m_82520_(-0.18, 0.0, 0.0), base.m_82520_(0.18, 0.0, 0.0), 0.020F,
                theme.primary(), 0.64F, Vec3.f_82478_);
        drawBeam(consumer, matrix, base.m_82520_(sway, -0.12, 0.0), base.m_82520_(-sway, 0.30, 0.0), 0.024F,
                theme.accent(), 0.72F, Vec3.f_82478_);
    }

    /**
     * Three stacked bars 0.32 × scale apart, narrowing from half-width 0.86 × scale to 0.67 and
     * 0.48 × scale, all laid along world x. The two lower tiers carry pillars 20% in from each end
     * that rise 0.28 × scale, just short of the next tier.
     */
    private static void drawTieredCourt(VertexConsumer consumer, Matrix4f matrix, Vec3 base,
                                        YingJieAppearanceTheme theme, float scale, float alpha, Vec3 camera) {
        for (int tier = 0; tier < 3; tier++) {
            double y = tier * scale * 0.32;
            double half = scale * (0.86 - tier * 0.19);
            Vec3 left = base.m_82520_(-half, y, 0.0);
            Vec3 right = base.m_82520_(half, y, 0.0);
            drawBeam(consumer, matrix, left, right, 0.040F, tier == 1 ? theme.secondary() : theme.primary(),
                    alpha * (0.72F + tier * 0.10F), camera);
            if (tier < 2) {
                drawBeam(consumer, matrix, left.m_82520_(half * 0.20, 0.0, 0.0), left.m_82520_(half * 0.20, scale * 0.28, 0.0),
                        0.030F, theme.primary(), alpha * 0.62F, camera);
                drawBeam(consumer, matrix, right.m_82520_(-half * 0.20, 0.0, 0.0), right.m_82520_(-half * 0.20, scale * 0.28, 0.0),
                        0.030F, theme.primary(), alpha * 0.62F, camera);
            }
        }
    }

    /**
     * Draws the shared rain-spear body from YingJieSpearVisuals, then a style emblem 0.78 × scale
     * back from the tip along the spear.
     */
    private static void drawThemedSpear(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 tip,
                                        Vec3 direction, float scale, int style, YingJieAppearanceTheme theme,
                                        float alpha, float progress, long seed) {
        YingJieSpearVisuals.drawRainSpear(consumer, matrix, tip, direction, scale, theme.primary(), alpha);
        Vec3 shaft = tip.m_82546_(direction.m_82490_(scale * 0.78));
        switch (style) {
            case 1 -> drawSealCross(consumer, matrix, shaft, scale * 0.19F, theme.accent(), alpha * 0.72F, camera);
            // Passing the tip as the camera point makes the ring's normal run along the spear, so
            // the ring encircles the shaft instead of facing the viewer.
            case 2 -> drawFacingRing(consumer, matrix, shaft, tip, scale * 0.28F, scale * 0.022F,
                    progress * 4.0F, 18, theme.secondary(), alpha * 0.72F);
            case 3 -> drawStar(consumer, matrix, shaft, scale * 0.17F, theme.accent(), alpha * 0.82F, progress * 5.0F);
            case 4 -> {
                drawBeam(consumer, matrix, shaft.m_82520_(-scale * 0.28, 0.0, 0.0),
                        shaft.m_82520_(scale * 0.28, 0.0, 0.0), scale * 0.040F, theme.secondary(), alpha * 0.82F, camera);
                drawDiamond(consumer, matrix, shaft, scale * 0.10F, theme.accent(), alpha);
            }
            case 5 -> drawBrokenRing(consumer, matrix, shaft, scale * 0.27F, scale * 0.018F,
                    progress * 2.0F, 16, 5, theme.primary(), alpha * 0.68F);
            default -> {
            }
        }
    }

    /**
     * Draws an impact emblem at center that grows from size 0.45 at progress 0 to 2.65 at progress
     * 1. Example: progress 0.5 gives smooth 0.5, so the expansion is 1.55. Alpha is supplied by
     * the caller.
     */
    private static void drawImpactMotif(VertexConsumer consumer, Matrix4f matrix, Vec3 center, int style,
                                        YingJieAppearanceTheme theme, float progress, float alpha, long seed,
                                        Vec3 camera) {
        float expansion = 0.45F + smooth(progress) * 2.20F;
        switch (style) {
            case 1 -> {
                drawBrokenRing(consumer, matrix, center.m_82520_(0.0, 0.06, 0.0), expansion, 0.035F,
                        progress, 24, 5, theme.secondary(), alpha * 0.62F);
                drawSealCross(consumer, matrix, center.m_82520_(0.0, 0.14, 0.0), expansion * 0.24F,
                        theme.accent(), alpha * 0.74F, camera);
            }
            case 2 -> {
                drawRing(consumer, matrix, center.m_82520_(0.0, 0.08, 0.0), expansion, 0.050F, progress * 2.0F,
                        28, theme.primary(), alpha * 0.72F);
                drawBrokenRing(consumer, matrix, center.m_82520_(0.0, 0.11, 0.0), expansion * 0.68F, 0.025F,
                        -progress * 3.0F, 20, 4, theme.accent(), alpha * 0.58F);
            }
            case 3 -> {
                drawBrokenRing(consumer, matrix, center.m_82520_(0.0, 0.08, 0.0), expansion, 0.030F, -progress,
                        32, 8, theme.primary(), alpha * 0.58F);
                for (int star = 0; star < 5; star++) {
                    // Five stars spaced a fifth of a turn apart; the strike seed × 0.0001 rotates
                    // the whole set per strike.
                    double angle = star * 6.2831855F / 5.0 + seed * 0.0001;
                    drawStar(consumer, matrix,
                            center.m_82520_(Math.cos(angle) * expansion * 0.72, 0.16, Math.sin(angle) * expansion * 0.72),
                            0.080F, theme.accent(), alpha * 0.72F, (float) angle);
                }
            }
            case 4 -> {
                drawRing(consumer, matrix, center.m_82520_(0.0, 0.08, 0.0), expansion, 0.075F, progress * 0.5F,
                        30, theme.secondary(), alpha * 0.66F);
                drawTieredCourt(consumer, matrix, center.m_82520_(0.0, 0.10, 0.0), theme,
                        expansion * 0.34F, alpha * 0.52F, camera);
            }
            case 5 -> {
                drawBrokenRing(consumer, matrix, center.m_82520_(0.0, 0.08, 0.0), expansion, 0.022F,
                        progress, 32, 9, theme.primary(), alpha * 0.68F);
                drawSealCross(consumer, matrix, center.m_82520_(0.0, 0.14, 0.0), expansion * 0.22F,
                        theme.accent(), alpha * 0.82F, camera);
            }
            default -> {
            }
        }
    }

    /**
     * Draws an orb: a horizontal ring, two vertical rings in perpendicular planes at 0.88 and 0.72
     * of the radius, each turning at its own rate, and a diamond core. Stroke widths scale with
     * the radius but have small floors, so tiny orbs stay visible.
     */
    private static void drawOrb(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float radius,
                                YingJieAppearanceTheme theme, float time, float alpha) {
        drawRing(consumer, matrix, center, radius, Math.max(0.015F, radius * 0.035F), time * 0.021F,
                24, theme.primary(), alpha);
        drawVerticalRing(consumer, matrix, center, radius * 0.88F, Math.max(0.015F, radius * 0.030F),
                time * 0.028F, 24, theme.secondary(), alpha * 0.72F, true);
        drawVerticalRing(consumer, matrix, center, radius * 0.72F, Math.max(0.012F, radius * 0.024F),
                -time * 0.034F, 20, theme.accent(), alpha * 0.60F, false);
        drawDiamond(consumer, matrix, center, radius * 0.16F, theme.accent(), alpha * 0.92F);
    }

    /**
     * Draws a star of four beams, each running through the centre in both directions, so eight
     * rays sit a quarter-turn's half apart. Even beams are full length and tilted upward before
     * normalising; odd beams lie flat at 0.68 of the radius.
     */
    private static void drawStar(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float radius, int rgb,
                                 float alpha, float phase) {
        for (int ray = 0; ray < 4; ray++) {
            double angle = phase + ray * Math.PI / 4.0;
            Vec3 direction = new Vec3(Math.cos(angle), ray % 2 == 0 ? 0.30 : 0.0, Math.sin(angle)).m_82541_();
            float length = ray % 2 == 0 ? radius : radius * 0.68F;
            drawBeam(consumer, matrix, center.m_82546_(direction.m_82490_(length)),
                    center.m_82549_(direction.m_82490_(length)), Math.max(0.010F, radius * 0.10F), rgb, alpha, Vec3.f_82478_);
        }
    }

    /**
     * Draws a cross of a beam along world x and a vertical beam, both extending size in each
     * direction from center, with a small diamond at the crossing. The minimum width is 0.012.
     */
    private static void drawSealCross(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float size,
                                      int rgb, float alpha, Vec3 camera) {
        drawBeam(consumer, matrix, center.m_82520_(-size, 0.0, 0.0), center.m_82520_(size, 0.0, 0.0),
                Math.max(0.012F, size * 0.055F), rgb, alpha, camera);
        drawBeam(consumer, matrix, center.m_82520_(0.0, -size, 0.0), center.m_82520_(0.0, size, 0.0),
                Math.max(0.012F, size * 0.055F), rgb, alpha, camera);
        drawDiamond(consumer, matrix, center, size * 0.18F, rgb, alpha);
    }

    /**
     * Splits the line into equal pieces and skips every piece where (segment + offset) % 3 is 0.
     * Example: with 5 pieces and offset 0, piece 3 is skipped; with offset 1, pieces 2 and 5 are
     * skipped. previous advances even over skipped pieces, so gaps stay in place.
     */
    private static void drawBrokenPath(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end,
                                       float width, int rgb, float alpha, Vec3 camera, int segments,
                                       int offset) {
        Vec3 previous = start;
        for (int segment = 1; segment <= segments; segment++) {
            Vec3 next = start.m_165921_(end, (double) segment / segments);
            if ((segment + offset) % 3 != 0) {
                drawBeam(consumer, matrix, previous, next, width, rgb, alpha, camera);
            }
            previous = next;
        }
    }

    private static void drawMovingPulse(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end,
                                        float phase, int rgb) {
        // Keeping only the fractional part makes the diamond sweep from start to end once per
        // whole unit of phase and then jump back.
        float t = phase - Mth.m_14143_(phase);
        Vec3 point = start.m_165921_(end, t);
        drawDiamond(consumer, matrix, point, 0.070F, rgb, 0.84F);
    }

    /**
     * Draws an eight-piece ribbon from start to end. It waves sideways by up to 0.12 over one full
     * sine period and arches up to 0.20 at the middle. Alpha rises from 58% near the start to full
     * at the end.
     */
    private static void drawCurvedRibbon(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end,
                                         int rgb, float alpha, float phase, float width) {
        Vec3 previous = start;
        Vec3 travel = end.m_82546_(start);
        // The sideways wave uses the horizontal perpendicular of the travel direction, so ribbons
        // stay level even between nodes at different heights.
        Vec3 side = horizontalSide(travel);
        int segments = 8;
        for (int segment = 1; segment <= segments; segment++) {
            double t = (double) segment / segments;
            Vec3 point = start.m_165921_(end, t).m_82549_(side.m_82490_(Math.sin(t * Math.PI * 2.0 + phase) * 0.12))
                    .m_82520_(0.0, Math.sin(t * Math.PI) * 0.20, 0.0);
            drawBeam(consumer, matrix, previous, point, width, rgb, alpha * (0.58F + 0.42F * (float) t), Vec3.f_82478_);
            previous = point;
        }
    }

    /**
     * Draws a flat horizontal ring as segments quads covering a full turn, starting at angle
     * phase.
     */
    private static void drawRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float radius,
                                 float width, float phase, int segments, int rgb, float alpha) {
        for (int segment = 0; segment < segments; segment++) {
            double angleA = phase + segment * 6.2831855F / segments;
            double angleB = phase + (segment + 1) * 6.2831855F / segments;
            drawRingSegment(consumer, matrix, center, radius, width, angleA, angleB, rgb, alpha);
        }
    }

    /**
     * Draws a flat ring with gaps. Every gapPeriod-th segment is skipped, and each drawn segment
     * covers only 72% of its slot, leaving hairline breaks too. Example: 18 segments with
     * gapPeriod 5 skip segments 4, 9 and 14 and draw 15.
     */
    private static void drawBrokenRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float radius,
                                       float width, float phase, int segments, int gapPeriod, int rgb,
                                       float alpha) {
        for (int segment = 0; segment < segments; segment++) {
            if (segment % gapPeriod == gapPeriod - 1) {
                continue;
            }
            double angleA = phase + segment * 6.2831855F / segments;
            double angleB = phase + (segment + 0.72) * 6.2831854820251465 / segments;
            drawRingSegment(consumer, matrix, center, radius, width, angleA, angleB, rgb, alpha);
        }
    }

    /**
     * Draws one flat quad between two angles. width is a half-thickness on each side of the
     * radius. The outer edge takes full alpha and the inner edge 30%, so the ring fades toward its
     * centre.
     */
    private static void drawRingSegment(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float radius,
                                        float width, double angleA, double angleB, int rgb, float alpha) {
        vertex(consumer, matrix, center.m_82520_(Math.cos(angleA) * (radius + width), 0.0, Math.sin(angleA) * (radius + width)), rgb, alpha);
        vertex(consumer, matrix, center.m_82520_(Math.cos(angleB) * (radius + width), 0.0, Math.sin(angleB) * (radius + width)), rgb, alpha);
        vertex(consumer, matrix, center.m_82520_(Math.cos(angleB) * (radius - width), 0.0, Math.sin(angleB) * (radius - width)), rgb, alpha * 0.30F);
        vertex(consumer, matrix, center.m_82520_(Math.cos(angleA) * (radius - width), 0.0, Math.sin(angleA) * (radius - width)), rgb, alpha * 0.30F);
    }

    /**
     * Same segment scheme as drawRing, but the ring stands upright in the plane chosen by xPlane,
     * with the same outer-bright, inner-faint shading.
     */
    private static void drawVerticalRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float radius,
                                         float width, float phase, int segments, int rgb, float alpha,
                                         boolean xPlane) {
        for (int segment = 0; segment < segments; segment++) {
            double angleA = phase + segment * 6.2831855F / segments;
            double angleB = phase + (segment + 1) * 6.2831855F / segments;
            Vec3 aOuter = verticalPoint(center, radius + width, angleA, xPlane);
            Vec3 bOuter = verticalPoint(center, radius + width, angleB, xPlane);
            Vec3 bInner = verticalPoint(center, radius - width, angleB, xPlane);
            Vec3 aInner = verticalPoint(center, radius - width, angleA, xPlane);
            vertex(consumer, matrix, aOuter, rgb, alpha);
            vertex(consumer, matrix, bOuter, rgb, alpha);
            vertex(consumer, matrix, bInner, rgb, alpha * 0.30F);
            vertex(consumer, matrix, aInner, rgb, alpha * 0.30F);
        }
    }

    /**
     * True gives a ring in the x–y plane; false gives one in the z–y plane, so the two choices
     * stand at right angles.
     */
    private static Vec3 verticalPoint(Vec3 center, float radius, double angle, boolean xPlane) {
        return xPlane
                ? center.m_82520_(Math.cos(angle) * radius, Math.sin(angle) * radius, 0.0)
                : center.m_82520_(0.0, Math.sin(angle) * radius, Math.cos(angle) * radius);
    }

    /**
     * Draws a ring turned toward the camera by building a basis around the direction to it. The
     * normal points at the camera, right is UP × normal, and up is normal × right. The fallbacks
     * cover the camera sitting on the centre and the camera looking straight up or down.
     */
    private static void drawFacingRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 camera,
                                       float radius, float width, float phase, int segments, int rgb,
                                       float alpha) {
        Vec3 normal = camera.m_82546_(center);
        if (normal.m_82556_() < 1.0E-8) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        normal = normal.m_82541_();
        Vec3 right = UP.m_82537_(normal);
        if (right.m_82556_() < 1.0E-8) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();
        Vec3 up = normal.m_82537_(right).m_82541_();
        for (int segment = 0; segment < segments; segment++) {
            double angleA = phase + segment * 6.2831855F / segments;
            double angleB = phase + (segment + 1) * 6.2831855F / segments;
            vertex(consumer, matrix, circlePoint(center, right, up, radius + width, angleA), rgb, alpha);
            vertex(consumer, matrix, circlePoint(center, right, up, radius + width, angleB), rgb, alpha);
            vertex(consumer, matrix, circlePoint(center, right, up, radius - width, angleB), rgb, alpha * 0.30F);
            vertex(consumer, matrix, circlePoint(center, right, up, radius - width, angleA), rgb, alpha * 0.30F);
        }
    }

    /**
     * Draws a camera-facing arc between two angles, using the same basis as drawFacingRing. Each
     * segment interpolates its angle between the start and end angles. Alpha fades near both ends
     * through arcEndFade, and the inner edge takes 28%.
     */
    private static void drawFacingArc(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 camera,
                                      float radius, float width, float startAngle, float endAngle,
                                      int segments, int rgb, float alpha) {
        Vec3 normal = camera.m_82546_(center);
        if (normal.m_82556_() < 1.0E-8) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        normal = normal.m_82541_();
        Vec3 right = UP.m_82537_(normal);
        if (right.m_82556_() < 1.0E-8) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();
        Vec3 up = normal.m_82537_(right).m_82541_();
        for (int segment = 0; segment < segments; segment++) {
            double progressA = (double) segment / segments;
            double progressB = (double) (segment + 1) / segments;
            double angleA = Mth.m_14139_(progressA, startAngle, endAngle);
            double angleB = Mth.m_14139_(progressB, startAngle, endAngle);
            float edgeFadeA = arcEndFade((float) progressA);
            float edgeFadeB = arcEndFade((float) progressB);
            vertex(consumer, matrix, circlePoint(center, right, up, radius + width, angleA), rgb, alpha * edgeFadeA);
            vertex(consumer, matrix, circlePoint(center, right, up, radius + width, angleB), rgb, alpha * edgeFadeB);
            vertex(consumer, matrix, circlePoint(center, right, up, radius - width, angleB), rgb, alpha * edgeFadeB * 0.28F);
            vertex(consumer, matrix, circlePoint(center, right, up, radius - width, angleA), rgb, alpha * edgeFadeA * 0.28F);
        }
    }

    /**
     * Ramps from 0 at either end to 1 at one seventh of the way in, never dropping below 0.08.
     * Example: progress 0.05 gives 0.35; progress 0.5 gives 1.
     */
    private static float arcEndFade(float progress) {
        float edge = Math.min(progress, 1.0F - progress) * 7.0F;
        return Mth.m_14036_(edge, 0.08F, 1.0F);
    }

    private static void drawFacingCrescent(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 camera,
                                           float radius, float phase, int rgb, float alpha) {
        // The outer arc spans 4.48 rad centred on phase, leaving an opening of about 1.8 rad.
        float start = phase - 2.24F;
        float end = phase + 2.24F;
        drawFacingArc(consumer, matrix, center, camera, radius, radius * 0.075F, start, end, 22, rgb, alpha);
        // 内侧短弧补出月牙层次。
        Vec3 normal = camera.m_82546_(center);
        // Same basis steps as drawFacingArc, repeated here so the inset shift lies in the plane
        // the arcs are drawn in.
        if (normal.m_82556_() < 1.0E-8) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        normal = normal.m_82541_();
        Vec3 right = UP.m_82537_(normal);
        if (right.m_82556_() < 1.0E-8) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();
        Vec3 inset = center.m_82549_(right.m_82490_(radius * 0.22));
        drawFacingArc(consumer, matrix, inset, camera, radius * 0.72F, radius * 0.045F,
                start + 0.16F, end - 0.16F, 18, rgb, alpha * 0.56F);
    }

    /**
     * Draws a camera-facing twinkle: a long ray along the view's up axis, a ray 0.58 as long along
     * its right axis and a diamond core. The pulse scales the rays between 0.76 and 1.0 of the
     * radius.
     */
    private static void drawCelestialStar(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 camera,
                                          float radius, int rgb, float alpha, float phase) {
        Vec3 normal = camera.m_82546_(center);
        if (normal.m_82556_() < 1.0E-8) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        normal = normal.m_82541_();
        Vec3 right = UP.m_82537_(normal);
        if (right.m_82556_() < 1.0E-8) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();
        Vec3 up = normal.m_82537_(right).m_82541_();
        float pulse = 0.88F + 0.12F * Mth.m_14031_(phase);
        double longRay = radius * pulse;
        double shortRay = radius * 0.58 * pulse;
        drawBeam(consumer, matrix, center.m_82546_(up.m_82490_(longRay)), center.m_82549_(up.m_82490_(longRay)),
                Math.max(0.008F, radius * 0.095F), rgb, alpha, camera);
        drawBeam(consumer, matrix, center.m_82546_(right.m_82490_(shortRay)), center.m_82549_(right.m_82490_(shortRay)),
                Math.max(0.008F, radius * 0.075F), rgb, alpha * 0.82F, camera);
        drawDiamond(consumer, matrix, center, Math.max(0.025F, radius * 0.22F), rgb, alpha);
    }

    /**
     * Places the BIG_DIPPER points scaled and rotated about the vertical axis by yaw around
     * center. Each link is a dark, wide beam under a thin bright one, and every point gets a
     * celestial star whose twinkle phase is offset by 0.77 per index.
     */
    private static void drawConstellation(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                          float scale, double yaw, YingJieAppearanceTheme theme,
                                          float alpha, float time) {
        Vec3 previous = null;
        for (int index = 0; index < BIG_DIPPER.length; index++) {
            Vec3 template = BIG_DIPPER[index];
            Vec3 point = center.m_82549_(rotatedOffset(template.f_82479_ * scale, template.f_82480_ * scale,
                    template.f_82481_ * scale, yaw));
            if (previous != null) {
                drawBeam(consumer, matrix, previous, point, 0.035F * scale, theme.shadow(), alpha * 0.44F, camera);
                drawBeam(consumer, matrix, previous, point, 0.011F * scale, theme.secondary(), alpha * 0.82F, camera);
            }
            drawCelestialStar(consumer, matrix, point, camera,
                    (index == 0 || index == 3 ? 0.120F : 0.088F) * scale,
                    index == 3 ? theme.accent() : theme.primary(), alpha,
                    time * 0.045F + index * 0.77F);
            previous = point;
        }
    }

    /**
     * Draws an upright paper slip: a rectangle 0.44 × size wide and 1.0 × size tall in the
     * vertical plane tangent to angle, with a dimmer bottom edge, a vertical seal stroke, a short
     * crossbar and a tail below. The tail swings sideways with angle × 3.
     */
    private static void drawTalismanSlip(VertexConsumer consumer, Matrix4f matrix, Vec3 center,
                                         double angle, float size, YingJieAppearanceTheme theme,
                                         float alpha, Vec3 camera) {
        Vec3 side = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle));
        double halfWidth = size * 0.22;
        double halfHeight = size * 0.50;
        Vec3 leftTop = center.m_82549_(side.m_82490_(-halfWidth)).m_82520_(0.0, halfHeight, 0.0);
        Vec3 rightTop = center.m_82549_(side.m_82490_(halfWidth)).m_82520_(0.0, halfHeight, 0.0);
        Vec3 leftBottom = center.m_82549_(side.m_82490_(-halfWidth)).m_82520_(0.0, -halfHeight, 0.0);
        Vec3 rightBottom = center.m_82549_(side.m_82490_(halfWidth)).m_82520_(0.0, -halfHeight, 0.0);
        float edge = Math.max(0.010F, size * 0.035F);
        drawBeam(consumer, matrix, leftTop, rightTop, edge, theme.primary(), alpha, camera);
        drawBeam(consumer, matrix, rightTop, rightBottom, edge, theme.primary(), alpha, camera);
        drawBeam(consumer, matrix, rightBottom, leftBottom, edge, theme.primary(), alpha * 0.72F, camera);
        drawBeam(consumer, matrix, leftBottom, leftTop, edge, theme.primary(), alpha, camera);
        Vec3 sealTop = center.m_82520_(0.0, size * 0.23, 0.0);
        Vec3 sealBottom = center.m_82520_(0.0, -size * 0.18, 0.0);
        drawBeam(consumer, matrix, sealTop, sealBottom, edge * 0.72F, theme.secondary(), alpha * 0.92F, camera);
        drawBeam(consumer, matrix, center.m_82549_(side.m_82490_(-halfWidth * 0.58)),
                center.m_82549_(side.m_82490_(halfWidth * 0.58)), edge * 0.65F, theme.accent(), alpha * 0.72F, camera);
        Vec3 tail = center.m_82520_(0.0, -halfHeight - size * 0.24, 0.0)
                .m_82549_(side.m_82490_(Math.sin(angle * 3.0) * size * 0.08));
        drawBeam(consumer, matrix, center.m_82520_(0.0, -halfHeight, 0.0), tail, edge * 0.62F,
                theme.secondary(), alpha * 0.52F, camera);
    }

    private static void drawJadePendant(VertexConsumer consumer, Matrix4f matrix, Vec3 center, int rgb,
                                        float size, Vec3 camera) {
        Vec3 top = center.m_82520_(0.0, size * 0.60, 0.0);
        Vec3 jewel = center.m_82520_(0.0, size * 0.10, 0.0);
        Vec3 tassel = center.m_82520_(0.0, -size * 0.72, 0.0);
        drawBeam(consumer, matrix, top, jewel, Math.max(0.010F, size * 0.034F), rgb, 0.68F, camera);
        drawDiamond(consumer, matrix, jewel, size * 0.20F, rgb, 0.84F);
        drawBeam(consumer, matrix, jewel, tassel, Math.max(0.009F, size * 0.026F), rgb, 0.54F, camera);
        Vec3 side = horizontalSide(camera.m_82546_(center));
        drawBeam(consumer, matrix, tassel.m_82549_(side.m_82490_(-size * 0.12)),
                tassel.m_82549_(side.m_82490_(size * 0.12)), Math.max(0.008F, size * 0.024F), rgb, 0.46F, camera);
    }

    /**
     * Point on the circle spanned by the right and up vectors at the given radius and angle.
     */
    private static Vec3 circlePoint(Vec3 center, Vec3 right, Vec3 up, float radius, double angle) {
        return center.m_82549_(right.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
    }

    /**
     * Draws a line as two crossed quads so it keeps some width from most view angles. The main
     * quad's side is perpendicular to both the line and the view; the second is perpendicular to
     * the line and that side, at 0.68 of the width and half the alpha. A zero-length line draws
     * nothing.
     */
    private static void drawBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end, float width,
                                 int rgb, float alpha, Vec3 camera) {
        Vec3 direction = end.m_82546_(start);
        if (direction.m_82556_() < 1.0E-8) {
            return;
        }
        // A camera equal to Vec3.f_82478_ means no viewer here: callers pass it for
        // fixed-orientation strokes, and the beam is then oriented against UP.
        Vec3 view = camera.equals(Vec3.f_82478_) ? UP : camera.m_82546_(start);
        Vec3 side = direction.m_82537_(view);
        // The fallbacks handle lines parallel to the view or to UP. A vertical beam with no camera
        // ends up spread along world x.
        if (side.m_82556_() < 1.0E-7) {
            side = direction.m_82537_(UP);
        }
        if (side.m_82556_() < 1.0E-7) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_().m_82490_(width);
        // The second quad's direction is the line crossed with the first side, giving the
        // perpendicular fin.
        Vec3 cross = direction.m_82541_().m_82537_(side.m_82541_()).m_82490_(width * 0.68);
        beamQuad(consumer, matrix, start, end, side, rgb, alpha);
        beamQuad(consumer, matrix, start, end, cross, rgb, alpha * 0.50F);
    }

    private static void beamQuad(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 side,
                                 int rgb, float alpha) {
        // Start corners take 42% of alpha and end corners full alpha, so each beam brightens
        // toward its end point.
        vertex(consumer, matrix, start.m_82549_(side), rgb, alpha * 0.42F);
        vertex(consumer, matrix, end.m_82549_(side), rgb, alpha);
        vertex(consumer, matrix, end.m_82546_(side), rgb, alpha);
        vertex(consumer, matrix, start.m_82546_(side), rgb, alpha * 0.42F);
    }

    /**
     * Draws an eight-faced gem as four quads, each running top, rim corner, bottom, next rim
     * corner. The top is brightest (full alpha), the rim 72% and the bottom 38%.
     */
    private static void drawDiamond(VertexConsumer consumer, Matrix4f matrix, Vec3 center, float size,
                                    int rgb, float alpha) {
        Vec3 top = center.m_82520_(0.0, size, 0.0);
        Vec3 bottom = center.m_82520_(0.0, -size, 0.0);
        Vec3[] rim = {
                center.m_82520_(size, 0.0, 0.0),
                center.m_82520_(0.0, 0.0, size),
                center.m_82520_(-size, 0.0, 0.0),
                center.m_82520_(0.0, 0.0, -size)
        };
        for (int side = 0; side < rim.length; side++) {
            Vec3 current = rim[side];
            Vec3 next = rim[(side + 1) % rim.length];
            vertex(consumer, matrix, top, rgb, alpha);
            vertex(consumer, matrix, current, rgb, alpha * 0.72F);
            vertex(consumer, matrix, bottom, rgb, alpha * 0.38F);
            vertex(consumer, matrix, next, rgb, alpha * 0.72F);
        }
    }

    /**
     * Unpacks red, green and blue from bits 16–23, 8–15 and 0–7 of rgb (higher bits are ignored)
     * and clamps alpha to 0..1. The vertex is transformed by the given matrix and ended
     * immediately.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, int rgb, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F,
                        (rgb & 255) / 255.0F, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    /**
     * Turns spear snapshots into positions sorted by their angle around the centroid in the
     * horizontal plane. Nodes spread around the centre therefore join into a loop in angular
     * order. List.sort is stable, so nodes at equal angles keep their snapshot order.
     */
    private static List<Vec3> orderedNodes(List<SyncYingJieAscensionPacket.SpearSnapshot> spears) {
        List<Vec3> nodes = new ArrayList<>(spears.size());
        for (SyncYingJieAscensionPacket.SpearSnapshot spear : spears) {
            nodes.add(spear.position());
        }
        Vec3 center = average(nodes);
        nodes.sort(Comparator.comparingDouble(node -> Math.atan2(node.f_82481_ - center.f_82481_,
                node.f_82479_ - center.f_82479_)));
        return nodes;
    }

    /**
     * The largest horizontal distance from center, but never less than fallback. An empty list
     * returns fallback.
     */
    private static double maxHorizontalDistance(List<Vec3> positions, Vec3 center, double fallback) {
        double maximum = fallback;
        for (Vec3 position : positions) {
            maximum = Math.max(maximum, horizontalDistance(position, center));
        }
        return maximum;
    }

    /**
     * Rotates an offset about the vertical axis by yaw, keeping y. Example: yaw π/2 turns (1, y,
     * 0) into (0, y, 1).
     */
    private static Vec3 rotatedOffset(double x, double y, double z, double yaw) {
        double cosine = Math.cos(yaw);
        double sine = Math.sin(yaw);
        return new Vec3(x * cosine - z * sine, y, x * sine + z * cosine);
    }

    /**
     * Arithmetic mean of the positions. An empty list returns Vec3.f_82478_ rather than dividing
     * by zero.
     */
    private static Vec3 average(List<Vec3> positions) {
        if (positions.isEmpty()) {
            return Vec3.f_82478_;
        }
        Vec3 sum = Vec3.f_82478_;
        for (Vec3 position : positions) {
            sum = sum.m_82549_(position);
        }
        return sum.m_82490_(1.0 / positions.size());
    }

    /**
     * Drops y and normalises. A vector with almost no horizontal part falls back to +z, so callers
     * always get a usable direction.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return horizontal.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : horizontal.m_82541_();
    }

    /**
     * A quarter turn of the flattened direction in the horizontal plane: (x, z) becomes (−z, x).
     */
    private static Vec3 horizontalSide(Vec3 direction) {
        Vec3 flat = horizontal(direction);
        return new Vec3(-flat.f_82481_, 0.0, flat.f_82479_);
    }

    /**
     * Distance ignoring height, used for domain radius and the player tether check.
     */
    private static double horizontalDistance(Vec3 first, Vec3 second) {
        double x = first.f_82479_ - second.f_82479_;
        double z = first.f_82481_ - second.f_82481_;
        return Math.sqrt(x * x + z * z);
    }

    /**
     * Colour for flower 0, 1 or 2 by style. Styles 2 and 3 give all three flowers different theme
     * colours; the other styles repeat one colour.
     */
    private static int flowerColor(int style, int flower, YingJieAppearanceTheme theme) {
        return switch (style) {
            case 1 -> flower == 1 ? theme.accent() : theme.primary();
            case 2 -> flower == 0 ? theme.secondary() : flower == 1 ? theme.primary() : theme.accent();
            case 3 -> flower == 1 ? theme.accent() : flower == 2 ? theme.secondary() : theme.primary();
            case 4 -> flower == 1 ? theme.primary() : theme.secondary();
            case 5 -> flower == 2 ? theme.accent() : theme.primary();
            default -> theme.primary();
        };
    }

    /**
     * Style 4 alternates secondary and primary; style 3 uses accent on every third node and
     * otherwise alternates primary and secondary like the remaining styles.
     */
    private static int nodeColor(int style, int index, YingJieAppearanceTheme theme) {
        if (style == 4) {
            return index % 2 == 0 ? theme.secondary() : theme.primary();
        }
        if (style == 3 && index % 3 == 0) {
            return theme.accent();
        }
        return index % 2 == 0 ? theme.primary() : theme.secondary();
    }

    /**
     * Orbit speed in radians per time unit for flowers and for plain crown rings. Style 3 is
     * negative and so turns the other way; unknown styles use 0.020.
     */
    private static float familySpeed(int style) {
        return switch (style) {
            case 1 -> 0.011F;
            case 2 -> 0.030F;
            case 3 -> -0.014F;
            case 4 -> 0.008F;
            case 5 -> 0.006F;
            default -> 0.020F;
        };
    }

    /**
     * Multiplier from time to sigil rotation for the textured layers. Styles 3 and 5 spin in
     * reverse; style 1 and unknown styles share 0.15.
     */
    private static float familyRotation(int style) {
        return switch (style) {
            case 2 -> 0.55F;
            case 3 -> -0.28F;
            case 4 -> 0.10F;
            case 5 -> -0.08F;
            default -> 0.15F;
        };
    }

    /**
     * Smoothstep curve 3x² − 2x³ on the input clamped to 0..1. It starts and ends with zero slope,
     * so fades and flights ease in and out. Example: 0.25 gives 0.15625.
     */
    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
