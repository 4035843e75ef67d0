package com.example.mymod.tianshu.client;
import com.example.mymod.networking.TianshuVisualPacket;
import com.example.mymod.tianshu.TianshuEdictSwordItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {

    /**
     * Keyed by player.m_19879_(), the same key renderFormationDrawPose reads. It is a static
     * HashMap, so all access must stay on one thread.
     */
    private static final Map<Integer, FormationVisualState> FORMATION_VISUALS = new HashMap<>();

    private static ItemStack guardianSwordModel = ItemStack.f_41583_;
    private static FirstPersonAction firstPersonAction;
    /**
     * Holds the action replaced by the last setFirstPersonAction call. onRenderHand blends from
     * its pose into the current one.
     */
    private static FirstPersonAction previousHandAction;

    private record CameraFrame(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward) {
        /**
         * Local z is negated, so negative local z lies ahead of the camera and positive z lies
         * behind it. The stroke paths below rely on this.
         */
        private Vec3 toWorld(Vec3 local) {
            return origin.m_82549_(right.m_82490_(local.f_82479_))
                .m_82549_(up.m_82490_(local.f_82480_))
                .m_82549_(forward.m_82490_(-local.f_82481_));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        ClientTianshuState.Entry localState = ClientTianshuState.local();
        // The event is cancelled for both hands, but only the main-hand call draws the pose. This
        // keeps the off hand from rendering over the formation pose.
        if (localState != null && localState.packet().formationActive() && minecraft.f_91066_.m_92176_().m_90612_()) {
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                renderFormationDrawPose(event, minecraft.f_91074_, localState);
            }
            return;
        }

        if (event.getHand() != InteractionHand.MAIN_HAND
                || !(minecraft.f_91074_.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)
                || firstPersonAction == null || minecraft.f_91073_ == null) {
            return;
        }

        float progress = firstPersonAction.progress(minecraft.f_91073_.m_46467_() + event.getPartialTick());
        // At progress 1 the action is over. Returning here leaves the pose stack untouched.
        if (progress >= 1.0F) {
            return;
        }
        double now = minecraft.f_91073_.m_46467_() + event.getPartialTick();

        PoseStack nextPose = new PoseStack();
        applyFirstPersonPose(nextPose, minecraft.f_91074_.m_5737_(), firstPersonAction.visual, progress);
        // A copy, so the identity() call below can never write into nextPose's matrix.
        Matrix4f blended = new Matrix4f(nextPose.m_85850_().m_252922_());

        // A compact bridge keeps successive segments continuous.
        float blend = smooth((float) ((now - firstPersonAction.startedAt) / 1.75D));
        // Blending lasts 1.75 units of now after the new action starts. The old action keeps
        // advancing on its own clock during that time.
        if (previousHandAction != null && blend < 1.0F) {
            PoseStack oldPose = new PoseStack();
            applyFirstPersonPose(oldPose, minecraft.f_91074_.m_5737_(), previousHandAction.visual,
                    previousHandAction.progress(now));
            Vector3f translation = oldPose.m_85850_().m_252922_()
                    .getTranslation(new Vector3f())
                    .lerp(nextPose.m_85850_().m_252922_().getTranslation(new Vector3f()), blend);
            Quaternionf rotation = oldPose.m_85850_().m_252922_()
                    .getUnnormalizedRotation(new Quaternionf())
                    .slerp(nextPose.m_85850_().m_252922_().getUnnormalizedRotation(new Quaternionf()), blend);
            // Only translation and rotation survive the bridge. Any scale in either pose is
            // dropped until blend reaches 1.
            blended.identity().translationRotate(translation, rotation);
        }

        event.getPoseStack().m_85850_().m_252922_().mul(blended);
        // The normal matrix gets the same transform, so lighting turns with the hand.
        event.getPoseStack().m_85850_().m_252943_().mul(new Matrix3f(blended));
    }

    private static void renderFormationDrawPose(RenderHandEvent event, AbstractClientPlayer player,
                                                 ClientTianshuState.Entry entry) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        double now = minecraft.f_91073_.m_46467_() + event.getPartialTick();
        FormationVisualState formation = FORMATION_VISUALS.get(player.m_19879_());
        // The ending sequence runs only when a FormationVisualState exists for this player and
        // reports isEnding().
        boolean ending = formation != null && formation.isEnding();
        float activeProgress = formationDrawProgress(entry, event.getPartialTick());
        float handProgress = activeProgress;
        // 600 is the full draw span, so this is smooth(elapsed / 10). Sink falls from 1 to 0 over
        // the first 10 units. Example: elapsed 5 gives 0.5.
        float sink = 1.0F - smooth(activeProgress * 600.0F / 10.0F);

        if (ending) {
            // Clamped so an ending start that is still ahead of now counts as zero.
            float endingTicks = (float) Math.max(0.0D, now - formation.endingStartedAt());
            float progressAtClose = formationDrawProgressAt(entry, formation.endingStartedAt());
            // Finish the stroke quickly, then bring the hand back and sink the pose.
            float finishStroke = smooth(endingTicks / 4.0F);
            handProgress = Mth.m_14179_(finishStroke, progressAtClose, 1.0F);
            // Ending timeline: 0 to 4 finishes the stroke, 4 to 16 returns the hand, and 16 to 38
            // sinks the pose. smooth clamps each window.
            if (endingTicks > 4.0F) {
                float returnStroke = smooth((endingTicks - 4.0F) / 12.0F);
                handProgress = Mth.m_14179_(returnStroke, 1.0F, 0.0F);
            }
            sink = smooth((endingTicks - 16.0F) / 22.0F);
        }
        // No breathing sway while the formation is ending.
        float breath = ending ? 0.0F : Mth.m_14031_((float) now * 0.095F) * 0.006F;
        float stroke = smooth(handProgress);

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(0.02D, -0.145D + breath - sink * 1.42F, -0.885D - sink * 0.10F);
        pose.m_252781_(Axis.f_252529_.m_252977_(-3.5F + sink * 5.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-135.0F));
        float swordScale = 1.22F - sink * 0.20F;
        pose.m_85841_(swordScale, swordScale, swordScale);
        minecraft.m_91291_().m_269128_(guardianSwordModel(), ItemDisplayContext.FIXED,
                15728880, OverlayTexture.f_118083_, pose, event.getMultiBufferSource(),
                minecraft.f_91073_, player.m_19879_() * 37 + 11);
        pose.m_85849_();

        if (!player.m_20145_() && minecraft.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer) {
            renderFormationGripHand(pose, event.getMultiBufferSource(), event.getPackedLight(), player, renderer, breath, sink);
            renderFormationTracingHand(pose, event.getMultiBufferSource(), event.getPackedLight(), player, renderer, stroke, breath, sink);
        }
    }

    private static void renderFormationGripHand(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                                AbstractClientPlayer player, PlayerRenderer renderer,
                                                float breath, float sink) {
        renderFormationArm(pose, buffers, packedLight, player, renderer, HumanoidArm.LEFT,
                -0.515F, -0.238F + breath - sink * 1.34F, -0.585F - sink * 0.08F,
                -24.0F, 11.0F, 0.0F, -1.0F, 1.0F);
    }

    private static void renderFormationTracingHand(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                                   AbstractClientPlayer player, PlayerRenderer renderer,
                                                   float stroke, float breath, float sink) {
        float rightX = Mth.m_14179_(stroke, 0.015F, 0.665F);
        float rightY = Mth.m_14179_(stroke, -0.288F, -0.188F);
        float rightZ = Mth.m_14179_(stroke, -0.555F, -0.525F);
        // A tiny downward press in the middle of the stroke.
        float contactPress = -Mth.m_14031_(stroke * 3.1415927F) * 0.010F;
        renderFormationArm(pose, buffers, packedLight, player, renderer, HumanoidArm.RIGHT,
                rightX, rightY + contactPress + breath - sink * 1.34F, rightZ - sink * 0.08F,
                Mth.m_14179_(stroke, 24.0F, 18.0F), Mth.m_14179_(stroke, -11.0F, -7.0F),
                0.0F, 1.0F, 0.76F);
    }

    private static float formationDrawProgress(ClientTianshuState.Entry entry, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return 0.0F;
        }
        // A negative start means no draw has begun, so progress stays at 0.
        if (entry.formationStartedAt() < 0L) {
            return 0.0F;
        }
        // Clamped at 0 so a start time ahead of now cannot give negative progress.
        double elapsed = Math.max(0.0D, minecraft.f_91073_.m_46467_() + partialTick - entry.formationStartedAt());
        return Mth.m_14036_((float) (elapsed / 600.0D), 0.0F, 1.0F);
    }

    private static float formationDrawProgressAt(ClientTianshuState.Entry entry, double at) {
        if (entry.formationStartedAt() < 0L) {
            return 0.0F;
        }
        return Mth.m_14036_((float) ((at - entry.formationStartedAt()) / 600.0D), 0.0F, 1.0F);
    }

    /**
     * Transform order matters. Side is -1 for the left arm and +1 for the right; it mirrors the
     * yaw, the roll and the x offsets. modelScale is 1.0 for the grip hand and 0.76 for the
     * tracing hand.
     */
    private static void renderFormationArm(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                           AbstractClientPlayer player, PlayerRenderer renderer,
                                           HumanoidArm arm, float x, float y, float z,
                                           float yawOffset, float rollOffset, float pitchOffset,
                                           float transformSide, float modelScale) {
        float side = transformSide;
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(side * 45.0F + yawOffset));
        pose.m_252781_(Axis.f_252403_.m_252977_(rollOffset));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitchOffset));
        pose.m_252880_(side * -1.0F, 3.6F, 3.5F);
        pose.m_252781_(Axis.f_252403_.m_252977_(side * 120.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(200.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * -135.0F));
        pose.m_252880_(side * 5.6F, 0.0F, 0.0F);
        pose.m_85841_(modelScale, modelScale, modelScale);
        // The player's texture is bound before either arm is drawn.
        RenderSystem.setShaderTexture(0, player.m_108560_());
        if (arm == HumanoidArm.RIGHT) {
            renderer.m_117770_(pose, buffers, packedLight, player);
        } else {
            renderer.m_117813_(pose, buffers, packedLight, player);
        }
        pose.m_85849_();
    }

    private static void renderFirstPersonWorldAction(VertexConsumer consumer, Matrix4f matrix, Minecraft minecraft,
                                                      Vec3 cameraPosition, double now) {
        if (firstPersonAction == null || minecraft.f_91074_ == null || !minecraft.f_91066_.m_92176_().m_90612_()
                || !(minecraft.f_91074_.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        float progress = firstPersonAction.progress(now);
        if (progress >= 1.0F) {
            return;
        }

        float cameraYaw = minecraft.f_91063_.m_109153_().m_90590_();
        float cameraPitch = minecraft.f_91063_.m_109153_().m_90589_();
        Vec3 forward = Vec3.m_82498_(cameraPitch, cameraYaw).m_82541_();
        // Built from yaw alone, so right stays level. Up is derived from right and forward, so it
        // tilts with pitch.
        Vec3 right = Vec3.m_82498_(0.0F, cameraYaw + 90.0F).m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();
        CameraFrame frame = new CameraFrame(cameraPosition, right, up, forward);
        renderFirstPersonAction(consumer, matrix, frame, minecraft.f_91074_.m_5737_(), firstPersonAction.visual, progress);
    }

    private static void renderFirstPersonAction(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                                 HumanoidArm arm, TianshuVisualPacket.Visual visual, float progress) {
        // Mirrors x on every path for the other main arm.
        double side = arm == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        // L1 and L2 draw thrusts. Every other visual falls through to the slash.
        if (visual == TianshuVisualPacket.Visual.L1 || visual == TianshuVisualPacket.Visual.L2) {
            renderFirstPersonThrust(consumer, matrix, frame, visual, progress, side);
            return;
        }
        renderFirstPersonSlash(consumer, matrix, frame, visual, progress, side);
    }

    private static void renderFirstPersonThrust(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                                 TianshuVisualPacket.Visual visual, float progress, double handSide) {
        boolean second = visual == TianshuVisualPacket.Visual.L2;
        // L1 reveals between progress 0.10 and 0.42, L2 between 0.08 and 0.36. Both fade out from
        // 0.56 to 0.90.
        float travel = smooth((progress - (second ? 0.08F : 0.10F)) / (second ? 0.28F : 0.32F));
        float fade = 1.0F - smooth((progress - 0.56F) / 0.34F);
        if (travel <= 0.001F || fade <= 0.001F) {
            return;
        }

        // Camera-local thrust path; L2 comes from the opposite side and reaches farther.
        Vec3 start = second ? new Vec3(-0.46 * handSide, 0.18, -0.42)
                : new Vec3(0.52 * handSide, -0.30, -0.42);
        Vec3 control = second ? new Vec3(-0.10 * handSide, -0.03, -1.26)
                : new Vec3(0.16 * handSide, 0.03, -1.08);
        Vec3 end = second ? new Vec3(0.02 * handSide, -0.04, -2.86)
                : new Vec3(-0.02 * handSide, 0.06, -2.42);
        double width = second ? 0.105 : 0.078;
        // Three passes share one path. They go from a wide, faint halo to a body to a thin,
        // near-white core, with widths of 2.55, 1 and 0.28 times the base.
        renderCameraBezier(consumer, matrix, frame, start, control, end, travel,
                width * 2.55, fade * 0.16F, 0.18F, 0.58F, 1.0F);
        renderCameraBezier(consumer, matrix, frame, start, control, end, travel,
                width, fade * 0.82F, 0.42F, 0.86F, 1.0F);
        renderCameraBezier(consumer, matrix, frame, start, control, end, travel,
                width * 0.28, fade, 0.92F, 0.99F, 1.0F);

        // Two thinner side threads converge on the tip.
        double spread = second ? 0.18 : 0.12;
        Vec3 wingStartA = start.m_82520_(spread * handSide, second ? 0.10 : 0.06, 0.03);
        Vec3 wingStartB = start.m_82520_(-spread * handSide, second ? -0.08 : -0.05, 0.02);
        Vec3 wingControlA = control.m_82520_(0.12 * handSide, 0.10, 0.04);
        Vec3 wingControlB = control.m_82520_(-0.10 * handSide, -0.08, 0.06);
        // Positive z is toward the camera, so the side threads stop 0.14 short of the main tip.
        Vec3 wingEnd = end.m_82520_(0.0, 0.0, 0.14);
        renderCameraBezier(consumer, matrix, frame, wingStartA, wingControlA, wingEnd, travel,
                width * 0.34, fade * 0.62F, 0.55F, 0.90F, 1.0F);
        renderCameraBezier(consumer, matrix, frame, wingStartB, wingControlB, wingEnd, travel,
                width * 0.25, fade * 0.48F, 0.32F, 0.72F, 1.0F);
    }

    private static void renderFirstPersonSlash(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                                TianshuVisualPacket.Visual visual, float progress, double handSide) {
        // This relies on R1 to R4 being consecutive in enum order. Reordering the enum shifts
        // which path each visual gets.
        int stage = visual.ordinal() - TianshuVisualPacket.Visual.R1.ordinal();
        // R4 (stage 3) reveals more slowly, fades later and draws wider than R1 to R3.
        float travel = smooth((progress - 0.06F) / (stage == 3 ? 0.34F : 0.30F));
        float fade = 1.0F - smooth((progress - (stage == 3 ? 0.58F : 0.52F)) / 0.36F);
        if (travel <= 0.001F || fade <= 0.001F) {
            return;
        }

        // Camera-local stroke paths for R1 to R4.
        Vec3 start;
        Vec3 control;
        Vec3 end;
        switch (stage) {
            case 0 -> {
                start = new Vec3(0.92 * handSide, 0.54, -0.55);
                control = new Vec3(0.02, 0.31, -1.17);
                end = new Vec3(-1.00 * handSide, -0.34, -1.55);
            }
            case 1 -> {
                start = new Vec3(-0.96 * handSide, -0.22, -0.56);
                control = new Vec3(-0.02, 0.06, -1.18);
                end = new Vec3(0.98 * handSide, 0.43, -1.57);
            }
            case 2 -> {
                start = new Vec3(-0.66 * handSide, 0.78, -0.58);
                control = new Vec3(-0.02, 0.05, -1.24);
                end = new Vec3(0.74 * handSide, -0.70, -1.64);
            }
            // Catches stage 3 and any other value.
            default -> {
                start = new Vec3(1.04 * handSide, -0.58, -0.58);
                control = new Vec3(0.0, 0.12, -1.38);
                end = new Vec3(-1.08 * handSide, 0.58, -1.78);
            }
        }

        double width = stage == 3 ? 0.20 : 0.135;
        renderCameraBezier(consumer, matrix, frame, start, control, end, travel,
                width * 2.70, fade * 0.16F, 1.0F, 0.30F, 0.02F);
        renderCameraBezier(consumer, matrix, frame, start, control, end, travel,
                width, fade * 0.80F, 1.0F, 0.68F, 0.08F);
        renderCameraBezier(consumer, matrix, frame, start, control, end, travel,
                width * 0.24, fade, 1.0F, 0.97F, 0.70F);

        // A slightly offset, lagging echo of the stroke.
        float echoTravel = Mth.m_14036_(travel - 0.14F, 0.0F, 1.0F);
        Vec3 echoOffset = new Vec3(0.0, stage == 2 ? 0.10 : -0.08, 0.08);
        renderCameraBezier(consumer, matrix, frame, start.m_82549_(echoOffset), control.m_82549_(echoOffset),
                end.m_82549_(echoOffset), echoTravel, width * 0.24, fade * 0.55F,
                1.0F, 0.84F, 0.32F);
    }

    private static void renderCameraBezier(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                            Vec3 start, Vec3 control, Vec3 end, float reveal,
                                            double width, float alpha, float red, float green, float blue) {
        if (reveal <= 0.001F || alpha <= 0.001F) {
            return;
        }
        int segments = 20;
        // The curve is split into 20 segments and at most the 14 newest are drawn, so the tail
        // shrinks as the head advances. Example: reveal 0.9 gives visible 18 and first 4, so
        // segments 5 to 18 are drawn.
        int visible = Math.max(1, Math.min(segments, (int) Math.ceil(reveal * segments)));
        int first = Math.max(0, visible - 14);
        Vec3 previous = frame.toWorld(quadraticBezier(start, control, end, (double) first / segments));
        for (int i = first + 1; i <= visible; i++) {
            double t = (double) i / segments;
            Vec3 next = frame.toWorld(quadraticBezier(start, control, end, t));
            // Age runs from just above 0 at the tail to 1 at the head. Width scales from 0.55 to
            // 1.0 of the base and alpha from 0.24 to 1.0.
            float age = (float) (i - first) / Math.max(1, visible - first);
            drawColoredRibbon(consumer, matrix, frame.origin, previous, next,
                    width * (0.55 + age * 0.45), alpha * (0.24F + age * 0.76F),
                    red, green, blue);
            previous = next;
        }
    }

    private static Vec3 interpolateDirection(Vec3 from, Vec3 to, float progress) {
        // A near-zero input falls back to +Y. A near-zero target keeps the start direction, so no
        // rotation happens.
        Vec3 start = from.m_82556_() < 0.000001D ? new Vec3(0.0D, 1.0D, 0.0D) : from.m_82541_();
        Vec3 end = to.m_82556_() < 0.000001D ? start : to.m_82541_();
        return rotateDirection(start, end, progress);
    }

    private static Vec3 rotateDirection(Vec3 from, Vec3 to, double fraction) {
        Vec3 start = from.m_82541_();
        Vec3 end = to.m_82541_();
        // The dot product is clamped because rounding can push it just outside acos's domain.
        double dot = Mth.m_14008_(start.m_82526_(end), -1.0D, 1.0D);
        double angle = Math.acos(dot);
        if (angle < 0.000001D) {
            return end;
        }
        Vec3 axis = start.m_82537_(end);
        // Opposite directions give no usable cross product, so any perpendicular axis is taken
        // instead.
        if (axis.m_82556_() < 0.00000001D) {
            axis = perpendicular(start);
        } else {
            axis = axis.m_82541_();
        }
        double step = angle * Mth.m_14008_(fraction, 0.0D, 1.0D);
        // Rodrigues' rotation of start about the axis by step radians. Fraction is clamped, so the
        // result never overshoots the target.
        Vec3 rotated = start.m_82490_(Math.cos(step))
            .m_82549_(axis.m_82537_(start).m_82490_(Math.sin(step)))
            .m_82549_(axis.m_82490_(axis.m_82526_(start) * (1.0D - Math.cos(step))));
        return rotated.m_82541_();
    }

    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        // This is 1 - (1 - v)^3. Example: 0.5 gives 0.875.
        return 1.0F - inverse * inverse * inverse;
    }

    private static float easeInCubic(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * value;
    }

    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        // Smoothstep on a clamped input. Callers pass raw ratios and rely on this clamp. Example:
        // 0.25 gives 0.15625.
        return value * value * (3.0F - 2.0F * value);
    }

    private static boolean isFirstPersonCombatVisual(TianshuVisualPacket.Visual visual) {
        return visual == TianshuVisualPacket.Visual.L1 || visual == TianshuVisualPacket.Visual.L2
            || visual == TianshuVisualPacket.Visual.R1 || visual == TianshuVisualPacket.Visual.R2
            || visual == TianshuVisualPacket.Visual.R3 || visual == TianshuVisualPacket.Visual.R4;
    }

    private static void setFirstPersonAction(FirstPersonAction next) {
        // The current action must be saved before it is replaced, or the blend bridge has nothing
        // to start from.
        previousHandAction = firstPersonAction;
        firstPersonAction = next;
    }

    private record FirstPersonAction(TianshuVisualPacket.Visual visual, double startedAt, double duration) {
        private float progress(double now) {
            // Clamped to 0 to 1, while finished compares raw times.
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }
        private boolean finished(double now) {
            return now >= startedAt + duration;
        }
    }

}
