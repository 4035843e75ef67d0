/*
 * Keeps client-side glowing visuals and draws them: persistent marks keyed by owner UUID, and
 * short-lived transient effects. accept records each incoming event in MARKS or TRANSIENTS.
 * onClientTick drops expired entries, and onRender draws what remains each frame as colored quads
 * in one buffer, placed relative to the camera. Each of these three entry points first calls
 * resetForLevel, so state from a different level is dropped before use. Drawing goes from shapes
 * (rings, ribbons, diamonds) down to quad and vertex, with colors from a Palette chosen by the
 * style family that SuperlightAppearanceResolver returns.
 */
package com.example.mymod.Superlight.client;

import com.example.mymod.Superlight.appearance.SuperlightAppearanceResolver;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SuperlightVisualRenderer {
    /**
     * Squared 128-block cutoff, compared against squared distances so no square root is taken.
     */
    private static final double MAX_DISTANCE_SQR = 128.0D * 128.0D;
    /**
     * Upper bound on TRANSIENTS; accept drops the oldest entries beyond it.
     */
    private static final int MAX_TRANSIENTS = 96;
    /**
     * Holds one mark per owner UUID, so a new type-0 event for the same owner replaces the earlier
     * mark.
     */
    private static final Map<UUID, MarkState> MARKS = new HashMap<>();
    /**
     * Kept in arrival order, so the front holds the oldest effects; the trimming in accept relies
     * on this.
     */
    private static final List<TransientEffect> TRANSIENTS = new ArrayList<>();
    /**
     * The level the stored effects belong to; null after clear, so the next resetForLevel adopts
     * whatever level it is given.
     */
    private static ClientLevel lastLevel;

    /**
     * Static-only holder; never instantiated.
     */
    private SuperlightVisualRenderer() {
    }

    // type 0 adds a mark, 1 removes it, 2 is a chain trace, 3 a passage burst, anything else a trace burst
    public static void accept(int type, UUID ownerId, int targetId, Vec3 start, Vec3 end, int profile, long seed) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Events that arrive while there is no level are discarded, not queued.
        if (minecraft.f_91073_ == null) {
            return;
        }
        // On a level change, old marks and effects are wiped before the new event is stored.
        resetForLevel(minecraft.f_91073_);
        if (type == 0) {
            // The mark lives 30 ticks past the current m_46467_ value unless refreshed. Example:
            // accepted at 1000 gives expiresAt 1030, and the tick handler removes it at 1031.
            MARKS.put(ownerId, new MarkState(targetId, profile, minecraft.f_91073_.m_46467_() + 30L));
        } else if (type == 1) {
            MARKS.remove(ownerId);
        } else {
            // Chain traces (2) last 10 ticks, passage bursts (3) 16, and every other type 8.
            int lifetime = type == 2 ? 10 : type == 3 ? 16 : 8;
            TRANSIENTS.add(new TransientEffect(type, start, end, profile, seed, minecraft.f_91073_.m_46467_(), lifetime));
            if (TRANSIENTS.size() > MAX_TRANSIENTS) {
                // Removes the surplus from the front. Example: 97 entries clears subList(0, 1),
                // dropping only the oldest.
                TRANSIENTS.subList(0, TRANSIENTS.size() - MAX_TRANSIENTS).clear();
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Pruning runs once per client tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            clear();
            return;
        }
        resetForLevel(minecraft.f_91073_);
        long now = minecraft.f_91073_.m_46467_();
        // The test is strict, so a mark with expiresAt 1030 is still present and drawn during tick
        // 1030.
        MARKS.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
        // An effect started at 500 with lifetime 8 is removed at 509. Between frames its render
        // progress is clamped to 1, so it is fully faded before removal.
        TRANSIENTS.removeIf(effect -> effect.startTick + effect.lifetime < now);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws, so effects are emitted once per frame rather than
        // once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91063_.m_109153_() == null) {
            return;
        }
        resetForLevel(minecraft.f_91073_);
        // All geometry is passed camera-relative: every draw call receives world position minus
        // this vector.
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // One consumer serves every shape this frame, and the batch is flushed once at the end.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f matrix = pose.m_85850_().m_252922_();
        float partial = event.getPartialTick();
        // Adding the partial tick gives a fractional time, so animations advance smoothly between
        // ticks.
        double now = minecraft.f_91073_.m_46467_() + (double) partial;

        for (Map.Entry<UUID, MarkState> entry : MARKS.entrySet()) {
            // The target is looked up by entity id every frame. A missing, non-living or inactive
            // target is only skipped; its mark still expires on schedule.
            Entity entity = minecraft.f_91073_.m_6815_(entry.getValue().targetId);
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                continue;
            }
            // The mark is centered at 0.56 of the m_20206_ value above the interpolated entity
            // position.
            Vec3 center = living.m_20318_(partial).m_82520_(0.0D, living.m_20206_() * 0.56D, 0.0D);
            if (center.m_82557_(camera) > MAX_DISTANCE_SQR) {
                continue;
            }
            // The owner UUID's low bits seed the phase offset, so marks from different owners
            // rotate out of step.
            drawMark(glow, matrix, center.m_82546_(camera), living.m_20205_(), entry.getValue().profile, now, entry.getKey().getLeastSignificantBits());
        }

        for (TransientEffect effect : TRANSIENTS) {
            // Example: an age of 4 ticks with lifetime 8 gives progress 0.5. Clamping keeps alpha
            // from going negative once age exceeds the lifetime.
            double age = now - effect.startTick;
            float progress = Mth.m_14036_((float) (age / effect.lifetime), 0.0F, 1.0F);
            // Skipped only when both endpoints are out of range, so a chain with one nearby end is
            // still drawn.
            if (effect.start.m_82557_(camera) > MAX_DISTANCE_SQR && effect.end.m_82557_(camera) > MAX_DISTANCE_SQR) {
                continue;
            }
            // Chains run from start to end; every other type is a burst centered on end, and type
            // 3 uses the larger passage variant.
            if (effect.type == 2) {
                drawChain(glow, matrix, effect.start.m_82546_(camera), effect.end.m_82546_(camera), effect.profile, effect.seed, progress);
            } else {
                drawBurst(glow, matrix, effect.end.m_82546_(camera), effect.profile, effect.seed, progress, effect.type == 3);
            }
        }
        // Flushes the shared batch so this frame's quads are submitted now.
        buffers.m_109912_(RenderType.m_110502_());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Leaving the server drops all marks and effects so nothing carries into the next session.
        clear();
    }

    private static void drawMark(VertexConsumer out, Matrix4f matrix, Vec3 center, float width, int profile,
                                 double time, long ownerPhase) {
        // Every family gets a horizontal base ring; the decoration added on top depends on the
        // family markStyle returns.
        int family = SuperlightAppearanceResolver.markStyle(profile);
        Palette palette = Palette.of(family);
        // ownerPhase & 255 lies in 0..255, giving a fixed offset up to about 3.3 radians. Family 4
        // spins faster (0.055 per tick against 0.035).
        float phase = (float) (time * (family == 4 ? 0.055D : 0.035D) + (ownerPhase & 255L) * 0.013D);
        // Radius never drops below 0.72. Example: width 0.6 gives 0.57, so 0.72 is used; width 1.0
        // gives 0.95.
        float radius = Math.max(0.72F, width * 0.95F);
        // The ring breathes by at most ±3.5 percent.
        float pulse = 1.0F + Mth.m_14031_((float) time * 0.2F) * 0.035F;
        drawRing(out, matrix, center, radius * pulse, 0.025F, phase, 32, AxisPlane.XZ, palette.primary, 0.72F);

        if (family == 1) {
            drawDiamond(out, matrix, center.m_82520_(0.0D, radius * 0.72F, 0.0D), radius * 0.62F, phase, palette.secondary, 0.76F);
        } else if (family == 2) {
            drawCrownRays(out, matrix, center, radius, phase, palette);
        } else if (family == 3) {
            drawRing(out, matrix, center, radius * 0.78F, 0.018F, -phase * 1.7F, 24, AxisPlane.XY, palette.secondary, 0.65F);
            drawNodes(out, matrix, center, radius, phase, palette.secondary);
        } else if (family == 4) {
            drawRing(out, matrix, center, radius * 0.82F, 0.022F, -phase * 1.5F, 28, AxisPlane.XY, palette.secondary, 0.76F);
            drawRing(out, matrix, center, radius * 0.66F, 0.016F, phase * 2.1F, 20, AxisPlane.YZ, palette.accent, 0.64F);
            drawCrownRays(out, matrix, center, radius * 1.05F, phase, palette);
        } else {
            // Family 0 and any value outside 1 to 4 fall through to a ring of nodes.
            drawNodes(out, matrix, center, radius, phase, palette.secondary);
        }
    }

    private static void drawChain(VertexConsumer out, Matrix4f matrix, Vec3 start, Vec3 end, int profile,
                                  long seed, float progress) {
        int family = SuperlightAppearanceResolver.traceStyle(profile);
        Palette palette = Palette.of(family);
        RandomSource random = RandomSource.m_216335_(seed);
        Vec3 direction = end.m_82546_(start);
        double length = direction.m_82553_();
        // Endpoints closer than 0.05 draw nothing, which also avoids building axes from a
        // near-zero direction.
        if (length < 0.05D) {
            return;
        }
        Vec3 normal = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // When direction is nearly parallel to the up vector, the derived side axis is near zero
        // (squared length under 0.01), so the X axis is used instead.
        if (normal.m_82556_() < 0.01D) {
            normal = direction.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        normal = normal.m_82541_();
        Vec3 vertical = direction.m_82541_().m_82537_(normal).m_82541_();
        int segments = family == 4 ? 18 : 12;
        float alpha = 1.0F - progress;
        Vec3 previous = start;

        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            // The taper is 0 at both ends and 1 in the middle (t = 0.5), so the jitter leaves the
            // endpoints exactly on start and end.
            double taper = Math.sin(Math.PI * t);
            // Family 0 is straight; families 1 and 2 wander up to ±0.07 and families 3 and up to
            // ±0.13, times the taper. The generator is rebuilt from the same seed every frame, so
            // the jagged shape stays still while it fades.
            double jitter = family == 0 ? 0.0D : (random.m_188500_() - 0.5D) * (family >= 3 ? 0.26D : 0.14D) * taper;
            Vec3 point = start.m_82549_(direction.m_82490_(t)).m_82549_(normal.m_82490_(jitter)).m_82549_(vertical.m_82490_((random.m_188500_() - 0.5D) * 0.08D * taper));
            drawRibbon(out, matrix, previous, point, normal, family == 4 ? 0.060F : 0.038F, i % 2 == 0 ? palette.primary : palette.secondary, alpha);
            // Families 1 and 4 add a thin accent strand, offset 0.07 along vertical, on every
            // third segment.
            if ((family == 1 || family == 4) && i % 3 == 0) {
                drawRibbon(out, matrix, previous.m_82549_(vertical.m_82490_(0.07D)), point.m_82549_(vertical.m_82490_(0.07D)), normal, 0.018F, palette.accent, alpha * 0.65F);
            }
            previous = point;
        }
    }

    private static void drawBurst(VertexConsumer out, Matrix4f matrix, Vec3 center, int profile, long seed,
                                  float progress, boolean passage) {
        // Passage bursts take their family from passageStyle, and other bursts from traceStyle.
        int family = passage ? SuperlightAppearanceResolver.passageStyle(profile) : SuperlightAppearanceResolver.traceStyle(profile);
        Palette palette = Palette.of(family);
        float alpha = (1.0F - progress) * 0.85F;
        // The burst expands as it fades. Example: at progress 0.5, a passage radius is 0.35 + 1.3
        // = 1.65, and a trace radius is 0.975.
        float radius = 0.35F + progress * (passage ? 2.6F : 1.25F);
        float phase = progress * (family == 4 ? 2.2F : 1.2F);
        drawRing(out, matrix, center, radius, 0.035F, phase, family == 4 ? 36 : 24, AxisPlane.XZ, palette.primary, alpha);
        if (family >= 2) {
            drawRing(out, matrix, center, radius * 0.72F, 0.024F, -phase * 1.4F, 24, AxisPlane.XY, palette.secondary, alpha * 0.8F);
        }
        if (family == 4) {
            drawRing(out, matrix, center, radius * 0.52F, 0.018F, phase * 2.0F, 20, AxisPlane.YZ, palette.accent, alpha * 0.7F);
        }
        RandomSource random = RandomSource.m_216335_(seed);
        // Ray count grows with family: 0 gives 6, 3 gives 9, and 4 is fixed at 12.
        int rays = family == 4 ? 12 : 6 + family;
        for (int i = 0; i < rays; i++) {
            double angle = Math.PI * 2.0D * i / rays + phase;
            Vec3 outward = new Vec3(Math.cos(angle), (random.m_188500_() - 0.5D) * 0.30D, Math.sin(angle)).m_82541_();
            // Each ray runs from 0.30 of the radius out to between 0.78 and 1.13 of it. Its side
            // vector is horizontal and perpendicular to the ray's horizontal heading.
            drawRibbon(out, matrix, center.m_82549_(outward.m_82490_(radius * 0.30D)), center.m_82549_(outward.m_82490_(radius * (0.78D + random.m_188500_() * 0.35D))),
                    new Vec3(-outward.f_82481_, 0.0D, outward.f_82479_), 0.026F, i % 2 == 0 ? palette.primary : palette.secondary, alpha);
        }
    }

    private static void drawCrownRays(VertexConsumer out, Matrix4f matrix, Vec3 center, float radius, float phase, Palette palette) {
        // Eight spokes sit around the outside of the ring, alternating long (1.22) and short
        // (1.08) reach and primary and secondary colors.
        for (int i = 0; i < 8; i++) {
            double angle = phase + Math.PI * 2.0D * i / 8.0D;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            drawRibbon(out, matrix, center.m_82549_(radial.m_82490_(radius * 0.78D)), center.m_82549_(radial.m_82490_(radius * (i % 2 == 0 ? 1.22D : 1.08D))),
                    new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_), 0.024F, i % 2 == 0 ? palette.primary : palette.secondary, 0.72F);
        }
    }

    private static void drawNodes(VertexConsumer out, Matrix4f matrix, Vec3 center, float radius, float phase, int color) {
        // Six small diamonds sit evenly on the ring, each turned by its own angle.
        for (int i = 0; i < 6; i++) {
            double angle = phase + Math.PI * 2.0D * i / 6.0D;
            Vec3 node = center.m_82520_(Math.cos(angle) * radius, 0.03D, Math.sin(angle) * radius);
            drawDiamond(out, matrix, node, 0.085F, (float) angle, color, 0.88F);
        }
    }

    private static void drawDiamond(VertexConsumer out, Matrix4f matrix, Vec3 center, float radius, float phase, int color, float alpha) {
        // Two perpendicular horizontal half-axes, rotated by phase, give a diamond lying flat in
        // the XZ plane.
        Vec3 x = new Vec3(Math.cos(phase), 0.0D, Math.sin(phase)).m_82490_(radius);
        Vec3 z = new Vec3(-Math.sin(phase), 0.0D, Math.cos(phase)).m_82490_(radius);
        quad(out, matrix, center.m_82549_(x), center.m_82549_(z), center.m_82546_(x), center.m_82546_(z), color, alpha);
    }

    private static void drawRing(VertexConsumer out, Matrix4f matrix, Vec3 center, float radius, float width,
                                 float phase, int segments, AxisPlane plane, int color, float alpha) {
        for (int i = 0; i < segments; i++) {
            // leave a gap every ninth segment, offset per plane
            if ((i + plane.ordinal()) % 9 == 8) {
                continue;
            }
            double a = phase + Math.PI * 2.0D * i / segments;
            // Each segment covers 0.78 of its angular slot, leaving a small break. Example: 32
            // segments give 11.25-degree slots with 8.775-degree arcs.
            double b = phase + Math.PI * 2.0D * (i + 0.78D) / segments;
            // The outer and inner edges sit at radius plus and minus width, so the band is twice
            // width thick.
            Vec3 ao = plane.point(a, radius + width).m_82549_(center);
            Vec3 bo = plane.point(b, radius + width).m_82549_(center);
            Vec3 bi = plane.point(b, radius - width).m_82549_(center);
            Vec3 ai = plane.point(a, radius - width).m_82549_(center);
            quad(out, matrix, ao, bo, bi, ai, color, alpha);
        }
    }

    private static void drawRibbon(VertexConsumer out, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 side,
                                   float width, int color, float alpha) {
        // The side vector is normalized so its length never affects the ribbon width; it must not
        // be zero-length.
        Vec3 offset = side.m_82541_().m_82490_(width);
        quad(out, matrix, start.m_82549_(offset), end.m_82549_(offset), end.m_82546_(offset), start.m_82546_(offset), color, alpha);
    }

    private static void quad(VertexConsumer out, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        // Color is packed 0xRRGGBB, with alpha passed separately. Bits above 24 are ignored.
        float r = ((color >> 16) & 255) / 255.0F;
        float g = ((color >> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        vertex(out, matrix, a, r, g, blue, alpha);
        vertex(out, matrix, b, r, g, blue, alpha);
        vertex(out, matrix, c, r, g, blue, alpha);
        vertex(out, matrix, d, r, g, blue, alpha);
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 point, float r, float g, float b, float a) {
        out.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    private static void resetForLevel(ClientLevel level) {
        // The comparison is by identity, so any new level object, even for the same dimension,
        // clears stored state.
        if (lastLevel == level) {
            return;
        }
        clear();
        lastLevel = level;
    }

    private static void clear() {
        MARKS.clear();
        TRANSIENTS.clear();
        lastLevel = null;
    }

    /**
     * A mark's target entity id, its appearance profile, and the tick after which it is pruned.
     */
    private record MarkState(int targetId, int profile, long expiresAt) {
    }

    /**
     * startTick and lifetime together set both the fade progress and the removal tick.
     */
    private record TransientEffect(int type, Vec3 start, Vec3 end, int profile, long seed, long startTick, int lifetime) {
    }

    /**
     * Each constant maps an angle and radius to a circle point in its plane, centered on the
     * origin.
     */
    private enum AxisPlane {
        XZ {
            @Override
            Vec3 point(double angle, double radius) {
                return new Vec3(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            }
        },
        XY {
            @Override
            Vec3 point(double angle, double radius) {
                return new Vec3(Math.cos(angle) * radius, Math.sin(angle) * radius, 0.0D);
            }
        },
        YZ {
            @Override
            Vec3 point(double angle, double radius) {
                return new Vec3(0.0D, Math.cos(angle) * radius, Math.sin(angle) * radius);
            }
        };

        abstract Vec3 point(double angle, double radius);
    }

    private record Palette(int primary, int secondary, int accent) {
        /**
         * Any family outside 1 to 4 uses the default palette, so unknown styles still render.
         */
        static Palette of(int family) {
            return switch (family) {
                case 1 -> new Palette(0xE8F4FF, 0x91C7E8, 0xFFF0B5);
                case 2 -> new Palette(0xFFD35A, 0xFF7040, 0xFFF4C0);
                case 3 -> new Palette(0xB89AFF, 0x657BFF, 0xE8E0FF);
                case 4 -> new Palette(0xFFF1B8, 0xD5A43A, 0xEAF8FF);
                default -> new Palette(0xFFF4CE, 0xD6A643, 0xFFFFFF);
            };
        }
    }
}
