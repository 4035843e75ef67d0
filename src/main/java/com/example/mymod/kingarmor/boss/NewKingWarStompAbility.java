/*
 * Runs a timed charge-and-rush attack for the king boss and turns the damage it takes during that
 * attack into a later damage-over-time. The encounter calls tickEncounter every tick; it either
 * advances the running Cast or, once the stored cooldown has passed, picks a target and calls
 * tryStart. A Cast telegraphs for 30 ticks, rushes and emits shockwaves until age 210, then drains
 * the stored damage over 120 ticks. Hurt and kill handlers reach the same Cast through
 * deferDamage, isApplyingDeferredDamage and onKill, and cancelEncounter drops casts when an
 * encounter ends.
 */
package com.example.mymod.kingarmor.boss;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.joml.Vector3f;

final class NewKingWarStompAbility {
    /**
     * Key in the boss's persistent data holding the tick value at which the next cast may begin; 0
     * means no value has been stored yet.
     */
    private static final String NEXT_CAST = "fantasyweapons:new_king_ochokochi_ready_at";
    private static final int CHARGE_TICKS = 30;
    /**
     * Age timeline: 1–30 charge, 31–150 fast rush, 151–210 slower rush, after 210 the
     * damage-over-time.
     */
    private static final int RUSH_END_TICK = 150;
    private static final int ACTIVE_END_TICK = 210;
    private static final int DOT_TICKS = 120;
    private static final int NORMAL_COOLDOWN_TICKS = 600;
    private static final int LONE_KING_COOLDOWN_TICKS = 400;

