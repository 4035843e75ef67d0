package com.example.mymod.tianshu.client;

import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;

/**
 * The class is registered on the Forge event bus only on the client dist.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {

    private enum FormationAccentKind { LAUNCH, BRAKE, GUARD }

    private record FormationAccent(
        FormationAccentKind kind,
        Vec3 position,
        Vec3 direction,
        double startedAt,
        double duration
    ) {
        /**
         * This is the elapsed fraction clamped to 0..1, so calls before the start or after the end
         * hold the first or last frame. Duration is the divisor and is expected to be positive.
         */
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startedAt) / this.duration), 0.0F, 1.0F);
        }

        /**
         * An accent counts as finished at exactly startedAt + duration, while Stroke and
         * PostPhantom still count as live at that instant and end only once now passes it.
         */
        private boolean finished(double now) { return now >= this.startedAt + this.duration; }
    }

    private record Stroke(
        int actorId,
        TianshuVisualPacket.Visual visual,
        Vec3 origin,
        Vec3 direction,
        float reach,
        double startedAt,
        double duration,
        int targetId,
        long seed
    ) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startedAt) / this.duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) { return now > this.startedAt + this.duration; }
    }

    private record PostPhantom(
        int actorId,
        long seed,
        boolean slash,
        double directionSign,
        double angle,
        double radius,
        double height,
        double startedAt,
        double duration
    ) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startedAt) / this.duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) { return now > this.startedAt + this.duration; }
    }

    private record PostPhantomSample(
        Vec3 center,
        Vec3 direction,
        float scale,
        float fade,
        float rollDegrees
    ) { }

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

    private static void renderFormationAccent(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        FormationAccent accent,
        double now
    ) {
        float progress = accent.progress(now);
        float fade = 1.0F - smooth(progress);
        // These form a frame of direction, a side from perpendicular, and up = direction × side,
        // used to place rings, spokes and the cross.
        Vec3 direction = accent.direction.m_82541_();
        Vec3 side = perpendicular(direction);
        Vec3 up = direction.m_82537_(side).m_82541_();
        if (accent.kind == FormationAccentKind.LAUNCH) {
            // The launch streak grows from 0.22 to 0.90 ahead of the position, and its width keeps
            // a 0.018 floor as it fades.
            double length = 0.22 + progress * 0.68;
            drawColoredRibbon(consumer, matrix, camera,
                accent.position.m_82546_(direction.m_82490_(0.15)),
                accent.position.m_82549_(direction.m_82490_(length)),
                0.10 * fade + 0.018, fade * 0.88F, 1.0F, 0.77F, 0.16F);
            renderOrientedRing(consumer, matrix, camera, accent.position,
                direction, 0.18 + progress * 0.30, progress * 0.72,
                0.035, fade * 0.82F, 1.0F, 0.93F, 0.58F);
            return;
        }
        if (accent.kind == FormationAccentKind.GUARD) {
            // The guard ring expands from 0.20 to 1.02 while an inner ring at 68% of that radius
            // turns the opposite way.
            double radius = 0.20 + progress * 0.82;
            renderOrientedRing(consumer, matrix, camera, accent.position,
                accent.direction, radius, progress * 1.35,
                0.052 * (1.0 - progress * 0.62), fade * 0.92F, 0.58F, 0.95F, 1.0F);
            renderOrientedRing(consumer, matrix, camera, accent.position,
                accent.direction, radius * 0.68, -progress * 1.80,
                0.022, fade * 0.72F, 1.0F, 0.86F, 0.34F);
            // Four spokes at quarter turns rotate 0.52 rad over the accent, running from 34% of
            // the radius out to the rim.
            for (int index = 0; index < 4; index++) {
                double angle = 6.2831855F * index / 4.0 + progress * 0.52;
                Vec3 spoke = side.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
                drawColoredRibbon(consumer, matrix, camera,
                    accent.position.m_82549_(spoke.m_82490_(radius * 0.34)),
                    accent.position.m_82549_(spoke.m_82490_(radius)),
                    0.026, fade * 0.78F, 0.74F, 0.97F, 1.0F);
            }
            return;
        }
        // The remaining kind, BRAKE, draws a ring growing from 0.16 to 0.72 and a cross of two
        // ribbons along side and up.
        double radius = 0.16 + progress * 0.56;
        renderOrientedRing(consumer, matrix, camera, accent.position,
            direction, radius, -progress * 0.88, 0.045 * (1.0 - progress * 0.55),
            fade * 0.92F, 1.0F, 0.72F, 0.10F);
        double spoke = 0.17 + progress * 0.34;
        drawColoredRibbon(consumer, matrix, camera,
            accent.position.m_82546_(side.m_82490_(spoke)),
            accent.position.m_82549_(side.m_82490_(spoke)), 0.028, fade * 0.72F, 1.0F, 0.95F, 0.68F);
        drawColoredRibbon(consumer, matrix, camera,
            accent.position.m_82546_(up.m_82490_(spoke)),
            accent.position.m_82549_(up.m_82490_(spoke)), 0.028, fade * 0.72F, 1.0F, 0.82F, 0.24F);
    }

    private static void renderLockMarker(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        ClientLevel level,
        TianshuStatePacket state,
        double now
    ) {
        int confirmedId = state.targetEntityId();
        int candidateId = TianshuClientInputHandler.lockCandidateEntityId();
        boolean switching = TianshuClientInputHandler.isSwitchingFrom(confirmedId);
        boolean grace = TianshuClientInputHandler.isInFocusGrace(confirmedId);
        // Negative ids mean no target. A lookup that finds no entity, a non-living one or a dead
        // one draws nothing.
        Entity confirmedEntity = confirmedId < 0 ? null : level.m_6815_(confirmedId);
        if (confirmedEntity instanceof LivingEntity confirmed && confirmed.m_6084_()) {
            // In focus grace the confirmed box pulses its alpha between 0.36 and 0.72 and shifts
            // colour. Otherwise it holds steady at 0.92.
            float gracePulse = grace ? 0.54F + 0.18F * Mth.m_14031_((float) now * 0.85F) : 0.92F;
            renderEntityLockBox(consumer, matrix, camera, confirmed, 0.18,
                gracePulse, 1.0F, grace ? 0.48F : 0.68F,
                grace ? 0.12F : 0.06F, now, true);
        }
        // A candidate box shows only when nothing is confirmed, or while the player is switching
        // away from the confirmed target.
        if (candidateId >= 0 && (confirmedId < 0 || switching)) {
            Entity candidateEntity = level.m_6815_(candidateId);
            if (candidateEntity instanceof LivingEntity candidate && candidate.m_6084_()) {
                // With no confirmed target the candidate is drawn fully locked in (progress 1:
                // expansion 0.22, alpha 0.84). During a switch the box tightens from 0.62 to 0.22
                // as progress grows.
                float progress = confirmedId < 0
                    ? 1.0F : TianshuClientInputHandler.lockCandidateProgress((long) now);
                double expansion = Mth.m_14139_(progress, 0.62, 0.22);
                // Negating now here combines with the -0.05 rate below, so the candidate ring
                // turns at +0.05 per unit of now, against the confirmed ring's 0.075.
                renderEntityLockBox(consumer, matrix, camera, candidate, expansion,
                    0.46F + progress * 0.38F, 1.0F, 0.92F, 0.48F, -now, false);
            }
        }
    }

    private static void renderEntityLockBox(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        LivingEntity target,
        double expansion,
        float alpha,
        float red,
        float green,
        float blue,
        double now,
        boolean confirmed
    ) {
        // Vertical padding is 65% of the horizontal padding but never under 0.10. For example,
        // expansion 0.18 pads 0.117 up and down.
        AABB box = target.m_20191_().m_82377_(expansion, Math.max(0.10, expansion * 0.65), expansion);
        // Corners 0–3 form the bottom face and 4–7 the top face in the same winding, so corner i
        // sits directly under corner i+4.
        Vec3[] p = {
            new Vec3(box.f_82288_, box.f_82289_, box.f_82290_), new Vec3(box.f_82291_, box.f_82289_, box.f_82290_),
            new Vec3(box.f_82291_, box.f_82289_, box.f_82293_), new Vec3(box.f_82288_, box.f_82289_, box.f_82293_),
            new Vec3(box.f_82288_, box.f_82292_, box.f_82290_), new Vec3(box.f_82291_, box.f_82292_, box.f_82290_),
            new Vec3(box.f_82291_, box.f_82292_, box.f_82293_), new Vec3(box.f_82288_, box.f_82292_, box.f_82293_)
        };
        // The edges are the bottom loop, then the top loop, then the four verticals joining i to
        // i+4.
        int[][] edges = {
            {0,1},{1,2},{2,3},{3,0},{4,5},{5,6},{6,7},{7,4},{0,4},{1,5},{2,6},{3,7}
        };
        for (int[] edge : edges) {
            drawColoredRibbon(consumer, matrix, camera, p[edge[0]], p[edge[1]],
                confirmed ? 0.035 : 0.022, alpha, red, green, blue);
        }
        Vec3 crown = new Vec3((box.f_82288_ + box.f_82291_) * 0.5, box.f_82292_ + 0.28,
            (box.f_82290_ + box.f_82293_) * 0.5);
        // The ring radius is 64% of the wider horizontal side of the padded box, with a 0.55 floor
        // for small targets.
        double radius = Math.max(0.55, Math.max(box.m_82362_(), box.m_82385_()) * 0.64);
        renderHorizontalRing(consumer, matrix, camera, crown, radius,
            now * (confirmed ? 0.075 : -0.05), confirmed ? 0.055 : 0.035,
            alpha, red, green, blue);
        if (confirmed) {
            drawColoredRibbon(consumer, matrix, camera,
                crown.m_82520_(0.0, 0.12, 0.0),
                crown.m_82520_(0.0, 1.25 + Math.sin(now * 0.18) * 0.12, 0.0),
                0.055, 0.72F, red, green, blue);
        }
    }

    private static void renderStroke(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Stroke stroke,
        double now
    ) {
        // Strokes can be queued with a future startedAt. Until then nothing is drawn, because
        // progress would clamp to 0 and show the opening frame early.
        if (now < stroke.startedAt) return;
        float progress = stroke.progress(now);
        // The stroke stays fully opaque for the first 48% of its life, then fades linearly.
        // Progress 0.74 gives fade 0.5, and progress 1 gives 0.
        float fade = 1.0F - Mth.m_14036_((progress - 0.48F) / 0.52F, 0.0F, 1.0F);
        switch (stroke.visual) {
            case R1, R2, R3, R4 -> renderSlash(consumer, matrix, camera, stroke, progress, fade);
            case HIT -> renderBurst(consumer, matrix, camera, stroke, progress, fade);
            case GUARD_BLOCK -> renderGuardianIntercept(consumer, matrix, camera, stroke, progress, fade);
            case GUARD -> renderGuardianCounter(consumer, matrix, camera, stroke, progress, fade);
            case FORMATION_START -> renderFormationOpening(consumer, matrix, camera, stroke, progress, fade);
            case FORMATION_PREPARE, FORMATION_DASH, FORMATION_GUARD_BLOCK -> {
                // 这些视觉不绘制笔画。
            }
            // Every visual not named above, such as L1, L2 and EXECUTION, is drawn as a thrust.
            default -> renderThrust(consumer, matrix, camera, stroke, progress, fade);
        }
    }

    private static void renderFormationTrail(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        FormationSwordVisual sword,
        Vec3 current,
        float visibility
    ) {
        if (visibility <= 0.01F) return;
        boolean dashing = sword.state == FormationSwordState.DASHING
            || sword.state == FormationSwordState.GUARD_INTERCEPT;
        boolean travelling = sword.state == FormationSwordState.RETARGETING
            || sword.state == FormationSwordState.RETURNING
            || sword.state == FormationSwordState.PREPARING
            || sword.state == FormationSwordState.GUARD_RECOVER;
        // Width and strength follow the sword state: strongest while dashing or intercepting,
        // medium while moving between positions, faint otherwise.
        double baseWidth = dashing ? 0.235 : travelling ? 0.125 : 0.082;
        float baseAlpha = (dashing ? 0.92F : travelling ? 0.58F : 0.34F) * visibility;
        // Six segments walk back from the live position through the stored history, each 0.16
        // older in age, from 1.0 down to 0.20.
        renderFormationTrailSegment(consumer, matrix, camera, current, sword.previousPosition,
            baseWidth, baseAlpha, 1.0F);
        renderFormationTrailSegment(consumer, matrix, camera, sword.previousPosition, sword.trailOne,
            baseWidth, baseAlpha, 0.84F);
        renderFormationTrailSegment(consumer, matrix, camera, sword.trailOne, sword.trailTwo,
            baseWidth, baseAlpha, 0.68F);
        renderFormationTrailSegment(consumer, matrix, camera, sword.trailTwo, sword.trailThree,
            baseWidth, baseAlpha, 0.52F);
        renderFormationTrailSegment(consumer, matrix, camera, sword.trailThree, sword.trailFour,
            baseWidth, baseAlpha, 0.36F);
        renderFormationTrailSegment(consumer, matrix, camera, sword.trailFour, sword.trailFive,
            baseWidth, baseAlpha, 0.20F);
    }

    private static void renderFormationTrailSegment(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 start,
        Vec3 end,
        double baseWidth,
        float baseAlpha,
        float age
    ) {
        // This skips empty history slots and segments shorter than about 0.003 blocks (squared
        // length under 1e-5).
        if (start == null || end == null || start.m_82557_(end) < 1.0E-5) return;
        // Three stacked ribbons form a wide faint glow, a mid layer and a thin bright core. At age
        // 1 they are 1.20, 0.64 and 0.195 of baseWidth, at 28%, 88% and 100% of baseAlpha.
        drawColoredRibbon(consumer, matrix, camera, start, end,
            baseWidth * (0.62 + age * 0.58), baseAlpha * age * 0.28F, 1.0F, 0.30F, 0.015F);
        drawColoredRibbon(consumer, matrix, camera, start, end,
            baseWidth * (0.30 + age * 0.34), baseAlpha * age * 0.88F, 1.0F, 0.72F, 0.12F);
        drawColoredRibbon(consumer, matrix, camera, start, end,
            baseWidth * (0.075 + age * 0.12), baseAlpha * age, 1.0F, 0.97F, 0.76F);
    }

    private static void renderPostPhantomEffect(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        ClientLevel level,
        PostPhantom phantom,
        double now
    ) {
        Entity actor = level.m_6815_(phantom.actorId);
        // The phantom is tied to its actor, so once the actor is missing, not living or dead,
        // nothing is drawn.
        if (!(actor instanceof LivingEntity living) || !living.m_6084_()) return;
        PostPhantomSample current = samplePostPhantom(phantom, actor, now);
        if (current.scale <= 0.01F) return;
        // Two earlier samples of the same phantom give a short trail, and only the newest part
        // gets the bright core.
        PostPhantomSample recent = samplePostPhantom(phantom, actor, now - 0.42);
        PostPhantomSample older = samplePostPhantom(phantom, actor, now - 0.82);
        // All trail layers use the current sample's fade, so the trail disappears together with
        // the head.
        float alpha = current.fade;
        drawColoredRibbon(consumer, matrix, camera, older.center, recent.center,
            phantom.slash ? 0.17 : 0.13, alpha * 0.18F, 1.0F, 0.34F, 0.03F);
        drawColoredRibbon(consumer, matrix, camera, recent.center, current.center,
            phantom.slash ? 0.23 : 0.18, alpha * 0.62F, 1.0F, 0.73F, 0.18F);
        drawColoredRibbon(consumer, matrix, camera, recent.center, current.center,
            0.052, alpha * 0.92F, 1.0F, 0.96F, 0.72F);
        if (phantom.slash) {
            renderPostSlashArc(consumer, matrix, camera, actor, phantom, now);
        }
    }

    private static void renderPostSlashArc(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Entity actor,
        PostPhantom phantom,
        double now
    ) {
        float progress = phantom.progress(now);
        float strike = smooth((progress - 0.16F) / 0.48F);
        // The arc appears once the strike is under way and is cut off in the last 6% of the
        // phantom's life.
        if (strike <= 0.015F || progress >= 0.94F) return;
        int segments = 7;
        // The arc replays the last 2.55 units of time in 7 steps. Older steps are thinner and
        // dimmer, so the tail tapers.
        double historyTicks = 2.55;
        PostPhantomSample previous = samplePostPhantom(phantom, actor, now - historyTicks);
        for (int index = 1; index <= segments; index++) {
            double sampledAt = now - historyTicks + historyTicks * index / segments;
            PostPhantomSample current = samplePostPhantom(phantom, actor, sampledAt);
            // Segments touching an invisible sample or of near-zero length are skipped, but
            // previous still advances so the next segment starts from the right point.
            if (previous.scale > 0.01F && current.scale > 0.01F
                && previous.center.m_82557_(current.center) > 1.0E-5) {
                float along = (float) index / segments;
                float tail = smooth(along);
                // A segment is only as bright as its dimmer end.
                float fade = Math.min(previous.fade, current.fade);
                float bodyAlpha = fade * tail;
                drawColoredRibbon(consumer, matrix, camera, previous.center, current.center,
                    Mth.m_14139_(along, 0.22, 0.48), bodyAlpha * 0.20F,
                    1.0F, 0.29F, 0.015F);
                drawColoredRibbon(consumer, matrix, camera, previous.center, current.center,
                    Mth.m_14139_(along, 0.11, 0.245), bodyAlpha * 0.72F,
                    1.0F, 0.69F, 0.10F);
                drawColoredRibbon(consumer, matrix, camera, previous.center, current.center,
                    Mth.m_14139_(along, 0.022, 0.06), bodyAlpha * 0.96F,
                    1.0F, 0.97F, 0.74F);
            }
            previous = current;
        }
    }

    private static PostPhantomSample samplePostPhantom(
        PostPhantom phantom,
        Entity actor,
        double now
    ) {
        float progress = phantom.progress(now);
        // The appear input reaches 1 at progress 0.16, and the fade input runs from 0 at progress
        // 0.70 to 1 at 1.0. Their product is the visible size.
        float appear = smooth(progress / 0.16F);
        float fade = 1.0F - smooth((progress - 0.70F) / 0.30F);
        float scale = appear * fade;
        // The anchor sits 1 block plus the phantom's height above the actor's interpolated
        // position, so the phantom follows the actor.
        Vec3 anchor = actor.m_20318_(eventPartial(actor)).m_82520_(0.0, 1.0 + phantom.height, 0.0);
        if (phantom.slash) {
            // The swing runs from progress 0.16 to 0.64, sweeping the angle from -0.78 to +0.78
            // rad around phantom.angle, and directionSign picks which way.
            float strike = smooth((progress - 0.16F) / 0.48F);
            double angle = phantom.angle + phantom.directionSign
                * Mth.m_14139_(strike, -0.78, 0.78);
            Vec3 radial = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            // This is the circle's tangent in the swing direction, with a slight fixed tilt taken
            // from the base angle.
            Vec3 tangent = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle))
                .m_82490_(phantom.directionSign)
                .m_82520_(0.0, 0.10 * Math.sin(phantom.angle * 1.7), 0.0)
                .m_82541_();
            // Mid-swing (strike 0.5) the arc bulges out by 0.22 and up by 0.18.
            double radius = phantom.radius + Math.sin(strike * Math.PI) * 0.22;
            Vec3 center = anchor.m_82549_(radial.m_82490_(radius))
                .m_82520_(0.0, Math.sin(strike * Math.PI) * 0.18, 0.0);
            return new PostPhantomSample(center, tangent, scale, fade,
                (float) (phantom.directionSign * 18.0));
        }
        // The thrust runs from progress 0.18 to 0.58 with a cubic ease-in, so it starts slowly and
        // ends fast.
        float thrust = easeInCubic(Mth.m_14036_((progress - 0.18F) / 0.40F, 0.0F, 1.0F));
        Vec3 radial = new Vec3(Math.cos(phantom.angle), 0.0, Math.sin(phantom.angle));
        // The direction points back along the radial line toward the anchor, tilted slightly by
        // height.
        Vec3 direction = radial.m_82490_(-1.0)
            .m_82520_(0.0, -0.08 + phantom.height * 0.035, 0.0)
            .m_82541_();
        // The phantom moves inward from radius + 1.10 to radius - 1.52, stopping no closer than
        // 0.72. Radius 2.0 goes from 3.10 to 0.72.
        double radius = Mth.m_14139_(thrust, phantom.radius + 1.10,
            Math.max(0.72, phantom.radius - 1.52));
        Vec3 center = anchor.m_82549_(radial.m_82490_(radius));
        return new PostPhantomSample(center, direction, scale, fade,
            (float) (phantom.directionSign * 7.0));
    }

    private static void renderThrust(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Stroke stroke,
        float progress,
        float fade
    ) {
        // Reach is full by progress 1/3.8 ≈ 0.26 and then holds while the stroke fades.
        double reach = stroke.reach * Mth.m_14036_(progress * 3.80F, 0.0F, 1.0F);
        Vec3 side = perpendicular(stroke.direction);
        Vec3 up = stroke.direction.m_82537_(side).m_82541_();
        // The start sits 0.18 behind the origin. Lengths are multiples of direction, so they are
        // in blocks only when direction is unit length.
        Vec3 start = stroke.origin.m_82546_(stroke.direction.m_82490_(0.18));
        Vec3 end = start.m_82549_(stroke.direction.m_82490_(reach));
        double width = switch (stroke.visual) {
            case L2 -> 0.32;
            case EXECUTION -> 0.46;
            case GUARD -> 0.24;
            case FORMATION_DASH -> 0.29;
            default -> 0.18;
        };
        drawColoredRibbon(consumer, matrix, camera, start, end, width * 2.0,
            fade * 0.24F, 1.0F, 0.42F, 0.04F);
        drawColoredRibbon(consumer, matrix, camera, start, end, width,
            fade, 1.0F, 0.76F, 0.16F);
        // The side highlight tapers from an offset of 0.70 width at the start to 0.16 width at the
        // end.
        drawColoredRibbon(consumer, matrix, camera, start.m_82549_(side.m_82490_(width * 0.70)),
            end.m_82549_(side.m_82490_(width * 0.16)), width * 0.19,
            fade, 1.0F, 0.96F, 0.72F);
        if (stroke.visual == TianshuVisualPacket.Visual.L2
            || stroke.visual == TianshuVisualPacket.Visual.FORMATION_DASH
            || stroke.visual == TianshuVisualPacket.Visual.EXECUTION) {
            drawColoredRibbon(consumer, matrix, camera,
                start.m_82549_(up.m_82490_(width * 0.78)),
                end.m_82549_(up.m_82490_(width * 0.10)), width * 0.14,
                fade * 0.90F, 1.0F, 0.90F, 0.50F);
            // The two rings turn in opposite senses. For L2 (width 0.32) the outer ring grows from
            // radius 0.768 to 1.472 over the stroke.
            renderOrientedRing(consumer, matrix, camera, end, stroke.direction,
                width * (2.40 + progress * 2.20), nowRotation(stroke.seed),
                width * 0.16, fade, 1.0F, 0.72F, 0.10F);
            renderOrientedRing(consumer, matrix, camera,
                end.m_82546_(stroke.direction.m_82490_(0.18)), stroke.direction,
                width * (1.35 + progress * 1.25), -nowRotation(stroke.seed),
                width * 0.08, fade * 0.82F, 1.0F, 0.96F, 0.74F);
        } else if (stroke.visual == TianshuVisualPacket.Visual.L1) {
            renderOrientedRing(consumer, matrix, camera, end, stroke.direction,
                width * (1.8 + progress * 1.4), nowRotation(stroke.seed),
                width * 0.11, fade * 0.72F, 0.82F, 0.94F, 1.0F);
        }
    }

}
