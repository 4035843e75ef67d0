package com.example.mymod.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side particle and sound effects that the server asks for through PlayEffectPacket. Each
 * call plays its sound and opening burst at once and keeps the effect for a few ticks, in which
 * the tick handler spawns the rest of its particles. Effects belong to one level and are dropped
 * on a level change or logout.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEffectManager {
    private static final int MAX_EFFECTS = 64;

    private static final List<Effect> EFFECTS = new ArrayList<>();
    private static ClientLevel activeLevel;

    private ClientEffectManager() {
    }

    /** A bright burst at the point: a ring of sparks and a column that shrinks over 8 ticks. */
    public static void playTeleportImpact(Vec3 pos) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        level.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F, 1.6F, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.2F, false);
        Effect effect = add(level, Kind.TELEPORT_IMPACT, pos, Vec3.f_82478_, 1.0F);
        RandomSource random = RandomSource.m_216335_(effect.seed);
        for (int i = 0; i < 20; i++) {
            double angle = i * 6.2831855F / 20 + random.m_188500_() * 0.2;
            level.m_7106_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_,
                    Math.cos(angle) * 0.25, 0.02 + random.m_188500_() * 0.05, Math.sin(angle) * 0.25);
        }
        for (int i = 0; i < 10; i++) {
            level.m_7106_(ParticleTypes.f_123796_, pos.f_82479_ + (random.m_188500_() - 0.5) * 0.8, pos.f_82480_ + 0.1,
                    pos.f_82481_ + (random.m_188500_() - 0.5) * 0.8, 0.0, 0.03, 0.0);
        }
    }

    /** A jagged arc of sparks from one point to the other that flickers into a new shape each tick. */
    public static void playChainLightning(Vec3 from, Vec3 to) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        level.m_7785_(to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.4F, 2.0F, false);
        Effect effect = add(level, Kind.CHAIN_LIGHTNING, from, to, 1.0F);
        spawnLightning(level, effect, 0);
    }

    /**
     * Rings of cloud pushed out along the direction. The scale widens the rings, lengthens the
     * push and deepens the sound.
     */
    public static void createSonicBoom(Vec3 pos, Vec3 direction, float scale) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        level.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS,
                0.5F + 0.25F * scale, Mth.m_14036_(1.4F - 0.2F * scale, 0.5F, 1.4F), false);
        Vec3 forward = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : direction.m_82541_();
        Effect effect = add(level, Kind.SONIC_BOOM, pos, forward, scale);
        spawnBoomRing(level, effect, 0);
    }

    /**
     * A heavy landing: a ring of flame and smoke at the point, then a fissure of ash and flame that
     * runs ahead along the horizontal forward direction.
     */
    public static void createJudgmentfallImpact(Vec3 pos, Vec3 forward) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        level.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.7F, false);
        Vec3 horizontal = forward.m_82542_(1.0, 0.0, 1.0);
        // A vertical or zero forward has no horizontal part, so +Z is used instead.
        horizontal = horizontal.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : horizontal.m_82541_();
        Effect effect = add(level, Kind.JUDGMENTFALL_IMPACT, pos, horizontal, 1.0F);
        RandomSource random = RandomSource.m_216335_(effect.seed);
        for (int i = 0; i < 24; i++) {
            double angle = i * 6.2831855F / 24;
            level.m_7106_(i % 3 == 0 ? ParticleTypes.f_123762_ : ParticleTypes.f_123744_,
                    pos.f_82479_ + Math.cos(angle) * 0.6, pos.f_82480_ + 0.1, pos.f_82481_ + Math.sin(angle) * 0.6,
                    Math.cos(angle) * 0.18, 0.02 + random.m_188500_() * 0.04, Math.sin(angle) * 0.18);
        }
        for (int i = 0; i < 8; i++) {
            level.m_7106_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.2 + i * 0.25, pos.f_82481_,
                    0.0, 0.05, 0.0);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            EFFECTS.clear();
            activeLevel = null;
            return;
        }
        ensureLevel(level);
        long now = level.m_46467_();
        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            int age = (int) (now - effect.startedAt);
            if (age >= effect.kind.lifetime) {
                iterator.remove();
                continue;
            }
            if (age > 0) {
                switch (effect.kind) {
                    case TELEPORT_IMPACT -> spawnImpactColumn(level, effect, age);
                    case CHAIN_LIGHTNING -> spawnLightning(level, effect, age);
                    case SONIC_BOOM -> spawnBoomRing(level, effect, age);
                    case JUDGMENTFALL_IMPACT -> spawnFissure(level, effect, age);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        EFFECTS.clear();
        activeLevel = null;
    }

    private static ClientLevel level() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            ensureLevel(level);
        }
        return level;
    }

    private static void ensureLevel(ClientLevel level) {
        if (activeLevel != level) {
            EFFECTS.clear();
            activeLevel = level;
        }
    }

    private static Effect add(ClientLevel level, Kind kind, Vec3 origin, Vec3 vector, float scale) {
        // When the list is full, the oldest effect is dropped to make room.
        if (EFFECTS.size() >= MAX_EFFECTS) {
            EFFECTS.remove(0);
        }
        Effect effect = new Effect(kind, origin, vector, scale, level.f_46441_.m_188505_(), level.m_46467_());
        EFFECTS.add(effect);
        return effect;
    }

    private static void spawnImpactColumn(ClientLevel level, Effect effect, int age) {
        double radius = 0.6 * (1.0 - age / (double) effect.kind.lifetime);
        for (int i = 0; i < 4; i++) {
            double angle = i * 1.5707964F + age * 0.7;
            level.m_7106_(ParticleTypes.f_175830_, effect.origin.f_82479_ + Math.cos(angle) * radius,
                    effect.origin.f_82480_ + 0.2 + age * 0.15, effect.origin.f_82481_ + Math.sin(angle) * radius,
                    0.0, 0.06, 0.0);
        }
    }

    private static void spawnLightning(ClientLevel level, Effect effect, int age) {
        Vec3 from = effect.origin;
        Vec3 path = effect.vector.m_82546_(from);
        double length = path.m_82553_();
        // Two bends a block, at least two and at most 48, so long chains stay bounded.
        int segments = Mth.m_14045_(Mth.m_14167_((float) (length * 2.0)), 2, 48);
        Vec3 side = path.m_82537_(new Vec3(0.0, 1.0, 0.0));
        side = side.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : side.m_82541_();
        Vec3 up = length < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : side.m_82537_(path).m_82541_();
        // A new seed each tick gives the arc a new shape, the same one for the same effect and age.
        RandomSource random = RandomSource.m_216335_(effect.seed + age * -7046029254386353131L);
        Vec3 previous = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 point = from.m_82549_(path.m_82490_(i / (double) segments));
            if (i < segments) {
                point = point.m_82549_(side.m_82490_((random.m_188500_() - 0.5) * 0.6))
                        .m_82549_(up.m_82490_((random.m_188500_() - 0.5) * 0.6));
            }
            for (int step = 0; step < 3; step++) {
                Vec3 spark = previous.m_165921_(point, step / 3.0);
                level.m_7106_(ParticleTypes.f_175830_, spark.f_82479_, spark.f_82480_, spark.f_82481_, 0.0, 0.0, 0.0);
            }
            previous = point;
        }
    }

    private static void spawnBoomRing(ClientLevel level, Effect effect, int age) {
        Vec3 forward = effect.vector;
        Vec3 side = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        side = side.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : side.m_82541_();
        Vec3 up = side.m_82537_(forward).m_82541_();
        Vec3 center = effect.origin.m_82549_(forward.m_82490_(age * 0.6 * effect.scale));
        double radius = effect.scale * (0.4 + age * 0.15);
        int count = Math.round(12 * effect.scale);
        for (int i = 0; i < count; i++) {
            double angle = i * 6.2831855F / count;
            Vec3 offset = side.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 point = center.m_82549_(offset.m_82490_(radius));
            Vec3 speed = offset.m_82490_(0.08).m_82549_(forward.m_82490_(0.12));
            level.m_7106_(age == 0 || i % 2 == 0 ? ParticleTypes.f_123796_ : ParticleTypes.f_123759_,
                    point.f_82479_, point.f_82480_, point.f_82481_, speed.f_82479_, speed.f_82480_, speed.f_82481_);
        }
    }

    private static void spawnFissure(ClientLevel level, Effect effect, int age) {
        // The fissure runs half a block a tick for the 12 ticks after the landing.
        RandomSource random = RandomSource.m_216335_(effect.seed + age);
        Vec3 forward = effect.vector;
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 point = effect.origin.m_82549_(forward.m_82490_(age * 0.5));
        for (int i = 0; i < 3; i++) {
            double across = (random.m_188500_() - 0.5) * 0.7;
            Vec3 at = point.m_82549_(side.m_82490_(across));
            level.m_7106_(i == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123783_, at.f_82479_, at.f_82480_ + 0.05,
                    at.f_82481_, 0.0, 0.04 + random.m_188500_() * 0.04, 0.0);
        }
    }

    private enum Kind {
        TELEPORT_IMPACT(8), CHAIN_LIGHTNING(5), SONIC_BOOM(10), JUDGMENTFALL_IMPACT(13);

        /** Ticks the effect is kept after it starts. */
        private final int lifetime;

        Kind(int lifetime) {
            this.lifetime = lifetime;
        }
    }

    /**
     * vector is the chain's end point for lightning and the unit direction for the others.
     */
    private record Effect(Kind kind, Vec3 origin, Vec3 vector, float scale, long seed, long startedAt) {
    }
}
