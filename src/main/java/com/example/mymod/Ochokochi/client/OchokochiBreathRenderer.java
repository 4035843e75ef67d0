/*
 * Adds visual effects around every player in the client level who holds the Ochokochi item in
 * either hand, styled by the variant that OchokochiAppearanceResolver.breathVariant returns for
 * that stack. On each client tick it spawns a small burst of world particles for each such player
 * once per pulse interval, and it tracks the last pulse per entity id in a static map so a burst
 * fires only once per interval. On each frame, at the after-particles stage, it draws
 * camera-facing translucent quads around the player's torso, faded in and out by a per-player
 * envelope. The map is reset whenever the client level changes, goes null or the player logs out.
 */
package com.example.mymod.Ochokochi.client;

import com.example.mymod.MyMod;
import com.example.mymod.Ochokochi.appearance.OchokochiAppearanceResolver;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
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
 * Registered on the Forge event bus for the client side only, so the three static handlers below
 * are called by the event system and nothing else needs to create or wire this class.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OchokochiBreathRenderer {

    /**
     * Squared distance limit of 56 blocks, compared against squared distances so no square root is
     * needed per player.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 56.0 * 56.0;
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * Entity id to the last pulse index that produced a particle burst; only the client tick
     * handler writes it, and it is cleared on level change and logout.
     */
    private static final Map<Integer, Long> LAST_PULSES = new HashMap<>();

    /**
     * Level that LAST_PULSES belongs to; entity ids are only meaningful within one level.
     */
    private static ClientLevel lastLevel;

    private OchokochiBreathRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in two phases; acting only at END keeps bursts to one check per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            // With no level loaded, stale entity ids are dropped so they cannot block a burst
            // after the next join.
            clearAll();
            return;
        }
        ensureLevel(level);

        long now = level.m_46467_();
        Set<Integer> activePlayers = new HashSet<>();
        // Only players holding the item with a non-negative variant are marked active; everyone
        // else is skipped before touching the map.
        for (AbstractClientPlayer player : level.m_6907_()) {
            ItemStack stack = heldOchokochi(player);
            int variant = OchokochiAppearanceResolver.breathVariant(stack);
            if (variant < 0) {
                continue;
            }

            int playerId = player.m_19879_();
            activePlayers.add(playerId);
            int interval = pulseInterval(variant);
            // Offset by player id so nearby players do not pulse in sync
            long pulse = Math.floorDiv(now + playerId * 11L, interval);
            // put stores the new index and returns the old one, so a player seen for the first
            // time (previous null) bursts at once, and later bursts only when the index changes.
            Long previous = LAST_PULSES.put(playerId, pulse);
            if (previous != null && previous == pulse) {
                continue;
            }
            spawnPulse(level, player, variant, pulse);
        }

        // Forgets players who stopped holding the item or left, so the map stays bounded and
        // re-equipping bursts immediately.
        LAST_PULSES.keySet().removeIf(id -> !activePlayers.contains(id));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage; drawing only after particles puts these quads in a
        // single pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.f_91074_ == null) {
            return;
        }

        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        PoseStack poseStack = event.getPoseStack();
        // Fractional time that adds the partial tick, so motion stays smooth between ticks; the
        // tick handler uses the whole value instead.
        double now = level.m_46467_() + (double) event.getPartialTick();

        poseStack.m_85836_();
        // Translating by the negated camera position lets every helper pass absolute world
        // coordinates, since the matrix captured next already subtracts the camera.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        for (AbstractClientPlayer player : level.m_6907_()) {
            ItemStack stack = heldOchokochi(player);
            int variant = OchokochiAppearanceResolver.breathVariant(stack);
            if (variant < 0) {
                continue;
            }

            Vec3 playerPos = player.m_20318_(event.getPartialTick());
            // Players farther than 56 blocks from the camera are not drawn at all.
            if (playerPos.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            // The local player's own effect is hidden in first person, where it would surround the
            // camera.
            if (player == minecraft.f_91074_ && minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
                continue;
            }

            BodyFrame frame = bodyFrame(player, playerPos, event.getPartialTick());
            // Base animation angle; the id term (1.73 radians per id) staggers players so their
            // effects do not move in step.
            double phase = now * 0.10 + player.m_19879_() * 1.73;
            float pulse = pulseEnvelope(now, player.m_19879_(), variant);
            // Outside the visible part of the envelope the player is skipped, saving all geometry
            // for most of each period.
            if (pulse <= 0.005f) {
                continue;
            }
            renderVariant(consumer, matrix, camera, frame, variant, phase, pulse);
        }

        // The pose pushed above is popped before the batch is finished, so the camera translation
        // does not leak into later rendering.
        poseStack.m_85849_();
        // All quads from every player were written to one consumer for this render type and go out
        // together here.
        buffers.m_109912_(RenderType.m_110502_());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    private static void renderVariant(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            int variant,
            double phase,
            float pulse
    ) {
        // Variants 1 to 3 have their own look; 0 and any other non-negative value fall to the dust
        // effect.
        switch (variant) {
            case 1 -> renderGhostBreath(consumer, matrix, camera, frame, phase, pulse);
            case 2 -> renderWarSmoke(consumer, matrix, camera, frame, phase, pulse);
            case 3 -> renderThunderMane(consumer, matrix, camera, frame, phase, pulse);
            default -> renderBarrenDust(consumer, matrix, camera, frame, phase, pulse);
        }
    }

    private static void renderBarrenDust(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double phase,
            float pulse
    ) {
        Palette dust = new Palette(0.52f, 0.45f, 0.34f, 0.72f);
        Palette edge = new Palette(0.68f, 0.60f, 0.48f, 0.74f);
        // Four dust strands rise around the lower body; travel loops 0 to 1 at a slightly
        // different speed per strand so they stay out of phase.
        for (int index = 0; index < 4; index++) {
            double angle = phase * 0.12 + index * 1.71;
            double travel = positiveMod(phase * (0.065 + index * 0.008) + index * 0.23, 1.0);
            Vec3 root = bodyPoint(
                    frame,
                    angle,
                    0.20 + travel * 0.10,
                    0.16 + travel * 0.08,
                    -0.66 + travel * 0.18,
                    0.02
            );
            Vec3 point = root
                    .m_82549_(frame.right.m_82490_(Math.sin(angle * 1.7) * 0.05))
                    .m_82549_(frame.up.m_82490_(0.10 + travel * 0.16));
            // sin(travel * pi) fades each strand in and out over its loop: travel 0.5 gives the
            // full pulse, travel 0 or near 1 gives almost nothing.
            float local = pulse * (float) Math.sin(travel * Math.PI);
            // Strand index 1 uses the lighter edge colour; the others use the base dust colour.
            drawBeam(consumer, matrix, camera, root, point, 0.005, index == 1 ? edge : dust, local * 0.44f);
            drawMote(consumer, matrix, camera, point, index == 1 ? edge : dust, local * 0.68f, 0.011 + index * 0.003);
        }
    }

    private static void renderGhostBreath(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double phase,
            float pulse
    ) {
        Palette mist = new Palette(0.20f, 0.62f, 0.54f, 0.78f);
        Palette edge = new Palette(0.48f, 0.86f, 0.70f, 0.88f);
        // Two wisps turn in opposite directions (phase and -phase) at different speeds and
        // heights, so they cross rather than overlap.
        drawWisp(consumer, matrix, camera, frame, phase * 0.30, -0.46, 0.74, mist, pulse * 0.40f, 0.010, 18);
        drawWisp(consumer, matrix, camera, frame, -phase * 0.23 + 2.10, -0.12, 0.90, edge, pulse * 0.30f, 0.007, 16);
        // A single mote orbits slowly about 0.48 above the frame centre.
        Vec3 eye = bodyPoint(frame, phase * 0.13, 0.42, 0.30, 0.48, 0.035);
        drawMote(consumer, matrix, camera, eye, edge, pulse * 0.58f, 0.018);
    }

    private static void renderWarSmoke(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double phase,
            float pulse
    ) {
        Palette smoke = new Palette(0.27f, 0.12f, 0.08f, 0.76f);
        Palette ember = new Palette(0.92f, 0.31f, 0.08f, 0.92f);
        // Three smoke columns; each ember climbs from 0.44 below to 0.16 above the frame centre as
        // travel goes 0 to 1, then jumps back.
        for (int index = 0; index < 3; index++) {
            double travel = positiveMod(phase * (0.052 + index * 0.007) + index * 0.31, 1.0);
            double angle = phase * 0.15 + index * 2.07;
            Vec3 emberPoint = bodyPoint(frame, angle, 0.28, 0.21, -0.44 + travel * 0.60, 0.04);
            // The smoke point sits above its ember and sways sideways, so each beam links ember to
            // smoke.
            Vec3 smokePoint = emberPoint
                    .m_82549_(frame.up.m_82490_(0.13 + travel * 0.18))
                    .m_82549_(frame.right.m_82490_(Math.sin(angle * 1.4) * 0.08));
            float local = pulse * (float) Math.sin(travel * Math.PI);
            drawBeam(consumer, matrix, camera, emberPoint, smokePoint, 0.009, smoke, local * 0.42f);
            drawMote(consumer, matrix, camera, emberPoint, ember, local * 0.70f, 0.015);
            drawMote(consumer, matrix, camera, smokePoint, smoke, local * 0.36f, 0.027);
        }
    }

    private static void renderThunderMane(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double phase,
            float pulse
    ) {
        Palette core = new Palette(0.78f, 0.96f, 1.0f, 0.96f);
        Palette edge = new Palette(0.24f, 0.72f, 0.92f, 0.86f);
        // A fourth branch appears only when the envelope is above 0.72, near its peak.
        int activeBranches = pulse > 0.72f ? 4 : 3;
        for (int branch = 0; branch < activeBranches; branch++) {
            // Branches are spread by a third of a turn; a fourth branch shares branch 0's starting
            // angle but starts 0.84 higher and turns a little faster.
            double angle = phase * (0.21 + branch * 0.02) + branch * (float) (Math.PI * 2.0) / 3.0;
            Vec3 start = bodyPoint(frame, angle, 0.19, 0.16, -0.12 + branch * 0.28, 0.02);
            Vec3 previous = start;
            // Each branch is five joined segments climbing 0.64 and widening outward; the wave
            // argument includes the segment index so the bolt jitters along its length.
            for (int segment = 1; segment <= 5; segment++) {
                double progress = segment / 5.0;
                Vec3 point = bodyPoint(
                        frame,
                        angle + progress * 0.15,
                        0.20 + progress * 0.18,
                        0.17 + progress * 0.15,
                        -0.12 + branch * 0.28 + progress * 0.64,
                        Math.sin(phase * 0.7 + branch * 2.1 + segment) * 0.06
                );
                // The first segment is thickest, the second uses the bright core colour, and alpha
                // falls from 0.66 of the pulse at segment 1 to 0.26 at segment 5.
                drawBeam(consumer, matrix, camera, previous, point, segment == 1 ? 0.015 : 0.008,
                        segment == 2 ? core : edge, pulse * (0.76f - segment * 0.10f));
                previous = point;
                // Only the first three branches fork at segment 3, even branches to the frame's
                // right and odd ones to its left.
                if (segment == 3 && branch < 3) {
                    Vec3 fork = point.m_82549_(frame.right.m_82490_((branch % 2 == 0 ? 1.0 : -1.0) * 0.14)).m_82549_(frame.up.m_82490_(0.10));
                    drawBeam(consumer, matrix, camera, point, fork, 0.006, core, pulse * 0.42f);
                }
            }
            // previous now holds the fifth point, so the mote marks the tip of the branch.
            drawMote(consumer, matrix, camera, previous, core, pulse * 0.72f, 0.018);
        }
    }

    /**
     * Draws a rising spiral of segments beams through segments + 1 points, climbing rise from
     * startY while turning about 1.7 radians plus a phase-dependent wobble.
     */
    private static void drawWisp(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double phase,
            double startY,
            double rise,
            Palette palette,
            float alpha,
            double width,
            int segments
    ) {
        Vec3 previous = null;
        for (int index = 0; index <= segments; index++) {
            double progress = index / (double) segments;
            double angle = phase + progress * (1.70 + Math.sin(phase) * 0.22);
            // Radius bulges from 0.24 at both ends to 0.42 at the middle of the wisp.
            double radius = 0.24 + Math.sin(progress * Math.PI) * 0.18;
            Vec3 point = bodyPoint(frame, angle, radius, radius * 0.76, startY + rise * progress, 0.055);
            if (previous != null) {
                // Alpha is sin(progress * pi), so both ends of the wisp fade to zero; the width
                // grows from 0.55 to 1.0 times width.
                float local = alpha * (float) Math.sin(progress * Math.PI);
                drawBeam(consumer, matrix, camera, previous, point, width * (0.55 + progress * 0.45), palette, local);
            }
            previous = point;
        }
    }

    /**
     * Called once per new pulse index for a player; the burst is placed around the player's
     * position rather than the torso frame used for drawing.
     */
    private static void spawnPulse(ClientLevel level, AbstractClientPlayer player, int variant, long pulse) {
        // Seeded per player and pulse so the burst looks the same on every frame it is evaluated
        RandomSource random = RandomSource.m_216335_(0x4f43484f4b4f4348L ^ ((long) player.m_19879_() << 32) ^ pulse * -7046029254386353131L);
        double baseX = player.m_20185_();
        double baseY = player.m_20186_();
        double baseZ = player.m_20189_();
        switch (variant) {
            case 1 -> {
                DustParticleOptions mist = new DustParticleOptions(new Vector3f(0.10f, 0.34f, 0.28f), 0.48f);
                for (int index = 0; index < 2; index++) {
                    // Two faint mist dust particles at random heights between 0.35 and 1.10 above
                    // the base position.
                    spawnDust(level, mist, baseX, baseY + 0.35 + random.m_188500_() * 0.75, baseZ, random, 0.34, 0.012);
                }
            }
            case 2 -> {
                // Two particles, of types f_123744_ and f_123762_, both drifting slowly upward
                // with small random horizontal velocity.
                level.m_7106_(ParticleTypes.f_123744_,
                        baseX + randomOffset(random, 0.32),
                        baseY + 0.16 + random.m_188500_() * 0.78,
                        baseZ + randomOffset(random, 0.32),
                        randomOffset(random, 0.012),
                        0.018,
                        randomOffset(random, 0.012));
                level.m_7106_(ParticleTypes.f_123762_,
                        baseX + randomOffset(random, 0.28),
                        baseY + 0.35 + random.m_188500_() * 0.45,
                        baseZ + randomOffset(random, 0.28),
                        randomOffset(random, 0.006),
                        0.012,
                        randomOffset(random, 0.006));
            }
            case 3 -> {
                // Two f_175830_ particles spread over a one-block height range, with random
                // velocity on all three axes.
                for (int index = 0; index < 2; index++) {
                    level.m_7106_(ParticleTypes.f_175830_,
                            baseX + randomOffset(random, 0.42),
                            baseY + 0.25 + random.m_188500_() * 1.00,
                            baseZ + randomOffset(random, 0.42),
                            randomOffset(random, 0.025),
                            randomOffset(random, 0.018),
                            randomOffset(random, 0.025));
                }
            }
            default -> {
                // Three dust particles near the feet, then one f_123783_ particle that starts
                // higher and drifts downward.
                DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.42f, 0.36f, 0.27f), 0.55f);
                for (int index = 0; index < 3; index++) {
                    spawnDust(level, dust, baseX, baseY + 0.08 + random.m_188500_() * 0.32, baseZ, random, 0.42, 0.018);
                }
                level.m_7106_(ParticleTypes.f_123783_,
                        baseX + randomOffset(random, 0.22),
                        baseY + 0.70 + random.m_188500_() * 0.35,
                        baseZ + randomOffset(random, 0.22),
                        randomOffset(random, 0.008),
                        -0.008,
                        randomOffset(random, 0.008));
            }
        }
    }

    /**
     * Scatters one particle horizontally by up to radius either way at the given height, with
     * upward speed verticalSpeed plus up to 0.012 and small random horizontal drift.
     */
    private static void spawnDust(
            ClientLevel level,
            DustParticleOptions options,
            double x,
            double y,
            double z,
            RandomSource random,
            double radius,
            double verticalSpeed
    ) {
        level.m_7106_(options,
                x + randomOffset(random, radius),
                y,
                z + randomOffset(random, radius),
                randomOffset(random, 0.012),
                verticalSpeed + random.m_188500_() * 0.012,
                randomOffset(random, 0.012));
    }

    /**
     * Draws a closed loop of segments beams around the frame centre; index runs to segments
     * inclusive so the last point returns to the start angle.
     */
    private static void drawRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double phase,
            double radiusX,
            double radiusZ,
            double yOffset,
            double wave,
            Palette palette,
            float alpha,
            double width,
            int segments
    ) {
        Vec3 previous = null;
        for (int index = 0; index <= segments; index++) {
            double angle = index / (double) segments * (float) (Math.PI * 2.0);
            // Height waves 1.7 times per turn by up to wave, and the whole loop turns slowly as
            // phase grows.
            double y = yOffset + Math.sin(angle * 1.7 + phase) * wave;
            Vec3 point = frame.center
                    .m_82549_(frame.right.m_82490_(Math.cos(angle + phase * 0.18) * radiusX))
                    .m_82549_(frame.forward.m_82490_(Math.sin(angle + phase * 0.18) * radiusZ))
                    .m_82549_(frame.up.m_82490_(y));
            if (previous != null) {
                // Alpha swings between 0.72 and 1.0 of the given alpha with Mth.m_14031_ of angle
                // plus phase, giving a travelling shimmer.
                drawBeam(consumer, matrix, camera, previous, point, width, palette, alpha * (0.72f + 0.28f * Mth.m_14031_((float) (angle + phase))));
            }
            previous = point;
        }
    }

    /**
     * Draws a flat ellipse of segments beams, fixed width 0.006, at yOffset above the frame
     * centre, with no animation.
     */
    private static void drawEllipse(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            BodyFrame frame,
            double yOffset,
            double radiusX,
            double radiusZ,
            Palette palette,
            float alpha,
            int segments
    ) {
        Vec3 previous = null;
        for (int index = 0; index <= segments; index++) {
            double angle = index / (double) segments * (float) (Math.PI * 2.0);
            Vec3 point = frame.center
                    .m_82549_(frame.right.m_82490_(Math.cos(angle) * radiusX))
                    .m_82549_(frame.forward.m_82490_(Math.sin(angle) * radiusZ))
                    .m_82549_(frame.up.m_82490_(yOffset));
            if (previous != null) {
                drawBeam(consumer, matrix, camera, previous, point, 0.006, palette, alpha);
            }
            previous = point;
        }
    }

    /**
     * Draws a diamond of half-size size centred on center and turned to face the camera.
     */
    private static void drawMote(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Palette palette,
            float alpha,
            double size
    ) {
        // Near-invisible alpha skips the vertices entirely; drawBeam uses the same cutoff.
        if (alpha <= 0.002f) {
            return;
        }
        Vec3 view = camera.m_82546_(center);
        if (view.m_82556_() < 1.0e-6) {
            return;
        }
        view = view.m_82541_();
        // When the view direction is vertical its cross product with UP vanishes, so the world X
        // axis is used instead.
        Vec3 right = view.m_82537_(UP);
        if (right.m_82556_() < 1.0e-5) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_().m_82490_(size);
        // up is perpendicular to both right and the view direction, so the diamond lies flat
        // toward the camera.
        Vec3 up = right.m_82537_(view).m_82541_().m_82490_(size);
        quad(consumer, matrix, center.m_82546_(right), center.m_82549_(up), center.m_82549_(right), center.m_82546_(up), palette, alpha);
    }

    /**
     * Draws a segment as a strip 2 * width wide, turned toward the camera so it never appears
     * edge-on.
     */
    private static void drawBeam(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 start,
            Vec3 end,
            double width,
            Palette palette,
            float alpha
    ) {
        if (alpha <= 0.002f) {
            return;
        }
        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0e-6) {
            return;
        }
        Vec3 view = camera.m_82546_(start.m_82549_(end).m_82490_(0.5));
        // side is perpendicular to both the segment and the direction to the camera from its
        // midpoint.
        Vec3 side = line.m_82537_(view);
        if (side.m_82556_() < 1.0e-6) {
            // When the segment points straight at the camera, UP is used as the second axis
            // instead.
            side = line.m_82537_(UP);
        }
        if (side.m_82556_() < 1.0e-6) {
            // A vertical segment aimed at the camera has no usable side axis and is skipped.
            return;
        }
        side = side.m_82541_().m_82490_(width);
        quad(consumer, matrix, start.m_82546_(side), end.m_82546_(side), end.m_82549_(side), start.m_82549_(side), palette, alpha);
    }

    /**
     * Emits a, b, c, d and then the same four in reverse; a and d get 0.58 of the alpha, so for
     * beams the start edge is dimmer than the end.
     */
    private static void quad(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            Palette palette,
            float alpha
    ) {
        vertex(consumer, matrix, a, palette, alpha * 0.58f);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, d, palette, alpha * 0.58f);

        // Reverse winding so the quad is visible from both sides
        vertex(consumer, matrix, d, palette, alpha * 0.58f);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, a, palette, alpha * 0.58f);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, Palette palette, float alpha) {
        // Final alpha is the passed alpha times the palette alpha, clamped to 0..1; e.g. 0.8 with
        // ember alpha 0.92 gives 0.736.
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(palette.red, palette.green, palette.blue, Mth.m_14036_(alpha * palette.alpha, 0.0f, 1.0f))
                .m_5752_();
    }

    /**
     * Builds a torso frame whose forward follows the yaw interpolated by partialTick between the
     * player fields f_20884_ and f_20883_.
     */
    private static BodyFrame bodyFrame(AbstractClientPlayer player, Vec3 playerPos, float partialTick) {
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        double radians = Math.toRadians(bodyYaw);
        // Yaw 0 gives forward (0, 0, 1) and right (1, 0, 0); yaw 90 gives forward (-1, 0, 0) and
        // right (0, 0, -1).
        Vec3 forward = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians)).m_82541_();
        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_).m_82541_();
        // The centre is 0.82 above the player position, so effects wrap the body rather than the
        // feet.
        return new BodyFrame(playerPos.m_82520_(0.0, 0.82, 0.0), forward, right, UP);
    }

    /**
     * Returns a point on an ellipse around the frame centre, radiusX along right and radiusZ along
     * forward, raised by yOffset plus a wave of twice the angle; e.g. angle 0 gives centre + right
     * * radiusX + up * yOffset.
     */
    private static Vec3 bodyPoint(BodyFrame frame, double angle, double radiusX, double radiusZ, double yOffset, double wave) {
        return frame.center
                .m_82549_(frame.right.m_82490_(Math.cos(angle) * radiusX))
                .m_82549_(frame.forward.m_82490_(Math.sin(angle) * radiusZ))
                .m_82549_(frame.up.m_82490_(yOffset + Math.sin(angle * 2.0) * wave));
    }

    private static ItemStack heldOchokochi(AbstractClientPlayer player) {
        // The stack from m_21205_ is checked before the one from m_21206_, so with the item in
        // both hands the first one decides the variant.
        if (player.m_21205_().m_150930_(MyMod.Ochokochi.get())) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_150930_(MyMod.Ochokochi.get())) {
            return player.m_21206_();
        }
        // Neither hand holds the item, so ItemStack.f_41583_ is passed on to breathVariant.
        return ItemStack.f_41583_;
    }

    /**
     * Period, in the level time units used by both handlers, between pulses for each variant;
     * variant 1 repeats slowest (62) and variant 2 fastest (38).
     */
    private static int pulseInterval(int variant) {
        return switch (variant) {
            case 1 -> 62;
            case 2 -> 38;
            case 3 -> 48;
            default -> 44;
        };
    }

    private static float pulseEnvelope(double now, int playerId, int variant) {
        double period = pulseInterval(variant);
        // Position within the current period, offset by 0.137 of a period per player id, always in
        // 0..1.
        double travel = positiveMod(now / period + playerId * 0.137, 1.0);
        // Fades in over travel 0.05 to 0.15 and out over 0.38 to 0.56, so each period is visible
        // for about half its length; e.g. travel 0.10 gives 0.5 and 0.47 gives 0.5.
        float fadeIn = smooth((float) Mth.m_14008_((travel - 0.05) / 0.10, 0.0, 1.0));
        float fadeOut = 1.0f - smooth((float) Mth.m_14008_((travel - 0.38) / 0.18, 0.0, 1.0));
        return Mth.m_14036_(fadeIn * fadeOut, 0.0f, 1.0f);
    }

    private static double randomOffset(RandomSource random, double amount) {
        // Uniform value in [-amount, amount) when m_188500_ returns values in [0, 1).
        return (random.m_188500_() - 0.5) * 2.0 * amount;
    }

    private static double positiveMod(double value, double divisor) {
        // Java's % keeps the sign of value, so a negative result is shifted up; e.g. -0.3 gives
        // 0.7.
        double result = value % divisor;
        return result < 0.0 ? result + divisor : result;
    }

    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0f, 1.0f);
        // Smoothstep 3x² - 2x³ on the clamped input: 0.5 maps to 0.5 and 0.25 to about 0.156, with
        // zero slope at both ends.
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    private static void ensureLevel(ClientLevel level) {
        // Same level object: the stored pulse indices still refer to its entities, so they are
        // kept.
        if (lastLevel == level) {
            return;
        }
        LAST_PULSES.clear();
        lastLevel = level;
    }

    private static void clearAll() {
        LAST_PULSES.clear();
        lastLevel = null;
    }

    /**
     * Centre plus three unit axes of a player's torso, built once per player per frame by
     * bodyFrame.
     */
    private record BodyFrame(Vec3 center, Vec3 forward, Vec3 right, Vec3 up) {
    }

    /**
     * Colour channels and a base alpha that vertex multiplies into each vertex's alpha.
     */
    private record Palette(float red, float green, float blue, float alpha) {
    }
}
