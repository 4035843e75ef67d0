/*
 * Plays spirit fox strikes on the client. add queues a strike stamped with the current game time
 * and a random seed. Each client tick expires old strikes, trails smoke behind the running head
 * and, on the arrival tick, bursts foxfire at the target. Each render pass draws every strike
 * within range as camera-facing beams, a body and one beam per tail. The list and the level it
 * belongs to are static state shared by all four entry points, and each entry point clears the
 * list when the level changes, so no strike outlives its level.
 */
package com.example.mymod.kingarmor.relic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleTypes;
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

/**
 * The spirit fox strike: a pale fox streak dashes from the ambush point to the target in 5 ticks,
 * its tails fanning out behind it, and bursts into foxfire on arrival. It lives 10 ticks.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "fantasyweapons")
public final class SpiritFoxAmbushRenderer {
    /**
     * At the cap, add drops the oldest strike to make room for the new one.
     */
    private static final int MAX_EFFECTS = 48;
    private static final int LIFETIME_TICKS = 10;
    private static final float TRAVEL_TICKS = 5.0F;
    private static final double MAX_DISTANCE_SQR = 96.0D * 96.0D;
    private static final List<Strike> EFFECTS = new ArrayList<>();
    /**
     * The level EFFECTS belongs to; ensureLevel compares against it by identity.
     */
    private static ClientLevel activeLevel;

    private SpiritFoxAmbushRenderer() {
    }

    /** Queues one strike from one point to the other; tails is the number of fox tails. */
    public static void add(Vec3 from, Vec3 to, int tails) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        if (EFFECTS.size() >= MAX_EFFECTS) {
            EFFECTS.remove(0);
        }
        // The seed is drawn once here, so the arrival burst can use its own random sequence at the
        // later tick.
        EFFECTS.add(new Strike(from, to, tails, level.f_46441_.m_188505_(), level.m_46467_()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level (after leaving a world) every strike is dropped, and the next level starts
        // empty.
        if (level == null) {
            EFFECTS.clear();
            activeLevel = null;
            return;
        }
        ensureLevel(level);
        long now = level.m_46467_();
        Iterator<Strike> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Strike strike = iterator.next();
            // Ages are whole ticks here: 0 to 4 trail smoke, 5 bursts, 6 to 9 only fade, 10
            // removes the strike.
            long age = now - strike.startedAt;
            if (age >= LIFETIME_TICKS) {
                iterator.remove();
            } else if (age < TRAVEL_TICKS) {
                // Wisps of spirit smoke behind the running head.
                Vec3 head = strike.from.m_165921_(strike.to, smooth(age / TRAVEL_TICKS));
                level.m_7106_(ParticleTypes.f_123796_, head.f_82479_, head.f_82480_ + 0.4, head.f_82481_, 0.0, 0.01, 0.0);
            } else if (age == (long) TRAVEL_TICKS) {
                // Foxfire bursts once where the fox lands, a flame for each tail.
                RandomSource random = RandomSource.m_216335_(strike.seed);
                // Two particles per tail, alternating between two particle types: 3 tails give 6
                // particles.
                for (int i = 0; i < strike.tails * 2; i++) {
                    double angle = random.m_188500_() * 6.2831855F;
                    level.m_7106_(i % 2 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123759_, strike.to.f_82479_,
                            strike.to.f_82480_ + 0.5, strike.to.f_82481_, Math.cos(angle) * 0.12, 0.05, Math.sin(angle) * 0.12);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        EFFECTS.clear();
        activeLevel = null;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Beams are drawn after particles, and nothing is set up when there is nothing to draw.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) {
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
        // Shifting by the camera position lets vertices be given in world coordinates.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The partial tick makes ages fractional, so motion is smooth between ticks.
        double now = level.m_46467_() + (double) event.getPartialTick();
        for (Strike strike : EFFECTS) {
            // Range is measured from the target end, so a strike ending far from the camera is
            // skipped even if it starts nearby.
            if (strike.to.m_82557_(camera) > MAX_DISTANCE_SQR) {
                continue;
            }
            renderStrike(consumer, matrix, camera, strike, (float) (now - strike.startedAt));
        }
        poseStack.m_85849_();
        // Flushes the batch so the beams are drawn in this render pass.
        buffers.m_109912_(RenderType.m_110502_());
    }

    private static void renderStrike(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Strike strike, float age) {
        // The head runs the path in TRAVEL_TICKS; the body trails 40% of the path behind it and
        // catches up on arrival. Everything fades over the last 4 ticks.
        float head = smooth(Mth.m_14036_(age / TRAVEL_TICKS, 0.0F, 1.0F));
        // The body starts 1.5 ticks after the head: at age 3 the head is at smooth(0.6) = 0.648 of
        // the path and the body at smooth(0.3) = 0.216.
        float tail = smooth(Mth.m_14036_((age - 1.5F) / TRAVEL_TICKS, 0.0F, 1.0F));
        // The fade runs from age 6 to 10: at age 8 it is 1 - smooth(0.5) = 0.5.
        float fade = 1.0F - smooth(Mth.m_14036_((age - (LIFETIME_TICKS - 4)) / 4.0F, 0.0F, 1.0F));
        if (fade <= 0.002F) {
            return;
        }
        Vec3 lift = new Vec3(0.0, 0.5, 0.0);
        Vec3 headPos = strike.from.m_165921_(strike.to, head).m_82549_(lift);
        Vec3 tailPos = strike.from.m_165921_(strike.to, tail).m_82549_(lift);
        drawBeam(consumer, matrix, tailPos, headPos, 0.16F, 0xF2F6FF, fade * 0.85F, camera);

        Vec3 path = strike.to.m_82546_(strike.from);
        // The cross product with straight up gives a horizontal sideways axis; a vertical or zero
        // path has none, so +X is used.
        Vec3 side = path.m_82537_(new Vec3(0.0, 1.0, 0.0));
        side = side.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : side.m_82541_();
        // Points from the target back towards the origin; a zero path falls back to -Z.
        Vec3 back = path.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, -1.0) : path.m_82541_().m_82490_(-1.0);
        for (int i = 0; i < strike.tails; i++) {
            // The tails fan out behind the head, spread evenly from side to side, and sway.
            double spread = strike.tails == 1 ? 0.0 : (i / (double) (strike.tails - 1) - 0.5) * 1.6;
            double sway = Math.sin(age * 1.3 + i * 0.9) * 0.12;
            Vec3 tip = headPos.m_82549_(back.m_82490_(1.1)).m_82549_(side.m_82490_(spread + sway)).m_82520_(0.0, 0.25, 0.0);
            // Even and odd tails use two different colours.
            drawBeam(consumer, matrix, headPos, tip, 0.07F, i % 2 == 0 ? 0xC9D8FF : 0xFFB877, fade * 0.7F, camera);
        }
    }

    private static void ensureLevel(ClientLevel level) {
        if (activeLevel != level) {
            EFFECTS.clear();
            activeLevel = level;
        }
    }

    private static void drawBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end, float width, int rgb, float alpha,
            Vec3 camera) {
        Vec3 direction = end.m_82546_(start);
        // A zero-length beam has no direction to build its sides from, so nothing is drawn.
        if (direction.m_82556_() < 0.00000001) {
            return;
        }
        // The side vector faces the quad towards the camera; the second quad at right angles keeps
        // the beam visible edge-on.
        Vec3 side = direction.m_82537_(camera.m_82546_(start));
        // If the camera lies on the beam's line, the sideways axis falls back to one built with
        // straight up, and then to +X.
        if (side.m_82556_() < 0.0000001) {
            side = direction.m_82537_(new Vec3(0, 1, 0));
        }
        if (side.m_82556_() < 0.0000001) {
            side = new Vec3(1, 0, 0);
        }
        side = side.m_82541_().m_82490_(width);
        // The second quad lies across the first, at 72% of its width and 62% of its alpha.
        Vec3 cross = direction.m_82541_().m_82537_(side.m_82541_()).m_82490_(width * 0.72);
        // Splits the packed colour into channels: 0xFFB877 gives red 1.0, green 184/255 ≈ 0.72 and
        // blue 119/255 ≈ 0.47.
        float red = ((rgb >> 16) & 0xFF) / 255F;
        float green = ((rgb >> 8) & 0xFF) / 255F;
        float blue = (rgb & 0xFF) / 255F;
        beamQuad(consumer, matrix, start, end, side, red, green, blue, alpha);
        beamQuad(consumer, matrix, start, end, cross, red, green, blue, alpha * 0.62F);
    }

    private static void beamQuad(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 side, float red, float green,
            float blue, float alpha) {
        // The start corners get 28% of the alpha, so each beam fades in from its start to full
        // strength at its end.
        vertex(consumer, matrix, start.m_82549_(side), red, green, blue, alpha * 0.28F);
        vertex(consumer, matrix, end.m_82549_(side), red, green, blue, alpha);
        vertex(consumer, matrix, end.m_82546_(side), red, green, blue, alpha);
        vertex(consumer, matrix, start.m_82546_(side), red, green, blue, alpha * 0.28F);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, float red, float green, float blue, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0F, 1F)).m_5752_();
    }

    private static float smooth(float value) {
        // Clamps first, then applies smoothstep: 0.25 gives 0.156, 0.5 gives 0.5, 1 gives 1.
        float clamped = Mth.m_14036_(value, 0F, 1F);
        return clamped * clamped * (3F - 2F * clamped);
    }

    /**
     * startedAt is the whole game tick at add; seed feeds only the arrival burst.
     */
    private record Strike(Vec3 from, Vec3 to, int tails, long seed, long startedAt) {
    }
}
