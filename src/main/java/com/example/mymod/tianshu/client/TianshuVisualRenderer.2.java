package com.example.mymod.tianshu.client;

import com.example.mymod.MyMod;
import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TianshuVisualRenderer {
    private static final List<Stroke> STROKES = new ArrayList<>();
    private static final Map<Integer, FormationVisualState> FORMATION_VISUALS = new HashMap<>();
    private static final List<PostPhantom> POST_PHANTOMS = new ArrayList<>();
    private static final List<FormationAccent> FORMATION_ACCENTS = new ArrayList<>();
    private static ItemStack guardianSwordModel = ItemStack.f_41583_;

    private record FormationAccent(FormationAccentKind kind, Vec3 position, Vec3 direction, double startedAt,
            double duration) {
        /**
         * The ratio is (now - startedAt) / duration, for example start 100, duration 20, now 110
         * gives 0.5. Duration must be positive for this ratio to be meaningful.
         */
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            // An accent counts as finished exactly at its end time. Strokes and phantoms count as
            // finished only after it.
            return now >= startedAt + duration;
        }
    }

    private record Stroke(int actorId, TianshuVisualPacket.Visual visual, Vec3 origin, Vec3 direction, float reach,
            double startedAt, double duration, int targetId, long seed) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    private record PostPhantom(int actorId, long seed, boolean slash, double directionSign, double angle, double radius,
            double height, double startedAt, double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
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

    private record SwordMotion(Vec3 center, Vec3 direction) {}

    private record SwordSample(double phase, float scale, Vec3 center, Vec3 direction, float rollDegrees) {}

    private record GuardianFrame(List<SwordSample> samples) {}

    /**
     * This carries owners that passed the visibility filter from the model pass to the effect
     * pass, so the filter and the guardian frame are not computed twice.
     */
    private record VisibleSwordOwner(Player player, TianshuStatePacket state, GuardianFrame guardianFrame) {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so without this check everything would be
        // drawn several times per frame. Only the AFTER_PARTICLES pass draws.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;

        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        // Effect time is game time plus the partial tick, so animations move smoothly between
        // ticks. Every startedAt compared against this value must use the same clock.
        double now = level.m_46467_() + event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        // The pushed pose is shifted by minus the camera position so callers can pass world
        // coordinates. It is popped after the effect pass, and the translucent batch is flushed
        // only after that.
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

        // Item models go first and are flushed before the translucent effect geometry.
        List<VisibleSwordOwner> visibleOwners = new ArrayList<>();
        for (ClientTianshuState.Entry entry : ClientTianshuState.all()) {
            TianshuStatePacket state = entry.packet();
            Entity entity = level.m_6815_(state.entityId());
            // Only living players within 128 blocks are drawn. The check compares squared distance
            // against 128 * 128 = 16384, so no square root is needed.
            if (!(entity instanceof Player player)
                    || !player.m_6084_()
                    || player.m_20238_(camera) > 128.0 * 128.0) {
                continue;
            }
            // The guardian frame is built once per owner here. The effect pass reuses it, so the
            // models and the effects sample the same positions.
            GuardianFrame guardianFrame = state.guardianActive() && state.guardianCurrent() > 0
                    ? guardianFrame(player, state.guardianCurrent(), now)
                    : null;
            visibleOwners.add(new VisibleSwordOwner(player, state, guardianFrame));
            renderGuardianModels(poseStack, bufferSource, level, player, guardianFrame);
            renderFormationModels(poseStack, bufferSource, level, player, state, now);
        }
        for (Stroke stroke : STROKES) {
            renderStrokeModel(poseStack, bufferSource, level, stroke, now);
        }
        for (PostPhantom phantom : POST_PHANTOMS) {
            renderPostPhantomModel(poseStack, bufferSource, level, phantom, now);
        }
        bufferSource.m_109911_();

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        for (VisibleSwordOwner owner : visibleOwners) {
            Player player = owner.player;
            TianshuStatePacket state = owner.state;
            renderGuardians(consumer, matrix, camera, player, owner.guardianFrame, now);
            renderFormation(consumer, matrix, camera, level, player, state, now);
            // The lock marker is drawn only for the local player, and only while the formation is
            // active, has ticks left, and is not guarding.
            if (minecraft.f_91074_ != null
                    && player.m_19879_() == minecraft.f_91074_.m_19879_()
                    && state.formationActive()
                    && state.remainingTicks() > 0
                    && !isVisualFormationGuarding(player, state)) {
                renderLockMarker(consumer, matrix, camera, level, state, now);
            }
        }
        for (Stroke stroke : STROKES) {
            renderStroke(consumer, matrix, camera, stroke, now);
        }
        for (PostPhantom phantom : POST_PHANTOMS) {
            renderPostPhantomEffect(consumer, matrix, camera, level, phantom, now);
        }
        for (FormationAccent accent : FORMATION_ACCENTS) {
            renderFormationAccent(consumer, matrix, camera, accent, now);
        }

        poseStack.m_85849_();
        bufferSource.m_109912_(RenderType.m_110502_());
    }

    private static void renderGuardianModels(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                             ClientLevel level, Player player, GuardianFrame frame) {
        if (frame == null) return;
        int modelIndex = 0;
        for (SwordSample sample : frame.samples) {
            if (sample.scale <= 0.025F) continue;
            renderItemSword(
                    poseStack,
                    bufferSource,
                    level,
                    sample.center,
                    sample.direction,
                    0.82F * sample.scale,
                    sample.rollDegrees,
                    player.m_19879_() * 31 + modelIndex++);
        }
    }

    private static void renderFormationModels(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                              ClientLevel level, Player player, TianshuStatePacket state, double now) {
        if (!state.formationActive()) return;
        FormationVisualState formation = FORMATION_VISUALS.get(player.m_19879_());
        if (formation == null) return;

        float partial = Minecraft.m_91087_().m_91296_();
        for (FormationSwordVisual sword : formation.swords) {
            Vec3 center = sword.renderPosition(partial);
            Vec3 direction = sword.renderFacing(partial);
            float outroScale = formation.outroScale(sword.index, level.m_46467_() + partial);
            if (outroScale <= 0.025F) continue;
            // Readiness 0 gives a scale of 0.84 and readiness 1 gives 1.0. The result multiplies
            // the base 1.06 and the outro scale.
            float guardScale = isVisualFormationGuarding(player, state)
                    ? 0.84F + sword.guardReadiness(now) * 0.16F
                    : 1.0F;
            renderItemSword(
                    poseStack,
                    bufferSource,
                    level,
                    center,
                    direction,
                    1.06F * outroScale * guardScale,
                    sword.renderRoll(partial),
                    player.m_19879_() * 67 + sword.index);
        }
    }

    private static void renderStrokeModel(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                          ClientLevel level, Stroke stroke, double now) {
        // A stroke whose start lies in the future draws no model yet.
        if (now < stroke.startedAt) return;
        float partial = stroke.progress(now);

        if (stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK) {
            SwordMotion motion = guardianInterceptMotion(stroke, partial);
            // The cast keeps only the low 32 bits of the long seed.
            renderItemSword(poseStack, bufferSource, level, motion.center, motion.direction, 0.92F, 0.0F, (int) stroke.seed);
        } else if (stroke.visual == TianshuVisualPacket.Visual.GUARD) {
            SwordMotion motion = guardianCounterMotion(stroke, partial);
            renderItemSword(poseStack, bufferSource, level, motion.center, motion.direction, 0.96F, 0.0F, (int) stroke.seed);
        }
    }

    private static void renderPostPhantomModel(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                               ClientLevel level, PostPhantom phantom, double now) {
        if (!(level.m_6815_(phantom.actorId) instanceof LivingEntity actor) || !actor.m_6084_()) return;
        PostPhantomSample sample = samplePostPhantom(phantom, actor, now);
        if (sample.scale <= 0.025F) return;
        renderItemSword(
                poseStack,
                bufferSource,
                level,
                sample.center,
                sample.direction,
                0.92F * sample.scale,
                sample.rollDegrees,
                (int) phantom.seed);
    }

    private static void renderItemSword(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                        ClientLevel level, Vec3 center, Vec3 direction, float scale,
                                        float rollDegrees, int seed) {
        // A direction with squared length under 1e-6 cannot be normalized. Such swords, and swords
        // at scale 0.01 or below, are skipped.
        if (direction.m_82556_() < 1.0E-6 || scale <= 0.01F) return;

        poseStack.m_85836_();
        poseStack.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        Vector3f normalized = new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_).normalize();
        // The model's +Y axis is turned onto the direction first, then the roll and the fixed -45
        // degree turn are applied. Rotations compose in call order, so reordering them changes the
        // pose.
        poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), normalized));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rollDegrees));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
        poseStack.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91291_()
                .m_269128_(guardianSwordModel(), ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_,
                        poseStack, bufferSource, level, seed);
        poseStack.m_85849_();
    }

    /**
     * The stack is built on first use rather than at class load, so the registry object's get()
     * runs only once rendering has started.
     */
    private static ItemStack guardianSwordModel() {
        if (guardianSwordModel.m_41619_()) {
            guardianSwordModel = new ItemStack(MyMod.TIANSHU_EDICT_SWORD.get());
        }
        return guardianSwordModel;
    }

    private static void renderGuardians(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                        Player player, GuardianFrame frame, double now) {
        if (frame == null) return;
        float partial = eventPartial(player);
        float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        double yaw = Math.toRadians(bodyYaw);
        // The horizontal forward vector comes from body yaw: yaw 0 gives (0, 0, 1) and yaw 90
        // gives (-1, 0, 0). The side vector is forward turned 90 degrees, so (0, 0, 1) becomes
        // (-1, 0, 0).
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 playerCenter = player.m_20318_(partial).m_82520_(0.0, 1.18, 0.0);
        // The sigil base sits 1.12 behind a point 1.18 above the player's interpolated position.
        Vec3 base = playerCenter.m_82546_(forward.m_82490_(1.12));

        renderVerticalSigil(consumer, matrix, camera, base.m_82549_(forward.m_82490_(0.05)), side, 0.72, now * 0.018, 0.22F);
        for (SwordSample sample : frame.samples) {
            if (sample.scale <= 0.025F) continue;
            renderBlade(consumer, matrix, camera, sample.center, sample.direction, 1.34, 0.13, sample.scale * 0.42F);
            // Each tether ends 0.42 behind the player center and is pushed sideways by the sample
            // phase times 0.28.
            Vec3 tetherEnd = playerCenter.m_82546_(forward.m_82490_(0.42)).m_82549_(side.m_82490_(sample.phase * 0.28));
            drawRibbon(consumer, matrix, camera, sample.center.m_82546_(sample.direction.m_82490_(0.42)), tetherEnd, 0.018,
                    sample.scale * 0.30F);
        }
    }

    private static void renderFormation(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                        ClientLevel level, Player player, TianshuStatePacket state, double now) {
        if (!state.formationActive()) return;
        FormationVisualState formation = FORMATION_VISUALS.get(player.m_19879_());
        if (formation == null) return;

        float partial = Minecraft.m_91087_().m_91296_();
        Vec3 playerAnchor = player.m_20318_(partial).m_82520_(0.0, 1.05, 0.0);

        if (isVisualFormationGuarding(player, state) && !formation.isEnding()) {
            renderFormationGuardRing(consumer, matrix, camera, playerAnchor, formation, now);
        } else if (state.targetEntityId() < 0 && !formation.isEnding()) {
            renderHorizontalRing(consumer, matrix, camera, playerAnchor, 2.72, 0.0, 0.025, 0.22F, 1.0F, 0.72F, 0.12F);
        }

        for (FormationSwordVisual sword : formation.swords) {
            Vec3 current = sword.renderPosition(partial);
            double speed = sword.velocity.m_82553_();
            // A trail is drawn only when the sword's velocity length exceeds 0.065.
            if (speed > 0.065) {
                renderFormationTrail(consumer, matrix, camera, sword, current, formation.outroScale(sword.index, now));
            }
            if (sword.state == FormationSwordState.AIMING) {
                Vec3 tip = current.m_82549_(sword.renderFacing(partial).m_82490_(0.66));
                renderOrientedRing(consumer, matrix, camera, tip, sword.renderFacing(partial), 0.12, 0.0, 0.018, 0.52F, 1.0F, 0.90F, 0.52F);
                if (sword.dashRequested) {
                    renderFormationAimFlash(consumer, matrix, camera, sword, tip, now);
                }
            }
        }
    }

    /**
     * && binds tighter than ||. The local player's guard input counts as guarding even when
     * state.formationGuarding() is false.
     */
    private static boolean isVisualFormationGuarding(Player player, TianshuStatePacket state) {
        return state.formationGuarding()
                || player == Minecraft.m_91087_().f_91074_ && TianshuClientInputHandler.isFormationGuardRequested();
    }

    private static void renderFormationAimFlash(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                                FormationSwordVisual sword, Vec3 tip, double now) {
        Vec3 normal = sword.facing.m_82541_();
        Vec3 side = perpendicular(normal);
        // Side is perpendicular to normal, so normal x side is perpendicular to both. Together
        // they give three orthogonal axes for the cross.
        Vec3 up = normal.m_82537_(side).m_82541_();
        double age = Math.max(0.0, now - sword.stateStartedAt);
        // Pulse ranges from 0.60 to 0.84. This gives a half-length of 0.21 to 0.234, an alpha of
        // about 0.59 to 0.66, and a ring radius of 0.24 down to 0.228.
        double pulse = 0.72 + Math.sin(age * 2.45 + sword.orbitSeed) * 0.12;
        double length = 0.15 + pulse * 0.10;
        float alpha = (float) (0.42 + pulse * 0.28);
        drawColoredRibbon(consumer, matrix, camera, tip.m_82546_(side.m_82490_(length)), tip.m_82549_(side.m_82490_(length)), 0.014, alpha, 1.0F, 0.94F, 0.68F);
        drawColoredRibbon(consumer, matrix, camera, tip.m_82546_(up.m_82490_(length)), tip.m_82549_(up.m_82490_(length)), 0.014, alpha, 1.0F, 0.76F, 0.18F);
        renderOrientedRing(consumer, matrix, camera, tip, normal, 0.27 - pulse * 0.05, age * 0.22, 0.016, alpha * 0.64F, 1.0F, 0.84F, 0.34F);
    }

    private static void renderFormationGuardRing(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                                 Vec3 playerAnchor, FormationVisualState formation, double now) {
        // Pulse ranges from 0.66 to 0.90. The two rings spin in opposite directions at different
        // rates.
        float pulse = 0.78F + 0.12F * Mth.m_14031_((float) now * 0.18F);
        renderHorizontalRing(consumer, matrix, camera, playerAnchor.m_82520_(0.0, 0.08, 0.0), 2.90, now * 0.025, 0.022, 0.24F * pulse, 0.58F, 0.94F, 1.0F);
        renderHorizontalRing(consumer, matrix, camera, playerAnchor.m_82520_(0.0, 0.06, 0.0), 2.68, -now * 0.018, 0.012, 0.16F * pulse, 1.0F, 0.86F, 0.38F);

        float partial = Minecraft.m_91087_().m_91296_();
        for (FormationSwordVisual sword : formation.swords) {
            Vec3 station = sword.renderPosition(partial);
            Vec3 outward = new Vec3(station.f_82479_ - playerAnchor.f_82479_, 0.0, station.f_82481_ - playerAnchor.f_82481_);
            // A sword directly above or below the anchor has no horizontal outward direction, so
            // it is skipped.
            if (outward.m_82556_() < 1.0E-6) continue;
            outward = outward.m_82541_();
            float ready = sword.guardReadiness(now);
            // Readiness 0 to 1 maps alpha from 0.10 to 0.62 and blade strength from 0.18 to 0.52.
            float alpha = 0.10F + ready * 0.52F;
            renderFormationGuardBlade(consumer, matrix, camera, station, outward, 0.18F + ready * 0.34F);
            Vec3 inner = station.m_82546_(outward.m_82490_(0.27));
            Vec3 outer = station.m_82549_(outward.m_82490_(0.46));
            drawColoredRibbon(consumer, matrix, camera, inner, outer, 0.018 + ready * 0.018, alpha, 0.62F + ready * 0.30F, 0.92F, 1.0F);
            renderHorizontalRing(consumer, matrix, camera, station.m_82520_(0.0, -0.12, 0.0), 0.11 + ready * 0.08,
                    now * (0.08 + sword.index * 0.004), 0.012, alpha * 0.72F, 0.74F, 0.96F, 1.0F);
        }
    }

    private static void renderFormationGuardBlade(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                                 Vec3 center, Vec3 direction, float alpha) {
        // The three layers share a length, with width narrowing and alpha rising. Drawn in this
        // order, a wide faint glow ends with a narrow bright core.
        renderBladeLayer(consumer, matrix, camera, center, direction, 1.48, 0.24, alpha * 0.20F, 0.28F, 0.82F, 1.0F);
        renderBladeLayer(consumer, matrix, camera, center, direction, 1.48, 0.13, alpha * 0.66F, 0.62F, 0.96F, 1.0F);
        renderBladeLayer(consumer, matrix, camera, center, direction, 1.48, 0.065, alpha, 0.94F, 1.0F, 1.0F);
    }
}
