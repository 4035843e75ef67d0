/*
 * Keeps a short-lived client-side list of crescent slash effects and draws them each frame as
 * translucent quads. addSlash records an effect with a start time in game ticks plus partial tick;
 * onClientTick drops effects past their lifetime at the end of each client tick; onRenderLevel,
 * after particles, draws every effect in range through renderSlash, which layers arcs and blade
 * strokes built by drawArc, drawBladeStroke and arcPoint. The effect list and the remembered level
 * are static state shared by all three entry points, and the list is cleared whenever the current
 * level changes or disappears, so effects never carry over between worlds.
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "fantasyweapons")
public final class MoonRiteVisualRenderer {
    /**
     * Cap on stored effects; when full, addSlash removes the oldest entry at index 0 before
     * adding, so the list works as a bounded first-in-first-out queue.
     */
    private static final int MAX_EFFECTS = 96;
    /**
     * Lifetime in ticks; renderSlash divides elapsed ticks by this, so 3.75 ticks elapsed gives
     * age 0.5.
     */
    private static final double DURATION_TICKS = 7.5D;
    /**
     * Kept squared so it can be compared with a squared distance without a square root; effects
     * beyond 96 blocks from the camera are skipped when drawing but still expire as usual.
     */
    private static final double MAX_DISTANCE_SQR = 96.0D * 96.0D;
    /**
     * Mutable list read and changed by addSlash, the tick handler and the render handler, with no
     * locking.
     */
    private static final List<SlashEffect> EFFECTS = new ArrayList<>();
    /**
     * Level the stored effects belong to; comparing the current level against it detects a world
     * switch or disconnect.
     */
    private static ClientLevel lastLevel;

    private MoonRiteVisualRenderer() {
    }

    /**
     * Does nothing without a loaded level. The direction is flattened onto the horizontal plane
     * and normalized, slashIndex is clamped to 0..2 and tier to 1..3, so renderSlash's switch and
     * radius formula only ever see those ranges.
     */
    public static void addSlash(Vec3 origin, Vec3 direction, int slashIndex, int tier) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        if (level != lastLevel) { EFFECTS.clear(); lastLevel = level; }
        if (EFFECTS.size() >= MAX_EFFECTS) EFFECTS.remove(0);
        Vec3 horizontal = direction.m_82542_(1.0D, 0.0D, 1.0D);
        // A squared length under 1e-6 means the direction is almost vertical or zero, so
        // normalizing it would be unstable; +Z is used instead.
        if (horizontal.m_82556_() < 1.0E-6D) horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        // The start time adds the frame's partial tick, matching the fractional clock in
        // onRenderLevel so the reveal begins at zero on the next frame.
        EFFECTS.add(new SlashEffect(origin, horizontal.m_82541_(), Mth.m_14045_(slashIndex, 0, 2),
                Mth.m_14045_(tier, 1, 3), level.m_46467_() + (double) minecraft.m_91296_()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so expiry runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // The level comparison runs before the null check so lastLevel becomes null on disconnect
        // and the next level counts as a new one.
        if (level != lastLevel) { EFFECTS.clear(); lastLevel = level; }
        if (level == null) { EFFECTS.clear(); return; }
        double now = level.m_46467_();
        // Expiry uses whole game ticks: an effect started at 100.4 survives at 107 (6.6 elapsed)
        // and is removed at 108 (7.6 > 7.5).
        EFFECTS.removeIf(effect -> now - effect.startTick > DURATION_TICKS);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws only at the after-particles stage and skips all work when nothing is queued.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A different level means the stored effects belong to an old world, so they are dropped
        // and nothing is drawn this frame.
        if (level == null || level != lastLevel) { EFFECTS.clear(); lastLevel = level; return; }
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        // Fractional render time keeps the animation moving smoothly between ticks.
        double now = level.m_46467_() + (double) event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        // All quads of all effects go into one buffer for a single render type, which is ended
        // explicitly after the loop.
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        poseStack.m_85836_();
        // Translating by minus the camera position lets every vertex be given in world coordinates
        // while rendering relative to the camera; the pop after the loop must match this push.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // The matrix is read once after the translation and reused for every vertex of every
        // effect.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        for (SlashEffect effect : EFFECTS) {
            if (effect.origin.m_82557_(camera) > MAX_DISTANCE_SQR) continue;
            renderSlash(consumer, matrix, effect, now);
        }
        poseStack.m_85849_();
        // Ends the batch now so these quads are drawn at this stage.
        bufferSource.m_109912_(RenderType.m_110502_());
    }

    /**
     * age runs 0 to 1 over the lifetime; reveal eases the sweep in over the first 22 percent of
     * it; alpha stays 1 until age 0.28 and then eases to 0 at age 1. Example: age 0.11 gives
     * reveal smooth(0.5) = 0.5 with alpha 1, and age 0.64 gives alpha 1 - smooth(0.5) = 0.5. Every
     * piece is centred 0.95 above the origin and 3.7 blocks ahead along the direction.
     */
    private static void renderSlash(VertexConsumer consumer, Matrix4f matrix, SlashEffect effect, double now) {
        float age = Mth.m_14036_((float) ((now - effect.startTick) / DURATION_TICKS), 0.0F, 1.0F);
        float reveal = smooth(Mth.m_14036_(age / 0.22F, 0.0F, 1.0F));
        float alpha = 1.0F - smooth(Mth.m_14036_((age - 0.28F) / 0.72F, 0.0F, 1.0F));
        // Effects almost fully faded are skipped entirely.
        if (alpha <= 0.002F) return;

        // After clamping only index 1 is odd, so only the second slash sweeps the other way.
        boolean reverse = effect.slashIndex % 2 == 1;
        // Example: tier 2 with slashIndex 1 gives 4.9 + 0.96 + 0.18 = 6.04 blocks.
        double radius = 4.9D + effect.tier * 0.48D + effect.slashIndex * 0.18D;
        // Indexes 0 and 1 tilt the arc 22 degrees to opposite sides; index 2 is almost level.
        double tilt = switch (effect.slashIndex) {
            case 0 -> Math.toRadians(22.0D);
            case 1 -> Math.toRadians(-22.0D);
            default -> Math.toRadians(2.0D);
        };
        Vec3 center = effect.origin.m_82520_(0.0D, 0.95D, 0.0D).m_82549_(effect.direction.m_82490_(3.7D));

        // Drawn from the outside in: a wide faint glow, then the body, then a thin near-white
        // core, each pushed slightly further forward and slightly narrower so the layers stack.
        drawArc(consumer, matrix, center, effect.direction, radius + 0.18D, tilt, reveal, reverse, 0.24D, 0.18F, 0.28F, 1.0F, alpha * 0.13F);
        drawArc(consumer, matrix, center.m_82549_(effect.direction.m_82490_(0.035D)), effect.direction, radius, tilt, reveal, reverse, 0.14D, 0.18F, 0.66F, 1.0F, alpha * 0.86F);
        drawArc(consumer, matrix, center.m_82549_(effect.direction.m_82490_(0.075D)), effect.direction, radius - 0.045D, tilt, reveal, reverse, 0.035D, 0.90F, 1.0F, 1.0F, alpha);
        // The echo arc starts revealing at age 0.06 and is fully out by 0.38, trailing the main
        // arc.
        float echoReveal = smooth(Mth.m_14036_((age - 0.06F) / 0.32F, 0.0F, 1.0F));
        // The echo sits 0.22 behind the centre at 84 percent of the radius, its tilt shifted 0.16
        // radians with the sign set by reverse.
        drawArc(consumer, matrix, center.m_82546_(effect.direction.m_82490_(0.22D)), effect.direction, radius * 0.84D, tilt + (reverse ? 0.16D : -0.16D), echoReveal, reverse, 0.06D, 0.64F, 0.28F, 1.0F, alpha * 0.48F);

        // Two straight strokes at the arc's tilt angle, longer than the radius, lay a blade line
        // across the arc.
        drawBladeStroke(consumer, matrix, center.m_82549_(effect.direction.m_82490_(0.11D)), effect.direction, tilt, radius * 1.75D, reveal, reverse, 0.045D, 0.68F, 0.90F, 1.0F, alpha * 0.82F);
        drawBladeStroke(consumer, matrix, center.m_82549_(effect.direction.m_82490_(0.14D)), effect.direction, tilt, radius * 1.62D, reveal, reverse, 0.025D, 1.0F, 1.0F, 1.0F, alpha);

        // The third slash (index 2) adds a wider, delayed arc behind the others with a fixed tilt
        // and a forward sweep.
        if (effect.slashIndex == 2) {
            float finalReveal = smooth(Mth.m_14036_((age - 0.04F) / 0.30F, 0.0F, 1.0F));
            drawArc(consumer, matrix, center.m_82546_(effect.direction.m_82490_(0.42D)), effect.direction, radius * 1.08D, -0.20D, finalReveal, false, 0.075D, 0.72F, 0.38F, 1.0F, alpha * 0.62F);
        }
    }

    /**
     * Draws a crescent band as up to 64 quads of four vertices, with the angle going from -1.30 to
     * 1.30 radians, or the other way when reverse is set. Only the first reveal fraction is drawn:
     * visible is ceil(64 * reveal), at least 1, and the last segment's end is clipped to reveal.
     * Example: reveal 0.5 draws 32 quads, ending at angle 0.
     */
    private static void drawArc(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 forward, double radius, double tilt,
            float reveal, boolean reverse, double halfWidth, float red, float green, float blue, float alpha) {
        if (alpha <= 0.002F || reveal <= 0.0F) return;
        // right is forward turned a quarter turn in the horizontal plane; a forward of +Z gives
        // -X.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        int segments = 64;
        int visible = Math.max(1, Mth.m_14167_(segments * reveal));
        double start = reverse ? 1.30D : -1.30D;
        double end = reverse ? -1.30D : 1.30D;
        for (int index = 0; index < visible; index++) {
            double tA = index / (double) segments;
            double tB = Math.min(reveal, (index + 1) / (double) segments);
            // Narrow the band towards both ends of the arc
            double taper = Math.pow(Math.max(0.0D, Math.sin(Math.PI * (tA + tB) * 0.5D)), 0.60D);
            double localWidth = halfWidth * taper;
            double angleA = Mth.m_14139_(tA, start, end);
            double angleB = Mth.m_14139_(tB, start, end);
            Vec3 aOuter = arcPoint(center, right, up, forward, angleA, radius + localWidth, tilt);
            Vec3 bOuter = arcPoint(center, right, up, forward, angleB, radius + localWidth, tilt);
            Vec3 bInner = arcPoint(center, right, up, forward, angleB, radius - localWidth, tilt);
            Vec3 aInner = arcPoint(center, right, up, forward, angleA, radius - localWidth, tilt);
            // While the arc is still growing, the front edge of the leading quad is dimmed to 35
            // percent to soften the moving tip.
            float head = index == visible - 1 && reveal < 0.98F ? 0.35F : 1.0F;
            // In each quad the earlier edge is drawn at 46 percent alpha and the later edge at
            // full alpha, so the band shades along the sweep.
            vertex(consumer, matrix, aOuter, red, green, blue, alpha * 0.46F);
            vertex(consumer, matrix, bOuter, red, green, blue, alpha * head);
            vertex(consumer, matrix, bInner, red, green, blue, alpha * head);
            vertex(consumer, matrix, aInner, red, green, blue, alpha * 0.46F);
        }
    }

    /**
     * Places a point on an ellipse flattened vertically to 22 percent of the radius, rotates it by
     * tilt in the right-up plane, then pushes it forward by cos(angle) * 0.16 so the middle bows
     * ahead. At angle 0 with tilt 0 the point is 0.22 * radius above centre and 0.16 ahead.
     */
    private static Vec3 arcPoint(Vec3 center, Vec3 right, Vec3 up, Vec3 forward, double angle, double radius, double tilt) {
        double horizontal = Math.sin(angle) * radius;
        double vertical = Math.cos(angle) * radius * 0.22D;
        double tiltedHorizontal = horizontal * Math.cos(tilt) - vertical * Math.sin(tilt);
        double tiltedVertical = horizontal * Math.sin(tilt) + vertical * Math.cos(tilt);
        return center.m_82549_(right.m_82490_(tiltedHorizontal)).m_82549_(up.m_82490_(tiltedVertical)).m_82549_(forward.m_82490_(Math.cos(angle) * 0.16D));
    }

    /**
     * Draws one quad along the direction given by angle in the right-up plane, centred on center
     * with total length length, growing from one end as reveal goes from 0 to 1; reverse starts
     * from the positive end. Example: length 10, reveal 0.5, not reversed, covers -5 to 0 along
     * the axis.
     */
    private static void drawBladeStroke(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 forward, double angle,
            double length, float reveal, boolean reverse, double halfWidth, float red, float green, float blue, float alpha) {
        if (alpha <= 0.002F || reveal <= 0.0F) return;
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 axis = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle))).m_82541_();
        // width is perpendicular to axis in the same plane and scaled to halfWidth, so the quad is
        // twice halfWidth thick.
        Vec3 width = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle))).m_82541_().m_82490_(halfWidth);
        double startDistance = reverse ? length * 0.5D : -length * 0.5D;
        double endDistance = reverse ? Mth.m_14139_(reveal, length * 0.5D, -length * 0.5D) : Mth.m_14139_(reveal, -length * 0.5D, length * 0.5D);
        Vec3 start = center.m_82549_(axis.m_82490_(startDistance));
        Vec3 end = center.m_82549_(axis.m_82490_(endDistance));
        // The starting end is drawn at 30 percent alpha so the stroke fades toward where it began.
        vertex(consumer, matrix, start.m_82549_(width), red, green, blue, alpha * 0.30F);
        vertex(consumer, matrix, end.m_82549_(width), red, green, blue, alpha);
        vertex(consumer, matrix, end.m_82546_(width), red, green, blue, alpha);
        vertex(consumer, matrix, start.m_82546_(width), red, green, blue, alpha * 0.30F);
    }

    /**
     * Emits one position-and-colour vertex transformed by matrix; the callers always emit four in
     * a row for each quad.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, float red, float green, float blue, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_).m_85950_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Smoothstep 3v² - 2v³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends;
     * every caller clamps the input to 0..1 first.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * direction is already horizontal and unit length; startTick is fractional game time when the
     * slash was added.
     */
    private record SlashEffect(Vec3 origin, Vec3 direction, int slashIndex, int tier, double startTick) {
    }
}
