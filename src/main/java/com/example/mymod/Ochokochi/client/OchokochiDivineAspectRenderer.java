/*
 * Keeps a short-lived list of per-owner aspect effects and draws each one in world space behind
 * its owner. add() records an effect stamped with the level clock, keeping at most one per owner
 * and at most MAX_EFFECTS overall. The client tick drops effects that have outlived LIFETIME_TICKS
 * or whose owner can no longer be found. The render hook draws in two passes over the same list:
 * first the textured apparition planes, then the glowing line shapes and motes in a second render
 * type. The list is static and shared by every handler; logout and a missing level empty it.
 */
package com.example.mymod.Ochokochi.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side presentation of the divine aspect: after particles, a textured apparition and glowing
 * totem lines are drawn in world space behind each owner, fading in and out over a short lifetime.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OchokochiDivineAspectRenderer {

    /**
     * Texture sampled only by the textured pass, through the render type built from it in
     * onRenderLevel.
     */
    private static final ResourceLocation BEAST_GOD_TEXTURE =
            new ResourceLocation("fantasyweapons", "textures/effect/ochokochi_beast_god.png");

    /**
     * Matches the fade curve in renderAspect: the fade-out runs from age 20 to 20 + 14 = 34, so
     * alpha reaches zero exactly when the tick handler removes the effect.
     */
    private static final int LIFETIME_TICKS = 34;
    /**
     * Cap on live effects; when it is reached, add() evicts the entry at index 0, which is the
     * oldest because new effects are always appended.
     */
    private static final int MAX_EFFECTS = 24;
    /**
     * Kept squared so it can be compared directly against squared distances without a square root;
     * this is a 64-block radius.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * World up; serves as the frame's up axis and as the fallback axis for ribbons and motes that
     * face straight along the view.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /**
     * Insertion-ordered and shared by add, the tick and render handlers and logout; all run on the
     * client side with no locking.
     */
    private static final List<AspectEffect> EFFECTS = new ArrayList<>();

    private OchokochiDivineAspectRenderer() {
    }

    /**
     * Replaces any effect for the same owner, so a repeated trigger restarts the animation instead
     * of stacking copies. Example: with 24 effects for other owners, adding a new owner evicts
     * index 0 and the list stays at 24. With an existing entry for this owner, the removal shrinks
     * the list first, so nothing is evicted.
     */
    public static void add(int ownerId, long seed) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // The start time comes from the level clock, so there is nothing to stamp without a level.
        if (level == null) {
            return;
        }

        EFFECTS.removeIf(effect -> effect.ownerId == ownerId);
        if (EFFECTS.size() >= MAX_EFFECTS) {
            EFFECTS.remove(0);
        }
        EFFECTS.add(new AspectEffect(ownerId, seed, level.m_46467_()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so expiry is checked once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            // With no level, every stored owner id is stale, so the list is emptied.
            EFFECTS.clear();
            return;
        }

        long now = level.m_46467_();
        Iterator<AspectEffect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            AspectEffect effect = iterator.next();
            // An effect is dropped once its age reaches the lifetime or when looking up its owner
            // id in the level returns null.
            if (now - effect.startedAt >= LIFETIME_TICKS || level.m_6815_(effect.ownerId) == null) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens only at the after-particles stage; with no effects the method returns
        // before touching any buffers.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }

        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType sigilType = RenderType.m_234338_(BEAST_GOD_TEXTURE);
        VertexConsumer sigil = buffers.m_6299_(sigilType);
        PoseStack poseStack = event.getPoseStack();
        // Pushes a pose that is shifted by the negative camera position, so the world-space
        // vertices built below can be submitted directly. The matching pop is the last step of
        // this method.
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Adds the partial tick so ages change smoothly between ticks; each effect's age is this
        // value minus its start tick.
        double now = level.m_46467_() + (double) event.getPartialTick();

        for (AspectEffect effect : EFFECTS) {
            Entity owner = level.m_6815_(effect.ownerId);
            if (owner == null) {
                continue;
            }

            // Uses the owner position interpolated by the partial tick, so the shape does not
            // stutter while the owner moves.
            Vec3 ownerPos = owner.m_20318_(event.getPartialTick());
            if (ownerPos.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            // First pass, textured planes only. The textured render type is ended right after the
            // loop, before the glow pass opens its own consumer.
            renderAspect(sigil, matrix, camera, owner, ownerPos, effect, (float) (now - effect.startedAt), true);
        }
        buffers.m_109912_(sigilType);

        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // Second pass repeats the same owner lookup and distance cull, this time drawing the
        // untextured line geometry.
        for (AspectEffect effect : EFFECTS) {
            Entity owner = level.m_6815_(effect.ownerId);
            if (owner == null) {
                continue;
            }

            Vec3 ownerPos = owner.m_20318_(event.getPartialTick());
            if (ownerPos.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderAspect(glow, matrix, camera, owner, ownerPos, effect, (float) (now - effect.startedAt), false);
        }
        buffers.m_109912_(RenderType.m_110502_());
        // Pops the pose pushed at the start of the method.
        poseStack.m_85849_();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the list so owner ids from the session being left are not matched against
        // entities in a later level.
        EFFECTS.clear();
    }

    /**
     * Alpha is the product of two smoothed ramps. At age 2.5, fadeIn is smooth(0.5) = 0.5, and
     * fadeOut stays 1 until age 20. At age 27, (27 - 20) / 14 = 0.5 gives fadeOut 0.5. At age 34,
     * fadeOut is 0. Near-zero alpha skips all drawing.
     */
    private static void renderAspect(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Entity owner,
                                     Vec3 ownerPos, AspectEffect effect, float age, boolean texturedPass) {
        float fadeIn = smooth(Mth.m_14036_(age / 5.0F, 0.0F, 1.0F));
        float fadeOut = 1.0F - smooth(Mth.m_14036_((age - 20.0F) / 14.0F, 0.0F, 1.0F));
        float alpha = fadeIn * fadeOut;
        if (alpha <= 0.002F) {
            return;
        }

        float yaw = owner.m_146908_();
        double radians = Math.toRadians(yaw);
        // Builds a horizontal heading from the yaw. Yaw 0 gives forward (0,0,1) and right (1,0,0);
        // yaw 90 gives forward (-1,0,0).
        Vec3 forward = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_).m_82541_();
        forward = forward.m_82541_();
        // Raises the centre to 0.8 times the owner's m_20206_() value, but never lower than 1.36,
        // then moves it 0.58 back along forward so it sits behind the owner. Example: a value of
        // 1.8 gives 1.44.
        Vec3 center = ownerPos.m_82520_(0.0, Math.max(1.36, owner.m_20206_() * 0.8), 0.0)
                .m_82546_(forward.m_82490_(0.58));
        AspectFrame frame = new AspectFrame(center, forward, right, UP);

        // The low 8 bits of the seed shift the pulse phase, so effects with different seeds do not
        // breathe in sync.
        float breathing = 1.0F + 0.035F * Mth.m_14031_(age * 0.23F + (effect.seed & 255L) * 0.03F);
        // Each palette alpha is multiplied again by the alpha passed to vertex(), so the effective
        // opacity is the product of both.
        Palette edge = new Palette(0.74F, 0.61F, 0.38F, alpha * 0.86F);
        Palette coldEdge = new Palette(0.32F, 0.54F, 0.38F, alpha * 0.7F);
        Palette eye = new Palette(1.0F, 0.48F, 0.09F, alpha);

        float apparition = alpha * (0.82F + 0.18F * Mth.m_14031_(age * 0.18F));
        // The textured pass draws a larger, tinted, dim plane 0.035 behind the centre and a
        // brighter main plane 0.012 in front of it. It then returns, so line geometry is never
        // written to the textured consumer.
        if (texturedPass) {
            drawTexturedPlane(consumer, matrix, center.m_82546_(forward.m_82490_(0.035)), right, UP,
                    1.20 * breathing, 1.32 * breathing, 0.32F, 0.42F, 0.28F, apparition * 0.22F);
            drawTexturedPlane(consumer, matrix, center.m_82549_(forward.m_82490_(0.012)), right, UP,
                    1.02 * breathing, 1.14 * breathing, 1.0F, 0.93F, 0.76F, apparition * 0.88F);
            return;
        }

        drawHeadOutline(consumer, matrix, frame, breathing, edge, alpha * 0.58F);
        drawHorns(consumer, matrix, frame, breathing, edge, coldEdge, alpha * 0.62F);

        drawMote(consumer, matrix, camera, point(frame, -0.17 * breathing, 0.10, 0.045), eye, alpha * 0.88F, 0.027);
        drawMote(consumer, matrix, camera, point(frame, 0.17 * breathing, 0.10, 0.045), eye, alpha * 0.88F, 0.027);
        drawBeam(consumer, matrix, camera, point(frame, -0.08, -0.030, 0.045), point(frame, 0.08, -0.030, 0.045),
                0.010, coldEdge, alpha * 0.62F);
        drawBeam(consumer, matrix, camera, point(frame, -0.12, -0.240, 0.045), point(frame, 0.12, -0.240, 0.045),
                0.012, edge, alpha * 0.6F);
        // Halo opacity swings around 0.38 at the same rate as the apparition flicker.
        float halo = 0.38F + 0.14F * Mth.m_14031_(age * 0.18F);
        drawOval(consumer, matrix, camera, frame, -0.025, 0.10, 1.00 * breathing, 1.12 * breathing,
                coldEdge, alpha * halo, 32);

        drawTotemWake(consumer, matrix, camera, frame, age, effect.seed, edge, coldEdge, alpha);
    }

    /**
     * Places six short arcs on a ring about 1.06 from the centre in the right-up plane, spaced
     * 2π/6 apart and offset by the seed. Even indices turn at +0.018 rad per age unit and odd ones
     * at -0.014. Each arc runs from a tail behind its head along the tangent. Indices 0 and 3 use
     * the green palette and the rest gold. Length grows with index % 3 (0.16, 0.21, 0.26), and so
     * does alpha (0.28, 0.35, 0.42).
     */
    private static void drawTotemWake(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, AspectFrame frame,
                                      float age, long seed, Palette gold, Palette green, float alpha) {
        for (int index = 0; index < 6; index++) {
            double angle = age * (index % 2 == 0 ? 0.018 : -0.014)
                    + index * 6.2831855F / 6.0 + (seed * 0.00013);
            double radius = 1.06 + 0.08 * Math.sin(age * 0.12 + index);
            Vec3 radial = frame.right.m_82490_(Math.cos(angle)).m_82549_(frame.up.m_82490_(Math.sin(angle)));
            Vec3 tangent = frame.right.m_82490_(-Math.sin(angle)).m_82549_(frame.up.m_82490_(Math.cos(angle)));
            Vec3 head = frame.center.m_82549_(radial.m_82490_(radius));
            Vec3 tail = head.m_82546_(tangent.m_82490_(0.16 + (index % 3) * 0.05));
            drawBeam(consumer, matrix, camera, tail, head, 0.010 + (index & 1) * 0.004,
                    index % 3 == 0 ? green : gold, alpha * (0.28F + (index % 3) * 0.07F));
        }
    }

    /**
     * Normalises both axes before scaling, so callers may pass any non-zero directions; the
     * half-sizes are applied in each direction from the centre.
     */
    private static void drawTexturedPlane(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 right,
                                          Vec3 up, double halfWidth, double halfHeight,
                                          float red, float green, float blue, float alpha) {
        Vec3 horizontal = right.m_82541_().m_82490_(halfWidth);
        Vec3 vertical = up.m_82541_().m_82490_(halfHeight);
        Vec3 topLeft = center.m_82546_(horizontal).m_82549_(vertical);
        Vec3 topRight = center.m_82549_(horizontal).m_82549_(vertical);
        Vec3 bottomRight = center.m_82549_(horizontal).m_82546_(vertical);
        Vec3 bottomLeft = center.m_82546_(horizontal).m_82546_(vertical);
        texturedQuad(consumer, matrix, topLeft, topRight, bottomRight, bottomLeft, red, green, blue, alpha);
    }

    /**
     * Emits the quad and then the same corners in reverse order, giving both windings so the plane
     * shows from the back as well as the front. UVs map the top left corner to (0,0) and the
     * bottom right corner to (1,1).
     */
    private static void texturedQuad(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                     float red, float green, float blue, float alpha) {
        texturedVertex(consumer, matrix, a, 0.0F, 0.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, b, 1.0F, 0.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, c, 1.0F, 1.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, d, 0.0F, 1.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, d, 0.0F, 1.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, c, 1.0F, 1.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, b, 1.0F, 0.0F, red, green, blue, alpha);
        texturedVertex(consumer, matrix, a, 0.0F, 0.0F, red, green, blue, alpha);
    }

    private static void texturedVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, float u, float v,
                                       float red, float green, float blue, float alpha) {
        // Alpha is clamped to 0..1 here, because callers pass products of several factors.
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static void drawFace(VertexConsumer consumer, Matrix4f matrix, AspectFrame frame, float scale,
                                 Palette palette, float alpha) {
        Vec3 top = point(frame, 0.0, 0.48 * scale, 0.0);
        Vec3 left = point(frame, -0.38 * scale, 0.18 * scale, 0.0);
        Vec3 right = point(frame, 0.38 * scale, 0.18 * scale, 0.0);
        Vec3 jaw = point(frame, 0.0, -0.47 * scale, 0.0);
        triangle(consumer, matrix, top, left, jaw, palette, alpha);
        triangle(consumer, matrix, top, jaw, right, palette, alpha);
    }

    /**
     * Closes the outline by repeating the first point as the last one. Ribbon widths are oriented
     * toward a point in front of the frame instead of the real camera, so their facing follows the
     * frame. The brow line is not scaled by breathing.
     */
    private static void drawHeadOutline(VertexConsumer consumer, Matrix4f matrix, AspectFrame frame, float scale,
                                        Palette palette, float alpha) {
        Vec3[] points = {
                point(frame, 0.0, 0.52 * scale, 0.03),
                point(frame, 0.38 * scale, 0.20 * scale, 0.03),
                point(frame, 0.29 * scale, -0.30 * scale, 0.03),
                point(frame, 0.0, -0.50 * scale, 0.03),
                point(frame, -0.29 * scale, -0.30 * scale, 0.03),
                point(frame, -0.38 * scale, 0.20 * scale, 0.03),
                point(frame, 0.0, 0.52 * scale, 0.03)
        };
        drawPolyline(consumer, matrix, cameraFor(frame), points, 0.018, palette, alpha * 0.86F);
        drawBeam(consumer, matrix, cameraFor(frame), point(frame, -0.25, 0.24, 0.04),
                point(frame, 0.25, 0.24, 0.04), 0.010, palette, alpha * 0.48F);
    }

    private static void drawHorns(VertexConsumer consumer, Matrix4f matrix, AspectFrame frame, float scale,
                                  Palette edge, Palette coldEdge, float alpha) {
        // The same horn is mirrored by flipping the sign of its sideways offset.
        drawHorn(consumer, matrix, frame, -1.0, scale, edge, coldEdge, alpha);
        drawHorn(consumer, matrix, frame, 1.0, scale, edge, coldEdge, alpha);
    }

    /**
     * Only the x offsets take the side sign; the y offsets scale with breathing. A thin cold
     * overlay is drawn on the segments ending at the even indices 2 and 4, which are points 1→2
     * and 3→4.
     */
    private static void drawHorn(VertexConsumer consumer, Matrix4f matrix, AspectFrame frame, double side, float scale,
                                 Palette edge, Palette coldEdge, float alpha) {
        Vec3[] points = {
                point(frame, side * 0.31, 0.30 * scale, -0.005),
                point(frame, side * 0.56, 0.58 * scale, -0.005),
                point(frame, side * 0.74, 0.94 * scale, -0.005),
                point(frame, side * 0.68, 1.22 * scale, -0.005),
                point(frame, side * 0.52, 1.40 * scale, -0.005)
        };
        drawPolyline(consumer, matrix, cameraFor(frame), points, 0.035, edge, alpha * 0.92F);
        for (int index = 1; index < points.length; index++) {
            if ((index & 1) == 0) {
                drawBeam(consumer, matrix, cameraFor(frame), points[index - 1], points[index],
                        0.012, coldEdge, alpha * 0.62F);
            }
        }
    }

    /**
     * Samples segments + 1 points so the last point lands back on the first and closes the loop.
     * With 32 segments that is 33 points and 32 beams.
     */
    private static void drawOval(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, AspectFrame frame,
                                 double z, double yOffset, double radiusX, double radiusY,
                                 Palette palette, float alpha, int segments) {
        Vec3 previous = null;
        for (int index = 0; index <= segments; index++) {
            double angle = (double) index / segments * 6.2831855F;
            Vec3 point = point(frame, Math.cos(angle) * radiusX, yOffset + Math.sin(angle) * radiusY, z);
            if (previous != null) {
                drawBeam(consumer, matrix, camera, previous, point, 0.007, palette, alpha);
            }
            previous = point;
        }
    }

    private static void drawPolyline(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3[] points,
                                     double width, Palette palette, float alpha) {
        // N points give N − 1 beams; fewer than two points draw nothing.
        for (int index = 1; index < points.length; index++) {
            drawBeam(consumer, matrix, camera, points[index - 1], points[index], width, palette, alpha);
        }
    }

    /**
     * Builds a diamond that faces the camera, with half-diagonal size. It is skipped when the
     * camera sits on the centre. If the view runs straight along UP, the cross product vanishes
     * and world x is used as the right axis.
     */
    private static void drawMote(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center,
                                 Palette palette, float alpha, double size) {
        Vec3 view = camera.m_82546_(center);
        if (view.m_82556_() < 1.0E-6) {
            return;
        }
        view = view.m_82541_();
        Vec3 right = view.m_82537_(UP);
        if (right.m_82556_() < 1.0E-5) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_().m_82490_(size);
        Vec3 up = right.m_82537_(view).m_82541_().m_82490_(size);
        quad(consumer, matrix, center.m_82546_(right), center.m_82549_(up), center.m_82549_(right),
                center.m_82546_(up), palette, alpha);
    }

    private static void drawBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 start, Vec3 end,
                                 double width, Palette palette, float alpha) {
        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0E-6) {
            return;
        }
        // The side axis is perpendicular to both the line and the direction from the midpoint to
        // the camera, so the ribbon faces the viewer. If those two are parallel, UP is used
        // instead, and a line parallel to UP as well is skipped.
        Vec3 side = line.m_82537_(camera.m_82546_(start.m_82549_(end).m_82490_(0.5)));
        if (side.m_82556_() < 1.0E-6) {
            side = line.m_82537_(UP);
        }
        if (side.m_82556_() < 1.0E-6) {
            return;
        }
        // Width is a half-width: the ribbon spans twice this across.
        side = side.m_82541_().m_82490_(width);

        quad(consumer, matrix, start.m_82546_(side), end.m_82546_(side), end.m_82549_(side), start.m_82549_(side),
                palette, alpha);
    }

    /**
     * Corners a and d get 56% alpha. In drawBeam those are the start corners, so every beam
     * brightens toward its end; a totem-wake arc, for example, is brightest at its head. Both
     * windings are emitted, as in texturedQuad.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             Palette palette, float alpha) {
        vertex(consumer, matrix, a, palette, alpha * 0.56F);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, d, palette, alpha * 0.56F);

        vertex(consumer, matrix, d, palette, alpha * 0.56F);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, a, palette, alpha * 0.56F);
    }

    private static void triangle(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c,
                                 Palette palette, float alpha) {
        vertex(consumer, matrix, a, palette, alpha);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, a, palette, alpha);
    }

    /**
     * Final alpha is alpha × palette.alpha, clamped to 0..1. Only position and colour are written.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, Palette palette, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(palette.red, palette.green, palette.blue, Mth.m_14036_(alpha * palette.alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    /**
     * Maps local coordinates into the frame: x along right, y along up and z along forward, offset
     * from the centre.
     */
    private static Vec3 point(AspectFrame frame, double x, double y, double z) {
        return frame.center.m_82549_(frame.right.m_82490_(x)).m_82549_(frame.up.m_82490_(y))
                .m_82549_(frame.forward.m_82490_(z));
    }

    private static Vec3 cameraFor(AspectFrame frame) {
        return frame.center.m_82549_(frame.forward.m_82490_(4.0));
    }

    /**
     * Smoothstep 3t² − 2t³ on the clamped input: 0.5 maps to 0.5 and 0.25 to 0.15625, with a flat
     * slope at both ends.
     */
    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * startedAt is a tick count from the level clock; seed only offsets pulse phase and ring
     * angles.
     */
    private record AspectEffect(int ownerId, long seed, long startedAt) {
    }

    /**
     * forward and right are unit horizontal vectors and up is world up, as built in renderAspect.
     */
    private record AspectFrame(Vec3 center, Vec3 forward, Vec3 right, Vec3 up) {
    }

    private record Palette(float red, float green, float blue, float alpha) {
    }
}
