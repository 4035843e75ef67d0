package com.example.mymod.tianshu.client;
import com.example.mymod.networking.TianshuVisualPacket;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {
    private static final List<Stroke> STROKES = new ArrayList<>();
    private static final Map<Integer, GuardianLayout> GUARDIAN_LAYOUTS = new HashMap<>();
    private static final Map<Integer, FormationVisualState> FORMATION_VISUALS = new HashMap<>();
    private static final Map<Long, Vec3> GUARD_COUNTER_DIRECTIONS = new HashMap<>();
    private static final List<PostPhantom> POST_PHANTOMS = new ArrayList<>();
    private static final List<FormationAccent> FORMATION_ACCENTS = new ArrayList<>();
    private static FirstPersonAction firstPersonAction;
    private static FirstPersonAction previousHandAction;
    private static final List<FirstPersonAction> PENDING_FIRST_PERSON_ACTIONS = new ArrayList<>();
    // Far-past sentinel that still leaves room for arithmetic without overflow.
    private static long predictedRecoveryUntil = Long.MIN_VALUE / 2L;
    private static boolean predictedLeftTwoWindow;
    private static long predictedBufferedUntil = Long.MIN_VALUE / 2L;
    private record ScreenPoint(float x, float y) {
        private ScreenPoint offset(float offsetX, float offsetY) {
            return new ScreenPoint(x + offsetX, y + offsetY);
        }
    }

    private static void screenRibbonVertex(BufferBuilder buffer, Matrix4f matrix, ScreenPoint start,
            ScreenPoint control, ScreenPoint end, float tStart, float tEnd, float t, int side, float width,
            float alpha, int color) {
        // Bits 16-23, 8-15 and 0-7 of color become the red, green and blue channels; its alpha
        // bits are ignored in favour of the computed edge alpha.
        float parameter = Mth.m_14179_(t, tStart, tEnd);
        ScreenPoint point = screenBezier(start, control, end, parameter);
        // Derivative of the quadratic Bezier at the same parameter, used only for its direction.
        float tangentX = 2F * ((1F - parameter) * (control.x - start.x) + parameter * (end.x - control.x));
        float tangentY = 2F * ((1F - parameter) * (control.y - start.y) + parameter * (end.y - control.y));
        // The floor keeps the normalising divisions finite when the control points coincide and
        // the tangent collapses to zero.
        float length = Math.max(0.001F, Mth.m_14116_(tangentX * tangentX + tangentY * tangentY));
        // The base is kept at or above zero because Math.pow with the fractional exponent 0.70
        // returns NaN for a negative base.
        float tip = (float) Math.pow(Math.max(0F, Mth.m_14031_(t * 3.1415927F)), 0.70D);
        // The width tapers with t: at t = 0 it is 0.35 of width times tip, and at t = 1 it is the
        // full width times tip.
        float radius = width * tip * (0.35F + 0.65F * t);
        // Only the centre vertex (side 0) carries alpha; the offset edge vertices are fully
        // transparent, so the ribbon fades out across its width.
        float edge = side == 0 ? alpha * tip : 0F;
        // Offsets the point along the unit normal (-tangentY, tangentX) by radius, to either side
        // depending on the sign of side. The depth of 260 matches drawScreenSegment.
        buffer.m_252986_(matrix, point.x - tangentY / length * radius * side,
                point.y + tangentX / length * radius * side, 260F)
                .m_85950_(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F,
                        (color & 0xFF) / 255F, Mth.m_14036_(edge, 0F, 1F))
                .m_5752_();
    }

    /**
     * Quadratic Bezier: parameter 0 gives start, 1 gives end, and control pulls the curve without
     * being passed through.
     */
    private static ScreenPoint screenBezier(ScreenPoint start, ScreenPoint control, ScreenPoint end,
            float parameter) {
        float inverse = 1F - parameter;
        return new ScreenPoint(
                start.x * inverse * inverse + control.x * 2F * inverse * parameter
                        + end.x * parameter * parameter,
                start.y * inverse * inverse + control.y * 2F * inverse * parameter
                        + end.y * parameter * parameter);
    }

    private static void drawScreenSegment(GuiGraphics graphics, ScreenPoint start, ScreenPoint end,
            float width, int color) {
        float delta = end.x - start.x;
        float delta2 = end.y - start.y;
        float length = Mth.m_14116_(delta * delta + delta2 * delta2);
        // Segments shorter than a quarter pixel are skipped; they would round to nothing and their
        // angle would be unstable.
        if (length < 0.25F) {
            return;
        }
        // The band is at least 1 pixel to each side of the line, so thin widths still draw.
        int half = Math.max(1, Math.round(width * 0.5F));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(start.x, start.y, 260F);
        // Rotates the local x axis onto the segment so it can be filled as an axis-aligned
        // rectangle.
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(delta2, delta)));
        // The rectangle runs from -1 to length + 1, overlapping one pixel at each end so
        // consecutive segments join without gaps.
        graphics.m_280509_(-1, -half, Math.max(1, Math.round(length)) + 1, half + 1, color);
        // Pops the pose pushed above; the push and pop must stay paired or later GUI drawing
        // inherits the transform.
        graphics.m_280168_().m_85849_();
    }

    private static void drawReticle(GuiGraphics graphics, int centerX, int centerY, int radius,
            int color, int style) {
        // Style 1 gives 9-pixel brackets 2 pixels thick, style 0 gives 5-pixel ones, and any other
        // style gives 7.
        int length = style == 1 ? 9 : (style == 0 ? 5 : 7);
        int weight = style == 1 ? 2 : 1;
        // The eight fills form an L-shaped bracket at each corner of the square of half-size
        // radius.
        graphics.m_280509_(centerX - radius, centerY - radius, centerX - radius + length,
                centerY - radius + weight, color);
        graphics.m_280509_(centerX - radius, centerY - radius, centerX - radius + weight,
                centerY - radius + length, color);
        graphics.m_280509_(centerX + radius - length, centerY - radius, centerX + radius,
                centerY - radius + weight, color);
        graphics.m_280509_(centerX + radius - weight, centerY - radius, centerX + radius,
                centerY - radius + length, color);
        graphics.m_280509_(centerX - radius, centerY + radius - weight, centerX - radius + length,
                centerY + radius, color);
        graphics.m_280509_(centerX - radius, centerY + radius - length, centerX - radius + weight,
                centerY + radius, color);
        graphics.m_280509_(centerX + radius - length, centerY + radius - weight, centerX + radius,
                centerY + radius, color);
        graphics.m_280509_(centerX + radius - weight, centerY + radius - length, centerX + radius,
                centerY + radius, color);
        // A 3x3 dot marks the exact centre.
        graphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, color);
        if (style == 1) {
            graphics.m_280509_(centerX - 5, centerY - radius - 4, centerX + 6, centerY - radius - 2,
                    0xCCFFF0B5);
            graphics.m_280509_(centerX - radius - 5, centerY - 1, centerX - radius - 2, centerY + 2,
                    color);
            graphics.m_280509_(centerX + radius + 2, centerY - 1, centerX + radius + 5, centerY + 2,
                    color);
        } else if (style == 3) {
            graphics.m_280509_(centerX - radius + length + 2, centerY - radius,
                    centerX + radius - length - 1, centerY - radius + 1, 0x66D88728);
        }
    }

    private static void drawLockProgress(GuiGraphics graphics, int centerX, int centerY, int radius,
            float progress, int color) {
        // One tick per eighth of progress, rounded up. Progress 0.3 gives ceil(2.4) = 3 ticks,
        // anything above 0.875 gives all 8, and zero or negative progress draws none.
        int count = Math.min(8, (int) Math.ceil(progress * 8F));
        for (int index = 0; index < count; index += 1) {
            // x steps from -14 to 14 in 4-pixel strides. The top row fills left to right and the
            // bottom row mirrors it right to left.
            int x = -14 + index * 4;
            graphics.m_280509_(centerX + x, centerY - radius, centerX + x + 3,
                    centerY - radius + 2, color);
            graphics.m_280509_(centerX - x - 3, centerY + radius - 2, centerX - x,
                    centerY + radius, color);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        STROKES.clear();
        GUARDIAN_LAYOUTS.clear();
        FORMATION_VISUALS.clear();
        GUARD_COUNTER_DIRECTIONS.clear();
        POST_PHANTOMS.clear();
        FORMATION_ACCENTS.clear();
        PENDING_FIRST_PERSON_ACTIONS.clear();
        firstPersonAction = null;
        predictedLeftTwoWindow = false;
        predictedRecoveryUntil = Long.MIN_VALUE / 2L;
        predictedBufferedUntil = Long.MIN_VALUE / 2L;
        previousHandAction = null;
    }

    private record Stroke(int actorId, TianshuVisualPacket.Visual visual, Vec3 origin, Vec3 direction,
            float reach, double startedAt, double duration, int targetId, long seed) {
        /**
         * Elapsed fraction of the stroke, clamped to 0..1.
         */
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0F, 1F);
        }

        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    /**
     * Client-side mirror of one actor's sword formation, rebuilt whenever the cast id changes.
     */
    private static final class FormationVisualState {
        private static final long OUTRO_TICKS = 42L;
        private final int actorId;
        private final List<FormationSwordVisual> swords = new ArrayList<>();
        private final List<FormationCommand> queuedCommands = new ArrayList<>();
        private UUID castId;
        private long endingStartedAt = -1L;
        private boolean guarding;

        private FormationVisualState(int actorId) {
            this.actorId = actorId;
        }

        /**
         * visualCastId must be non-null. castId starts as null, so the first sync always takes the
         * reset branch.
         */
        private void sync(UUID visualCastId, int requestedSwords, int targetId,
                boolean requestedGuarding, boolean ending, Player player, ClientLevel level, long now) {
            if (!visualCastId.equals(castId)) {
                castId = visualCastId;
                swords.clear();
                endingStartedAt = -1L;
                guarding = false;
            }
            while (swords.size() < requestedSwords) {
                int index = swords.size();
                // Spawns swords in a row centred on the player: with 3 swords the x offsets are
                // -0.08, 0 and 0.08.
                Vec3 spawn = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D)
                        .m_82520_((index - (requestedSwords - 1) * 0.5D) * 0.08D, 0.0D, 0.0D);
                swords.add(new FormationSwordVisual(index, spawn, now, actorId));
            }
            // Extra swords are dropped from the end, so surviving swords keep their indices.
            while (swords.size() > requestedSwords) {
                swords.remove(swords.size() - 1);
            }
            // The outro starts once and is not undone by later syncs with ending false.
            if (ending && endingStartedAt < 0L) {
                beginEnding(now);
            }
            // The guard state is frozen once the outro has begun.
            if (!isEnding() && guarding != requestedGuarding) {
                guarding = requestedGuarding;
                for (FormationSwordVisual sword : swords) {
                    sword.setGuarding(guarding, now);
                }
            }
            for (FormationSwordVisual sword : swords) {
                // While ending or guarding, swords are told to drop their target (-1).
                sword.observeTarget(isEnding() || guarding ? -1 : targetId, now);
            }
            if (isEnding()) {
                queuedCommands.clear();
                return;
            }
            // Commands queued before the level or their sword existed are replayed now. apply
            // drops any whose index is still out of range rather than queueing them again.
            if (!queuedCommands.isEmpty()) {
                List<FormationCommand> pending = new ArrayList<>(queuedCommands);
                queuedCommands.clear();
                for (FormationCommand command : pending) {
                    apply(command, level, now);
                }
            }
        }

        private void tick(Player player, ClientLevel level, long now) {
            // Clamped to 1 so per-sword spacing never divides by zero.
            int total = Math.max(1, swords.size());
            for (FormationSwordVisual sword : swords) {
                if (isEnding()) {
                    sword.tickOutro(player, total, now, endingStartedAt);
                } else {
                    sword.tick(player, level, total, now, guarding);
                }
            }
        }

        private void beginEnding(long now) {
            if (endingStartedAt >= 0L) {
                return;
            }
            endingStartedAt = now;
            queuedCommands.clear();
            for (FormationSwordVisual sword : swords) {
                sword.beginOutro(now);
            }
        }

        private boolean isEnding() {
            return endingStartedAt >= 0L;
        }

        private long endingStartedAt() {
            return endingStartedAt;
        }

        /**
         * Each sword starts shrinking 30 ticks into the outro, staggered by 0.75 ticks per index.
         * The ramp reaches 1 at tick 42; the floor of 3 keeps the divisor positive for indices
         * whose start reaches or passes 42. For index 0, start is 30 and the ramp spans 12 ticks.
         */
        private float outroScale(int index, double now) {
            if (!isEnding()) {
                return 1F;
            }
            double start = 30D + index * 0.75D;
            double ramp = (now - endingStartedAt - start) / Math.max(3D, OUTRO_TICKS - start);
            return 1F - smooth((float) ramp);
        }

        private void prepare(int index, int targetId, long now) {
            FormationCommand command = new FormationCommand(FormationCommandKind.PREPARE, index,
                    targetId, Vec3.f_82478_, now);
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // Commands are deferred when there is no level yet or the sword has not been created;
            // sync replays them.
            if (level == null || index < 0 || index >= swords.size()) {
                queuedCommands.add(command);
            } else {
                apply(command, level, now);
            }
        }

        private void dash(int index, int targetId, long now) {
            FormationCommand command = new FormationCommand(FormationCommandKind.DASH, index,
                    targetId, Vec3.f_82478_, now);
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null || index < 0 || index >= swords.size()) {
                queuedCommands.add(command);
            } else {
                apply(command, level, now);
            }
        }

        private void guardBlock(int index, Vec3 impact, long now) {
            FormationCommand command = new FormationCommand(FormationCommandKind.GUARD_BLOCK, index,
                    -1, impact, now);
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null || index < 0 || index >= swords.size()) {
                queuedCommands.add(command);
            } else {
                apply(command, level, now);
            }
        }

        private void apply(FormationCommand command, ClientLevel level, long now) {
            if (isEnding()) {
                return;
            }
            if (command.index < 0 || command.index >= swords.size()) {
                return;
            }
            FormationSwordVisual sword = swords.get(command.index);
            switch (command.kind) {
                case PREPARE -> {
                    // Prepare and dash orders are ignored while the formation is guarding.
                    if (!guarding) {
                        sword.requestPrepare(command.targetId, level, now);
                    }
                }
                case DASH -> {
                    if (!guarding) {
                        sword.requestDash(command.targetId, level, now);
                    }
                }
                case GUARD_BLOCK -> {
                    // A block order switches the whole formation into guarding before the chosen
                    // sword intercepts.
                    if (!guarding) {
                        guarding = true;
                        for (FormationSwordVisual member : swords) {
                            member.setGuarding(true, now);
                        }
                    }
                    sword.requestGuardBlock(command.position, level, now);
                }
            }
        }
    }

    private enum FormationCommandKind {
        PREPARE,
        DASH,
        GUARD_BLOCK
    }

    private record FormationCommand(FormationCommandKind kind, int index, int targetId, Vec3 position,
            long receivedAt) {}

    private enum FormationAccentKind {
        LAUNCH,
        BRAKE,
        GUARD
    }

    private record FormationAccent(FormationAccentKind kind, Vec3 position, Vec3 direction,
            double startedAt, double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0F, 1F);
        }

        private boolean finished(double now) {
            return now >= startedAt + duration;
        }
    }

    private record PostPhantom(int actorId, long seed, boolean slash, double directionSign, double angle,
            double radius, double height, double startedAt, double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0F, 1F);
        }

        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    private record PostPhantomSample(Vec3 center, Vec3 direction, float scale, float fade, float rollDegrees) {}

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
        private FormationSwordState state = FormationSwordState.RETURNING;
        private int targetId = -1;
        private int pendingTargetId = Integer.MIN_VALUE;
        private int streakTargetId = -1;
        private int attackStreak;
        private long stateStartedAt;
        private long lastAttackAt = Long.MIN_VALUE / 2L;
        private Vec3 targetPosition;
        private Vec3 stagingOffset = Vec3.f_82478_;
        private Vec3 visualAimOffset = Vec3.f_82478_;
        private Vec3 recoveryOffset = Vec3.f_82478_;
        private Vec3 dashTargetPoint = Vec3.f_82478_;
        private Vec3 dashDirection = new Vec3(0.0D, 1.0D, 0.0D);
        private Vec3 guardImpactPoint = Vec3.f_82478_;
        private long directiveTargetUntil;
        private long guardCooldownUntil;
        private boolean dashRequested;
        private static final int NO_PENDING_TARGET = Integer.MIN_VALUE;

        private FormationSwordVisual(int index, Vec3 spawn, long now, int actorId) {
            this.index = index;
            position = spawn;
            previousPosition = spawn;
            trailOne = spawn;
            trailTwo = spawn;
            trailThree = spawn;
            trailFour = spawn;
            trailFive = spawn;
            targetPosition = spawn;
            stateStartedAt = now;
            // The seed mixes index and actorId so swords from different actors do not orbit in
            // lockstep.
            orbitSeed = index * 2.399963229728653D + Math.sin(index * 4.17D) * 0.31D + actorId * 0.071D;
            orbitRate = 0.042D + (index % 3) * 0.007D;
        }

        private void observeTarget(int requestedTarget, long now) {
            // A recent explicit directive pins the current target for a short while.
            if (now < directiveTargetUntil && requestedTarget != targetId) {
                return;
            }
            // Re-sending the current or already-pending target changes nothing, so repeated syncs
            // do not restart the state.
            if (requestedTarget == targetId || requestedTarget == pendingTargetId) {
                return;
            }
            // A dash in flight is not interrupted; the new target is held as pending.
            if (state == FormationSwordState.DASHING || state == FormationSwordState.POST_DASH) {
                pendingTargetId = requestedTarget;
            } else {
                changeTarget(requestedTarget, now);
            }
        }

        private void changeTarget(int requestedTarget, long now) {
            // The attack streak only resets when the target actually differs from the one being
            // counted.
            if (requestedTarget != streakTargetId) {
                streakTargetId = requestedTarget;
                attackStreak = 0;
            }
            targetId = requestedTarget;
            pendingTargetId = NO_PENDING_TARGET;
            dashRequested = false;
            velocity = velocity.m_82490_(0.94D);
            // A negative id means no target, so the sword returns instead of retargeting.
            transition(requestedTarget < 0 ? FormationSwordState.RETURNING
                    : FormationSwordState.RETARGETING, now);
        }

        private void requestPrepare(int newTargetId, ClientLevel level, long now) {
            if (newTargetId < 0) {
                return;
            }
            // Pins this target against ordinary sync updates for 12 ticks.
            directiveTargetUntil = now + 12L;
            if (state == FormationSwordState.DASHING || state == FormationSwordState.POST_DASH) {
                pendingTargetId = newTargetId;
                return;
            }
            if (targetId != newTargetId) {
                changeTarget(newTargetId, now);
            }
            LivingEntity target = living(level, newTargetId);
            if (target == null) {
                return;
            }
            Vec3 center = targetCenter(target);
            Vec3 away = position.m_82546_(center);
            // Closer than 0.4 blocks, the away vector is too short to normalise reliably, so a
            // direction derived from orbitSeed is used instead.
            if (away.m_82556_() < 0.16D) {
                away = new Vec3(Math.cos(orbitSeed), 0.12D, Math.sin(orbitSeed));
            }
            // Radius ranges over 4.72 to 5.12 and height over -0.57 to 0.57. For index 1: 31 % 5 =
            // 1 gives 4.82, and 37 % 7 = 2 gives -0.19.
            double radius = 4.72D + (index * 31 % 5) * 0.10D;
            double heightOffset = ((index * 37 % 7) - 3) * 0.19D;
            stagingOffset = away.m_82541_().m_82490_(radius).m_82520_(0.0D, heightOffset, 0.0D);
            visualAimOffset = Vec3.f_82478_;
            dashRequested = false;
            transition(FormationSwordState.PREPARING, now);
        }

        private void requestDash(int newTargetId, ClientLevel level, long now) {
            if (newTargetId < 0) {
                return;
            }
            directiveTargetUntil = now + 12L;
            if (targetId != newTargetId && state != FormationSwordState.DASHING
                    && state != FormationSwordState.POST_DASH) {
                changeTarget(newTargetId, now);
            }
            if (streakTargetId == newTargetId) {
                attackStreak += 1;
            } else {
                streakTargetId = newTargetId;
                attackStreak = 1;
            }
            dashRequested = true;
            lastAttackAt = now;
            if (state == FormationSwordState.ORBITING || state == FormationSwordState.RETARGETING
                    || state == FormationSwordState.STANDBY || state == FormationSwordState.RETURNING) {
                // requestPrepare clears dashRequested, so it is set again right after.
                requestPrepare(newTargetId, level, now);
                dashRequested = true;
            }
        }

        private void setGuarding(boolean requestedGuard, long now) {
            // Entering or leaving guard drops any target, pending target and directive pin.
            targetId = -1;
            pendingTargetId = NO_PENDING_TARGET;
            dashRequested = false;
            directiveTargetUntil = 0L;
            velocity = velocity.m_82490_(0.78D);
            if (requestedGuard) {
                // An intercept or recovery already under way is not cut short by a repeated guard
                // request.
                if (state != FormationSwordState.GUARD_INTERCEPT && state != FormationSwordState.GUARD_RECOVER) {
                    transition(FormationSwordState.GUARDING, now);
                }
            } else if (state == FormationSwordState.GUARDING || state == FormationSwordState.GUARD_INTERCEPT
                    || state == FormationSwordState.GUARD_RECOVER) {
                transition(FormationSwordState.RETURNING, now);
            }
        }

        private void requestGuardBlock(Vec3 impact, ClientLevel level, long now) {
            setGuarding(true, now);
            guardImpactPoint = impact;
            // Guard cooldown lasts 25 ticks from the block.
            guardCooldownUntil = now + 25L;
            Vec3 toImpact = impact.m_82546_(position);
            if (toImpact.m_82556_() > 1.0E-6D) {
                // Keeps 22% of the current velocity and adds a 0.72 push toward the impact point.
                velocity = velocity.m_82490_(0.22D).m_82549_(toImpact.m_82541_().m_82490_(0.72D));
            }
            transition(FormationSwordState.GUARD_INTERCEPT, now);
            spawnFormationAccent(level, FormationAccentKind.GUARD, impact,
                    toImpact.m_82556_() < 1.0E-6D ? facing : toImpact, now, index);
        }

    }

}