    /**
     * Running casts keyed by the boss's UUID. The map is a static HashMap, so casts live only in
     * memory, while the cooldown is kept on the boss.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();

    private NewKingWarStompAbility() {
    }

    static void tickEncounter(NewKingEncounter encounter) {
        NewKingBossEntity boss = encounter.boss();
        if (boss == null) {
            return;
        }
        // A running cast takes the whole tick. When its tick returns false it is cleaned up and
        // removed, so the next cast can only be scheduled on a later call.
        Cast cast = CASTS.get(boss.m_20148_());
        if (cast != null) {
            if (!cast.tick(encounter, boss)) {
                cast.cleanup(boss);
                CASTS.remove(boss.m_20148_());
            }
            return;
        }
        if (!encounter.phase().isCombatActive() || NewKingAbilityRuntime.hasSuperArmor(boss)) {
            return;
        }
        long now = encounter.level().m_46467_();
        long readyAt = boss.getPersistentData().m_128454_(NEXT_CAST);
        // The first call after spawning only schedules a cast one normal cooldown (600 ticks)
        // ahead instead of casting at once.
        if (readyAt == 0L) {
            boss.getPersistentData().m_128356_(NEXT_CAST, now + NORMAL_COOLDOWN_TICKS);
            return;
        }
        // Besides the cooldown, starts are only tried when boss.f_19797_ is a multiple of 10.
        if (now < readyAt || boss.f_19797_ % 10 != 0) {
            return;
        }
        LivingEntity target = NewKingCombatAi.selectTarget(encounter, boss.m_20182_(), 32.0, boss.m_5448_());
        // The target must be between 4 and 28 by m_20270_; nearer or farther targets leave the
        // cooldown untouched and the check repeats 10 ticks later.
        if (target == null || boss.m_20270_(target) < 4.0 || boss.m_20270_(target) > 28.0) {
            return;
        }
        int cooldown = encounter.phase() == NewKingEncounterPhase.LONE_KING ? LONE_KING_COOLDOWN_TICKS
            : NORMAL_COOLDOWN_TICKS;
        // The cooldown is written before tryStart runs, so a start that tryStart refuses still
        // waits the full 600 or 400 ticks.
        boss.getPersistentData().m_128356_(NEXT_CAST, now + cooldown);
        tryStart(encounter, boss, target);
    }

    static boolean isActive(NewKingBossEntity boss) {
        Cast cast = CASTS.get(boss.m_20148_());
        // Counts as active through age 210 inclusive, which covers the tick that converts stored
        // damage into the damage-over-time.
        return cast != null && cast.age <= ACTIVE_END_TICK;
    }

    static boolean tryStart(NewKingEncounter encounter, NewKingBossEntity boss, LivingEntity target) {
        if (target == null || !target.m_6084_() || CASTS.containsKey(boss.m_20148_())
                || NewKingAbilityRuntime.hasSuperArmor(boss)) {
            return false;
        }
        // Initial rush direction points from the boss toward the target, then is normalized for
        // the Cast.
        Vec3 direction = target.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // When the target is almost straight above or below, a vertical gap under 3 refuses the
        // cast; a larger gap uses a direction built from the boss's m_146908_ value.
        if (direction.m_82556_() < 0.01) {
            if (Math.abs(target.m_20186_() - boss.m_20186_()) < 3.0) {
                return false;
            }
            direction = Vec3.m_82498_(0.0F, boss.m_146908_()).m_82542_(1.0, 0.0, 1.0);
        }
        Cast started = new Cast(encounter.id(), target.m_20148_(), direction.m_82541_());
        CASTS.put(boss.m_20148_(), started);
        started.start(encounter, boss);
        return true;
    }

    static void enterLoneKing(NewKingBossEntity boss, long now) {
        long latestLoneKingReadyAt = now + LONE_KING_COOLDOWN_TICKS;
        long readyAt = boss.getPersistentData().m_128454_(NEXT_CAST);
        // Pulls the next cast forward to at most 400 ticks from now but never delays it: a stored
        // now+550 becomes now+400, while now+100 stays.
        if (readyAt == 0L || readyAt > latestLoneKingReadyAt) {
            boss.getPersistentData().m_128356_(NEXT_CAST, latestLoneKingReadyAt);
        }
    }

    // Damage taken during the active cast is stored and applied later as a damage-over-time.
    static boolean deferDamage(NewKingBossEntity boss, LivingHurtEvent event) {
        Cast cast = CASTS.get(boss.m_20148_());
        // Damage is only stored until age 210 turns the store into the DoT. The boss's own deferred
        // ticks and non-positive amounts pass through unchanged.
        if (cast == null || cast.age >= ACTIVE_END_TICK || cast.applyingDeferredDamage || event.getAmount() <= 0.0F) {
            return false;
        }
        // Hits add up, for example 10 and then 6 leave 16 stored, and each hit itself is reduced
        // to zero.
        cast.deferredDamage += event.getAmount();
        event.setAmount(0.0F);
        return true;
    }

    static boolean isApplyingDeferredDamage(NewKingBossEntity boss) {
        Cast cast = CASTS.get(boss.m_20148_());
        return cast != null && cast.applyingDeferredDamage;
    }

    static void onKill(NewKingBossEntity boss) {
        Cast cast = CASTS.get(boss.m_20148_());
        // Kills count toward rage only up to age 210; rage stacks reduce the damage-over-time
        // computed at that age.
        if (cast == null || cast.age > ACTIVE_END_TICK) {
            return;
        }
        cast.rageStacks++;
    }

    static void cancelEncounter(UUID encounterId) {
        // The explicit iterator allows removing entries while looping without a
        // ConcurrentModificationException; a boss is cleaned up only if its encounter can still be
        // looked up.
        Iterator<Map.Entry<UUID, Cast>> iterator = CASTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Cast> entry = iterator.next();
            if (!entry.getValue().encounterId.equals(encounterId)) {
                continue;
            }
            NewKingEncounterManager.encounter(encounterId)
                .map(NewKingEncounter::boss)
                .ifPresent(entry.getValue()::cleanup);
            iterator.remove();
        }
    }

    private static final class Cast {
        private final UUID encounterId;
        private final UUID targetId;
        /**
         * Current rush heading; the rush steering rewrites it each tick.
         */
        private Vec3 direction;
        private int age;
        private int rageStacks;
        /**
         * Sum of damage absorbed by deferDamage before age 210.
         */
        private float deferredDamage;
        /**
         * Damage still to apply and the ticks left to spread it over once the damage-over-time
         * starts.
         */
        private float dotRemaining;
        private int dotTicksRemaining;
        /**
         * Set only around the boss's own damage-over-time hit, so that hit is not deferred again
         * and outside handlers can recognise it.
         */
        private boolean applyingDeferredDamage;

        private Cast(UUID encounterId, UUID targetId, Vec3 direction) {
            this.encounterId = encounterId;
            this.targetId = targetId;
            this.direction = direction;
        }

        private void start(NewKingEncounter encounter, NewKingBossEntity boss) {
            boss.m_21557_(true);
            boss.m_21573_().m_26573_();
            boss.setWarning(1);
            encounter.level().m_5594_(null, boss.m_20183_(), SoundEvents.f_215762_, SoundSource.HOSTILE, 1.4F, 0.7F);
        }

