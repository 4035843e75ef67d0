package com.example.mymod.tianshu.client;
import com.example.mymod.networking.TianshuVisualPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {
    private static final Map<Integer, GuardianLayout> GUARDIAN_LAYOUTS = new HashMap<>();
    private static final Map<Long, Vec3> GUARD_COUNTER_DIRECTIONS = new HashMap<>();

    private record Stroke(
            int actorId,
            TianshuVisualPacket.Visual visual,
            Vec3 origin,
            Vec3 direction,
            float reach,
            double startedAt,
            double duration,
            int targetId,
            long seed
    ) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        /**
         * The comparison is strict, so a stroke still draws at exactly its end time.
         */
        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    private record SwordMotion(Vec3 center, Vec3 direction) {
    }

    private record SwordSample(
            double phase,
            float scale,
            Vec3 center,
            Vec3 direction,
            float rollDegrees
    ) {
    }

    private record GuardianFrame(List<SwordSample> samples) {
    }

    private record LayoutSample(double phase, float scale) {
    }

    private static void renderSlash(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float s,
            float alpha
    ) {
        Vec3 dir = stroke.direction.m_82541_();
        Vec3 side = perpendicular(dir);
        Vec3 up = dir.m_82537_(side).m_82541_();

        double length = stroke.reach * (stroke.visual == TianshuVisualPacket.Visual.R4 ? 0.70D : 0.56D);
        // This relies on the R visuals being declared in order starting at R1. Even offsets sweep
        // one way and odd offsets the other, and every offset past 2 uses the default vertical
        // profile.
        int kind = stroke.visual.ordinal() - TianshuVisualPacket.Visual.R1.ordinal();
        double stroke_direction = (kind & 1) == 0 ? 1.0D : -1.0D;
        int segments = 56;
        double traveling_window = 0.70D;
        // The visible arc travels along the slash: head leads, tail trails by the window.
        double reveal = smooth(s / 0.30F)
                + smooth((s - 0.36F) / 0.60F) * traveling_window;
        double head = Math.min(1.0D, reveal);
        double tail = Math.max(0.0D, reveal - traveling_window);
        // The arc vanishes only when reveal reaches 1.70. Below 1, head equals reveal and tail
        // stays at 0, and after that the gap shrinks from 0.70 toward zero.
        if (tail >= head) {
            return;
        }
        int visibleS = segments;
        Vec3 previous = null;
        // The inclusive bound gives 57 points and 56 ribbons. The first pass only seeds previous.
        for (int i = 0; i <= visibleS; i++) {
            double sampleT = (double) i / segments;
            double t = Mth.m_14139_(sampleT, tail, head);
            double horizontal = stroke_direction * (1.0D - t * 2.0D) * length;
            double vertical;
            switch (kind) {
                case 0 -> vertical = (0.72D - t * 1.35D) * length;
                case 1 -> vertical = (-0.56D + t * 1.18D) * length;
                case 2 -> vertical = (0.96D - t * 1.82D) * length;
                default -> vertical = (-0.92D + t * 1.84D) * length;
            }
            // The arc bulges ahead of the actor mid-swing. With reach 5 and a non-R4 visual,
            // length is 2.8, so the midpoint sits 0.70 + 0.616 = 1.316 forward.
            double forward = 0.70D + Math.sin(t * Math.PI) * length * 0.22D;
            Vec3 point = stroke.origin
                    .m_82549_(dir.m_82490_(forward))
                    .m_82549_(side.m_82490_(horizontal))
                    .m_82549_(up.m_82490_(vertical));

            if (previous != null) {
                // This is 0 at both ends of the arc and 1 in the middle, so width and alpha taper
                // at head and tail. At sampleT 0.25 it is about 0.785. The max keeps a
                // rounding-negative sine from reaching pow, which would return NaN.
                float shape = (float) Math.pow(Math.max(0D, Math.sin(sampleT * Math.PI)), 0.7D);
                drawColoredRibbon(consumer, matrix, camera, previous, point,
                        (stroke.visual == TianshuVisualPacket.Visual.R4 ? 0.48D : 0.32D) * shape,
                        alpha * shape * 0.18F, 1.0F, 0.55F, 0.09F);
                drawColoredRibbon(consumer, matrix, camera, previous, point,
                        (stroke.visual == TianshuVisualPacket.Visual.R4 ? 0.20D : 0.12D) * shape,
                        alpha * shape * 0.72F, 1.0F, 0.78F, 0.30F);
                // The bright core is lifted slightly along up so it does not sit exactly on the
                // wider layers drawn just before it.
                Vec3 bright_previous = previous.m_82549_(up.m_82490_(0.045D));
                Vec3 bright_point = point.m_82549_(up.m_82490_(0.045D));
                drawColoredRibbon(consumer, matrix, camera, bright_previous, bright_point,
                        0.023D * shape, alpha * shape, 1.0F, 0.98F, 0.86F);
            }
            previous = point;
        }

        if (stroke.visual == TianshuVisualPacket.Visual.R4) {
            Vec3 center = stroke.origin.m_82549_(dir.m_82490_(1.25D));
            drawColoredRibbon(consumer, matrix, camera,
                    center.m_82549_(side.m_82490_(-1.1D)).m_82549_(up.m_82490_(-0.8D)),
                    center.m_82549_(side.m_82490_(1.1D)).m_82549_(up.m_82490_(0.8D)),
                    0.15D, alpha * 0.82F, 1.0F, 0.84F, 0.28F);
        }
    }

    private static void renderBurst(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float s,
            float alpha
    ) {
        // The burst reaches full radius at s of about 0.357 (1 / 2.8) and then holds.
        double radius = stroke.reach * Mth.m_14036_(s * 2.8F, 0.0F, 1.0F);
        int spokes = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 16 : 12;
        float red = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 0.65F : 1.0F;
        float green = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 0.92F : 0.68F;
        float blue = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 1.0F : 0.08F;
        for (int i = 0; i < spokes; i++) {
            double angle = 6.2831855F * i / spokes + nowRotation(stroke.seed);
            // This cycles -0.42, 0 and 0.42 so the spokes alternate below, level with and above
            // the ring.
            double lift = ((i % 3) - 1) * 0.42D;
            Vec3 dir = new Vec3(Math.cos(angle), lift, Math.sin(angle)).m_82541_();
            drawColoredRibbon(consumer, matrix, camera, stroke.origin,
                    stroke.origin.m_82549_(dir.m_82490_(radius)), 0.055D, alpha, red, green, blue);
        }
        renderHorizontalRing(consumer, matrix, camera, stroke.origin, radius * 0.72D,
                nowRotation(stroke.seed), 0.045D, alpha, red, green, blue);
    }

    private static void renderGuardianIntercept(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float s,
            float alpha
    ) {
        Vec3 impact = stroke.origin.m_82549_(stroke.direction.m_82490_(stroke.reach));
        SwordMotion sword = guardianInterceptMotion(stroke, s);
        // The trail fades out over s from 0.38 to 0.66, starting as the burst begins.
        float trail_alpha = 1.0F - smooth((s - 0.38F) / 0.28F);
        drawColoredRibbon(consumer, matrix, camera, stroke.origin, sword.center, 0.075D,
                alpha * trail_alpha * 0.58F, 1.0F, 0.72F, 0.10F);
        if (s >= 0.38F) {
            float burst_progress = Mth.m_14036_((s - 0.38F) / 0.34F, 0.0F, 1.0F);
            // The sub-stroke's start and duration cover the same 0.38 to 0.72 window as
            // burst_progress. Its reach of 0.68 is fully open once burst_progress reaches about
            // 0.357, which is s of about 0.50.
            Stroke burst = new Stroke(stroke.actorId, TianshuVisualPacket.Visual.GUARD_BLOCK, impact,
                    stroke.direction, 0.68F, stroke.startedAt + stroke.duration * 0.38D,
                    stroke.duration * 0.34D, stroke.targetId, stroke.seed);
            renderBurst(consumer, matrix, camera, burst, burst_progress, alpha);
        }
    }

    private static void renderGuardianCounter(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float s,
            float alpha
    ) {
        SwordMotion sword = guardianCounterMotion(stroke, s);
        // A zero-length motion direction falls back to the stroke direction rather than
        // normalising zero.
        Vec3 direction = sword.direction.m_82556_() < 0.000001D
                ? stroke.direction : sword.direction.m_82541_();
        if (s < 0.18F) {
            drawColoredRibbon(consumer, matrix, camera, stroke.origin, sword.center, 0.045D,
                    alpha * 0.34F, 1.0F, 0.82F, 0.34F);
            return;
        }
        float thrust = easeInCubic(Mth.m_14036_((s - 0.18F) / 0.62F, 0.0F, 1.0F));
        Vec3 guard = stroke.origin.m_82546_(direction.m_82490_(0.20D));
        // The trail tail stays at the guard point until thrust passes 0.30, then follows the
        // sword, so the streak keeps a bounded length.
        Vec3 active_trail = guard.m_165921_(sword.center, Math.max(0.0F, thrust - 0.30F));
        drawColoredRibbon(consumer, matrix, camera, active_trail, sword.center, 0.18D,
                alpha * 0.22F, 1.0F, 0.38F, 0.02F);
        drawColoredRibbon(consumer, matrix, camera, active_trail, sword.center, 0.075D,
                alpha * 0.88F, 1.0F, 0.82F, 0.28F);
        Vec3 tip = sword.center.m_82549_(direction.m_82490_(0.56D));
        renderOrientedRing(consumer, matrix, camera, tip, direction, 0.11D + thrust * 0.07D,
                nowRotation(stroke.seed), 0.014D, alpha * (0.34F + thrust * 0.46F), 1.0F, 0.92F, 0.60F);
    }

    private static void renderFormationOpening(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float s,
            float alpha
    ) {
        // The radius is full once s reaches about 0.69 (1 / 1.45).
        double radius = stroke.reach * Mth.m_14036_(s * 1.45F, 0.0F, 1.0F);
        renderHorizontalRing(consumer, matrix, camera, stroke.origin.m_82520_(0.0D, -0.90D, 0.0D),
                radius, s * 1.4D, 0.100D, alpha, 1.0F, 0.66F, 0.06F);
        // This ring turns the opposite way to the ground ring.
        renderHorizontalRing(consumer, matrix, camera, stroke.origin.m_82520_(0.0D, 0.25D, 0.0D),
                radius * 0.72D, -s * 2.0D, 0.065D, alpha, 1.0F, 0.90F, 0.46F);
        for (int i = 0; i < 7; i++) {
            double angle = 6.2831855F * i / 7.0D + s * 0.7D;
            Vec3 foot = stroke.origin.m_82520_(
                    Math.cos(angle) * radius, -0.85D, Math.sin(angle) * radius);
            // The pillars grow 2.60 units upward over the stroke.
            Vec3 head = foot.m_82520_(0.0D, 2.60D * s, 0.0D);
            drawColoredRibbon(consumer, matrix, camera, foot, head, 0.060D,
                    alpha * 0.75F, 1.0F, 0.72F, 0.10F);
        }
    }

    private static void renderBlade(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 direction,
            double length,
            double width,
            float alpha
    ) {
        renderBladeLayer(consumer, matrix, camera, center, direction, length, width * 2.25D,
                alpha * 0.22F, 1.0F, 0.38F, 0.02F);
        renderBladeLayer(consumer, matrix, camera, center, direction, length, width * 1.32D,
                alpha * 0.72F, 1.0F, 0.66F, 0.08F);
        renderBladeLayer(consumer, matrix, camera, center, direction, length, width * 0.62D,
                alpha, 1.0F, 0.96F, 0.72F);
    }

    private static void renderBladeLayer(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 direction,
            double length,
            double width,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        Vec3 dir = direction.m_82541_();
        // The blade plane faces the camera. When looking straight down the blade the cross product
        // vanishes, so a world-based perpendicular is used instead.
        Vec3 side = camera.m_82546_(center).m_82537_(dir);
        if (side.m_82556_() < 0.00001D) {
            side = perpendicular(dir);
        }
        side = side.m_82541_();
        // The blade extends 62% of its length ahead of center and 38% behind, 100% in total.
        Vec3 tip = center.m_82549_(dir.m_82490_(length * 0.62D));
        Vec3 base = center.m_82546_(dir.m_82490_(length * 0.38D));
        Vec3 p1 = center.m_82549_(side.m_82490_(width));
        Vec3 p2 = center.m_82546_(side.m_82490_(width));

        // Tip, side, base, side forms a diamond outline.
        quad(consumer, matrix, tip, p2, base, p1, red, green, blue, alpha);
        Vec3 hilt_center = base.m_82549_(dir.m_82490_(length * 0.08D));
        Vec3 hilt_side = side.m_82490_(width * 1.9D);
        drawColoredRibbon(consumer, matrix, camera, hilt_center.m_82546_(hilt_side),
                hilt_center.m_82549_(hilt_side), width * 0.38D, alpha * 0.90F, red, green, blue);
    }

    private static void drawRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 start,
            Vec3 end,
            double halfWidth,
            float alpha
    ) {
        drawColoredRibbon(consumer, matrix, camera, start, end, halfWidth,
                alpha, 1.0F, 0.76F, 0.18F);
    }

    private static void drawColoredRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 start,
            Vec3 end,
            double halfWidth,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        Vec3 axis = end.m_82546_(start);
        // Segments shorter than about 0.001 are skipped because they have no usable axis to build
        // a side vector from.
        if (axis.m_82556_() < 0.000001D) {
            return;
        }

        // Billboard the ribbon so its flat side faces the camera.
        Vec3 mid = start.m_82549_(end).m_82490_(0.5D);
        // Viewing along the ribbon axis makes this cross product zero, hence the fallback below.
        Vec3 side = camera.m_82546_(mid).m_82537_(axis);
        if (side.m_82556_() < 0.000001D) {
            side = perpendicular(axis);
        }
        side = side.m_82541_().m_82490_(halfWidth);

        Vec3 a = start.m_82549_(side);
        Vec3 b = end.m_82549_(side);
        Vec3 c = end.m_82546_(side);
        Vec3 d = start.m_82546_(side);
        quad(consumer, matrix, a, b, c, d, red, green, blue, alpha);
    }

    private static void renderHorizontalRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            double radius,
            double rotation,
            double width,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        // Tiny or invisible rings draw nothing.
        if (radius <= 0.01D || alpha <= 0.001F) {
            return;
        }
        int segments = 28;
        Vec3 previous = center.m_82520_(Math.cos(rotation) * radius, 0.0D,
                Math.sin(rotation) * radius);
        // The loop starts at 1 because previous already holds angle 0. The last point lands back
        // on the start and closes the ring.
        for (int i = 1; i <= segments; i++) {
            double angle = rotation + 6.2831855F * i / segments;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0.0D,
                    Math.sin(angle) * radius);
            drawColoredRibbon(consumer, matrix, camera, previous, point, width, alpha, red, green, blue);
            previous = point;
        }
    }

    private static void renderOrientedRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 direction,
            double radius,
            double rotation,
            double width,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        if (radius <= 0.01D || alpha <= 0.001F) {
            return;
        }
        Vec3 u = perpendicular(direction);
        // u and v span the plane normal to direction, so the ring faces along the thrust.
        Vec3 v = direction.m_82541_().m_82537_(u).m_82541_();
        int segments = 32;
        Vec3 previous = center.m_82549_(u.m_82490_(Math.cos(rotation) * radius))
                .m_82549_(v.m_82490_(Math.sin(rotation) * radius));
        for (int i = 1; i <= segments; i++) {
            double angle = rotation + 6.2831855F * i / segments;
            Vec3 point = center.m_82549_(u.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(v.m_82490_(Math.sin(angle) * radius));
            drawColoredRibbon(consumer, matrix, camera, previous, point, width, alpha, red, green, blue);
            previous = point;
        }
    }

    private static void renderVerticalSigil(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 u,
            double radius,
            double rotation,
            float alpha
    ) {
        // This ring lies in the plane of u and world up. The radius is not checked here.
        Vec3 v = new Vec3(0.0D, 1.0D, 0.0D);
        int segments = 24;
        Vec3 previous = center.m_82549_(u.m_82490_(Math.cos(rotation) * radius))
                .m_82549_(v.m_82490_(Math.sin(rotation) * radius));
        for (int i = 1; i <= segments; i++) {
            double angle = rotation + 6.2831855F * i / segments;
            Vec3 point = center.m_82549_(u.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(v.m_82490_(Math.sin(angle) * radius));
            drawColoredRibbon(consumer, matrix, camera, previous, point, 0.025D,
                    alpha, 1.0F, 0.70F, 0.10F);
            previous = point;
        }
    }

    private static double nowRotation(long seed) {
        // The angle depends only on the seed's low 10 bits, so it is fixed for a stroke's
        // lifetime. For example, 512 maps to about 3.14 radians, and 0 and 1023 give the same
        // angle.
        return ((seed & 1023L) / 1023.0D) * 6.2831854820251465D;
    }

    private static void quad(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        vertex(consumer, matrix, a, red, green, blue, alpha);
        vertex(consumer, matrix, b, red, green, blue, alpha);
        vertex(consumer, matrix, c, red, green, blue, alpha);
        vertex(consumer, matrix, d, red, green, blue, alpha);
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 point,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    private static Vec3 perpendicular(Vec3 direction) {
        // Crossing with world up fails for vertical directions, so the X axis is used in that
        // case. The result has unit length.
        Vec3 result = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (result.m_82556_() < 0.00001D) {
            result = direction.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        return result.m_82541_();
    }

    private static float eventPartial(Entity entity) {
        return Minecraft.m_91087_().m_91296_();
    }

    private static GuardianFrame guardianFrame(Player player, int swordCount, double gameTick) {
        // There is one layout per entity id, created on first use.
        GuardianLayout layout = GUARDIAN_LAYOUTS.computeIfAbsent(player.m_19879_(),
                id -> new GuardianLayout());
        // A negative sword count is treated as zero.
        List<LayoutSample> samples = layout.sample(Math.max(0, swordCount), gameTick);
        float partial = eventPartial(player);
        float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        double yaw = Math.toRadians(bodyYaw);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // The formation is centred 1.08 above the player's interpolated position and 1.08 behind
        // the body.
        Vec3 center = player.m_20318_(partial).m_82520_(0.0D, 1.08D, 0.0D)
                .m_82546_(forward.m_82490_(1.08D));
        List<SwordSample> result = new ArrayList<>(samples.size());
        int index = 0;
        for (LayoutSample sample : samples) {
            // Each unit of phase swings 70 degrees. At phase 1 a sword sits about 1.09 to the
            // side, 0.16 further back and 0.24 up, while at phase 0 it is 0.70 up.
            double phase = Math.toRadians(70.0D) * sample.phase;
            // The index offset makes the swords bob out of step.
            double hover = Math.sin(gameTick * 0.22D + index * 1.47D) * 0.075D;
            Vec3 position = center
                    .m_82549_(side.m_82490_(Math.sin(phase) * 1.16D))
                    .m_82546_(forward.m_82490_((1.0D - Math.cos(phase)) * 0.24D))
                    .m_82520_(0.0D, Math.cos(phase) * 0.70D + hover, 0.0D);
            // Swords further out lean outward by 0.17 per unit of phase and tip slightly forward.
            Vec3 direction = new Vec3(0.0D, 1.0D, 0.0D)
                    .m_82549_(side.m_82490_(-sample.phase * 0.17D))
                    .m_82549_(forward.m_82490_(0.10D))
                    .m_82541_();
            float roll = -bodyYaw + (float) sample.phase * 8.0F;
            result.add(new SwordSample(sample.phase, sample.scale, position, direction, roll));
            index++;
        }
        return new GuardianFrame(result);
    }

    private static SwordMotion guardianInterceptMotion(Stroke stroke, float s) {
        Vec3 impact = stroke.origin.m_82549_(stroke.direction.m_82490_(stroke.reach));
        // Phases by progress: 0 to 0.38 travels from the origin to the impact point, 0.52 starts
        // the turn, 0.84 ends it, and after that it holds. renderGuardianIntercept uses the same
        // 0.38 boundary, so change both together.
        if (s < 0.38F) {
            float setup = easeOutCubic(Mth.m_14036_(s / 0.38F, 0.0F, 1.0F));
            return new SwordMotion(stroke.origin.m_165921_(impact, setup), stroke.direction);
        }
        if (s < 0.52F) {
            return new SwordMotion(impact, stroke.direction);
        }

        // With no entry for this seed the counter direction equals the stroke direction, so the
        // turn phase does not rotate.
        Vec3 counter = GUARD_COUNTER_DIRECTIONS.getOrDefault(stroke.seed, stroke.direction);
        if (s < 0.84F) {
            float spin = smooth((s - 0.52F) / 0.32F);
            return new SwordMotion(impact, interpolateDirection(stroke.direction,
                    counter, spin));
        }
        return new SwordMotion(impact, counter);
    }

    private static SwordMotion guardianCounterMotion(Stroke stroke, float s) {
        Vec3 fallback_target = stroke.origin.m_82549_(stroke.direction.m_82490_(stroke.reach));
        Vec3 target = fallback_target;
        Minecraft client = Minecraft.m_91087_();
        // A negative targetId means no entity. A resolved living entity overrides the fixed point,
        // so the thrust follows a moving target.
        if (client.f_91073_ != null && stroke.targetId >= 0) {
            Entity entity = client.f_91073_.m_6815_(stroke.targetId);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                target = living.m_20191_().m_82399_();
            }
        }

        Vec3 to_target = target.m_82546_(stroke.origin);
        // If the target sits on the origin, aim straight up instead of normalising a zero vector.
        Vec3 direction = to_target.m_82556_() < 0.000001D
                ? new Vec3(0.0D, 1.0D, 0.0D) : to_target.m_82541_();
        if (s < 0.18F) {
            float guard = smooth(s / 0.18F);
            return new SwordMotion(stroke.origin.m_82546_(direction.m_82490_(0.20D * guard)),
                    direction);
        }

        // The thrust spans s from 0.18 to 0.80 and has reached its end by 0.80. The 0.18, 0.62 and
        // 0.20 constants are repeated in renderGuardianCounter and must match.
        float thrust = easeInCubic(Mth.m_14036_((s - 0.18F) / 0.62F, 0.0F, 1.0F));
        Vec3 guard_position = stroke.origin.m_82546_(direction.m_82490_(0.20D));
        Vec3 end = target;
        return new SwordMotion(guard_position.m_165921_(end, thrust), direction);
    }
}
