/*
 * Draws short-lived, camera-facing-free line effects on the client when a gefa visual packet
 * arrives, as flat glyphs built from thin quads in a vertical plane in front of the actor.
 * handle() queues an Effect stamped with the level's game time, onClientTick expires it once its
 * lifetime passes, and onRenderLevel draws every live, nearby effect after particles each frame.
 * The queue, and the level it belongs to, are static state shared by these three entry points; any
 * level change or logout empties it. renderEffect picks a style-specific shape from progress, and
 * all shapes reduce to drawBeam and colorVertex, which each emit four vertices.
 */
package com.example.mymod.YingJie.client;

import com.example.mymod.YingJie.appearance.YingJieAppearanceResolver;
import com.example.mymod.YingJie.appearance.YingJieAppearanceTheme;
import com.example.mymod.networking.YingJieGefaVisualPacket;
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
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class YingJieGefaVisualEffects {
    /**
     * Cap on queued effects; handle() drops the oldest entries beyond this count.
     */
    private static final int MAX_EFFECTS = 36;
    /**
     * Squared so it can be compared to a squared distance without a square root; 96 blocks gives
     * 9216.
     */
    private static final double MAX_DISTANCE_SQR = 96.0 * 96.0;
    /**
     * Ordered oldest first, because handle() appends, so trimming from the front removes the
     * oldest effects.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();
    /**
     * Level the queued effects belong to; compared by identity in ensureLevel.
     */
    private static ClientLevel lastLevel;

    private YingJieGefaVisualEffects() {
    }

    /**
     * Runs on packet receipt; without a loaded level there is no game time to stamp, so the packet
     * is ignored.
     */
    public static void handle(YingJieGefaVisualPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        // Must run before adding, so an effect from a new level is not wiped right after being
        // queued.
        ensureLevel(minecraft.f_91073_);
        // Only the horizontal heading is kept, so every glyph stands upright regardless of the
        // actor's pitch.
        Vec3 direction = horizontal(packet.direction());
        EFFECTS.add(new Effect(
                packet.actorId(),
                packet.center(),
                direction,
                YingJieAppearanceResolver.martialStyle(packet.appearanceProfile()),
                packet.seed(),
                minecraft.f_91073_.m_46467_()));
        // With 37 entries, subList(0, 1) is cleared, removing just the single oldest one and
        // leaving 36.
        if (EFFECTS.size() > MAX_EFFECTS) {
            EFFECTS.subList(0, EFFECTS.size() - MAX_EFFECTS).clear();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in two phases; acting only on END keeps expiry to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            clear();
            return;
        }
        ensureLevel(minecraft.f_91073_);
        long now = minecraft.f_91073_.m_46467_();
        // Strictly greater, so an effect with lifetime 9 started at tick 100 survives through tick
        // 109 and is removed at tick 110.
        EFFECTS.removeIf(effect -> now - effect.startTick > effect.lifetime());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing after particles lets the translucent glyphs layer over them; an empty queue
        // skips all buffer setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        // Adding the partial tick gives a fractional time, so progress changes smoothly between
        // ticks instead of in 9 or 11 steps.
        double now = minecraft.f_91073_.m_46467_() + (double) event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110502_();
        VertexConsumer consumer = buffers.m_6299_(renderType);

        // Translating by the negative camera position makes the world-space vertices
        // camera-relative; the push here and pop below keep the caller's pose unchanged.
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // Captured once after the translation and shared by every vertex of every effect in this
        // frame.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        for (Effect effect : EFFECTS) {
            if (effect.center.m_82557_(camera) > MAX_DISTANCE_SQR) {
                continue;
            }
            // Clamped to 0..1 so a frame landing between expiry and the next tick cleanup still
            // draws the final state, not beyond it.
            float progress = Mth.m_14036_((float) (now - effect.startTick) / effect.lifetime(), 0.0F, 1.0F);
            renderEffect(consumer, matrix, effect, progress);
        }
        poseStack.m_85849_();
        // Ending this render type's batch here makes the queued quads draw in this stage rather
        // than at some later flush.
        buffers.m_109912_(renderType);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Derives shared timing curves once and passes them to the style painter chosen by
     * effect.style.
     */
    private static void renderEffect(VertexConsumer consumer, Matrix4f matrix, Effect effect, float progress) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(effect.style);
        Vec3 forward = effect.direction;
        // Horizontal perpendicular of forward: forward (0, 0, 1) gives right (-1, 0, 0); with up
        // this spans the glyph plane facing forward.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // The glyph sits 0.56 ahead of the centre and 0.83 higher.
        Vec3 center = effect.center.m_82549_(forward.m_82490_(0.56)).m_82520_(0.0, 0.83, 0.0);
        // Reveal finishes early: at progress 0.28 it is already 1, so shapes are fully built in
        // the first 28% of the lifetime.
        float reveal = smooth(Mth.m_14036_(progress / 0.28F, 0.0F, 1.0F));
        // Fade stays 1 until progress 0.48, then eases to 0 at 1.0; at progress 0.74 the inner
        // value is 0.5, so fade is 0.5.
        float fade = 1.0F - smooth(Mth.m_14036_((progress - 0.48F) / 0.52F, 0.0F, 1.0F));
        // Sine over half a turn, so pulse rises from 0.84 to 1.0 at progress 0.5 and falls back to
        // 0.84 at the end.
        float pulse = 0.84F + Mth.m_14031_(progress * (float) Math.PI) * 0.16F;

        switch (effect.style) {
            case 1 -> renderTalisman(consumer, matrix, center, right, up, theme, fade, reveal, pulse);
            case 2 -> renderLotus(consumer, matrix, center, right, up, theme, fade, reveal, pulse);
            case 3 -> renderCloudArm(consumer, matrix, center, right, up, theme, fade, reveal, progress);
            case 4 -> renderJadeStop(consumer, matrix, center, right, up, theme, fade, reveal, progress);
            case 5 -> renderWave(consumer, matrix, center, right, up, forward, theme, fade, reveal, progress);
            // Style 0 and any unlisted value fall through to the sabre glyph.
            default -> renderSabre(consumer, matrix, center, right, up, theme, fade, reveal, pulse);
        }
    }

    private static void renderSabre(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                    YingJieAppearanceTheme theme, float fade, float reveal, float pulse) {
        // Start 0 and end 6.2831855 make this a full circle, so the arc's reveal draws it around
        // as a ring.
        drawArc(consumer, matrix, center, right, up, 0.56 * pulse, 0.0, 6.2831855F, 0.038, theme.primary(), fade * 0.76F, reveal);
        drawBeam(consumer, matrix, center.m_82549_(right.m_82490_(-0.58)), center.m_82549_(right.m_82490_(0.58)), 0.026, theme.accent(), fade * 0.86F);
        drawBeam(consumer, matrix, center.m_82549_(up.m_82490_(-0.58)), center.m_82549_(up.m_82490_(0.58)), 0.026, theme.secondary(), fade * 0.78F);
        // A four-sided polygon rotated a quarter pi is a square standing on one corner.
        drawPolygon(consumer, matrix, center, right, up, 4, 0.27, 0.014, theme.secondary(), fade * 0.64F, (float) Math.PI / 4.0F, reveal);
    }

    private static void renderTalisman(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                       YingJieAppearanceTheme theme, float fade, float reveal, float pulse) {
        // Rotation here is 0.125 radians, not a fraction of pi, slightly tilting the octagon.
        drawPolygon(consumer, matrix, center, right, up, 8, 0.56 * pulse, 0.018, theme.secondary(), fade * 0.70F, 0.125, reveal);
        drawTalismanStroke(consumer, matrix, center, right, up, theme.primary(), fade, reveal);
        drawBeam(consumer, matrix, center.m_82549_(right.m_82490_(-0.75)).m_82549_(up.m_82490_(0.30)), center.m_82549_(right.m_82490_(0.83)).m_82549_(up.m_82490_(-0.38)), 0.020, theme.shadow(), fade * 0.82F);
        drawBeam(consumer, matrix, center.m_82549_(right.m_82490_(-0.62)).m_82549_(up.m_82490_(-0.34)), center.m_82549_(right.m_82490_(0.71)).m_82549_(up.m_82490_(0.20)), 0.012, theme.accent(), fade * 0.52F);
    }

    private static void renderLotus(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                    YingJieAppearanceTheme theme, float fade, float reveal, float pulse) {
        drawPolygon(consumer, matrix, center, right, up, 6, 0.66 * pulse, 0.045, theme.primary(), fade * 0.82F, 0.0D, reveal);
        drawPolygon(consumer, matrix, center, right, up, 6, 0.42, 0.018, theme.accent(), fade * 0.72F, (float) Math.PI / 6.0F, reveal);
        // Six spokes at 60 degree steps alternating colours; while reveal is below 0.3 the outer
        // end lies inside the inner radius, so spokes grow from the centre outward through it.
        for (int i = 0; i < 6; i++) {
            double angle = i * 6.2831855F / 6.0;
            Vec3 inner = planePoint(center, right, up, angle, 0.18);
            Vec3 outer = planePoint(center, right, up, angle, 0.60 * reveal);
            // Spokes use the secondary colour on even indices and primary on odd ones.
            drawBeam(consumer, matrix, inner, outer, 0.011, i % 2 == 0 ? theme.secondary() : theme.primary(), fade * 0.58F);
        }
    }

    private static void renderCloudArm(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                       YingJieAppearanceTheme theme, float fade, float reveal, float progress) {
        // Angle 0 points along right, so spanning -2.25 to 2.25 radians leaves an opening of about
        // 1.78 radians on the left side.
        drawArc(consumer, matrix, center.m_82549_(right.m_82490_(-0.08)), right, up, 0.65, -2.25, 2.25, 0.050, theme.primary(), fade * 0.88F, reveal);
        drawArc(consumer, matrix, center.m_82549_(right.m_82490_(0.16)), right, up, 0.48, -2.10, 2.10, 0.020, theme.shadow(), fade * 0.72F, reveal);
        // The star grows from radius 0.13 to 0.17 over the lifetime.
        drawStar(consumer, matrix, center.m_82549_(right.m_82490_(0.47)).m_82549_(up.m_82490_(0.27)), right, up, 0.13 + progress * 0.04, theme.accent(), fade);
    }

    private static void renderJadeStop(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                       YingJieAppearanceTheme theme, float fade, float reveal, float progress) {
        drawJadeSlip(consumer, matrix, center, right, up, 0.62, 0.72, theme.primary(), theme.secondary(), fade, reveal);
        drawStopSeal(consumer, matrix, center, right, up, theme.secondary(), fade * 0.90F, reveal);
        // Indices 0 and 1 sit left, 2 and 3 right; even ones start low and odd ones high.
        for (int i = 0; i < 4; i++) {
            double side = i < 2 ? -1.0 : 1.0;
            double y = i % 2 == 0 ? -0.30 : 0.30;
            // Shards move outward from 0.68 to 0.96; the (i - 1.5) factor spreads them vertically,
            // e.g. shard 0 drifts down 0.12 and shard 3 up 0.12 by the end.
            Vec3 shardCenter = center.m_82549_(right.m_82490_(side * (0.68 + progress * 0.28))).m_82549_(up.m_82490_(y + (i - 1.5) * progress * 0.08));
            drawDiamond(consumer, matrix, shardCenter, right, up, 0.075, theme.accent(), fade * 0.66F);
        }
    }

    private static void renderWave(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, Vec3 forward,
                                   YingJieAppearanceTheme theme, float fade, float reveal, float progress) {
        // Smoothed so the two side curves bulge slowly at first, reaching 0.22 at the end.
        double bend = 0.22 * smooth(progress);
        drawFlowingSurface(consumer, matrix, center, right, up, -1.0, bend, theme.primary(), fade * 0.54F);
        drawFlowingSurface(consumer, matrix, center, right, up, 1.0, bend, theme.secondary(), fade * 0.54F);
        // The small nudge along forward places the octagon just in front of the flowing curves.
        drawPolygon(consumer, matrix, center.m_82549_(forward.m_82490_(0.02)), right, up, 8, 0.23 + progress * 0.08, 0.016, theme.accent(), fade * 0.72F, (float) Math.PI / 8.0F, reveal);
    }

    /**
     * Five points give four connected strokes, revealed one at a time.
     */
    private static void drawTalismanStroke(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, int color, float fade, float reveal) {
        Vec3[] points = new Vec3[]{
                center.m_82549_(up.m_82490_(0.42)),
                center.m_82549_(right.m_82490_(-0.16)).m_82549_(up.m_82490_(0.17)),
                center.m_82549_(right.m_82490_(0.20)).m_82549_(up.m_82490_(0.04)),
                center.m_82549_(right.m_82490_(-0.09)).m_82549_(up.m_82490_(-0.12)),
                center.m_82549_(right.m_82490_(0.13)).m_82549_(up.m_82490_(-0.40))
        };
        // Ceiling of 4 times reveal, at least 1: reveal 0.5 shows two strokes, reveal 0 still
        // shows the first one.
        int visible = Math.max(1, Mth.m_14167_((points.length - 1) * reveal));
        for (int i = 0; i < visible; i++) {
            // Each later stroke is 0.002 narrower and 8% fainter.
            drawBeam(consumer, matrix, points[i], points[i + 1], 0.022 - i * 0.002, color, fade * (1.0F - i * 0.08F));
        }
    }

    private static void drawJadeSlip(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                     double width, double height, int fill, int edge, float fade, float reveal) {
        // Both half sizes scale with reveal, so the slip grows from its centre.
        double halfW = width * 0.5 * reveal;
        double halfH = height * 0.5 * reveal;
        Vec3 a = center.m_82549_(right.m_82490_(-halfW)).m_82549_(up.m_82490_(-halfH));
        Vec3 b = center.m_82549_(right.m_82490_(halfW)).m_82549_(up.m_82490_(-halfH));
        Vec3 c = center.m_82549_(right.m_82490_(halfW)).m_82549_(up.m_82490_(halfH));
        Vec3 d = center.m_82549_(right.m_82490_(-halfW)).m_82549_(up.m_82490_(halfH));
        // The four corners are emitted in order around the rectangle as one faint filled quad
        // before the edge beams, keeping the vertex count a multiple of four.
        colorVertex(consumer, matrix, a, fill, fade * 0.16F);
        colorVertex(consumer, matrix, b, fill, fade * 0.16F);
        colorVertex(consumer, matrix, c, fill, fade * 0.16F);
        colorVertex(consumer, matrix, d, fill, fade * 0.16F);
        drawBeam(consumer, matrix, a, b, 0.022, edge, fade);
        drawBeam(consumer, matrix, b, c, 0.022, edge, fade);
        drawBeam(consumer, matrix, c, d, 0.022, edge, fade);
        drawBeam(consumer, matrix, d, a, 0.022, edge, fade);
    }

    private static void drawStopSeal(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, int color, float fade, float reveal) {
        // Vertical and horizontal strokes stretch with reveal; the lower bar keeps its width and
        // only moves.
        drawBeam(consumer, matrix, center.m_82549_(up.m_82490_(0.24 * reveal)), center.m_82549_(up.m_82490_(-0.24 * reveal)), 0.020, color, fade);
        drawBeam(consumer, matrix, center.m_82549_(right.m_82490_(-0.20 * reveal)).m_82549_(up.m_82490_(0.07)), center.m_82549_(right.m_82490_(0.20 * reveal)).m_82549_(up.m_82490_(0.07)), 0.020, color, fade);
        drawBeam(consumer, matrix, center.m_82549_(right.m_82490_(-0.14)).m_82549_(up.m_82490_(-0.10 * reveal)), center.m_82549_(right.m_82490_(0.14)).m_82549_(up.m_82490_(-0.10 * reveal)), 0.016, color, fade * 0.78F);
    }

    /**
     * Traces eight segments from 0.46 below to 0.46 above the centre, offset sideways by side,
     * which is -1 or 1.
     */
    private static void drawFlowingSurface(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up,
                                           double side, double bend, int color, float fade) {
        Vec3 previous = center.m_82549_(right.m_82490_(side * 0.08)).m_82549_(up.m_82490_(-0.46));
        for (int i = 1; i <= 8; i++) {
            double t = i / 8.0D;
            // The sideways offset is 0.08 plus bend times sin(pi t), so the bulge peaks at the
            // midpoint t = 0.5 and returns to 0.08 at both ends.
            Vec3 next = center.m_82549_(right.m_82490_(side * (0.08 + bend * Mth.m_14031_((float) (t * Math.PI)))))
                    .m_82549_(up.m_82490_(Mth.m_14139_(t, -0.46, 0.46)));
            // Upper segments are slightly stronger: fade factor rises from 0.84 at i = 1 to 0.98
            // at i = 8.
            drawBeam(consumer, matrix, previous, next, 0.028, color, fade * (0.82F + i * 0.02F));
            previous = next;
        }
    }

    /**
     * Draws the polygon edge by edge, starting at rotation and stepping a full turn divided by
     * sides.
     */
    private static void drawPolygon(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 axisA, Vec3 axisB,
                                    int sides, double radius, double width, int color, float fade, double rotation, float reveal) {
        // Same reveal rule as the strokes: eight sides at reveal 0.3 give ceil(2.4) = 3 edges, and
        // at least one edge always shows.
        int visible = Math.max(1, Mth.m_14167_(sides * reveal));
        for (int i = 0; i < visible; i++) {
            double a = rotation + i * 6.2831855F / sides;
            double b = rotation + (i + 1) * 6.2831855F / sides;
            drawBeam(consumer, matrix, planePoint(center, axisA, axisB, a, radius), planePoint(center, axisA, axisB, b, radius), width, color, fade);
        }
    }

    private static void drawArc(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 axisA, Vec3 axisB,
                                double radius, double start, double end, double width, int color, float fade, float reveal) {
        // A fixed segment count means shorter arcs get finer steps; each step covers (end - start)
        // / 28 radians.
        int segments = 28;
        int visible = Math.max(1, Mth.m_14167_(segments * reveal));
        for (int i = 0; i < visible; i++) {
            // Both ends are interpolated from the fixed total, so a partial reveal shows the first
            // part of the arc rather than a coarser whole arc.
            double a = Mth.m_14139_(i / (double) segments, start, end);
            double b = Mth.m_14139_((i + 1) / (double) segments, start, end);
            drawBeam(consumer, matrix, planePoint(center, axisA, axisB, a, radius), planePoint(center, axisA, axisB, b, radius), width, color, fade);
        }
    }

    /**
     * Angle 0 lies along axisA and a quarter turn along axisB, radius units from center.
     */
    private static Vec3 planePoint(Vec3 center, Vec3 axisA, Vec3 axisB, double angle, double radius) {
        return center.m_82549_(axisA.m_82490_(Math.cos(angle) * radius)).m_82549_(axisB.m_82490_(Math.sin(angle) * radius));
    }

    private static void drawStar(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, double radius, int color, float fade) {
        drawBeam(consumer, matrix, center.m_82549_(right.m_82490_(-radius)), center.m_82549_(right.m_82490_(radius)), 0.018, color, fade);
        drawBeam(consumer, matrix, center.m_82549_(up.m_82490_(-radius)), center.m_82549_(up.m_82490_(radius)), 0.018, color, fade);
        // A smaller diamond at 58% of the cross size sits inside the cross.
        drawDiamond(consumer, matrix, center, right, up, radius * 0.58, color, fade * 0.82F);
    }

    /**
     * Width is 64% of height, giving a tall diamond.
     */
    private static void drawDiamond(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, double radius, int color, float fade) {
        Vec3 top = center.m_82549_(up.m_82490_(radius));
        Vec3 sideA = center.m_82549_(right.m_82490_(radius * 0.64));
        Vec3 bottom = center.m_82549_(up.m_82490_(-radius));
        Vec3 sideB = center.m_82549_(right.m_82490_(-radius * 0.64));
        drawBeam(consumer, matrix, top, sideA, 0.014, color, fade);
        drawBeam(consumer, matrix, sideA, bottom, 0.014, color, fade);
        drawBeam(consumer, matrix, bottom, sideB, 0.014, color, fade);
        drawBeam(consumer, matrix, sideB, top, 0.014, color, fade);
    }

    // Emits one quad along the segment, fading towards the start point.
    private static void drawBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end, double width, int color, float fade) {
        // Zero-length segments and near-invisible fades emit nothing at all, which keeps vertex
        // groups whole since no partial quad is written.
        Vec3 direction = end.m_82546_(start);
        if (direction.m_82556_() < 1.0E-7D || fade <= 0.002F) {
            return;
        }
        // The quad is widened perpendicular to both the segment and the z axis; a segment along z
        // has no such perpendicular, so the y axis is used instead.
        Vec3 side = direction.m_82541_().m_82537_(new Vec3(0.0, 0.0, 1.0));
        if (side.m_82556_() < 1.0E-6D) {
            side = direction.m_82541_().m_82537_(new Vec3(0.0, 1.0, 0.0));
        }
        // Normalised then scaled, so the quad's half-width equals the width argument regardless of
        // segment length.
        side = side.m_82541_().m_82490_(width);
        // Vertices run start+side, end+side, end-side, start-side, walking around the quad's edge.
        colorVertex(consumer, matrix, start.m_82549_(side), color, fade * 0.16F);
        colorVertex(consumer, matrix, end.m_82549_(side), color, fade);
        colorVertex(consumer, matrix, end.m_82546_(side), color, fade);
        colorVertex(consumer, matrix, start.m_82546_(side), color, fade * 0.16F);
    }

    /**
     * Color is packed 0xRRGGBB; for 0xFF8800 the channels are 255, 136 and 0, and fade 0.5 gives
     * alpha 127.
     */
    private static void colorVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, int color, float fade) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, Mth.m_14045_((int) (fade * 255.0F), 0, 255))
                .m_5752_();
    }

    /**
     * Drops the vertical part and normalises; a straight up or down direction has no horizontal
     * part and falls back to (0, 0, 1).
     */
    private static Vec3 horizontal(Vec3 direction) {
        Vec3 value = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        return value.m_82556_() < 1.0E-6D ? new Vec3(0.0, 0.0, 1.0) : value.m_82541_();
    }

    /**
     * Smoothstep on 0..1: 0.25 maps to 0.15625 and 0.5 stays 0.5, with zero slope at both ends.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Compared by identity, so any new level instance, such as after a dimension change, discards
     * the old effects.
     */
    private static void ensureLevel(ClientLevel level) {
        if (lastLevel == level) {
            return;
        }
        // clear() also nulls lastLevel, so the assignment must follow it.
        clear();
        lastLevel = level;
    }

    private static void clear() {
        EFFECTS.clear();
        lastLevel = null;
    }

    private record Effect(int actorId, Vec3 center, Vec3 direction, int style, long seed, long startTick) {
        /**
         * Style 4 lasts 11 ticks, every other style 9; both expiry and progress use this value.
         */
        private int lifetime() {
            return style == 4 ? 11 : 9;
        }
    }
}
