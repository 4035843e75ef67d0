package com.example.mymod.victory.client;

import com.example.mymod.MyMod;
import com.example.mymod.networking.VictoryVisualPacket;
import com.example.mymod.victory.appearance.VictoryAppearanceResolver;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/*
 * Draws the victory visual effects on the client: it tracks incoming effect packets,
 * expires them each tick, and renders charges, slashes, scars and divine aspects
 * after particles are drawn.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryVisualRenderer {
    private static final ResourceLocation SLASH_TEXTURE =
            new ResourceLocation("fantasyweapons", "textures/effect/victory_slash.png");

    /**
     * The render loop draws INTERLUDE with its own aspect and treats SECOND as the follow-up
     * slash.
     */
    private enum DivineSequencePhase {
        FIRST,
        INTERLUDE,
        SECOND
    }

    /**
     * Kept squared so it can be compared with squared distances directly; the limit is 160 blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 160.0D * 160.0D;
    private static final int MAX_TRANSIENTS = 32;
    private static final int MAX_SCARS = 24;
    /**
     * Keyed by actor id, so each actor has at most one visual of each kind, and a new packet
     * replaces the old one.
     */
    private static final Map<Integer, ChargeVisual> CHARGES = new HashMap<>();
    private static final Map<Integer, DivineSequenceVisual> DIVINE_SEQUENCES = new HashMap<>();
    private static final Map<Integer, SelfChargeVisual> SELF_CHARGES = new HashMap<>();
    /**
     * Maps an actor id to the tick at which its skill window ends.
     */
    private static final Map<Integer, Double> ACTIVE_SKILLS = new HashMap<>();
    private static final List<TransientVisual> TRANSIENTS = new ArrayList<>();
    private static final Map<Long, ScarVisual> SCARS = new HashMap<>();
    private static ClientLevel lastLevel;

    private VictoryVisualRenderer() {
    }

    public static void handle(VictoryVisualPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        double now = level.m_46467_();
        Vec3 origin = new Vec3(packet.x(), packet.y(), packet.z());
        Vec3 direction = direction(packet);
        switch (packet.effectType()) {
            case 0 -> addTransient(new TransientVisual(packet.effectType(), packet.actorId(), origin, direction, now, Math.max(6.0D, packet.duration()), packet.seed()));
            case 1 -> {
                SELF_CHARGES.remove(packet.actorId());
                DIVINE_SEQUENCES.remove(packet.actorId());
                // Durations are floored at 1 so progress never divides by zero; for a transient
                // the floor is 6 ticks, and for divine phases it is 12 or 18.
                CHARGES.put(packet.actorId(), new ChargeVisual(packet.actorId(), origin, direction, now, Math.max(1, packet.duration()), packet.seed(), false));
            }
            case 2 -> {
                CHARGES.remove(packet.actorId());
                // The sequence stores seed minus one while the matching transient keeps the packet
                // seed, so the two layers of the same slash do not share one random pattern. Case
                // 6 builds its fallback sequence with the same minus-one offset.
                DIVINE_SEQUENCES.put(packet.actorId(), new DivineSequenceVisual(packet.actorId(), origin, direction, now, Math.max(12.0D, packet.duration()), packet.seed() - 1L));
                addTransient(new TransientVisual(packet.effectType(), packet.actorId(), origin, direction, now, Math.max(12.0D, packet.duration()), packet.seed()));
            }
            case 3 -> {
                CHARGES.remove(packet.actorId());
                // A second slash can arrive without a first; computeIfAbsent then makes a 12-tick
                // sequence here so the second phase still has something to attach to.
                DIVINE_SEQUENCES.computeIfAbsent(packet.actorId(), ignored -> new DivineSequenceVisual(packet.actorId(), origin, direction, now, 12.0D, packet.seed())).beginSecond(now, direction, Math.max(18.0D, packet.duration()));
                addTransient(new TransientVisual(packet.effectType(), packet.actorId(), origin, direction, now, Math.max(18.0D, packet.duration()), packet.seed()));
            }
            case 4 -> {
                // Scars are keyed by seed, not by actor, so a repeated seed replaces the earlier
                // scar instead of stacking a duplicate. A strength of 1.5 or more marks the scar
                // as a fan.
                SCARS.put(packet.seed(), new ScarVisual(origin, direction, packet.strength() >= 1.5F, now, Math.max(1, packet.duration()), packet.seed()));
                trimScars();
            }
            case 5 -> {
                CHARGES.remove(packet.actorId());
                DIVINE_SEQUENCES.remove(packet.actorId());
            }
            case 6 -> {
                CHARGES.put(packet.actorId(), new ChargeVisual(packet.actorId(), origin, direction, now, Math.max(1, packet.duration()), packet.seed(), true));
                DIVINE_SEQUENCES.computeIfAbsent(packet.actorId(), ignored -> new DivineSequenceVisual(packet.actorId(), origin, direction, now, 12.0D, packet.seed() - 1L)).beginInterlude(now, Math.max(1.0D, packet.duration()));
            }
            case 7 -> {
                CHARGES.remove(packet.actorId());
                DIVINE_SEQUENCES.remove(packet.actorId());
            }
            case 8 -> {
                SELF_CHARGES.put(packet.actorId(), new SelfChargeVisual(packet.actorId(), origin, direction, now, packet.strength(), packet.seed()));
            }
            case 9 -> {
                SelfChargeVisual visual = SELF_CHARGES.computeIfAbsent(packet.actorId(), ignored -> new SelfChargeVisual(packet.actorId(), origin, direction, now, packet.strength(), packet.seed()));
                visual.raise(now, Math.max(1, packet.duration()), packet.seed());
            }
            case 10 -> SELF_CHARGES.remove(packet.actorId());
            // Unknown effect types are ignored, so a newer sender cannot break this handler.
            default -> {
            }
        }
        // The active-skill window outlasts the effect itself: for a charge of 20 ticks started at
        // tick 1000 the entry lives until tick 1100 (20 plus 80 of grace), a follow-up gets 50 of
        // grace, and types 5 and 7 end it at once.
        if (packet.effectType() == 1) {
            ACTIVE_SKILLS.put(packet.actorId(), now + packet.duration() + 80.0D);
        } else if (packet.effectType() == 6) {
            ACTIVE_SKILLS.put(packet.actorId(), now + packet.duration() + 50.0D);
        } else if (packet.effectType() == 5 || packet.effectType() == 7) {
            ACTIVE_SKILLS.remove(packet.actorId());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            // With no level loaded every stored visual is dropped, so nothing from a previous
            // world is drawn after rejoining.
            clear();
            return;
        }
        ensureLevel(level);
        double now = level.m_46467_();
        // Self charges are not expired by time here; they leave only when a packet of type 1 or 10
        // removes them or the level is cleared.
        CHARGES.values().removeIf(visual -> visual.finished(now));
        DIVINE_SEQUENCES.values().removeIf(visual -> visual.finished(now));
        ACTIVE_SKILLS.entrySet().removeIf(entry -> entry.getValue() <= now);
        TRANSIENTS.removeIf(visual -> visual.finished(now));
        SCARS.values().removeIf(visual -> visual.finished(now));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Skips all setup on frames with nothing stored to draw.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (CHARGES.isEmpty() && SELF_CHARGES.isEmpty() && DIVINE_SEQUENCES.isEmpty() && TRANSIENTS.isEmpty() && SCARS.isEmpty())) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        // Render time adds the partial tick so animations move smoothly between ticks, while
        // expiry in the tick handler works on whole ticks.
        double now = level.m_46467_() + event.getPartialTick();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // Every early return happens before this push, so the pop at the end always balances it.
        poseStack.m_85836_();
        // Shifting by minus the camera lets every vertex below be written in world coordinates.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        for (SelfChargeVisual visual : SELF_CHARGES.values()) {
            Vec3 center = liveOrigin(level, visual.actorId, visual.origin, event.getPartialTick(), 0.85D);
            if (center.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            Vec3 aim = liveDirection(level, visual.actorId, visual.direction);
            ItemStack stack = heldVictory(level, visual.actorId);
            renderSelfCharge(glow, matrix, camera, center, aim, visual, now, VictoryAppearanceResolver.flowingLight(stack), VictoryAppearanceResolver.coreTint(stack));
            String divineStyle = divineStyle(level, visual.actorId);
            // A self charge only shows its divine aspect once raised, and only while the actor
            // holds an item whose aspect is not blank.
            if (visual.raised() && !divineStyle.isBlank()) {
                renderDivineChargeAspect(glow, matrix, camera, center, aim, divineStyle, visual.bladeProgress(now), now, visual.raiseSeed, false, coreColor(level, visual.actorId));
            }
        }
        for (ChargeVisual visual : CHARGES.values()) {
            Vec3 center = liveOrigin(level, visual.actorId, visual.origin, event.getPartialTick(), 0.85D);
            if (center.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            Vec3 aim = liveDirection(level, visual.actorId, visual.direction);
            if (visual.followUp) {
                // Follow-up charges are drawn 0.7 blocks lower and never get a divine charge
                // aspect, so the followUp argument below is always false.
                renderFollowUpCharge(glow, matrix, camera, center.m_82520_(0.0D, -0.7D, 0.0D), aim, visual.progress(now), now, visual.seed);
            } else {
                renderCharge(glow, matrix, camera, center, aim, visual.seed, visual.progress(now), now);
            }
            String divineStyle = divineStyle(level, visual.actorId);
            if (!visual.followUp && !divineStyle.isBlank()) {
                renderDivineChargeAspect(glow, matrix, camera, center, aim, divineStyle, visual.progress(now), now, visual.seed, visual.followUp, coreColor(level, visual.actorId));
            }
        }
        for (TransientVisual visual : TRANSIENTS) {
            Vec3 center = liveTransientOrigin(level, visual, event.getPartialTick());
            if (center.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            float progress = visual.progress(now);
            if (visual.type == 0) {
                ItemStack stack = heldVictory(level, visual.actorId);
                renderSwingGlow(glow, matrix, camera, center, visual.direction, progress,
                        VictoryAppearanceResolver.bladeTrace(stack), VictoryAppearanceResolver.coreTint(stack), now);
            } else if (visual.type == 2) {
                renderFirstSlash(glow, matrix, camera, center, visual.direction, progress, visual.seed);
            } else if (visual.type == 3) {
                renderSecondSlashGlow(glow, matrix, camera, center, visual.direction, progress, visual.seed, now);
            }
        }
        for (DivineSequenceVisual visual : DIVINE_SEQUENCES.values()) {
            // Divine sequences stay at the stored origin instead of following the actor, and are
            // hidden when the actor no longer holds an item with a divine aspect.
            if (visual.origin.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            String style = divineStyle(level, visual.actorId);
            if (style.isBlank()) {
                continue;
            }
            Vec3 direction = visual.renderDirection(level, now);
            if (visual.phase == DivineSequencePhase.INTERLUDE) {
                renderDivineInterludeAspect(glow, matrix, camera, visual.origin, direction, style, visual.progress(now), now, visual.seed, coreColor(level, visual.actorId));
                continue;
            }
            renderDivineSlashAspect(glow, matrix, camera, visual.origin, direction, style, visual.progress(now), now, visual.seed, visual.phase == DivineSequencePhase.SECOND, coreColor(level, visual.actorId));
        }
        for (ScarVisual scar : SCARS.values()) {
            if (scar.origin.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            renderScar(glow, matrix, scar, scar.progress(now), now);
        }
        // The glow batch is flushed before the textured slash pass starts, so all glow geometry
        // sits under the textured slashes.
        buffers.m_109912_(RenderType.m_110502_());

        RenderType slashType = RenderType.m_234338_(SLASH_TEXTURE);
        VertexConsumer textured = buffers.m_6299_(slashType);
        for (TransientVisual visual : TRANSIENTS) {
            // Only swing traces (type 0) and second slashes (type 3) have a textured layer; the
            // second slash arc is lifted 0.65 blocks.
            if (visual.type != 0 && visual.type != 3) {
                continue;
            }
            Vec3 center = liveTransientOrigin(level, visual, event.getPartialTick());
            if (center.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            float progress = visual.progress(now);
            if (visual.type == 0) {
                ItemStack stack = heldVictory(level, visual.actorId);
                String trace = VictoryAppearanceResolver.bladeTrace(stack);
                renderTexturedTrace(textured, matrix, center, visual.direction, progress, trace, VictoryAppearanceResolver.coreTint(stack));
            } else {
                renderTexturedArc(textured, matrix, center.m_82520_(0.0D, 0.65D, 0.0D), visual.direction,
                        14.14D, progress, 1.4835D, 0.62D, 0.64f, 0.30f, 0.46f);
            }
        }
        buffers.m_109912_(slashType);
        poseStack.m_85849_();
    }

    private static String divineStyle(ClientLevel level, int actorId) {
        return VictoryAppearanceResolver.divineAspect(heldVictory(level, actorId));
    }

    private static int coreColor(ClientLevel level, int actorId) {
        return VictoryAppearanceResolver.coreTint(heldVictory(level, actorId));
    }

    /**
     * The main hand is checked before the off hand; any entity that is missing, not living or not
     * holding the item falls through to ItemStack.f_41583_.
     */
    private static ItemStack heldVictory(ClientLevel level, int actorId) {
        Entity entity = level.m_6815_(actorId);
        if (entity instanceof LivingEntity living) {
            if (living.m_21205_().m_150930_(MyMod.VICTORY.get())) {
                return living.m_21205_();
            }
            if (living.m_21206_().m_150930_(MyMod.VICTORY.get())) {
                return living.m_21206_();
            }
        }
        return ItemStack.f_41583_;
    }

    private static void renderDivineChargeAspect(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center, Vec3 forward, String style,
                                                 float progress, double now, long seed, boolean followUp, int coreColor) {
        // The aspect is fully revealed at 42% of charge progress, or 30% for a follow-up; at
        // progress 0.21 the ease input is 0.5.
        float reveal = easeOutCubic(Mth.m_14036_(progress / (followUp ? 0.30f : 0.42f), 0.0f, 1.0f));
        if (reveal <= 0.002f) {
            return;
        }
        DivinePalette palette = divinePalette(style).tinted(coreColor, 0.24f);
        float pulse = 0.90f + 0.10f * Mth.m_14031_((float) (now * 0.24D + seed * 0.001D));
        float alpha = reveal * pulse;
        Vec3 right = side(forward);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 focus = center.m_82549_(forward.m_82490_(followUp ? 7.8D : 9.8D)).m_82520_(0.0D, followUp ? 1.55D : 2.05D, 0.0D);
        // The radius grows with reveal: 2.95 times 0.72 is about 2.12 at first, reaching 2.95 when
        // fully revealed (2.25 base for a follow-up).
        double radius = (followUp ? 2.25D : 2.95D) * (0.72D + reveal * 0.28D);
        switch (style) {
            case "eclipse" -> drawEclipseOrb(consumer, matrix, camera, focus, right, up, forward, radius, now, seed, palette, alpha);
            case "blood_sun" -> drawBloodSunDisc(consumer, matrix, camera, focus, right, up, forward, radius * 1.04D, now, seed, palette, alpha, 0.0f, 0.0f);
            case "sun_wheel" -> {
                Vec3 sunIcon = center.m_82546_(forward.m_82490_(0.85D)).m_82549_(up.m_82490_(3.25D));
                drawSunWheel(consumer, matrix, camera, sunIcon, right, up, forward, radius * 0.92D, now, seed, palette, alpha, 0.0f, reveal * 0.18f);
            }
            case "court_afterlight" -> {
                drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius, palette, alpha * 0.58f, now, 3);
                drawCourtArches(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.76f);
            }
            case "victor_mark" -> drawDepthVictoryMark(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha);
            case "battle_oath" -> {
                drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius * 0.88D, palette, alpha * 0.40f, -now, 2);
                drawCrossedSpectralBlades(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.86f);
            }
            case "coronation" -> drawDepthCrown(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.88f);
            case "royal_authority" -> {
                drawDepthCrown(consumer, matrix, camera, focus, right, up, forward, radius * 1.12D, palette, alpha);
                drawRoyalBanners(consumer, matrix, camera, center.m_82549_(forward.m_82490_(4.0D)), forward, palette, alpha * 0.46f, 8);
            }
            // Unrecognised styles still show the plain ring stack.
            default -> drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius, palette, alpha * 0.56f, now, 3);
        }
    }

    private static void renderDivineSlashAspect(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 origin, Vec3 forward, String style,
                                                float progress, double now, long seed, boolean followUp, int coreColor) {
        DivinePalette palette = divinePalette(style).tinted(coreColor, 0.24f);
        Vec3 right = side(forward);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 focus = origin.m_82549_(forward.m_82490_(9.8D)).m_82520_(0.0D, 2.75D, 0.0D);
        // Eclipse and blood sun run their own full sequences and skip the shared fade and streaks
        // below.
        if (style.equals("eclipse")) {
            renderEclipseSequence(consumer, matrix, camera, focus, right, up, forward, progress, now, seed, followUp, palette);
            return;
        }
        if (style.equals("blood_sun")) {
            renderBloodSunSequence(consumer, matrix, camera, focus, right, up, forward, progress, now, seed, followUp, palette);
            return;
        }
        float reveal = 1.0f;
        // The fade starts at 62% progress and reaches zero at 100%.
        float fade = 1.0f - smooth(Mth.m_14036_((progress - 0.62f) / 0.38f, 0.0f, 1.0f));
        float handoff = 1.0f;
        if (followUp) {
            float pulse = 0.90f + 0.10f * Mth.m_14031_((float) (now * 0.20D + seed * 0.001D));
            // On the second slash the opacity blends from 0.68 times the pulse up to full over the
            // first 18% of progress, carrying over from the interlude.
            handoff = Mth.m_14179_(smooth(Mth.m_14036_(progress / 0.18f, 0.0f, 1.0f)), 0.68f * pulse, 1.0f);
        }
        float alpha = reveal * fade * handoff;
        if (alpha <= 0.002f) {
            return;
        }
        // The shock rises between 8% and 30% of progress and drives the size bumps of the styles
        // below.
        float shock = easeOutCubic(Mth.m_14036_((progress - 0.08f) / 0.22f, 0.0f, 1.0f));
        double radius = 2.95D;
        switch (style) {
            case "court_afterlight" -> {
                drawCourtArches(consumer, matrix, camera, focus, right, up, forward, radius * (1.0D + shock * 0.10D), palette, alpha * 0.72f);
                drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius, palette, alpha * 0.36f, now, 3);
            }
            case "victor_mark" -> drawDepthVictoryMark(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.90f);
            case "battle_oath" -> drawCrossedSpectralBlades(consumer, matrix, camera, focus, right, up, forward, radius * (1.0D + shock * 0.16D), palette, alpha);
            case "sun_wheel" -> {
                Vec3 sunIcon = origin.m_82546_(forward.m_82490_(0.85D)).m_82549_(up.m_82490_(3.95D));
                // The sun burst fades between 42% and 76% of progress, while the settled strain
                // builds between 18% and 70% toward 0.46; the first slash uses whichever is
                // larger.
                float burstFade = 1.0f - smooth(Mth.m_14036_((progress - 0.42f) / 0.34f, 0.0f, 1.0f));
                float burst = shock * burstFade;
                float settled = 0.46f * smooth(Mth.m_14036_((progress - 0.18f) / 0.52f, 0.0f, 1.0f));
                float strain = followUp ? (0.46f + shock * 0.54f) : Math.max(settled, burst * 0.82f);
                drawSunWheel(consumer, matrix, camera, sunIcon, right, up, forward, radius * 0.92D, now, seed, palette, alpha, strain, 0.18f + burst * 0.82f);
            }
            case "coronation" -> drawDepthCrown(consumer, matrix, camera, focus.m_82549_(up.m_82490_(shock * 0.35D)), right, up, forward, radius, palette, alpha);
            case "royal_authority" -> {
                drawDepthCrown(consumer, matrix, camera, focus, right, up, forward, radius * 1.14D, palette, alpha);
                drawRoyalBanners(consumer, matrix, camera, origin.m_82549_(forward.m_82490_(2.8D)), forward, palette, alpha * 0.72f, 8);
            }
            default -> drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius, palette, alpha * 0.55f, now, 3);
        }
        // The sun wheel shows its burst through the wheel itself, so it gets no impact streaks.
        if (!style.equals("sun_wheel")) {
            drawAspectImpactStreaks(consumer, matrix, camera, focus, right, up, forward, shock, alpha, palette, seed, followUp);
        }
    }

    private record ChargeVisual(int actorId, Vec3 origin, Vec3 direction, double startTick, double duration, long seed,
                                boolean followUp) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startTick) / this.duration), 0.0f, 1.0f);
        }

        private boolean finished(double now) {
            // Charges stay two ticks past their duration, so the final full-progress frame remains
            // for a moment before removal.
            return now - this.startTick > this.duration + 2.0D;
        }
    }

    private record TransientVisual(byte type, int actorId, Vec3 origin, Vec3 direction, double startTick,
                                   double duration, long seed) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startTick) / this.duration), 0.0f, 1.0f);
        }

        private boolean finished(double now) {
            return now - this.startTick > this.duration;
        }
    }

    private record ScarVisual(Vec3 origin, Vec3 direction, boolean fan, double startTick, double duration, long seed) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startTick) / this.duration), 0.0f, 1.0f);
        }

        private boolean finished(double now) {
            return now - this.startTick > this.duration;
        }
    }
}
