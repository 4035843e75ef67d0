/*
 * Keeps short-lived golden flower marks on the client and draws them flat on the ground. spawn
 * appends a seeded flower to one shared static list. The END client tick removes flowers once they
 * reach LIFETIME_TICKS of game time. The AFTER_PARTICLES render stage draws every flower within 64
 * blocks of the camera. All three paths call ensureLevel first, so a new level object empties the
 * list, and logout or a null level also empty it.
 */
package com.example.mymod.Divine.DivineBoots.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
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
 * Leyline footfall flowers: each is a seeded golden flower lying on the ground, ringed by a thin
 * leyline, that blooms over 6 ticks, holds and fades out by 40 ticks. Each owner keeps at most
 * MAX_PER_OWNER flowers; a new one replaces that owner's oldest.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LeylineFootfallRenderer {
    /**
     * The age at which onClientTick drops a flower; renderFlower's fade starts at age 28 and takes
     * 12 ticks, so it reaches zero at this same age.
     */
    private static final int LIFETIME_TICKS = 40;
    private static final int MAX_PER_OWNER = 16;
    /**
     * A cap across all owners; once it is reached, spawn evicts index 0, which is the oldest
     * because flowers are only ever appended.
     */
    private static final int MAX_FLOWERS = 256;
    /**
     * Kept squared so that onRenderLevel can compare it with distanceToSqr directly: 64 blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    private static final DustParticleOptions POLLEN = new DustParticleOptions(new Vector3f(0.88F, 0.84F, 0.46F), 0.7F);

    /**
     * Ordered oldest first, because spawn always adds at the end.
     */
    private static final List<Flower> FLOWERS = new ArrayList<>();
    /**
     * The level the flowers belong to, compared by identity in ensureLevel.
     */
    private static ClientLevel activeLevel;

    private LeylineFootfallRenderer() {
    }

    /**
     * Spawns one flower at the ground point (x, y, z). The seed fixes its petal count, size, turn
     * and colour. The flag's only sender passes false, and nothing gives it a meaning yet.
     */
    public static void spawn(UUID ownerId, double x, double y, double z, long seed, boolean flag) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        // Clears flowers left from another level before the owner's flowers are counted.
        ensureLevel(level);
        int owned = 0;
        for (Flower flower : FLOWERS) {
            if (flower.ownerId.equals(ownerId)) {
                owned++;
            }
        }
        // Removes only the owner's first, and therefore oldest, match, so the owner holds at most
        // MAX_PER_OWNER flowers once the new one is added.
        if (owned >= MAX_PER_OWNER) {
            for (Iterator<Flower> iterator = FLOWERS.iterator(); iterator.hasNext();) {
                if (iterator.next().ownerId.equals(ownerId)) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Checked after trimming the owner's flowers, so a new owner arriving when 256 flowers
        // come from others still evicts the global oldest.
        if (FLOWERS.size() >= MAX_FLOWERS) {
            FLOWERS.remove(0);
        }
        // The draws happen in a fixed order, so a given seed gives the same flower on every
        // client: petals 5..7, size 0.32..0.46, turn 0..2π, hue 0..1. Reordering the draws changes
        // every seeded flower.
        RandomSource random = RandomSource.m_216335_(seed);
        Flower flower = new Flower(ownerId, new Vec3(x, y, z), 5 + random.m_188503_(3),
                0.32F + random.m_188501_() * 0.14F, random.m_188501_() * 6.2831855F, random.m_188501_(), level.m_46467_());
        FLOWERS.add(flower);
        // Makes three pollen puffs 120° apart, starting at the flower's turn. Each sits at 0.6 ×
        // size from the centre and 0.1 above the ground and drifts up at 0.03.
        for (int i = 0; i < 3; i++) {
            double angle = flower.turn + i * 2.0943952F;
            level.m_7106_(POLLEN, x + Math.cos(angle) * flower.size * 0.6, y + 0.1, z + Math.sin(angle) * flower.size * 0.6,
                    0.0, 0.03, 0.0);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires at both START and END, and handling only END expires flowers once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            FLOWERS.clear();
            activeLevel = null;
            return;
        }
        ensureLevel(level);
        long now = level.m_46467_();
        // A flower spawned at game time 1000 is removed on the first tick where the time is 1040
        // or later.
        FLOWERS.removeIf(flower -> now - flower.startedAt >= LIFETIME_TICKS);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLOWERS.clear();
        activeLevel = null;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Returning early on an empty list skips fetching and flushing the buffer.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || FLOWERS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Vertices are given in world coordinates, so shifting by the negative camera position
        // places them relative to the camera; the push/pop pair returns the event's pose stack
        // unchanged.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Adding the partial tick lets bloom, spin and fade move smoothly between ticks.
        double now = level.m_46467_() + (double) event.getPartialTick();
        for (Flower flower : FLOWERS) {
            // For example, a flower 70 blocks away has a squared distance of 4900, which is over
            // 4096, so it is skipped.
            if (flower.pos.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderFlower(consumer, matrix, flower, (float) (now - flower.startedAt));
        }
        poseStack.m_85849_();
        // Ends the batch so the quads collected from all flowers are drawn now.
        buffers.m_109912_(RenderType.m_110502_());
    }

    private static void renderFlower(VertexConsumer consumer, Matrix4f matrix, Flower flower, float age) {
        // Bloom eases from 0 to 1 over ages 0..6; age 3 gives smooth(0.5) = 0.5. Fade is 1 until
        // age 28, then at age 34 it is 1 − smooth(0.5) = 0.5.
        float bloom = smooth(age / 6.0F);
        float fade = 1.0F - smooth((age - 28.0F) / 12.0F);
        // Skips ages at or before spawn (bloom 0) and the last near-invisible frames.
        if (fade <= 0.002F || bloom <= 0.0F) {
            return;
        }
        // The seed's hue runs from pale gold to leaf green.
        float red = Mth.m_14179_(flower.hue, 0.95F, 0.66F);
        float green = Mth.m_14179_(flower.hue, 0.86F, 0.80F);
        float blue = Mth.m_14179_(flower.hue, 0.52F, 0.44F);
        Vec3 center = flower.pos.m_82520_(0.0, 0.03, 0.0);
        double length = flower.size * bloom;
        // Spins at 0.01 radians per tick, so about 0.4 radians over a full life.
        double turn = flower.turn + age * 0.01;
        // Spaces the petals evenly at 2π / petals, 72° apart for five. Each is 0.32 of its length
        // wide, at 0.8 of the fade.
        for (int i = 0; i < flower.petals; i++) {
            drawPetal(consumer, matrix, center, turn + i * 6.2831855 / flower.petals, length, length * 0.32,
                    red, green, blue, fade * 0.8F);
        }
        // The centre is a small near-white diamond whose length equals its half-width, raised 0.01
        // above the petals.
        drawPetal(consumer, matrix, center.m_82520_(0.0, 0.01, 0.0), turn, length * 0.18, length * 0.18, 1.0F, 0.98F, 0.80F, fade);
        // The ring radius grows from 0.6 × size to 1.3 × size as bloom goes from 0 to 1; a size of
        // 0.4 at full bloom gives 0.52.
        drawRing(consumer, matrix, center, flower.size * (0.6 + bloom * 0.7), 0.012, red, green, blue, fade * 0.5F);
    }

    /** One flat diamond petal from the centre out along the angle. */
    private static void drawPetal(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double angle, double length,
            double halfWidth, float red, float green, float blue, float alpha) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Quad corners run centre, one side, tip, other side. The sides sit at 45% of the length,
        // offset across the petal by (−sin, cos). Alpha is dimmed at the centre and tip.
        Vec3 middle = center.m_82520_(cos * length * 0.45, 0.0, sin * length * 0.45);
        vertex(consumer, matrix, center, red, green, blue, alpha * 0.5F);
        vertex(consumer, matrix, middle.m_82520_(-sin * halfWidth, 0.0, cos * halfWidth), red, green, blue, alpha);
        vertex(consumer, matrix, center.m_82520_(cos * length, 0.0, sin * length), red, green, blue, alpha * 0.7F);
        vertex(consumer, matrix, middle.m_82520_(sin * halfWidth, 0.0, -cos * halfWidth), red, green, blue, alpha);
    }

    private static void drawRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center, double radius, double width,
            float red, float green, float blue, float alpha) {
        // Each of the 16 quads spans 22.5°, full alpha on the outer edge and 0.3 on the inner.
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            double first = i * 6.2831855 / segments;
            double second = (i + 1) * 6.2831855 / segments;
            // Wound to face up, as lightning() culls back faces and the ring is seen from above.
            vertex(consumer, matrix, center.m_82520_(Math.cos(first) * (radius + width), 0.0, Math.sin(first) * (radius + width)), red, green, blue, alpha);
            vertex(consumer, matrix, center.m_82520_(Math.cos(first) * (radius - width), 0.0, Math.sin(first) * (radius - width)), red, green, blue, alpha * 0.3F);
            vertex(consumer, matrix, center.m_82520_(Math.cos(second) * (radius - width), 0.0, Math.sin(second) * (radius - width)), red, green, blue, alpha * 0.3F);
            vertex(consumer, matrix, center.m_82520_(Math.cos(second) * (radius + width), 0.0, Math.sin(second) * (radius + width)), red, green, blue, alpha);
        }
    }

    private static void ensureLevel(ClientLevel level) {
        if (activeLevel != level) {
            FLOWERS.clear();
            activeLevel = level;
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, float red, float green, float blue, float alpha) {
        // The alpha is clamped so that every product of fade factors stays within 0..1.
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0F, 1F)).m_5752_();
    }

    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0F, 1F);
        // Smoothstep 3x² − 2x³ on the clamped input; for example, 0.25 gives 0.15625.
        return clamped * clamped * (3F - 2F * clamped);
    }

    /**
     * startedAt is the game time at spawn; petals, size, turn and hue come from the seed.
     */
    private record Flower(UUID ownerId, Vec3 pos, int petals, float size, float turn, float hue, long startedAt) {
    }
}
