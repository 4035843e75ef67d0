/*
 * Keeps a client-side list of timed ground shockwaves and draws them every frame as colored quads,
 * in one of five styles picked by the variant number. add records an effect with its start time
 * and a seeded layout (lightning paths, flower spawns or rock shards, built once in the
 * ShockwaveEffect constructor), fires a burst of opening particles, and drops the oldest effect
 * once 42 are held. The tick handler spawns per-tick wavefront particles and flowers and removes
 * effects after 24 ticks, while the render handler draws each nearby effect using an age that
 * includes the partial tick. All geometry funnels through drawHorizontalRing, drawBrokenRing,
 * drawGroundStrip and drawBeam down to vertex, and the seeded helpers recreate their RandomSource
 * on each call, so their jitter is identical from frame to frame. The list belongs to one client
 * level and is emptied when that level changes, disappears or the player logs out.
 */
package com.example.mymod.Ochokochi.client;

import com.example.mymod.Divine.DivineBoots.client.LeylineFootfallRenderer;
import com.example.mymod.client.ClientEffectManager;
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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
 * Client-side renderer for the Ochokochi shockwave. Each variant has its own
 * timeline of ground rings, beams and particles; variant 0 only plays the
 * teleport impact.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OchokochiShockwaveRenderer {
    /**
     * Lifetime in ticks: the tick handler removes an effect once its age reaches this, and the
     * shared fade in renderEffect reaches zero exactly here, easing out over ages 14 to 24.
     */
    private static final int LIFETIME_TICKS = 24;
    /**
     * Cap on stored effects; add evicts the oldest entry before the list would grow past this.
     */
    private static final int MAX_EFFECTS = 42;
    /**
     * Squared 72-block distance (5184), compared with the squared camera-to-center distance so no
     * square root is needed per effect.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 72.0 * 72.0;

    /**
     * Shared by add, the tick handler and the render handler; entries are appended in start order,
     * which the oldest-first eviction in add relies on.
     */
    private static final List<ShockwaveEffect> EFFECTS = new ArrayList<>();
    /**
     * Level the stored effects belong to; compared by reference in ensureLevel.
     */
    private static ClientLevel activeLevel;

    private OchokochiShockwaveRenderer() {
    }

    /**
     * Entry point for a new shockwave. Variant is clamped to 0..5, so 9 becomes 5 and -2 becomes
     * 0, the teleport-impact-only case, and the radius is raised to at least 0.5. The start time
     * is the level time at the call, which both handlers subtract to get the effect's age.
     */
    public static void add(Vec3 center, float radius, int variant, boolean enhanced, long seed) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        // Must run before anything is stored, so an effect from a previous level never sits next
        // to a new one.
        ensureLevel(level);

        int safeVariant = Mth.m_14045_(variant, 0, 5);
        if (safeVariant == 0) {
            // Variant 0 has no shockwave of its own, only the teleport impact.
            ClientEffectManager.playTeleportImpact(center);
            return;
        }

        if (EFFECTS.size() >= MAX_EFFECTS) {
            // Index 0 is the oldest effect; because this check runs before every add, the list
            // never exceeds 42 entries.
            EFFECTS.remove(0);
        }
        ShockwaveEffect effect = new ShockwaveEffect(
                center, Math.max(0.5F, radius), safeVariant, enhanced, seed, level.m_46467_());
        EFFECTS.add(effect);
        // The opening burst is spawned here once, at the moment of the call, not from the tick
        // handler.
        spawnOpeningParticles(level, effect);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events fire in both a START and an END phase; filtering to END runs the
        // particle and flower work once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With no level loaded nothing can be shown, so stored effects are dropped and the level
        // reference reset, letting the next level start empty.
        if (level == null) {
            EFFECTS.clear();
            activeLevel = null;
            return;
        }
        ensureLevel(level);
        long now = level.m_46467_();

        Iterator<ShockwaveEffect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            ShockwaveEffect effect = iterator.next();
            // Time here has no partial tick, so age moves in whole ticks; rendering calls the same
            // age method with a fractional time.
            float age = (float) effect.age(now);

            if (effect.variant == 4) {
                // Each flower is spawned once, as soon as its delay has passed.
                for (FlowerSpawn flower : effect.flowers) {
                    // The spawned flag keeps a flower from spawning again on later ticks; delays
                    // are ticks since the effect start, as set in createFlowers.
                    if (!flower.spawned && age >= flower.delay) {
                        spawnFlower(effect, flower);
                        flower.spawned = true;
                    }
                }
            }

            // Flooring gives a tick index; comparing it with lastParticleTick spawns wavefront
            // particles at most once per whole age value, even if the handler sees the same age
            // twice.
            int wholeAge = Mth.m_14143_(age);
            if (wholeAge != effect.lastParticleTick) {
                effect.lastParticleTick = wholeAge;
                spawnWavefrontParticles(level, effect, wholeAge);
            }

            // Removal happens on the tick the age reaches 24, after that tick's particles have
            // already been spawned.
            if (age >= LIFETIME_TICKS) {
                iterator.remove();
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
        // Drawing only at the AFTER_PARTICLES stage, and only when effects exist, skips all buffer
        // work on other stages and on empty frames.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);

        // The camera's world position; the pose translation below subtracts it, so every helper
        // can pass plain world coordinates as vertex positions.
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // One buffer serves every quad of every effect; each helper writes into it in groups of
        // four vertices.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());

        PoseStack poseStack = event.getPoseStack();
        // Paired with the pop after the loop, so the camera translation does not carry over into
        // later rendering.
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Adding the partial tick makes the time fractional, so ring growth and fades move
        // smoothly between ticks instead of stepping once per tick.
        double now = level.m_46467_() + (double) event.getPartialTick();

        for (ShockwaveEffect effect : EFFECTS) {
            // Effects more than 72 blocks from the camera are skipped entirely.
            if (effect.center.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderEffect(consumer, matrix, camera, effect, now);
        }

        poseStack.m_85849_();
        // Flushes the quads collected for this render type right after the loop instead of leaving
        // them for a later flush.
        buffers.m_109912_(RenderType.m_110502_());
    }

    /**
     * Dispatches on variant; every variant renderer gets the same fade and multiplies it into its
     * alphas.
     */
    private static void renderEffect(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
            ShockwaveEffect effect, double now) {
        float age = (float) effect.age(now);
        // fade stays 1 until age 14, then eases to 0 at age 24. At age 19, (19 - 14) / 10 = 0.5
        // and smooth(0.5) = 0.5, so fade is 0.5.
        float fade = 1.0F - smooth(Mth.m_14036_((age - 14.0F) / 10.0F, 0.0F, 1.0F));

        switch (effect.variant) {
            case 1 -> renderDustRing(consumer, matrix, effect, age, fade);
            case 2 -> renderRagefire(consumer, matrix, effect, age, fade);
            case 3 -> renderThunderRift(consumer, matrix, camera, effect, age, fade);
            case 4 -> renderFlowerLord(consumer, matrix, effect, age, fade);
            case 5 -> renderBuriedMountain(consumer, matrix, camera, effect, age, fade);
            default -> {
                // Variant 0 draws nothing here.
            }
        }
    }

    /**
     * Dust variant: two broken rings of different brightness, a faint solid ring,
     * dust spokes and a rolling wake behind the front.
     */
    private static void renderDustRing(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float age, float fade) {
        // The front ring expands over ages 0 to 7; a second ring starts at age 2, takes 8 ticks
        // and so stays behind it.
        float head = waveHead(age, 0F, 7F);
        float afterHead = waveHead(age, 2F, 8F);
        // Radius runs from 8% to 100% of the effect radius. With radius 5 at age 3.5, head =
        // smooth(0.5) = 0.5, giving 5 × (0.08 + 0.46) = 2.7.
        float frontRadius = effect.radius * (0.08F + head * 0.92F);
        float afterRadius = effect.radius * (0.06F + afterHead * 0.88F);
        // Alpha starts at 0.66 × fade while head is 0 and settles to 0.46 × fade once the front
        // reaches full size.
        float frontAlpha = fade * (0.46F + 0.20F * (1.0F - head));

        drawBrokenRing(consumer, matrix, effect.center.m_82520_(0, 0.035, 0), frontRadius,
                age * 0.012F, 0xC9B89A, frontAlpha, effect.seed);
        // The 0.08 floor stops the trailing ring from shrinking to nearly nothing early on, when
        // 6% of a small radius would be tiny.
        drawBrokenRing(consumer, matrix, effect.center.m_82520_(0, 0.046, 0), Math.max(0.08F, afterRadius),
                -age * 0.019F, 0x786E60, frontAlpha * 0.62F, effect.seed + 91L);
        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.028, 0),
                Math.max(0.08F, frontRadius * 0.96F), 0.018F, age * 0.010F,
                0xD4C3A5, frontAlpha * 0.30F);
        // Spokes and wake both follow head, so they ride the same front as the main ring.
        drawDustSpokes(consumer, matrix, effect, head, frontAlpha * 0.66F);
        drawDustWake(consumer, matrix, effect, age, head, frontAlpha * 0.58F);
    }

    /**
     * Rage fire variant: two counter-rotating pulsing rings, a broken echo ring and
     * a crown of flame beams on the wave front.
     */
    private static void renderRagefire(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float age, float fade) {
        // The echo starts 2.4 ticks after the front and takes 7.5 ticks to expand, so it lags
        // behind and stays inside the front.
        float head = waveHead(age, 0F, 6.5F);
        float echo = waveHead(age, 2.4F, 7.5F);
        float frontRadius = effect.radius * (0.07F + head * 0.93F);
        float echoRadius = effect.radius * (0.05F + echo * 0.84F);
        // pulse swings between 0.72 and 1.0; the seed term shifts its phase so effects with
        // different seeds do not pulse in step.
        float pulse = 0.86F + 0.14F * (float) Math.sin(age * 0.72 + effect.seed * 0.00001);

        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.045, 0), frontRadius,
                0.082F, age * 0.045F, 0x5A1711, fade * 0.55F * pulse);
        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.075, 0),
                Math.max(0.08F, frontRadius * 0.94F), 0.030F, -age * 0.055F,
                0xF06A2A, fade * 0.76F * pulse);
        drawBrokenRing(consumer, matrix, effect.center.m_82520_(0, 0.110, 0), Math.max(0.08F, echoRadius),
                age * 0.030F, 0x1C1514, fade * 0.60F, effect.seed);
        // The flame crown sits on frontRadius, so it expands along with the front ring.
        drawFlameCrown(consumer, matrix, effect, age, frontRadius, fade * pulse * 0.88F);
    }

    /**
     * Thunder variant: a collapsing core, two growing rings and forking lightning
     * paths that travel outwards with varying widths.
     */
    private static void renderThunderRift(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
            ShockwaveEffect effect, float age, float fade) {
        // shatter equals fade until age 10, then eases to 0 by age 18, so the core, spokes and
        // rings end before the shared fade does.
        float shatter = fade * (1.0F - smooth(Mth.m_14036_((age - 10F) / 8F, 0.0F, 1.0F)));
        // collapse drops from 1 to 0 over the first 2.5 ticks, so the spokes shrink from length
        // 1.46 to 0.74 while fading out.
        float collapse = 1.0F - smooth(Mth.m_14036_(age / 2.5F, 0.0F, 1.0F));

        drawCompressionSpokes(consumer, matrix, effect.center, 0.74F + collapse * 0.72F,
                7, age * 0.08F, 0xE9FFFF, shatter * collapse * 0.72F);
        // Both rings grow linearly with age but are capped, the outer one at the effect radius and
        // the inner one at 72% of it.
        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.080, 0),
                Math.min(effect.radius, 0.48F + age * 0.34F), 0.055F, -age * 0.11F,
                0xEAFBFF, shatter * 0.85F);
        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.120, 0),
                Math.min(effect.radius * 0.72F, 0.30F + age * 0.22F), 0.020F, age * 0.17F,
                0x73DFFF, shatter * 0.72F);

        for (LightningPath path : effect.lightning) {
            // Each path waits for its own delay; until then no part of it is drawn.
            float localAge = age - path.delay;
            if (localAge < 0F) {
                continue;
            }
            float travel = localAge / path.duration;
            // head and tail are fractions of the path length, and tail lags head by path.trail, so
            // a visible stretch runs outward and the tail then catches up. With duration 6 and
            // trail 0.4 at localAge 3: travel is 0.5, head = 0.5 and tail = smooth(0.1) = 0.028.
            float head = smooth(Mth.m_14036_(travel, 0F, 1F));
            float tail = smooth(Mth.m_14036_(travel - path.trail, 0F, 1F));
            // flicker ranges from 0.64 to 1.0; each path's random phase keeps the paths out of
            // sync.
            float flicker = 0.82F + 0.18F * (float) Math.sin((age + path.phase) * 2.7F);
            // Forks are drawn at 78% of the alpha of main paths.
            renderLightningPath(consumer, matrix, camera, effect.center, path, head, tail,
                    fade * flicker * (path.branch ? 0.78F : 1.0F));
        }
        // A short vertical beam at the center marks the core and fades with shatter.
        drawBeam(consumer, matrix, effect.center.m_82520_(0, 0.12, 0), effect.center.m_82520_(0, 0.36, 0),
                0.160F, 0xF4FFFF, shatter * 0.9F, camera);
    }

    /**
     * Flower variant: three staggered rings and ground petals; the flowers
     * themselves are spawned from the tick handler.
     */
    private static void renderFlowerLord(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float age, float fade) {
        // The three waves start at 0, 2.1 and 4.4 ticks, each a little slower than the one before.
        float waveOne = waveHead(age, 0F, 8.5F);
        float waveTwo = waveHead(age, 2.1F, 9.0F);
        float waveThree = waveHead(age, 4.4F, 9.5F);
        // waveFade gives each ring its own fade-in and fade-out, measured from that ring's start.
        float waveOneFade = waveFade(age, 0F);
        float waveTwoFade = waveFade(age, 2.1F);
        float waveThreeFade = waveFade(age, 4.4F);

        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.025, 0),
                effect.radius * (0.08F + waveOne * 0.92F), 0.022F, age * 0.035F,
                0xD4C978, waveOneFade * fade * 0.5F);
        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.035, 0),
                effect.radius * (0.06F + waveTwo * 0.90F), 0.026F, -age * 0.028F,
                0xA6B86B, waveTwoFade * fade * 0.58F);
        drawBrokenRing(consumer, matrix, effect.center.m_82520_(0, 0.045, 0),
                effect.radius * (0.05F + waveThree * 0.95F), age * 0.016F,
                0xE3D99A, waveThreeFade * fade * 0.44F, effect.seed + 173L);
        // Petals follow waveOne, the first ring's front.
        drawGroundPetals(consumer, matrix, effect, age, waveOne, fade);
    }

    /**
     * Buried mountain variant: inward compression spokes, three rupture rings and
     * rock shards that rise and sink back again.
     */
    private static void renderBuriedMountain(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
            ShockwaveEffect effect, float age, float fade) {
        // crack drops from 1 to 0 over the first 3 ticks, shrinking the dark spokes and the
        // central ring while fading them.
        float crack = 1.0F - smooth(Mth.m_14036_(age / 3.0F, 0.0F, 1.0F));
        drawCompressionSpokes(consumer, matrix, effect.center, 0.42F + crack * 0.58F,
                10, effect.seed * 0.0001F, 0x211D1B, fade * crack * 0.72F);
        drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.025, 0),
                0.32F + crack * 0.42F, 0.12F, age * 0.08F, 0x2D2927, fade * (0.26F + crack * 0.35F));

        // Three rupture rings start 2.6 ticks apart (ages 0, 2.6 and 5.2), and each is drawn only
        // during the 15 ticks after its own start.
        for (int wave = 0; wave < 3; wave++) {
            float waveAge = age - wave * 2.6F;
            if (waveAge < 0F || waveAge > 15F) {
                continue;
            }
            float progress = waveHead(age, wave * 2.6F, 6.2F + wave * 0.5F);
            // sink eases each ring out between 8 and 14 ticks after its own start.
            float sink = 1.0F - smooth(Mth.m_14036_((waveAge - 8.0F) / 6.0F, 0.0F, 1.0F));
            float ringRadius = effect.radius * (0.10F + progress * 0.90F);
            // Later waves are fainter and thinner: alpha factors 0.72, 0.61 and 0.50 and
            // half-widths 0.060, 0.048 and 0.036.
            float waveFade = fade * sink * (0.72F - wave * 0.11F);
            drawHorizontalRing(consumer, matrix, effect.center.m_82520_(0, 0.04 + wave * 0.03, 0),
                    ringRadius, 0.060F - wave * 0.012F, wave * 0.9F - age * 0.025F,
                    0x3C4243, waveFade);
        }
        drawRockWave(consumer, matrix, camera, effect, age, fade);
    }

    /**
     * Returns 0 outside the 15 ticks after start; inside, it rises over the first 2 ticks and
     * falls from local age 8 to 15. At local age 11.5 the fall term is 1 - smooth(0.5) = 0.5 and
     * the rise term is 1, so the result is 0.5.
     */
    private static float waveFade(float age, float start) {
        float local = age - start;
        if (local < 0F || local > 15F) {
            return 0F;
        }
        return (1.0F - smooth(Mth.m_14036_((local - 8F) / 7F, 0F, 1F)))
                * smooth(Mth.m_14036_(local / 2F, 0F, 1F));
    }

    /**
     * Smoothstep progress of a phase that begins at start and lasts duration ticks: 0 before start
     * and 1 from start + duration on.
     */
    private static float waveHead(float age, float start, float duration) {
        return smooth(Mth.m_14036_((age - start) / duration, 0F, 1F));
    }

    /**
     * Ties the list to one level object; any other level, compared by reference, empties the list
     * so effects never carry over between levels.
     */
    private static void ensureLevel(ClientLevel level) {
        if (activeLevel != level) {
            EFFECTS.clear();
            activeLevel = level;
        }
    }

    /**
     * One-time burst around the center: 12 particles when enhanced, 9 otherwise. The RandomSource
     * is seeded from the effect seed, so the same seed always gives the same layout.
     */
    private static void spawnOpeningParticles(ClientLevel level, ShockwaveEffect effect) {
        RandomSource random = RandomSource.m_216335_(effect.seed ^ 0x53484F434B574156L);
        int count = effect.enhanced ? 12 : 9;
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * 6.2831855F;
            // Variant 5 spreads particles over a wider band, 0.72 to 1.44 from the center, with a
            // negative speed so they drift inward and down; the other variants start close, 0.12
            // to 0.58, and move outward and up.
            double distance = effect.variant == 5
                    ? 0.72 + random.m_188500_() * 0.72
                    : 0.12 + random.m_188500_() * 0.46;
            SimpleParticleType type = switch (effect.variant) {
                // For variant 2, every third particle (i = 0, 3, 6, ...) uses the first type and
                // the rest use the second.
                case 2 -> i % 3 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_;
                case 3 -> ParticleTypes.f_175830_;
                case 5 -> ParticleTypes.f_123783_;
                default -> ParticleTypes.f_123796_;
            };
            double speed = effect.variant == 5 ? -0.055 : 0.035;
            level.m_7106_(type,
                    effect.center.f_82479_ + Math.cos(angle) * distance,
                    effect.center.f_82480_ + 0.07 + random.m_188500_() * 0.08,
                    effect.center.f_82481_ + Math.sin(angle) * distance,
                    Math.cos(angle) * speed, effect.variant == 5 ? -0.006 : 0.015 + random.m_188500_() * 0.02,
                    Math.sin(angle) * speed);
        }
    }

    /**
     * Particles along the expanding front, called once per whole tick of age from the tick
     * handler; variant 4 gets none here because its flowers are spawned instead.
     */
    private static void spawnWavefrontParticles(ClientLevel level, ShockwaveEffect effect, int age) {
        if (age < 0 || age > 11 || effect.variant == 4) {
            return;
        }

        // Lightning spawns front particles every tick, the other variants every other tick.
        if (effect.variant != 3 && (age & 1) != 0) {
            return;
        }

        // Front duration per variant: 6.5 for variant 2, 7.0 for variant 3, otherwise 7.5.
        float waveDuration = effect.variant == 2 ? 6.5F
                : effect.variant == 3 ? 7.0F : 7.5F;
        float head = waveHead(age, 0F, waveDuration);
        // && binds tighter than ||, so this returns when head is 0, which is always the case at
        // age 0, or when the front is complete after age 9. With these durations the front
        // completes by age 8, so ages 10 and 11 never spawn anything.
        if (head <= 0F || head >= 1F && age > 9) {
            return;
        }

        // Same 8%-to-100% ramp as the dust front. At age 2 with duration 7.5, head = smooth(0.267)
        // ≈ 0.175, so particles sit near 24% of the radius, shifted by the jitter below of up to
        // 5% of the radius.
        double ring = effect.radius * (0.08 + head * 0.92);
        int count = switch (effect.variant) {
            case 3 -> effect.enhanced ? 7 : 5;
            case 5 -> effect.enhanced ? 8 : 6;
            default -> effect.enhanced ? 9 : 7;
        };
        // Reseeding for each age gives every tick its own pattern, and that pattern repeats for
        // the same seed and age.
        RandomSource random = RandomSource.m_216335_(effect.seed + age * -7046029254386353131L);
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * 6.2831855F;
            double jitter = (random.m_188500_() - 0.5) * effect.radius * 0.10;
            // The 0.08 floor keeps jittered particles from landing on or past the center.
            double distance = Math.max(0.08, ring + jitter);
            SimpleParticleType type = switch (effect.variant) {
                case 2 -> i % 4 == 0 ? ParticleTypes.f_123762_ : ParticleTypes.f_123744_;
                case 3 -> ParticleTypes.f_175830_;
                case 5 -> i % 3 == 0 ? ParticleTypes.f_123759_ : ParticleTypes.f_123783_;
                default -> ParticleTypes.f_123796_;
            };
            // Lightning particles move outward three times as fast as the others.
            double outward = effect.variant == 3 ? 0.075 : 0.025;
            level.m_7106_(type,
                    effect.center.f_82479_ + Math.cos(angle) * distance,
                    effect.center.f_82480_ + 0.055 + random.m_188500_() * 0.08,
                    effect.center.f_82481_ + Math.sin(angle) * distance,
                    Math.cos(angle) * outward, 0.012 + random.m_188500_() * 0.025,
                    Math.sin(angle) * outward);
        }
    }

    /**
     * Places a flower at its horizontal offset from the center and at the center's height, passing
     * flowerOwnerId so all flowers of one effect share one id.
     */
    private static void spawnFlower(ShockwaveEffect effect, FlowerSpawn flower) {
        double x = effect.center.f_82479_ + flower.offset.f_82479_;
        double z = effect.center.f_82481_ + flower.offset.f_82481_;
        LeylineFootfallRenderer.spawn(effect.flowerOwnerId, x, effect.center.f_82480_, z,
                flower.seed, false);
    }

    private static void drawDustSpokes(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float head, float alpha) {
        // Like the other seeded helpers, this rebuilds its RandomSource from the seed on every
        // frame, so spoke angles and lengths stay fixed while head carries them outward.
        RandomSource random = RandomSource.m_216335_(effect.seed ^ 0x4455535452494E47L);
        int count = effect.enhanced ? 12 : 9;
        for (int i = 0; i < count; i++) {
            // Spokes are evenly spaced, each with up to ±0.09 rad of jitter.
            double angle = 6.2831855F * i / count + (random.m_188500_() - 0.5) * 0.18;
            double end = effect.radius * (0.06 + head * (0.88 + random.m_188500_() * 0.10));
            double length = effect.radius * (0.11 + random.m_188500_() * 0.12);
            // Each spoke ends near the front and reaches back 11% to 23% of the radius, but no
            // closer to the center than 0.05.
            double start = Math.max(0.05, end - length);
            drawGroundStrip(consumer, matrix, effect.center, angle, start, end, 0.016,
                    0.55F, 0.50F, 0.43F, alpha);
        }
    }

    private static void drawDustWake(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float age, float head, float alpha) {
        // Twelve short streaks trail just behind the front and slide outward as the age advances.
        RandomSource random = RandomSource.m_216335_(effect.seed ^ 0x4455535457414B45L);
        for (int index = 0; index < 12; index++) {
            double angle = index * 6.2831855F / 12.0 + (random.m_188500_() - 0.5) * 0.20;
            // drift cycles through 0..1 at 0.025 per tick, a 40-tick period that is longer than
            // the lifetime, and each streak is offset by 0.081 per index.
            double drift = positiveMod(age * 0.025 + index * 0.081, 1.0);
            double front = effect.radius * (0.08 + head * 0.92);
            // Each streak sits 4% to 22% of the radius behind the front, falling further back as
            // drift grows.
            double radius = Math.max(0.05, front - effect.radius * (0.04 + drift * 0.18));
            Vec3 start = effect.center.m_82520_(Math.cos(angle) * radius, 0.045, Math.sin(angle) * radius);
            Vec3 end = start.m_82520_(Math.cos(angle) * (0.12 + drift * 0.18), 0.025 + Math.sin(index * 2.1) * 0.018,
                    Math.sin(angle) * (0.12 + drift * 0.18));
            // Alpha follows sin(drift × π): zero at drift 0 and 1, full at 0.5, so streaks fade in
            // and out. Passing a point 4 blocks above the center as the facing point makes the
            // first quad of drawBeam lie close to flat on the ground.
            drawBeam(consumer, matrix, start, end, 0.012F, index % 3 == 0 ? 0xD4C2A0 : 0x887967,
                    alpha * (float) Math.sin(drift * Math.PI),
                    effect.center.m_82520_(0, 4.0, 0));
        }
    }

    private static void drawFlameCrown(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float age, float ringRadius, float alpha) {
        // 24 flames when enhanced, 20 otherwise, evenly spaced with small jitter and set at 91% to
        // 101% of the ring radius.
        RandomSource random = RandomSource.m_216335_(effect.seed ^ 0x464C414D4543524FL);
        int count = effect.enhanced ? 24 : 20;
        for (int index = 0; index < count; index++) {
            double angle = index * 6.2831855F / count + (random.m_188500_() - 0.5) * 0.09;
            double radius = ringRadius * (0.91 + random.m_188500_() * 0.10);
            // flicker runs from 0.1 to 1.0, so tips rise between 0.262 and 0.64 above their base.
            double flicker = 0.55 + 0.45 * Math.sin(age * 0.64 + index * 1.73);
            Vec3 base = effect.center.m_82520_(Math.cos(angle) * radius, 0.055,
                    Math.sin(angle) * radius);
            // bend points along the ring's tangent and is scaled to at most ±0.10, so flames lean
            // sideways along the ring.
            Vec3 bend = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle))
                    .m_82490_((random.m_188500_() - 0.5) * 0.20);
            Vec3 tip = base.m_82549_(bend).m_82520_(0, 0.22 + flicker * 0.42, 0);
            drawBeam(consumer, matrix, base, tip, 0.045F, index % 4 == 0 ? 0xFFB33B : 0xD8451E,
                    alpha * (0.48F + (float) flicker * 0.30F),
                    effect.center.m_82520_(0, 4.0, 0));
            // Each even-indexed flame gets a dark smoke beam that carries on upward from its tip
            // with a further 70% of the bend.
            if ((index & 1) == 0) {
                Vec3 smoke = tip.m_82549_(bend.m_82490_(0.70)).m_82520_(0, 0.22, 0);
                drawBeam(consumer, matrix, tip, smoke, 0.062F, 0x211817, alpha * 0.34F,
                        effect.center.m_82520_(0, 4.0, 0));
            }
        }
    }

    /**
     * Evenly spaced radial strips from 0.16 out to radius, rotated by phase; rgb is unpacked into
     * 0..1 channels.
     */
    private static void drawCompressionSpokes(VertexConsumer consumer, Matrix4f matrix, Vec3 center,
            float radius, int count, float phase, int rgb, float alpha) {
        for (int index = 0; index < count; index++) {
            double angle = index * 6.2831855F / count + phase;
            drawGroundStrip(consumer, matrix, center, angle, 0.16, radius, 0.012,
                    ((rgb >> 16) & 0xFF) / 255F, ((rgb >> 8) & 0xFF) / 255F,
                    (rgb & 0xFF) / 255F, alpha);
        }
    }

    private static void drawGroundPetals(VertexConsumer consumer, Matrix4f matrix,
            ShockwaveEffect effect, float age, float progress, float alpha) {
        // Petal strips sit just behind and slightly beyond the first ring's front.
        RandomSource random = RandomSource.m_216335_(effect.seed ^ 0x504554414C574156L);
        int count = effect.enhanced ? 13 : 10;
        for (int i = 0; i < count; i++) {
            double angle = 6.2831855F * i / count + effect.seed * 0.00003
                    + (random.m_188500_() - 0.5) * 0.34;
            double front = effect.radius * (0.07 + progress * 0.91);
            // Start lies 0.18 to 0.42 behind the front and at least 0.04 from the center; end lies
            // up to 0.08 beyond the front and never past the effect radius.
            double start = Math.max(0.04, front - 0.18 - random.m_188500_() * 0.24);
            double end = Math.min(effect.radius, front + random.m_188500_() * 0.08);
            drawGroundStrip(consumer, matrix, effect.center.m_82520_(0, 0.055, 0), angle,
                    start, end, 0.016 + random.m_188500_() * 0.010,
                    0.80F, 0.77F, 0.40F, alpha * (0.38F + random.m_188501_() * 0.25F));
        }
    }

    /**
     * Draws each rock shard only during the 10 ticks after its own delay.
     */
    private static void drawRockWave(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
            ShockwaveEffect effect, float age, float alpha) {
        for (RockShard shard : effect.rocks) {
            float localAge = age - shard.delay;
            if (localAge < 0F || localAge > 10F) {
                continue;
            }
            // rise goes from 0 to 1 over 2.2 ticks and collapse from 1 to 0 between 5 and 9.2
            // ticks; their product makes the shard grow, hold and sink. At localAge 1.1, rise =
            // smooth(0.5) = 0.5, so the shard stands at half its height.
            float rise = smooth(Mth.m_14036_(localAge / 2.2F, 0F, 1F));
            float collapse = 1.0F - smooth(Mth.m_14036_((localAge - 5.0F) / 4.2F, 0F, 1F));
            float strength = rise * collapse;
            double angle = shard.angle;
            double radius = effect.radius * shard.radius;
            Vec3 base = effect.center.m_82520_(Math.cos(angle) * radius, 0.07,
                    Math.sin(angle) * radius);
            float height = shard.height * strength;
            // The outward lean grows from 35% to 100% of shard.lean as the shard rises.
            double lean = shard.lean * (0.35 + 0.65 * rise);
            Vec3 tip = base.m_82520_(Math.cos(angle) * lean, height, Math.sin(angle) * lean);
            int color = shard.bright ? 0x778083 : 0x343A3C;
            float shardAlpha = alpha * strength * (shard.wave == 0 ? 0.92F : 0.78F);
            drawBeam(consumer, matrix, base, tip, shard.width, color, shardAlpha, camera);

            // A thinner dark beam from the tip to a shoulder point, turned by shard.side radians
            // and at 42% of the height, gives the shard a second face.
            Vec3 shoulder = base.m_82520_(Math.cos(angle + shard.side) * (0.18 + shard.width),
                    height * 0.42, Math.sin(angle + shard.side) * (0.18 + shard.width));
            drawBeam(consumer, matrix, tip, shoulder, shard.width * 0.64F,
                    0x202526, shardAlpha * 0.78F, camera);
        }
    }

    /**
     * Draws only the part of the polyline between the tail and head fractions. Each segment takes
     * an equal share of progress; a segment that ends before tail or starts after head is skipped,
     * and the rest are clipped by interpolating between their end points.
     */
    private static void renderLightningPath(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
            Vec3 origin, LightningPath path, float head, float tail, float alpha) {
        int segments = path.points.length - 1;
        for (int i = 0; i < segments; i++) {
            float startProgress = (float) i / segments;
            float endProgress = (float) (i + 1) / segments;
            if (endProgress < tail || startProgress > head) {
                continue;
            }
            float visibleStart = Math.max(startProgress, tail);
            float visibleEnd = Math.min(endProgress, head);
            float segmentLength = endProgress - startProgress;
            // Example: five points give four segments of 0.25. With head 0.6 and tail 0.2, segment
            // 0 draws from a = 0.8 to b = 1 and segment 2 from a = 0 to b = 0.4; segment 3 starts
            // at 0.75 and is skipped.
            float a = (visibleStart - startProgress) / segmentLength;
            float b = (visibleEnd - startProgress) / segmentLength;
            Vec3 start = origin.m_82549_(path.points[i].m_165921_(path.points[i + 1], a));
            Vec3 end = origin.m_82549_(path.points[i].m_165921_(path.points[i + 1], b));
            // Segments near the head are brightest; alpha drops by 0.65 times the distance from
            // the segment's midpoint to head.
            float segmentAlpha = alpha * (1.0F - Math.abs((startProgress + endProgress) * 0.5F - head) * 0.65F);
            // A pale wide beam with a blue core at 42% of its width gives each bolt its glow.
            drawBeam(consumer, matrix, start, end, path.width, 0xE9FFFF, segmentAlpha, camera);
            drawBeam(consumer, matrix, start, end, path.width * 0.42F, 0x79DFFF,
                    segmentAlpha * 0.86F, camera);
        }
    }

    /**
     * Builds an annulus from 48 quads between radius - width and radius + width, rotated by phase.
     * The corners get different alphas, full at the outer corner with the larger angle and down to
     * 0.16 at the inner one, so each segment carries a gradient.
     */
    private static void drawHorizontalRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center,
            float radius, float width, float phase, int rgb, float alpha) {
        int segments = 48;
        float red = ((rgb >> 16) & 0xFF) / 255F;
        float green = ((rgb >> 8) & 0xFF) / 255F;
        float blue = (rgb & 0xFF) / 255F;
        for (int i = 0; i < segments; i++) {
            double first = i * 6.2831855F / segments + phase;
            double second = (i + 1) * 6.2831855F / segments + phase;
            Vec3 a = center.m_82520_(Math.cos(first) * (radius + width), 0.0, Math.sin(first) * (radius + width));
            Vec3 b = center.m_82520_(Math.cos(second) * (radius + width), 0.0, Math.sin(second) * (radius + width));
            Vec3 c = center.m_82520_(Math.cos(second) * (radius - width), 0.0, Math.sin(second) * (radius - width));
            Vec3 d = center.m_82520_(Math.cos(first) * (radius - width), 0.0, Math.sin(first) * (radius - width));
            vertex(consumer, matrix, a, red, green, blue, alpha * 0.28F);
            vertex(consumer, matrix, b, red, green, blue, alpha);
            vertex(consumer, matrix, c, red, green, blue, alpha * 0.28F);
            vertex(consumer, matrix, d, red, green, blue, alpha * 0.16F);
        }
    }

    /**
     * Places 36 short radial strips around the ring, each 0.07 deep. Every sixth slot is left
     * empty, and because of the short-circuit the RNG is drawn only for the other slots; about 10%
     * of those also drop out, in the same slots on every frame for a given seed.
     */
    private static void drawBrokenRing(VertexConsumer consumer, Matrix4f matrix, Vec3 center,
            float radius, float phase, int rgb, float alpha, long seed) {
        RandomSource random = RandomSource.m_216335_(seed ^ 0x5241474546495245L);
        int segments = 36;
        float red = ((rgb >> 16) & 0xFF) / 255F;
        float green = ((rgb >> 8) & 0xFF) / 255F;
        float blue = (rgb & 0xFF) / 255F;
        for (int i = 0; i < segments; i++) {
            if (i % 6 == 0 || random.m_188501_() < 0.10F) {
                continue;
            }
            double first = i * 6.2831855F / segments + phase;
            drawGroundStrip(consumer, matrix, center, first, radius - 0.035, radius + 0.035,
                    0.032, red, green, blue, alpha);
        }
    }

    /**
     * A flat quad along one angle, from distance start to end, reaching width to each side. The
     * corners at the start get 20% alpha, so strips fade toward their start end.
     */
    private static void drawGroundStrip(VertexConsumer consumer, Matrix4f matrix, Vec3 center,
            double angle, double start, double end, double width, float red, float green, float blue,
            float alpha) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double sideX = -sin * width;
        double sideZ = cos * width;
        Vec3 a = center.m_82520_(cos * start + sideX, 0.0, sin * start + sideZ);
        Vec3 b = center.m_82520_(cos * end + sideX, 0.0, sin * end + sideZ);
        Vec3 c = center.m_82520_(cos * end - sideX, 0.0, sin * end - sideZ);
        Vec3 d = center.m_82520_(cos * start - sideX, 0.0, sin * start - sideZ);
        vertex(consumer, matrix, a, red, green, blue, alpha * 0.20F);
        vertex(consumer, matrix, b, red, green, blue, alpha);
        vertex(consumer, matrix, c, red, green, blue, alpha);
        vertex(consumer, matrix, d, red, green, blue, alpha * 0.20F);
    }

    /**
     * Draws a segment as two crossed quads. The first faces the camera point, using the cross
     * product of the direction with the vector to the camera; if that is degenerate, world up is
     * tried, then the X axis.
     */
    private static void drawBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end,
            float width, int rgb, float alpha, Vec3 camera) {
        Vec3 direction = end.m_82546_(start);
        // Zero-length beams are skipped, since their direction cannot be normalized.
        if (direction.m_82556_() < 0.00000001) {
            return;
        }
        Vec3 side = direction.m_82537_(camera.m_82546_(start));
        if (side.m_82556_() < 0.0000001) {
            side = direction.m_82537_(new Vec3(0, 1, 0));
        }
        if (side.m_82556_() < 0.0000001) {
            side = new Vec3(1, 0, 0);
        }
        side = side.m_82541_().m_82490_(width);
        // The second quad is perpendicular to both the direction and the first side, 72% as wide
        // and at 62% alpha, so the beam still shows when seen edge-on.
        Vec3 cross = direction.m_82541_().m_82537_(side.m_82541_()).m_82490_(width * 0.72);
        float red = ((rgb >> 16) & 0xFF) / 255F;
        float green = ((rgb >> 8) & 0xFF) / 255F;
        float blue = (rgb & 0xFF) / 255F;
        beamQuad(consumer, matrix, start, end, side, red, green, blue, alpha);
        beamQuad(consumer, matrix, start, end, cross, red, green, blue, alpha * 0.62F);
    }

    /**
     * One quad offset by side at both ends; the start corners get 28% alpha, so beams fade toward
     * their start.
     */
    private static void beamQuad(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end,
            Vec3 side, float red, float green, float blue, float alpha) {
        vertex(consumer, matrix, start.m_82549_(side), red, green, blue, alpha * 0.28F);
        vertex(consumer, matrix, end.m_82549_(side), red, green, blue, alpha);
        vertex(consumer, matrix, end.m_82546_(side), red, green, blue, alpha);
        vertex(consumer, matrix, start.m_82546_(side), red, green, blue, alpha * 0.28F);
    }

    /**
     * Emits the position and color and ends the vertex; alpha is clamped to 0..1 here, so the
     * callers that multiply several factors together need no clamp of their own.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point,
            float red, float green, float blue, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0F, 1F))
                .m_5752_();
    }

    /**
     * Smoothstep 3x² - 2x³ on the clamped input: 0 at 0, 1 at 1, flat at both ends; smooth(0.25) =
     * 0.15625.
     */
    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0F, 1F);
        return clamped * clamped * (3F - 2F * clamped);
    }

    /**
     * Java's % keeps the sign of the dividend, so -0.3 % 1.0 is -0.3; adding the divisor turns it
     * into 0.7.
     */
    private static double positiveMod(double value, double divisor) {
        double result = value % divisor;
        return result < 0.0 ? result + divisor : result;
    }

    /**
     * One rock shard: angle in radians, radius as a fraction of the effect radius, delay in ticks,
     * then height, width and lean in world units, side as the angle offset of the shoulder beam,
     * wave index 0 to 2, and bright to pick the lighter color.
     */
    private record RockShard(double angle, float radius, float delay, float height, float width,
            float lean, double side, int wave, boolean bright) {
    }

    /**
     * A precomputed bolt: points relative to the effect center, a start delay and duration in
     * ticks, trail as the fraction by which tail lags head, a beam width, a flicker phase, and
     * whether it is a fork.
     */
    private static final class LightningPath {
        private final Vec3[] points;
        private final float delay;
        private final float duration;
        private final float trail;
        private final float width;
        private final float phase;
        private final boolean branch;

        private LightningPath(Vec3[] points, float delay, float duration, float trail,
                float width, float phase, boolean branch) {
            this.points = points;
            this.delay = delay;
            this.duration = duration;
            this.trail = trail;
            this.width = width;
            this.phase = phase;
            this.branch = branch;
        }
    }

    /**
     * A flower to spawn once: its offset from the center, its delay in ticks and its own seed;
     * spawned is set by the tick handler.
     */
    private static final class FlowerSpawn {
        private final Vec3 offset;
        private final float delay;
        private final long seed;
        private boolean spawned;

        private FlowerSpawn(Vec3 offset, float delay, long seed) {
            this.offset = offset;
            this.delay = delay;
            this.seed = seed;
        }
    }

    /**
     * One live shockwave. Only the layout list for its variant is built, and the other two are
     * empty lists.
     */
    private static final class ShockwaveEffect {
        private final Vec3 center;
        private final float radius;
        private final int variant;
        private final boolean enhanced;
        private final long seed;
        private final long startedAt;
        private final List<LightningPath> lightning;
        private final List<FlowerSpawn> flowers;
        private final List<RockShard> rocks;
        private final UUID flowerOwnerId;
        /**
         * Starting at Integer.MIN_VALUE guarantees that the first floored age differs, so
         * particles spawn on the very first tick.
         */
        private int lastParticleTick = Integer.MIN_VALUE;

        private ShockwaveEffect(Vec3 center, float radius, int variant, boolean enhanced,
                long seed, long startedAt) {
            this.center = center;
            this.radius = radius;
            this.variant = variant;
            this.enhanced = enhanced;
            this.seed = seed;
            this.startedAt = startedAt;
            this.lightning = variant == 3 ? createLightning(seed, radius, enhanced) : List.of();
            this.flowers = variant == 4 ? createFlowers(seed, radius, enhanced) : List.of();
            this.rocks = variant == 5 ? createRocks(seed, enhanced) : List.of();
            // Built from the seed and a weighted sum of the center's X and Z, so effects with the
            // same seed at different spots get different ids.
            this.flowerOwnerId = new UUID(seed, Double.doubleToLongBits(center.f_82479_ * 31.0 + center.f_82481_ * 17.0));
        }

        /**
         * Ticks since the effect started; fractional when now includes the partial tick.
         */
        private double age(double now) {
            return now - startedAt;
        }
    }

    /**
     * Builds the bolts for variant 3 from the seed: 13 main paths when enhanced, 11 otherwise,
     * each with one or two forks.
     */
    private static List<LightningPath> createLightning(long seed, float radius, boolean enhanced) {
        List<LightningPath> paths = new ArrayList<>();
        RandomSource random = RandomSource.m_216335_(seed ^ 0x5448554E444552L);
        int mainCount = enhanced ? 13 : 11;
        for (int branch = 0; branch < mainCount; branch++) {
            double angle = 6.2831855F * branch / mainCount + (random.m_188500_() - 0.5) * 0.30;
            // Each main path has five or six points, and point 0 sits at the center, 0.13 up.
            int points = 5 + random.m_188503_(2);
            Vec3[] path = new Vec3[points];
            path[0] = new Vec3(0.0, 0.13, 0.0);
            double bendX = 0.0;
            double bendZ = 0.0;
            for (int i = 1; i < points; i++) {
                double progress = (double) i / (points - 1);
                // bendX and bendZ accumulate as a random walk of up to ±0.14 per step, so a bolt
                // drifts further off its straight line the further out it goes.
                bendX += (random.m_188500_() - 0.5) * 0.28;
                bendZ += (random.m_188500_() - 0.5) * 0.28;
                // Points run from 13% of the radius at the first step out to the full radius at
                // the last.
                double distance = radius * (0.13 + progress * 0.87);
                path[i] = new Vec3(Math.cos(angle) * distance + bendX,
                        0.13 + (random.m_188500_() - 0.5) * 0.035,
                        Math.sin(angle) * distance + bendZ);
            }
            // Main paths start within 0.85 ticks, take 5.2 to 6.4 ticks, and trail by 0.34 to 0.44
            // of their length.
            float delay = random.m_188501_() * 0.85F;
            paths.add(new LightningPath(path, delay, 5.2F + random.m_188501_() * 1.2F,
                    0.34F + random.m_188501_() * 0.10F, 0.032F + random.m_188501_() * 0.012F,
                    random.m_188501_() * 6.2831855F, false));

            // Two forks with chance 0.86 when enhanced or 0.68 otherwise, else one.
            int forkCount = random.m_188501_() < (enhanced ? 0.86F : 0.68F) ? 2 : 1;
            for (int fork = 0; fork < forkCount; fork++) {
                // With five points a fork starts at point 2 or 3, with six points at 2, 3 or 4, so
                // never at the first two points or the last. max(1, ...) keeps the bound positive.
                int forkIndex = 2 + random.m_188503_(Math.max(1, points - 3));
                Vec3 forkStart = path[forkIndex];
                int forkPoints = 3 + random.m_188503_(2);
                Vec3[] forkPath = new Vec3[forkPoints];
                forkPath[0] = forkStart;
                // Forks turn 0.22 to 0.58 rad to a random side and extend outward from the fork
                // point's own distance to the center.
                double forkAngle = angle + (random.m_188499_() ? 1.0 : -1.0)
                        * (0.22 + random.m_188500_() * 0.36);
                double baseDistance = Math.sqrt(forkStart.f_82479_ * forkStart.f_82479_
                        + forkStart.f_82481_ * forkStart.f_82481_);
                for (int i = 1; i < forkPoints; i++) {
                    double progress = (double) i / (forkPoints - 1);
                    double distance = baseDistance + radius * progress * (0.18 + random.m_188500_() * 0.12);
                    forkPath[i] = new Vec3(Math.cos(forkAngle) * distance
                            + (random.m_188500_() - 0.5) * 0.16,
                            0.135 + (random.m_188500_() - 0.5) * 0.045,
                            Math.sin(forkAngle) * distance + (random.m_188500_() - 0.5) * 0.16);
                }
                // A fork's delay grows by 0.72 per index along the main path plus 0.28 for the
                // second fork; forks are quicker (2.4 to 3.2 ticks) and use a fixed 0.55 trail.
                paths.add(new LightningPath(forkPath, delay + forkIndex * 0.72F + fork * 0.28F,
                        2.4F + random.m_188501_() * 0.8F, 0.55F,
                        0.020F + random.m_188501_() * 0.007F,
                        random.m_188501_() * 6.2831855F, true));
            }
        }
        // Returned as an unmodifiable copy, like the other layout lists.
        return List.copyOf(paths);
    }

    /**
     * Spreads 14 flower positions when enhanced, 12 otherwise, over the disc in a sunflower-like
     * pattern, with each step turning by the golden angle, about 2.4 rad.
     */
    private static List<FlowerSpawn> createFlowers(long seed, float radius, boolean enhanced) {
        List<FlowerSpawn> flowers = new ArrayList<>();
        RandomSource random = RandomSource.m_216335_(seed ^ 0x464C4F5745525741L);
        int count = enhanced ? 14 : 12;
        double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int index = 0; index < count; index++) {
            double normalized = (index + 0.65 + random.m_188500_() * 0.45) / count;
            // Taking the square root of the normalized index spreads the flowers evenly by area
            // instead of bunching them at the center; the extra factor keeps each one at 84% to
            // 99% of that distance.
            double radial = Math.sqrt(normalized) * (0.84 + random.m_188500_() * 0.15);
            double angle = index * goldenAngle + random.m_188500_() * 0.72;
            Vec3 offset = new Vec3(Math.cos(angle) * radius * radial, 0.0,
                    Math.sin(angle) * radius * radial);
            // Delay grows with distance, about 8 ticks from center to edge, so flowers further out
            // appear later. With every random draw at 0, index 0 of 12 gives normalized 0.054,
            // radial 0.195 and delay 2.36.
            float delay = (float) (0.8 + radial * 8.0 + random.m_188500_() * 1.15);
            // Each flower gets its own seed, derived from the effect seed and its index.
            flowers.add(new FlowerSpawn(offset, delay, seed + index * 7146057691288625177L));
        }
        return List.copyOf(flowers);
    }

    /**
     * Three rings of shards, 9/11/13 when enhanced or 8/10/12 otherwise, each further out and
     * later than the one before.
     */
    private static List<RockShard> createRocks(long seed, boolean enhanced) {
        List<RockShard> rocks = new ArrayList<>();
        RandomSource random = RandomSource.m_216335_(seed ^ 0x4255524945444D54L);
        int[] counts = enhanced ? new int[] { 9, 11, 13 } : new int[] { 8, 10, 12 };
        for (int wave = 0; wave < counts.length; wave++) {
            for (int index = 0; index < counts[wave]; index++) {
                double angle = index * 6.2831855F / counts[wave]
                        + wave * 0.37 + (random.m_188500_() - 0.5) * 0.38;
                // Ring fractions center on 0.26, 0.57 and 0.88 of the radius with ±0.05 jitter and
                // are then clamped to 0.18..0.96.
                float radial = 0.26F + wave * 0.31F + (random.m_188501_() - 0.5F) * 0.10F;
                // Ring delays start at 1.4, 3.9 and 6.4 ticks, plus 0.08 per shard index and up to
                // 0.9 at random, so each ring rises in a quick sweep around the circle.
                float delay = 1.4F + wave * 2.5F + index * 0.08F + random.m_188501_() * 0.9F;
                // Height ranges over 0.42 to 1.14, width 0.09 to 0.155 and lean 0.10 to 0.34, and
                // about 28% of the shards are bright.
                rocks.add(new RockShard(angle, Mth.m_14036_(radial, 0.18F, 0.96F), delay,
                        0.42F + random.m_188501_() * 0.72F, 0.09F + random.m_188501_() * 0.065F,
                        0.10F + random.m_188501_() * 0.24F,
                        random.m_188499_() ? 0.34 : -0.34,
                        wave, random.m_188501_() < 0.28F));
            }
        }
        return List.copyOf(rocks);
    }
}