        private boolean tick(NewKingEncounter encounter, NewKingBossEntity boss) {
            // Ends the cast when the boss fails these checks or now belongs to a different
            // encounter, letting tickEncounter clean it up.
            if (!boss.m_6084_() || boss.m_213877_() || !boss.getEncounterId().equals(encounterId)) {
                return false;
            }
            age++;
            if (age <= ACTIVE_END_TICK) {
                // These three calls repeat on every active tick rather than only in start, so the
                // boss's own movement cannot take over during the cast.
                boss.m_21557_(true);
                boss.m_21573_().m_26573_();
                boss.m_20256_(Vec3.f_82478_);
                LivingEntity target = resolveTarget(encounter);
                if (age <= CHARGE_TICKS) {
                    tickCharge(encounter, boss, target);
                } else {
                    tickRush(encounter, boss, target);
                }
                // At age 210 the store becomes the damage-over-time and the boss is released;
                // ticks after this only drain damage.
                if (age == ACTIVE_END_TICK) {
                    beginDeferredDamage(boss);
                    boss.setWarning(0);
                    boss.m_21557_(false);
                }
                return true;
            }
            boss.m_21557_(false);
            // Returning false here ends the cast; that happens at once when nothing was stored.
            if (dotTicksRemaining <= 0 || dotRemaining <= 0.001F) {
                return false;
            }
            // Dividing what remains by the ticks left gives equal shares: 87.3 over 120 ticks is
            // 0.7275 per tick, and 86.5725 over 119 is again 0.7275.
            float damagePerTick = dotRemaining / dotTicksRemaining;
            dotRemaining -= damagePerTick;
            dotTicksRemaining--;
            applyingDeferredDamage = true;
            boss.f_19802_ = 0;
            boss.m_6469_(boss.m_269291_().m_269425_(), damagePerTick);
            applyingDeferredDamage = false;
            return true;
        }

