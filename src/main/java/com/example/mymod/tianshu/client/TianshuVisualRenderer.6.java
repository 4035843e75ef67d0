package com.example.mymod.tianshu.client;
import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;
import com.example.mymod.tianshu.TianshuEdictSwordItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {
    private static ItemStack guardianSwordModel = ItemStack.f_41583_;
    /**
     * Null means no first-person action, and the overlay is skipped.
     */
    private static FirstPersonAction firstPersonAction;

    // Point on a quadratic Bezier curve at parameter t in [0, 1].
    private static Vec3 quadraticBezier(Vec3 start, Vec3 control, Vec3 end, double t) {
        // Weights are (1-t)², 2(1-t)t and t². At t = 0.5 they are 0.25, 0.5 and 0.25.
        double inverse = 1.0 - t;
        return start.m_82490_(inverse * inverse).m_82549_(control.m_82490_(2.0 * inverse * t))
                .m_82549_(end.m_82490_(t * t));
    }

    // Moves the held sword through gather, release and recover phases of the current attack.
    private static void applyFirstPersonPose(PoseStack pose, HumanoidArm arm, TianshuVisualPacket.Visual visual,
            float progress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // The phase arguments reach 1 at progress 0.18 (gather), 0.42 (release) and 1.0 (recover,
        // which starts at 0.56).
        float gather = smooth(progress / 0.18F);
        float release = smooth((progress - 0.18F) / 0.24F);
        float recover = smooth((progress - 0.56F) / 0.44F);
        if (visual == TianshuVisualPacket.Visual.L1) {
            // Every offset and angle is blended toward 0 by recover, so the sword returns to its
            // rest pose as recover completes.
            float depth = Mth.m_14179_(recover, Mth.m_14179_(release, 0.1F * gather, -0.92F), 0.0F);
            pose.m_252880_(side * Mth.m_14179_(recover, 0.12F * gather - 0.34F * release, 0.0F),
                    Mth.m_14179_(recover, 0.11F * gather - 0.15F * release, 0.0F), depth);
            pose.m_252781_(Axis.f_252436_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(release, -32.0F * gather, 7.0F), 0.0F)));
            pose.m_252781_(Axis.f_252403_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(release, 30.0F * gather, -12.0F), 0.0F)));
            return;
        }
        if (visual == TianshuVisualPacket.Visual.L2) {
            float depth = Mth.m_14179_(recover, Mth.m_14179_(release, 0.18F * gather, -1.18F), 0.0F);
            pose.m_252880_(side * Mth.m_14179_(recover, -0.34F * gather + 0.2F * release, 0.0F),
                    Mth.m_14179_(recover, 0.26F * gather - 0.22F * release, 0.0F), depth);
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(recover, Mth.m_14179_(release, -18.0F * gather, 9.0F),
                    0.0F)));
            pose.m_252781_(Axis.f_252436_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(release, 52.0F * gather, -8.0F), 0.0F)));
            pose.m_252781_(Axis.f_252403_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(release, -36.0F * gather, 8.0F), 0.0F)));
            return;
        }
        // Slash combo: even steps swing one way, odd steps the other.
        int step = visual.ordinal() - TianshuVisualPacket.Visual.R1.ordinal();
        float slash = smooth((progress - 0.1F) / 0.4F);
        recover = smooth((progress - 0.62F) / 0.38F);
        // Direction only matters for steps 0 and 1. It mirrors the same swing, so step 1 undoes
        // step 0.
        float direction = (step & 1) == 0 ? 1.0F : -1.0F;
        if (step < 2) {
            pose.m_252880_(side * Mth.m_14179_(recover, direction * (0.42F * gather - 0.72F * slash), 0.0F),
                    Mth.m_14179_(recover, 0.18F * gather - 0.16F * slash, 0.0F),
                    Mth.m_14179_(recover, -0.28F - 0.26F * slash, 0.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(side
                    * Mth.m_14179_(recover, direction * Mth.m_14179_(slash, -66.0F * gather, 92.0F), 0.0F)));
            pose.m_252781_(Axis.f_252403_.m_252977_(side
                    * Mth.m_14179_(recover, direction * Mth.m_14179_(slash, 54.0F * gather, -72.0F), 0.0F)));
        } else if (step == 2) {
            pose.m_252880_(side * Mth.m_14179_(recover, -0.28F * gather + 0.42F * slash, 0.0F),
                    Mth.m_14179_(recover, 0.34F * gather - 0.48F * slash, 0.0F),
                    Mth.m_14179_(recover, -0.34F - 0.22F * slash, 0.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(recover, Mth.m_14179_(slash, -58.0F * gather, 86.0F),
                    0.0F)));
            // This roll follows gather only and ignores slash.
            pose.m_252781_(Axis.f_252403_.m_252977_(side * Mth.m_14179_(recover, -38.0F * gather, 0.0F)));
        } else {
            pose.m_252880_(side * Mth.m_14179_(recover, 0.46F * gather - 0.64F * slash, 0.0F),
                    Mth.m_14179_(recover, 0.42F * gather - 0.5F * slash, 0.0F),
                    Mth.m_14179_(recover, -0.44F - 0.36F * slash, 0.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(recover, Mth.m_14179_(slash, -72.0F * gather, 104.0F),
                    0.0F)));
            pose.m_252781_(Axis.f_252436_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(slash, -48.0F * gather, 56.0F), 0.0F)));
            pose.m_252781_(Axis.f_252403_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(slash, 62.0F * gather, -86.0F), 0.0F)));
        }
    }

    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post event) {
        // The handler fires for every overlay. Filtering to the hotbar draws everything once,
        // after it.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics gui = event.getGuiGraphics();
        // The first-person trail is drawn before the state check, so it does not need a local
        // state entry.
        renderFirstPersonOverlay(gui, minecraft);
        ClientTianshuState.Entry local = ClientTianshuState.local();
        if (local == null) {
            return;
        }
        TianshuStatePacket state = local.packet();
        // The HUD shows while guardians or the formation are active, or while the sword is held.
        if (minecraft.f_91074_ == null
                || !state.guardianActive() && !state.formationActive() && !(minecraft.f_91074_.m_21205_()
                        .m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        int barWidth = 118;
        int x = width / 2 - barWidth / 2;
        int y = height - 92;
        gui.m_280509_(x - 1, y - 1, x + barWidth + 1, y + 6, -1475080183);
        // The divisor is at least 1 so a zero capacity cannot divide by zero. For example, intent
        // 30 of 60 fills 59 of the 118 pixels.
        int filled = Math.round((float) (barWidth * state.intent()) / Math.max(1, state.intentCapacity()));
        gui.m_280509_(x, y, x + filled, y + 5, -1856209);
        gui.m_280509_(x + filled, y, x + barWidth, y + 5, -1438042093);
        String intent = state.intent() + " / " + state.intentCapacity();
        gui.m_280137_(minecraft.f_91062_, intent, width / 2, y - 10, -731270);
        int pipY = y + 9;
        // Pips are 12 pixels wide on a 14-pixel pitch. Three pips span 44 pixels, starting 22 left
        // of centre.
        int pipStart = width / 2 - (state.guardianMaximum() * 14 + 2) / 2;
        for (int index = 0; index < state.guardianMaximum(); index++) {
            int slotX = pipStart + index * 14;
            boolean available = index < state.guardianCurrent();
            gui.m_280509_(slotX, pipY + 2, slotX + 12, pipY + 14, available ? 1715219213 : 1712328202);
            gui.m_280509_(slotX, pipY + 13, slotX + 12, pipY + 14, available ? -1325996 : -12437217);
            if (available) {
                // Translate to the pip centre, scale by 0.72, then shift by -8 so the 16-pixel
                // item is centred. The pop restores the pose.
                gui.m_280168_().m_85836_();
                gui.m_280168_().m_252880_(slotX + 6.0F, pipY + 8.0F, 0.0F);
                gui.m_280168_().m_85841_(0.72F, 0.72F, 1.0F);
                gui.m_280168_().m_252880_(-8.0F, -8.0F, 0.0F);
                gui.m_280256_(guardianSwordModel(), 0, 0, index * 31 + state.entityId());
                gui.m_280168_().m_85849_();
            }
        }
        if (state.formationActive() && state.remainingTicks() > 0) {
            int cx = width / 2;
            int cy = height / 2;
            // Time falls back to 0 when there is no level.
            long now = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
            int lockedId = state.targetEntityId();
            int candidateId = TianshuClientInputHandler.lockCandidateEntityId();
            boolean locked = lockedId >= 0;
            boolean switching = TianshuClientInputHandler.isSwitchingFrom(lockedId);
            boolean grace = TianshuClientInputHandler.isInFocusGrace(lockedId);
            if (switching) {
                drawReticle(gui, cx, cy, 17, -17102, 1);
                float progress = TianshuClientInputHandler.lockCandidateProgress(now);
                // The outer ring shrinks from 31 toward 20 as lock progress goes from 0 to 1.
                int outerRadius = 31 - Math.round(progress * 11.0F);
                drawReticle(gui, cx, cy, outerRadius, -7270, 2);
                drawLockProgress(gui, cx, cy, outerRadius + 5, progress, -11158);
            } else if (grace) {
                float graceProgress = TianshuClientInputHandler.focusGraceProgress(now);
                // Colour alternates on each game tick by parity.
                int graceColor = (now & 1L) == 0L ? -2586840 : -6461408;
                drawReticle(gui, cx, cy, 18 + Math.round(graceProgress * 3.0F), graceColor, 3);
            } else if (locked) {
                drawReticle(gui, cx, cy, 17, -17102, 1);
            } else if (candidateId >= 0) {
                drawReticle(gui, cx, cy, 18, -7270, 2);
            } else {
                drawReticle(gui, cx, cy, 24, 1719759953, 0);
            }
            Entity focus = lockedId >= 0 && minecraft.f_91073_ != null
                    ? minecraft.f_91073_.m_6815_(lockedId)
                    : null;
            if (focus instanceof LivingEntity livingFocus) {
                int healthWidth = 76;
                // The max health divisor is at least 1 and the ratio is clamped, so the bar never
                // overflows its frame.
                float healthRatio = Mth.m_14036_(
                        livingFocus.m_21223_() / Math.max(1.0F, livingFocus.m_21233_()), 0.0F, 1.0F);
                int healthY = cy + 30;
                gui.m_280509_(cx - healthWidth / 2 - 1, healthY - 1, cx + healthWidth / 2 + 1, healthY + 4,
                        -1073018618);
                gui.m_280509_(cx - healthWidth / 2, healthY,
                        cx - healthWidth / 2 + Math.round(healthWidth * healthRatio), healthY + 3,
                        healthRatio > 0.3F ? -1989329 : -1683402);
            }
        }
    }

    private static void renderFirstPersonOverlay(GuiGraphics gui, Minecraft minecraft) {
        // Nothing is drawn without a pending action, a player and a level, or when the main-hand
        // item is not the edict sword.
        if (firstPersonAction == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || minecraft.f_91080_ != null || minecraft.f_91066_.f_92062_ || !minecraft.f_91066_.m_92176_().m_90612_() || !(minecraft.f_91074_.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        // The fractional tick is added to world time so progress moves between ticks, not only
        // once per tick.
        double now = minecraft.f_91073_.m_46467_() + minecraft.m_91296_();
        float progress = firstPersonAction.progress(now);
        // Progress of 1 or more means the action has finished, so nothing is drawn.
        if (progress >= 1.0F) {
            return;
        }
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        // Offsets are fractions of the shorter side, so shapes keep their proportions on any
        // aspect ratio. At 480x270, scale is 270 and a 0.38 offset is about 103 pixels.
        float scale = Math.min(width, height);
        float cx = width * 0.5F;
        float cy = height * 0.5F;
        HumanoidArm arm = minecraft.f_91074_.m_5737_();
        // Side mirrors every horizontal offset for a left main arm.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (firstPersonAction.visual != TianshuVisualPacket.Visual.L1
                && firstPersonAction.visual != TianshuVisualPacket.Visual.L2) {
            drawFirstPersonSlashOverlay(gui, firstPersonAction.visual, progress, cx, cy, scale, side);
        } else {
            drawFirstPersonThrustOverlay(gui, firstPersonAction.visual, progress, cx, cy, scale, side);
        }
        RenderSystem.disableBlend();
    }

    private static void drawFirstPersonThrustOverlay(GuiGraphics gui, TianshuVisualPacket.Visual visual,
            float progress, float cx, float cy, float scale, float side) {
        boolean second = visual == TianshuVisualPacket.Visual.L2;
        float reveal = smooth((progress - 0.025F) / (second ? 0.2F : 0.23F))
                + smooth((progress - 0.32F) / 0.5F) * 0.68F;
        float fade = 1.0F - smooth((progress - 0.48F) / 0.38F);
        if (reveal <= 0.001F || fade <= 0.001F) {
            return;
        }
        ScreenPoint start = second
                ? new ScreenPoint(cx - side * scale * 0.34F, cy + scale * 0.18F)
                : new ScreenPoint(cx + side * scale * 0.38F, cy + scale * 0.25F);
        ScreenPoint control = second
                ? new ScreenPoint(cx - side * scale * 0.08F, cy - scale * 0.03F)
                : new ScreenPoint(cx + side * scale * 0.1F, cy + scale * 0.02F);
        ScreenPoint end = second
                ? new ScreenPoint(cx + side * scale * 0.16F, cy - scale * 0.2F)
                : new ScreenPoint(cx - side * scale * 0.1F, cy - scale * 0.12F);
        // Thickness never drops below 2 pixels on small screens.
        float base = Math.max(2.0F, scale * (second ? 0.017F : 0.011F));
        // Three passes go from wide and faint to thin and bright. The core is drawn last so it
        // sits on top, since depth testing is off.
        drawScreenBezier(gui, start, control, end, reveal, base * 3.0F, fade * 0.2F, -14050817);
        drawScreenBezier(gui, start, control, end, reveal, base * 1.45F, fade * 0.82F, -10695681);
        drawScreenBezier(gui, start, control, end, reveal, base * 0.46F, fade, -1377281);
        float wing = second ? scale * 0.045F : scale * 0.03F;
        // Both wings share the main end point, so they meet at the tip.
        drawScreenBezier(gui, start.offset(0.0F, wing), control.offset(side * wing, wing * 0.2F), end,
                reveal, base * 0.35F, fade * 0.58F, -4786689);
        drawScreenBezier(gui, start.offset(0.0F, -wing), control.offset(-side * wing, -wing * 0.2F), end,
                reveal, base * 0.28F, fade * 0.45F, -9457665);
    }

    private static void drawFirstPersonSlashOverlay(GuiGraphics gui, TianshuVisualPacket.Visual visual,
            float progress, float cx, float cy, float scale, float side) {
        int stage = visual.ordinal() - TianshuVisualPacket.Visual.R1.ordinal();
        float reveal = smooth((progress - 0.025F) / (stage == 3 ? 0.26F : 0.22F))
                + smooth((progress - 0.34F) / 0.56F) * 0.68F;
        float fade = 1.0F - smooth((progress - (stage == 3 ? 0.52F : 0.45F)) / 0.4F);
        if (reveal <= 0.001F || fade <= 0.001F) {
            return;
        }
        ScreenPoint start;
        ScreenPoint control;
        ScreenPoint end;
        switch (stage) {
            case 0 -> {
                start = new ScreenPoint(cx + side * scale * 0.46F, cy - scale * 0.29F);
                control = new ScreenPoint(cx + side * scale * 0.04F, cy - scale * 0.11F);
                end = new ScreenPoint(cx - side * scale * 0.44F, cy + scale * 0.23F);
            }
            case 1 -> {
                start = new ScreenPoint(cx - side * scale * 0.47F, cy + scale * 0.18F);
                control = new ScreenPoint(cx - side * scale * 0.03F, cy + scale * 0.02F);
                end = new ScreenPoint(cx + side * scale * 0.46F, cy - scale * 0.25F);
            }
            case 2 -> {
                start = new ScreenPoint(cx - side * scale * 0.34F, cy - scale * 0.39F);
                control = new ScreenPoint(cx, cy - scale * 0.03F);
                end = new ScreenPoint(cx + side * scale * 0.36F, cy + scale * 0.36F);
            }
            default -> {
                start = new ScreenPoint(cx + side * scale * 0.5F, cy + scale * 0.3F);
                control = new ScreenPoint(cx, cy - scale * 0.19F);
                end = new ScreenPoint(cx - side * scale * 0.51F, cy - scale * 0.27F);
            }
        }
        float base = Math.max(2.2F, scale * (stage == 3 ? 0.023F : 0.015F));
        drawScreenBezier(gui, start, control, end, reveal, base * 3.2F, fade * 0.18F, -40448);
        drawScreenBezier(gui, start, control, end, reveal, base * 1.55F, fade * 0.78F, -21212);
        drawScreenBezier(gui, start, control, end, reveal, base * 0.42F, fade, -3408);
        // Screen y grows downward, so stage 2's echo sits below the main curve and the others sit
        // above it.
        ScreenPoint echoOffset = new ScreenPoint(0.0F, (stage == 2 ? 1.0F : -1.0F) * scale * 0.025F);
        drawScreenBezier(gui, start.offset(echoOffset.x, echoOffset.y),
                control.offset(echoOffset.x, echoOffset.y), end.offset(echoOffset.x, echoOffset.y),
                Mth.m_14036_(reveal - 0.12F, 0.0F, 1.0F), base * 0.28F, fade * 0.52F, -10134);
    }

    // Draws the visible part [tail, head] of a screen-space Bezier curve as a ribbon of quads.
    private static void drawScreenBezier(GuiGraphics gui, ScreenPoint start, ScreenPoint control,
            ScreenPoint end, float reveal, float thickness, float alpha, int rgb) {
        if (reveal <= 0.001F || alpha <= 0.001F) {
            return;
        }
        float head = Math.min(1.0F, reveal);
        // The tail trails the head by 0.68 of the curve, so reveal 1.2 shows [0.52, 1.0]. Once
        // reveal reaches 1.68 the tail meets the head and nothing is drawn.
        float tail = Math.max(0.0F, reveal - 0.68F);
        if (tail >= head) {
            return;
        }
        // Pending GUI draws are flushed first because the ribbon is written straight to its own
        // buffer.
        gui.m_280262_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off because quad winding flips with the curve's direction. Depth test is off
        // so the ribbon draws over everything. Both are turned back on after the draw, but blend
        // is left for the caller to disable.
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f matrix = gui.m_280168_().m_85850_().m_252922_();
        // There are 64 segments, each with two quads for bands -1..0 and 0..1 across the
        // centreline, which makes 512 vertices per call.
        for (int segment = 0; segment < 64; segment++) {
            float u0 = segment / 64.0F;
            float u1 = (segment + 1) / 64.0F;
            for (int band = -1; band <= 0; band++) {
                screenRibbonVertex(buffer, matrix, start, control, end, tail, head, u0, band, thickness, alpha,
                        rgb);
                screenRibbonVertex(buffer, matrix, start, control, end, tail, head, u1, band, thickness, alpha,
                        rgb);
                screenRibbonVertex(buffer, matrix, start, control, end, tail, head, u1, band + 1, thickness,
                        alpha, rgb);
                screenRibbonVertex(buffer, matrix, start, control, end, tail, head, u0, band + 1, thickness,
                        alpha, rgb);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }

    private record ScreenPoint(float x, float y) {
        private ScreenPoint offset(float dx, float dy) {
            return new ScreenPoint(x + dx, y + dy);
        }
    }

    private record CameraFrame(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward) {
        private Vec3 toWorld(Vec3 local) {
            // Local z is negated, so local (0, 0, -2) lands two units along forward.
            return origin.m_82549_(right.m_82490_(local.f_82479_))
                    .m_82549_(up.m_82490_(local.f_82480_))
                    .m_82549_(forward.m_82490_(-local.f_82481_));
        }
    }
}
