package com.example.mymod.tianshu.client;
import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only presentation for the Tianshu first-person cast and the shared floating sword formation.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {

    private static final class FormationSwordVisual {
        private final int index;
        private final double orbitSeed;
        private final double orbitRate;

        private Vec3 position;
        private Vec3 previousPosition;
        private Vec3 trailOne;
        private Vec3 trailTwo;
        private Vec3 trailThree;
        private Vec3 trailFour;
        private Vec3 trailFive;
        private Vec3 velocity = Vec3.f_82478_;
        private Vec3 facing = new Vec3(0.0D, 1.0D, 0.0D);
        private Vec3 previousFacing = facing;
        private float roll;
        private float previousRoll;

        private Vec3 targetPosition;
        private Vec3 stagingOffset = Vec3.f_82478_;
        private Vec3 visualAimOffset = Vec3.f_82478_;
        private Vec3 recoveryOffset = Vec3.f_82478_;
        private Vec3 dashTargetPoint = Vec3.f_82478_;
        private Vec3 dashDirection = new Vec3(0.0D, 1.0D, 0.0D);
        private Vec3 guardImpactPoint = Vec3.f_82478_;

        private FormationSwordState state = FormationSwordState.RETURNING;
        private int targetId = -1;
        /**
         * Integer.MIN_VALUE means "nothing pending". That keeps it separate from -1, which
         * targetId uses for "no target".
         */
        private int pendingTargetId = Integer.MIN_VALUE;
        private int attackStreak;
        private long stateStartedAt;
        private long directiveTargetUntil;
        private long guardCooldownUntil;
        private boolean dashRequested;

        private FormationSwordVisual(int index, RandomSource random) {
            this.index = index;
            this.orbitSeed = random.m_188501_() * Math.PI * 2.0D;
            // If the random value is in [0, 1), orbit speed ranges from 0.043 to 0.088 radians per
            // tick.
            this.orbitRate = 0.043D + random.m_188501_() * 0.045D;
        }

        private void tick(Player player, ClientLevel level, int count, long tick, boolean guarding) {
            capturePreviousFrame();

            if (guarding) {
                switch (state) {
                    case GUARD_INTERCEPT -> tickGuardIntercept(player, count, tick);
                    case GUARD_RECOVER -> tickGuardRecover(player, count, tick);
                    default -> tickGuarding(player, count, tick);
                }
                tickRoll(tick);
                return;
            }

            LivingEntity target = living(level, targetId);
            // While dashing or recovering from a dash, a target that has vanished is kept, so the
            // dash plays out in full before the target is dropped.
            if (targetId >= 0 && target == null
                    && state != FormationSwordState.DASHING
                    && state != FormationSwordState.POST_DASH) {
                changeTarget(-1, tick);
            }

            switch (state) {
                // Guard states left over when guarding stops are treated like RETURNING and fly
                // back to standby.
                case GUARDING, GUARD_INTERCEPT, GUARD_RECOVER -> tickReturning(player, count, tick);
                case RETURNING -> tickReturning(player, count, tick);
                case STANDBY -> tickStandby(player, count, tick);
                case RETARGETING -> tickRetargeting(target, tick);
                case ORBITING -> tickOrbiting(target, tick);
                case PREPARING -> tickPreparing(target, tick);
                case AIMING -> tickAiming(target, tick);
                case DASHING -> tickDashing(tick);
                case POST_DASH -> tickPostDash(target, tick);
            }
            tickRoll(tick);
        }

        /**
         * Shifts run from the oldest trail slot to the newest, so each value is copied before it
         * is overwritten. This must run before any movement so the previous values are last tick's
         * values for interpolation.
         */
        private void capturePreviousFrame() {
            trailFive = trailFour;
            trailFour = trailThree;
            trailThree = trailTwo;
            trailTwo = trailOne;
            trailOne = previousPosition;
            previousPosition = position;
            previousFacing = facing;
            previousRoll = roll;
        }

        private void beginOutro(long tick) {
            targetId = -1;
            pendingTargetId = Integer.MIN_VALUE;
            dashRequested = false;
            directiveTargetUntil = 0L;
            velocity = velocity.m_82490_(0.88D);
            transition(FormationSwordState.RETURNING, tick);
        }

        private void tickOutro(Player player, int count, long tick, long started) {
            capturePreviousFrame();
            double age = Math.max(0L, tick - started);
            double angle = Math.toRadians(player.f_20883_) + orbitSeed + ((float) Math.PI * 2.0F * index / Math.max(1, count))
                    + age * (0.105D + (index % 3) * 0.007D);
            // The argument is 0 at age 15 and 1 at age 37, so the ring holds its width for about
            // 15 ticks and then draws in over 22.
            double release = smooth((float) ((age - 15.0D) / 22.0D));
            double radius = Mth.m_14139_(release, 2.55D + (index % 2) * 0.18D,
                    0.58D + (index % 3) * 0.055D);
            double height = 1.12D + Math.sin(angle * 1.65D + orbitSeed)
                    * Mth.m_14139_(release, 0.34D, 0.09D);
            Vec3 exit = player.m_20182_().m_82520_(
                    Math.cos(angle) * radius,
                    height,
                    Math.sin(angle) * radius);

            if (age < 14.0D) {
                // Fast sweep around the player first, then a slowing pull inward as the ring collapses.
                moveToward(exit, travelSpeed(2.28D), 0.33D, true);
            } else {
                moveToward(exit, Mth.m_14139_(release, 1.34D, 0.62D), 0.24D, true);
            }
            // Set directly instead of through transition, so stateStartedAt is left alone during
            // the outro.
            state = FormationSwordState.RETURNING;
            tickRoll(tick);
        }

        private void tickRoll(long tick) {
            float polarity = (index & 1) == 0 ? 1.0F : -1.0F;
            float target = switch (state) {
                case STANDBY, RETURNING -> (float) Math.sin(tick * 0.075D + orbitSeed) * 4.0F;
                case ORBITING, RETARGETING -> (float) Math.sin(tick * 0.11D + orbitSeed) * 8.0F;
                case PREPARING -> polarity * (6.0F + (index % 3) * 4.0F);
                case AIMING -> polarity * (-4.0F + (index % 4) * 4.5F);
                case DASHING -> polarity * (8.0F + (index % 4) * 5.0F);
                case POST_DASH -> polarity * (12.0F + (index % 3) * 6.0F);
                case GUARDING -> polarity * 2.0F;
                case GUARD_INTERCEPT -> polarity * 18.0F;
                case GUARD_RECOVER -> polarity * 8.0F;
            };
            // The roll eases faster while dashing (0.34) than in other states (0.18).
            roll = Mth.m_14189_(state == FormationSwordState.DASHING ? 0.34F : 0.18F, roll, target);
        }

        private void tickReturning(Player player, int count, long tick) {
            Vec3 standby = standbyPosition(player, count, tick);
            moveToward(standby, travelSpeed(1.58D), 0.25D, true);
            if (position.m_82557_(standby) < 0.12D && velocity.m_82556_() < 0.08D) {
                transition(FormationSwordState.STANDBY, tick);
            }
        }

        private void tickStandby(Player player, int count, long tick) {
            Vec3 standby = standbyPosition(player, count, tick);
            moveToward(standby, 0.28D, 0.18D, false);
            double angle = Math.toRadians(player.f_20883_) + (float) Math.PI * 2.0F * index / count;
            Vec3 outward = new Vec3(Math.cos(angle) * 0.16D, 1.0D, Math.sin(angle) * 0.16D).m_82541_();
            turnToward(outward, 0.09D);
            // A sword pushed well away from its slot drops back to RETURNING and flies back at
            // travel speed.
            if (position.m_82557_(standby) > 2.25D) {
                transition(FormationSwordState.RETURNING, tick);
            }
        }

        private void tickRetargeting(LivingEntity target, long tick) {
            if (target == null) {
                return;
            }

            Vec3 orbitTarget = orbitPosition(targetCenter(target), tick);
            moveToward(orbitTarget, travelSpeed(1.94D), 0.26D, true);
            if (position.m_82557_(orbitTarget) < 0.72D) {
                transition(FormationSwordState.ORBITING, tick);
            }
        }

        private void tickOrbiting(LivingEntity target, long tick) {
            if (target == null) {
                return;
            }

            Vec3 orbitTarget = orbitPosition(targetCenter(target), tick);
            // Orbit speed rises by 0.014 per streak step and reaches the 0.20 cap at a streak of
            // 15.
            double escalation = Math.min(0.20D, attackStreak * 0.014D);
            moveToward(orbitTarget, 0.58D + escalation, 0.17D, true);
        }

        private void tickPreparing(LivingEntity target, long tick) {
            if (target == null) {
                return;
            }

            Vec3 prepared = targetCenter(target).m_82549_(stagingOffset);
            // Reaches the 0.42 cap at a streak of 14.
            double escalation = Math.min(0.42D, attackStreak * 0.032D);
            moveToward(prepared, travelSpeed(1.52D) + escalation, 0.27D, true);

            if (position.m_82557_(prepared) < 0.46D && velocity.m_82556_() < 0.34D) {
                transition(FormationSwordState.AIMING, tick);
            }
        }

        private void tickAiming(LivingEntity target, long tick) {
            velocity = velocity.m_82490_(0.34D);
            position = position.m_82549_(velocity);

            if (target == null) {
                return;
            }

            Vec3 aimPoint = targetCenter(target).m_82549_(visualAimOffset);
            Vec3 toTarget = aimPoint.m_82546_(position);
            double turnRate = Math.min(0.52D, 0.30D + attackStreak * 0.012D);
            turnToward(toTarget, turnRate);

            // Short pull-back away from the target before the dash; shorter as the streak grows.
            int braceTicks = Math.max(1, 4 - attackStreak / 4);
            if (dashRequested && tick - stateStartedAt < braceTicks && toTarget.m_82556_() > 1.0E-6D) {
                // Goes from 1 on the state's first tick toward 0. With 4 brace ticks the step back
                // is 0.030 at tick 0 and 0.021 at tick 3.
                double compression = 1.0D - (tick - stateStartedAt) / (double) braceTicks;
                position = position.m_82546_(toTarget.m_82541_().m_82490_(0.018D + compression * 0.012D));
            }

            // 0.985 is the cosine of roughly 10 degrees, so the dash waits until the sword points
            // almost straight at the aim point.
            if (dashRequested && tick - stateStartedAt >= braceTicks
                    && facing.m_82526_(toTarget.m_82541_()) >= 0.985D) {
                beginDash(target, tick);
            } else if (!dashRequested && tick - stateStartedAt >= 7L) {
                transition(FormationSwordState.ORBITING, tick);
            }
        }

        private void beginDash(LivingEntity target, long tick) {
            dashTargetPoint = targetCenter(target).m_82549_(visualAimOffset);
            Vec3 toTarget = dashTargetPoint.m_82546_(position);
            // Falls back to the current facing when the sword is already on the aim point, which
            // avoids normalising a near-zero vector.
            dashDirection = toTarget.m_82556_() < 1.0E-7D ? facing.m_82541_() : toTarget.m_82541_();
            facing = dashDirection;

            // Small deterministic per-sword spread in dash speed.
            double speed = 2.90D + ((index * 19) % 5 - 2) * 0.055D;
            velocity = dashDirection.m_82490_(speed);

            // A horizontal vector at right angles to the dash, used to swing the recovery point to
            // one side. Even and odd indices swing to opposite sides.
            Vec3 side = new Vec3(-dashDirection.f_82481_, 0.0D, dashDirection.f_82479_);
            double swirl = ((index & 1) == 0 ? 1.0D : -1.0D) * (1.18D + (index % 3) * 0.16D);
            recoveryOffset = dashDirection.m_82490_(3.25D)
                    .m_82549_(side.m_82490_(swirl))
                    .m_82520_(0.0D, ((index * 23 + attackStreak * 5) % 5 - 2) * 0.16D, 0.0D);
            dashRequested = false;

            if (target.m_9236_() instanceof ClientLevel level) {
                spawnFormationAccent(level, FormationAccentKind.LAUNCH, position, dashDirection, tick, index);
            }
            transition(FormationSwordState.DASHING, tick);
        }

        private void tickDashing(long tick) {
            Vec3 beforeDelta = dashTargetPoint.m_82546_(position);
            position = position.m_82549_(velocity);
            turnToward(velocity, 0.08D);

            Vec3 afterDelta = dashTargetPoint.m_82546_(position);
            // The dot product along the dash line flips from non-negative to non-positive on the
            // tick the sword passes the aim point. This catches a fast sword that jumps past the
            // point without ever landing close to it.
            boolean crossedTarget = beforeDelta.m_82526_(dashDirection) >= 0.0D
                    && afterDelta.m_82526_(dashDirection) <= 0.0D;

            // Brake once the target point has been passed, or after a fixed number of ticks.
            if (crossedTarget || tick - stateStartedAt >= 9L) {
                velocity = velocity.m_82490_(0.18D);
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    spawnFormationAccent(level, FormationAccentKind.BRAKE, position, dashDirection, tick, index);
                }
                transition(FormationSwordState.POST_DASH, tick);
            }
        }

        private void tickPostDash(LivingEntity target, long tick) {
            long elapsed = tick - stateStartedAt;

            // Ticks 0 and 1 of the state only coast along the dash line. Tracking toward the
            // recovery point starts on tick 2.
            if (elapsed <= 1L) {
                // Keep flying through along the dash line for the first frames.
                position = position.m_82549_(velocity);
                velocity = velocity.m_82490_(0.12D);
                return;
            }

            if (target != null) {
                Vec3 recovery = targetCenter(target).m_82549_(recoveryOffset);
                moveToward(recovery, travelSpeed(1.62D), 0.48D, true);
                if (velocity.m_82556_() > 0.0025D) {
                    turnToward(velocity, 0.82D);
                }
            } else {
                position = position.m_82549_(velocity);
                velocity = velocity.m_82490_(0.56D);
            }

            int recoveryTicks = 5;
            // The sword stays in POST_DASH for at least 5 ticks before a pending target, RETURNING
            // or ORBITING takes over.
            if (tick - stateStartedAt < recoveryTicks) {
                return;
            }

            if (pendingTargetId != Integer.MIN_VALUE) {
                changeTarget(pendingTargetId, tick);
            } else if (targetId < 0) {
                transition(FormationSwordState.RETURNING, tick);
            } else {
                transition(FormationSwordState.ORBITING, tick);
            }
        }

        private void tickGuarding(Player player, int count, long tick) {
            Vec3 guardPosition = guardPosition(player, count, tick);
            double distance = position.m_82554_(guardPosition);
            moveToward(guardPosition,
                    distance > 2.2D ? travelSpeed(1.78D) : 0.46D,
                    distance > 2.2D ? 0.34D : 0.22D,
                    false);
            turnToward(guardOutward(player), 0.42D);
            state = FormationSwordState.GUARDING;
        }

        private void tickGuardIntercept(Player player, int count, long tick) {
            Vec3 toImpact = guardImpactPoint.m_82546_(position);
            // The sword chases the impact point for at most 4 ticks, or until it is close enough.
            // Then it brakes and starts the recovery on the same tick.
            if (toImpact.m_82556_() > 0.015D && tick - stateStartedAt < 4L) {
                moveToward(guardImpactPoint, travelSpeed(1.92D), 0.58D, true);
                turnToward(toImpact, 0.76D);
                return;
            }

            velocity = velocity.m_82490_(0.18D);
            transition(FormationSwordState.GUARD_RECOVER, tick);
            tickGuardRecover(player, count, tick);
        }

        private void tickGuardRecover(Player player, int count, long tick) {
            Vec3 guardTarget = guardPosition(player, count, tick);
            moveToward(guardTarget, travelSpeed(1.36D), 0.42D, true);
            Vec3 outward = guardOutward(player);
            // Recovery ends after 7 ticks even if the guard slot has not been reached.
            if (position.m_82557_(guardTarget) < 0.18D || tick - stateStartedAt >= 7L) {
                transition(FormationSwordState.GUARDING, tick);
            }
            turnToward(outward, 0.54D);
        }

        private Vec3 guardPosition(Player player, int count, long tick) {
            double yaw = tick * 0.052D + (float) Math.PI * 2.0F * index / Math.max(1, count)
                    + Math.sin(orbitSeed) * 0.045D;
            double radius = 2.88D;
            double bob = Math.sin(tick * 0.11D + orbitSeed) * 0.045D;
            return player.m_20182_().m_82520_(
                    Math.cos(yaw) * radius,
                    1.13D + bob,
                    Math.sin(yaw) * radius);
        }

        private Vec3 guardOutward(Player player) {
            Vec3 outward = new Vec3(position.f_82479_ - player.m_20185_(), 0.0D,
                    position.f_82481_ - player.m_20189_());
            // When the sword is directly above or below the player there is no horizontal
            // direction, so +X is used instead.
            return outward.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : outward.m_82541_();
        }

        private float guardReadiness(double time) {
            if (guardCooldownUntil <= time) {
                return 1.0F;
            }
            // Readiness rises in a straight line over the last 25 ticks of cooldown. With 10 ticks
            // left it is 1 - 10/25 = 0.6.
            return Mth.m_14036_((float) (1.0D - (guardCooldownUntil - time) / 25.0D), 0.0F, 1.0F);
        }

        private Vec3 standbyPosition(Player player, int count, long tick) {
            double yaw = Math.toRadians(player.f_20883_) + (float) Math.PI * 2.0F * index / Math.max(1, count);
            double radius = 2.52D + (index % 2) * 0.22D;
            double quietBob = Math.sin(tick * 0.075D + orbitSeed) * 0.055D;
            return player.m_20182_().m_82520_(
                    Math.cos(yaw) * radius,
                    1.12D + quietBob + (index * 5 % 3 - 1) * 0.12D,
                    Math.sin(yaw) * radius);
        }

        private Vec3 orbitPosition(Vec3 center, long tick) {
            double phase = orbitSeed + tick * orbitRate
                    + Math.sin(tick * 0.031D + orbitSeed) * 0.34D;

            // Each sword gets its own phase, radius and height wobble around the target.
            double radius = 3.18D
                    + Math.sin(tick * 0.053D + index * 1.71D) * 0.62D
                    + (index % 2) * 0.26D;
            double height = Math.sin(phase * (1.35D + (index % 3) * 0.12D) + orbitSeed) * 0.92D
                    + ((index * 7 % 5) - 2) * 0.14D;

            return center.m_82520_(
                    Math.cos(phase) * radius,
                    height,
                    Math.sin(phase) * radius);
        }

        private void moveToward(Vec3 target, double maxSpeed, double acceleration, boolean orient) {
            targetPosition = target;
            Vec3 toTarget = target.m_82546_(position);
            double distance = toTarget.m_82553_();
            // The distance check avoids dividing by a near-zero length. The desired speed is 0.38
            // of the distance, at least 0.04 and at most maxSpeed. At distance 2 that is 0.76
            // before the cap.
            Vec3 desired = distance < 1.0E-5D
                    ? Vec3.f_82478_
                    : toTarget.m_82490_(Math.min(maxSpeed, Math.max(0.04D, distance * 0.38D)) / distance);

            // acceleration is the share of the desired velocity blended in each tick. After
            // blending, the length is clamped back to maxSpeed.
            velocity = velocity.m_82490_(1.0D - acceleration).m_82549_(desired.m_82490_(acceleration));
            if (velocity.m_82553_() > maxSpeed) {
                velocity = velocity.m_82541_().m_82490_(maxSpeed);
            }
            position = position.m_82549_(velocity);

            if (orient && velocity.m_82556_() > 0.0025D) {
                turnToward(velocity, 0.24D);
            }
        }

        private double travelSpeed(double base) {
            // Small deterministic per-sword speed variation.
            return base * (1.0D + ((index * 37 % 7) - 3) * 0.035D);
        }

        private void turnToward(Vec3 direction, double maximumArc) {
            if (direction.m_82556_() < 1.0E-8D) {
                return;
            }

            Vec3 desired = direction.m_82541_();
            // Clamped because rounding can push the dot product just outside [-1, 1], and acos
            // would then return NaN.
            double dot = Mth.m_14008_(facing.m_82541_().m_82526_(desired), -1.0D, 1.0D);
            double arc = Math.acos(dot);
            if (arc < 1.0E-4D) {
                facing = desired;
                return;
            }

            // maximumArc is the largest turn per tick in radians. With a 1.0 rad gap and 0.24, the
            // sword turns 24% of the way this tick.
            double fraction = Math.min(1.0D, maximumArc / arc);
            facing = rotateDirection(facing, desired, fraction);
        }

        private Vec3 renderPosition(float partialTick) {
            return previousPosition.m_165921_(position, partialTick);
        }

        private Vec3 renderFacing(float partialTick) {
            return rotateDirection(previousFacing, facing, partialTick);
        }

        private float renderRoll(float partialTick) {
            return Mth.m_14189_(partialTick, previousRoll, roll);
        }

        /**
         * Re-entering the current state does not reset stateStartedAt, so timers based on elapsed
         * ticks keep counting.
         */
        private void transition(FormationSwordState next, long tick) {
            if (state == next) {
                return;
            }
            state = next;
            stateStartedAt = tick;
        }

        private static LivingEntity living(ClientLevel level, int entityId) {
            // A negative id means no target. Only living entities that are still alive count.
            Entity entity = entityId < 0 ? null : level.m_6815_(entityId);
            return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
        }

        private static Vec3 targetCenter(LivingEntity target) {
            // Uses the partial-tick position so the aim follows the rendered target. The centre is
            // 0.52 of its height above its base.
            return target.m_20318_(Minecraft.m_91087_().m_91296_())
                    .m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        }
    }

    private enum FormationSwordState {
        RETURNING,
        STANDBY,
        RETARGETING,
        ORBITING,
        PREPARING,
        AIMING,
        DASHING,
        POST_DASH,
        GUARDING,
        GUARD_INTERCEPT,
        GUARD_RECOVER
    }

    private enum FormationAccentKind {
        LAUNCH,
        BRAKE,
        GUARD
    }

    private record FirstPersonAction(TianshuVisualPacket.Visual visual, double startedAt, double duration) {
        private float progress(double time) {
            return Mth.m_14036_((float) ((time - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double time) {
            return time >= startedAt + duration;
        }
    }

    private record SwordMotion(Vec3 center, Vec3 direction) {
    }

    private record SwordSample(double phase, float scale, Vec3 center, Vec3 direction, float rollDegrees) {
    }

    private record GuardianFrame(List<SwordSample> samples) {
    }

    private record VisibleSwordOwner(Player player, TianshuStatePacket state, GuardianFrame guardianFrame) {
    }

    private record LayoutSample(double phase, float scale) {
    }

    private static final class GuardianLayout {
        private final List<AnimatedSlot> slots = new ArrayList<>();
        private double lastTime = Double.NaN;

        private List<LayoutSample> sample(int desiredCount, double time) {
            while (slots.size() < desiredCount) {
                // New slots start at phase 0 and scale 0, so they grow in from the centre.
                slots.add(new AnimatedSlot(0.0D, 0.0F));
            }

            // The first call, with lastTime still NaN, and any call where time has gone backwards
            // count as zero elapsed time, so nothing jumps.
            double elapsed = Double.isNaN(lastTime) ? 0.0D : Math.max(0.0D, time - lastTime);
            lastTime = time;
            // Exponential easing that does not depend on frame rate. After 1 time unit the phase
            // closes about 29% of the gap and the scale about 37%.
            double positionFactor = 1.0D - Math.exp(-elapsed * 0.34D);
            float scaleFactor = (float) (1.0D - Math.exp(-elapsed * 0.46D));

            List<LayoutSample> result = new ArrayList<>(slots.size());
            for (int index = 0; index < slots.size(); index++) {
                AnimatedSlot slot = slots.get(index);
                boolean active = index < desiredCount;
                // Active slots spread evenly over [-1, 1]; inactive ones keep their phase while shrinking.
                double targetPhase = !active ? slot.phase
                        : desiredCount <= 1 ? 0.0D : -1.0D + index * 2.0D / (desiredCount - 1.0D);
                slot.phase += (targetPhase - slot.phase) * positionFactor;
                float targetScale = active ? 1.0F : 0.0F;
                slot.scale += (targetScale - slot.scale) * scaleFactor;
                result.add(new LayoutSample(slot.phase, slot.scale));
            }

            // Inactive slots always sit at the end of the list, so trimming from the tail is
            // enough. Trimming waits until a slot has almost shrunk away, and the result list is
            // trimmed with it so the two stay the same length.
            while (slots.size() > desiredCount && slots.get(slots.size() - 1).scale < 0.025F) {
                slots.remove(slots.size() - 1);
                result.remove(result.size() - 1);
            }
            return result;
        }
    }

    private static final class AnimatedSlot {
        private double phase;
        private float scale;

        private AnimatedSlot(double phase, float scale) {
            this.phase = phase;
            this.scale = scale;
        }
    }
}