        private void tickCharge(NewKingEncounter encounter, NewKingBossEntity boss, LivingEntity target) {
            if (target != null) {
                face(boss, target.m_20182_().m_82546_(boss.m_20182_()));
            }
            ServerLevel level = encounter.level();
            // Progress runs from 1/30 at age 1 to 1.0 at age 30 and scales particle spread, ring
            // size and sounds.
            double progress = age / (double) CHARGE_TICKS;
            if (age % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123777_, boss.m_20185_(), boss.m_20186_() + 0.3, boss.m_20189_(),
                    6, 0.65 + 0.45 * progress, 0.18, 0.65 + 0.45 * progress, 0.018);
                level.m_8767_(ParticleTypes.f_123744_, boss.m_20185_(), boss.m_20186_() + 0.2, boss.m_20189_(),
                    7, 0.45 + 0.6 * progress, 0.10, 0.45 + 0.6 * progress, 0.012);
                DustParticleOptions warning = new DustParticleOptions(new Vector3f(1.0F, 0.32F, 0.05F), 1.25F);
                // Warning rail of 12 points spaced 1.05 apart, beginning 1.5 ahead of the boss
                // along direction and ending 13.05 ahead.
                Vec3 start = boss.m_20182_().m_82549_(direction.m_82490_(1.5));
                // Perpendicular to direction within the plane of its first and third components,
                // used to offset the rail edges.
                Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_).m_82541_();
                // Rail half-width narrows from about 0.81 at age 1 to 0.58 at age 30.
                double railWidth = 0.82 - progress * 0.24;
                for (int point = 0; point < 12; point++) {
                    Vec3 position = start.m_82549_(direction.m_82490_(point * 1.05));
                    level.m_8767_(warning, position.f_82479_, encounter.center().m_123342_() + 0.08, position.f_82481_,
                        1, 0.0, 0.0, 0.0, 0.0);
                    // Edge markers are placed only at even points, giving 6 pairs along the rail.
                    if ((point & 1) == 0) {
                        Vec3 left = position.m_82549_(side.m_82490_(railWidth));
                        Vec3 right = position.m_82546_(side.m_82490_(railWidth));
                        level.m_8767_(warning, left.f_82479_, encounter.center().m_123342_() + 0.07, left.f_82481_,
                            1, 0.0, 0.0, 0.0, 0.0);
                        level.m_8767_(warning, right.f_82479_, encounter.center().m_123342_() + 0.07, right.f_82481_,
                            1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }
            if (age % 4 == 0) {
                // Ring drawn every 4 ticks, growing toward a radius of 2.2 as progress reaches 1;
                // the last one, at age 28, has a radius of about 2.11.
                telegraphRing(level, boss.m_20182_(), 0.85 + progress * 1.35, progress);
            }
            // Two build-up sounds whose volume and pitch rise with progress, followed by a
            // different sound at age 30 as the rush begins.
            if (age == 12 || age == 22) {
                level.m_5594_(null, boss.m_20183_(), SoundEvents.f_215762_, SoundSource.HOSTILE,
                    1.15F + (float) progress * 0.25F, 0.68F + (float) progress * 0.14F);
            }
            if (age == CHARGE_TICKS) {
                level.m_5594_(null, boss.m_20183_(), SoundEvents.f_12376_, SoundSource.HOSTILE, 1.35F, 0.55F);
            }
        }

        private void telegraphRing(ServerLevel level, Vec3 center, double radius, double progress) {
            DustParticleOptions outer = new DustParticleOptions(
                new Vector3f(0.72F + (float) progress * 0.28F, 0.10F + (float) progress * 0.16F, 0.015F), 1.05F);
            int points = 20;
            for (int point = 0; point < points; point++) {
                double angle = (float) (Math.PI * 2.0) * point / points;
                level.m_8767_(outer, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.06,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        private void tickRush(NewKingEncounter encounter, NewKingBossEntity boss, LivingEntity target) {
            if (target != null && target.m_6084_()) {
                Vec3 desired = target.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                // Steering stops within 1.6 of the target so the heading does not swing around
                // once the boss reaches it; turning is faster before age 150 (0.055) than after
                // (0.025).
                if (desired.m_82556_() > 0.01 && boss.m_20270_(target) > 1.6) {
                    direction = rotateToward(direction, desired.m_82541_(), age <= RUSH_END_TICK ? 0.055 : 0.025);
                }
            }
            double speed = age <= RUSH_END_TICK ? 0.38 : 0.16;
            if (target != null && boss.m_20270_(target) <= 1.5) {
                // Close to the target the boss slows to 35%, so 0.38 becomes 0.133 and 0.16
                // becomes 0.056.
                speed *= 0.35;
            }
            Vec3 movement = direction.m_82490_(speed);
            // Player-placed blocks up to 2.4 ahead are cleared before moving, so the move below
            // sees the path already open.
            encounter.destroyPlayerPlacedBlocksAlong(
                boss.m_20182_(), boss.m_20182_().m_82549_(direction.m_82490_(2.4)), 1.75, 3.2);
            move(encounter.level(), boss, movement);
            face(boss, direction);

            int interval = age <= RUSH_END_TICK ? 10 : 5;
            // Counting from age 30, shockwaves land every 10 ticks from 40 to 150 and every 5
            // ticks from 155 to 210, twelve of each.
            if ((age - CHARGE_TICKS) % interval == 0) {
                boolean late = age > RUSH_END_TICK;
                shockwave(encounter, boss, late);
            }
            if (age % 2 == 0) {
                encounter.level().m_8767_(ParticleTypes.f_123744_, boss.m_20185_(), boss.m_20186_() + 0.25,
                    boss.m_20189_(), 7, 0.7, 0.18, 0.7, 0.035);
            }
        }

        private LivingEntity resolveTarget(NewKingEncounter encounter) {
            Entity entity = encounter.level().m_8791_(targetId);
            // The original target is kept while it is a living entity passing m_6084_; otherwise a
            // new target is chosen within 32 of the boss, or of the encounter centre when there is
            // no boss.
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                return living;
            }
            return NewKingCombatAi.selectTarget(encounter,
                encounter.boss() == null ? Vec3.m_82512_(encounter.center()) : encounter.boss().m_20182_(), 32.0, null);
        }

        private void shockwave(NewKingEncounter encounter, NewKingBossEntity boss, boolean late) {
            // Health counts up to 80, so damage peaks at 20 early and 9 late; at 50 health it is 4
            // + 10 = 14 early and 1 + 5 = 6 late.
            float healthContribution = Math.min(80.0F, boss.m_21223_());
            float damage = late
                ? 1.0F + healthContribution * 0.10F
                : 4.0F + healthContribution * 0.20F;
            double radius = late ? 5.2 : 6.2;
            encounter.destroyPlayerPlacedBlocks(boss.m_20182_(), radius, late ? 4.0 : 5.5);
            for (LivingEntity target : encounter.validTargets(boss.m_20182_(), radius)) {
                target.f_19802_ = 0;
                target.m_6469_(boss.m_269291_().m_269333_(boss), damage);
                Vec3 push = target.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                // Push is skipped for a target almost on top of the boss, where the horizontal
                // offset has no usable direction.
                if (push.m_82556_() > 0.01) {
                    push = push.m_82541_().m_82490_(late ? 0.75 : 1.05);
                    target.m_5997_(push.f_82479_, 0.24, push.f_82481_);
                }
            }
            ring(encounter.level(), boss.m_20182_(), radius,
                late ? ParticleTypes.f_123762_ : ParticleTypes.f_123744_, late ? 30 : 44);
            encounter.level().m_5594_(null, boss.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE,
                late ? 0.75F : 1.05F, late ? 0.90F : 0.68F);
        }

        private void beginDeferredDamage(NewKingBossEntity boss) {
            // Each rage stack cuts 0.75%, capped at 80% from 107 stacks up; 100 stored with 4
            // stacks gives 100 × 0.9 × 0.97 = 87.3.
            double rageReduction = Math.min(0.80, rageStacks * 0.0075);
            dotRemaining = (float) (deferredDamage * 0.90 * (1.0 - rageReduction));
            dotTicksRemaining = DOT_TICKS;
            if (dotRemaining > 0.0F) {
                boss.m_9236_().m_5594_(null, boss.m_20183_(), SoundEvents.f_11937_, SoundSource.HOSTILE,
                    1.0F, 0.65F);
            }
        }

        private void cleanup(NewKingBossEntity boss) {
            // Shared by normal ending and cancelEncounter, so the boss is released even when a
            // cast stops before age 210.
            applyingDeferredDamage = false;
            boss.setWarning(0);
            boss.m_21557_(false);
            boss.m_20256_(Vec3.f_82478_);
        }
    }

    private static void move(ServerLevel level, LivingEntity entity, Vec3 delta) {
        Vec3 destination = entity.m_20182_().m_82549_(delta);
        AABB moved = entity.m_20191_().m_82383_(delta);
        // First tries the full step; if the moved box is not free, it tries an equal-length step
        // perpendicular to delta at the same height, and otherwise the entity stays in place.
        if (level.m_45756_(entity, moved)) {
            entity.m_7678_(destination.f_82479_, destination.f_82480_, destination.f_82481_,
                entity.m_146908_(), entity.m_146909_());
            entity.f_19864_ = true;
            return;
        }
        Vec3 side = new Vec3(-delta.f_82481_, 0.0, delta.f_82479_);
        AABB sideMoved = entity.m_20191_().m_82383_(side);
        if (level.m_45756_(entity, sideMoved)) {
            entity.m_7678_(entity.m_20185_() + side.f_82479_, entity.m_20186_(), entity.m_20189_() + side.f_82481_,
                entity.m_146908_(), entity.m_146909_());
            entity.f_19864_ = true;
        }
    }

    private static Vec3 rotateToward(Vec3 current, Vec3 desired, double amount) {
        Vec3 blended = current.m_82490_(1.0 - amount).m_82549_(desired.m_82490_(amount));
        // A near-zero blend falls back to the desired direction so normalizing never divides by
        // almost nothing.
        return blended.m_82556_() < 0.01 ? desired : blended.m_82541_();
    }

    private static void face(LivingEntity entity, Vec3 direction) {
        if (direction.m_82556_() < 0.001) {
            return;
        }
        // Turns the angle from Mth.m_14136_ into degrees and subtracts 90, then applies the same
        // yaw through all three setters so they stay in step.
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
        entity.m_146922_(yaw);
        entity.m_5616_(yaw);
        entity.m_5618_(yaw);
    }

    private static void ring(ServerLevel level, Vec3 center, double radius,
                             ParticleOptions particle, int count) {
        for (int index = 0; index < count; index++) {
            // Points are spread evenly around the circle, 44 for early shockwaves and 30 for late
            // ones.
            double angle = Math.PI * 2.0 * index / count;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.18,
                center.f_82481_ + Math.sin(angle) * radius, 1, 0.0, 0.02, 0.0, 0.0);
        }
    }
}
