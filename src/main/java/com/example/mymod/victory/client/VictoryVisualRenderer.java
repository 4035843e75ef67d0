/*
 * Keeps client-side state for the weapon's victory effects and draws it in world space each frame.
 * handle applies incoming packets: charges, self charges, divine sequences and skill deadlines are
 * keyed by the actor's entity id, short-lived transients go into a capped list, and ground scars
 * are keyed by seed, all in static collections that ensureLevel wipes whenever the client level
 * changes. onClientTick drops entries whose time is up. onRenderLevel, at the after-particles
 * stage, turns each remaining entry into 0..1 progress values and feeds geometry helpers that
 * build everything from double-sided quads, camera-facing beams, rings and arcs. Untextured shapes
 * go into one glow batch, which is flushed before a second batch draws the textured slash arcs.
 */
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
import net.minecraft.client.renderer.texture.OverlayTexture;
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
    /**
     * Texture for the textured batch opened in onRenderLevel; only renderTexturedTrace and the
     * type 3 renderTexturedArc call write into that batch there.
     */
    private static final ResourceLocation SLASH_TEXTURE =
            new ResourceLocation("fantasyweapons", "textures/effect/victory_slash.png");

    /**
     * Phase of a DivineSequenceVisual. It starts in FIRST, packet type 6 moves it to INTERLUDE and
     * type 3 to SECOND. onRenderLevel draws INTERLUDE with renderDivineInterludeAspect and the
     * other two with renderDivineSlashAspect, passing SECOND as its follow-up flag.
     */
    private enum DivineSequencePhase {
        FIRST,
        INTERLUDE,
        SECOND
    }

    /**
     * Kept squared so it compares directly with squared distances: 160 blocks gives 25,600.
     * Charges and type 0 transients test their live entity position, while divine sequences and
     * scars test the origin they were created with.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 160.0D * 160.0D;
    /**
     * Upper bound on TRANSIENTS; addTransient removes the oldest entries past it.
     */
    private static final int MAX_TRANSIENTS = 32;
    /**
     * Upper bound on SCARS, enforced by trimScars right after each insert.
     */
    private static final int MAX_SCARS = 24;
    /**
     * Keyed by actor entity id, so a new charge packet for the same actor replaces the previous
     * charge instead of stacking.
     */
    private static final Map<Integer, ChargeVisual> CHARGES = new HashMap<>();
    private static final Map<Integer, DivineSequenceVisual> DIVINE_SEQUENCES = new HashMap<>();
    /**
     * Self charges are not expired in onClientTick. They leave only through packet types 1 and 10,
     * or when clear() runs on a level change or a missing level.
     */
    private static final Map<Integer, SelfChargeVisual> SELF_CHARGES = new HashMap<>();
    /**
     * Actor id mapped to the tick at which that actor's skill stops counting as active;
     * isLocalUltimateActive reads it for the local player.
     */
    private static final Map<Integer, Double> ACTIVE_SKILLS = new HashMap<>();
    /**
     * Insertion order is oldest first, which addTransient relies on when it trims from the front.
     */
    private static final List<TransientVisual> TRANSIENTS = new ArrayList<>();
    /**
     * Keyed by the packet seed, so a second scar packet with the same seed overwrites the first
     * instead of adding a scar.
     */
    private static final Map<Long, ScarVisual> SCARS = new HashMap<>();
    /**
     * Level that the stored state belongs to; ensureLevel compares by identity to notice a world
     * switch.
     */
    private static ClientLevel lastLevel;

    private VictoryVisualRenderer() {
    }

    /**
     * Applies one packet to the stored state. now is a whole tick count read from the level, and
     * start ticks are recorded from it; rendering adds the partial tick later, so progress
     * advances smoothly between ticks. Each type floors its duration (6, 12 or 18 ticks for
     * transients, 1 for charges, scars and raises) so progress never divides by zero. The switch
     * runs before the ACTIVE_SKILLS update; unknown types hit the empty default and are then
     * ignored by that update too.
     */
    public static void handle(VictoryVisualPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level loaded the packet is dropped, not queued.
        if (level == null) {
            return;
        }
        // Must come before any insert: on a new level it clears every collection, so the entry
        // added below never mixes with state from the previous world.
        ensureLevel(level);
        double now = level.m_46467_();
        Vec3 origin = new Vec3(packet.x(), packet.y(), packet.z());
        // Only the horizontal part of the packet direction is used; see direction(packet) for the
        // zero-vector fallback.
        Vec3 direction = direction(packet);
        switch (packet.effectType()) {
            // Swing transient. It has no per-actor slot, so rapid swings from one actor stack in
            // TRANSIENTS until MAX_TRANSIENTS trims them.
            case 0 -> addTransient(new TransientVisual(packet.effectType(), packet.actorId(), origin, direction, now, Math.max(6.0D, packet.duration()), packet.seed()));
            case 1 -> {
                // A plain charge replaces any self charge and divine sequence for the same actor,
                // so only the charge draws for that actor afterwards.
                SELF_CHARGES.remove(packet.actorId());
                DIVINE_SEQUENCES.remove(packet.actorId());
                CHARGES.put(packet.actorId(), new ChargeVisual(packet.actorId(), origin, direction, now, Math.max(1, packet.duration()), packet.seed(), false));
            }
            case 2 -> {
                CHARGES.remove(packet.actorId());
                // Opens the divine sequence in FIRST with the packet seed minus one, and adds a
                // type 2 transient with the packet seed that draws the first slash. Both get the
                // same duration with a 12-tick floor, but the sequence lingers 40 ticks longer
                // before onClientTick drops it.
                DIVINE_SEQUENCES.put(packet.actorId(), new DivineSequenceVisual(packet.actorId(), origin, direction, now, Math.max(12.0D, packet.duration()), packet.seed() - 1L));
                addTransient(new TransientVisual(packet.effectType(), packet.actorId(), origin, direction, now, Math.max(12.0D, packet.duration()), packet.seed()));
            }
            case 3 -> {
                CHARGES.remove(packet.actorId());
                // If no sequence exists for the actor, one is built with a 12-tick first phase
                // only to be switched straight to SECOND. An existing sequence keeps its origin
                // and seed, so the second phase draws at the first phase's anchor but faces the
                // new packet direction.
                DIVINE_SEQUENCES.computeIfAbsent(packet.actorId(), ignored -> new DivineSequenceVisual(packet.actorId(), origin, direction, now, 12.0D, packet.seed())).beginSecond(now, direction, Math.max(18.0D, packet.duration()));
                addTransient(new TransientVisual(packet.effectType(), packet.actorId(), origin, direction, now, Math.max(18.0D, packet.duration()), packet.seed()));
            }
            case 4 -> {
                // A strength of 1.5 or more makes the fan scar; anything lower makes the straight
                // line scar.
                SCARS.put(packet.seed(), new ScarVisual(origin, direction, packet.strength() >= 1.5F, now, Math.max(1, packet.duration()), packet.seed()));
                // Trim right after the insert, so SCARS never holds more than MAX_SCARS between
                // packets.
                trimScars();
            }
            case 5 -> {
                // Types 5 and 7 both stop the actor's charge and divine sequence outright, with no
                // fade-out, and clear its ACTIVE_SKILLS entry below.
                CHARGES.remove(packet.actorId());
                DIVINE_SEQUENCES.remove(packet.actorId());
            }
            case 6 -> {
                // Installs a follow-up charge (followUp true) and moves the actor's sequence to
                // INTERLUDE, creating the sequence first if needed. beginInterlude turns the
                // sequence back to its first direction.
                CHARGES.put(packet.actorId(), new ChargeVisual(packet.actorId(), origin, direction, now, Math.max(1, packet.duration()), packet.seed(), true));
                DIVINE_SEQUENCES.computeIfAbsent(packet.actorId(), ignored -> new DivineSequenceVisual(packet.actorId(), origin, direction, now, 12.0D, packet.seed() - 1L)).beginInterlude(now, Math.max(1.0D, packet.duration()));
            }
            case 7 -> {
                CHARGES.remove(packet.actorId());
                DIVINE_SEQUENCES.remove(packet.actorId());
            }
            case 8 -> {
                // Replaces any self charge for the actor, so the start tick, initial energy and
                // raise state all restart.
                SELF_CHARGES.put(packet.actorId(), new SelfChargeVisual(packet.actorId(), origin, direction, now, packet.strength(), packet.seed()));
            }
            case 9 -> {
                // A raise works without an earlier type 8 packet: the self charge is then created
                // from this packet's data and raised at once.
                SelfChargeVisual visual = SELF_CHARGES.computeIfAbsent(packet.actorId(), ignored -> new SelfChargeVisual(packet.actorId(), origin, direction, now, packet.strength(), packet.seed()));
                visual.raise(now, Math.max(1, packet.duration()), packet.seed());
            }
            case 10 -> SELF_CHARGES.remove(packet.actorId());
            default -> {
            }
        }
        // Skill deadlines outlast the visuals. A type 1 packet with duration 40 at tick 1000 keeps
        // the actor active until tick 1120, while its ChargeVisual is dropped once more than 42
        // ticks have passed.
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
        // Only the END phase runs, so expiry happens once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            // Without a level everything is cleared, lastLevel included, so the next level seen
            // starts empty.
            clear();
            return;
        }
        ensureLevel(level);
        double now = level.m_46467_();
        // Each collection has its own finished rule: charges get 2 extra ticks, divine sequences
        // 40 ticks past the current phase, and transients and scars none. SELF_CHARGES is not
        // touched here.
        CHARGES.values().removeIf(visual -> visual.finished(now));
        DIVINE_SEQUENCES.values().removeIf(visual -> visual.finished(now));
        ACTIVE_SKILLS.entrySet().removeIf(entry -> entry.getValue() <= now);
        TRANSIENTS.removeIf(visual -> visual.finished(now));
        SCARS.values().removeIf(visual -> visual.finished(now));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Returns early outside the after-particles stage and when nothing is stored, so frames
        // with no effects do no work.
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
        // The partial tick makes every progress value change smoothly between ticks instead of
        // stepping once per tick.
        double now = level.m_46467_() + (double) event.getPartialTick();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        poseStack.m_85836_();
        // After this translation every helper can pass absolute world coordinates. The pop at the
        // end of the method balances the push just before.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // The matrix is captured once, after the translation, and shared by every vertex written
        // this frame.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // One untextured glow consumer is shared by all five loops below; its batch is ended right
        // after the scar loop.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        for (SelfChargeVisual visual : SELF_CHARGES.values()) {
            // Self charges follow the actor's position for the partial tick, raised 0.85. They
            // fall back to the packet origin when the entity is not loaded on this client.
            Vec3 center = liveOrigin(level, visual.actorId, visual.origin, event.getPartialTick(), 0.85D);
            if (center.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            Vec3 aim = liveDirection(level, visual.actorId, visual.direction);
            // The held stack is looked up every frame, so changing the weapon's appearance changes
            // the gathering light's flow style and tint at once.
            ItemStack stack = heldVictory(level, visual.actorId);
            renderSelfCharge(glow, matrix, camera, center, aim, visual, now, VictoryAppearanceResolver.flowingLight(stack), VictoryAppearanceResolver.coreTint(stack));
            String divineStyle = divineStyle(level, visual.actorId);
            // The divine aspect appears only after the raise and only when the held weapon
            // resolves to a non-blank style. It uses the blade progress and the raise seed, not
            // the self-charge seed.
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
            // Follow-up charges are drawn 0.7 lower, which puts their center 0.15 above the
            // actor's position, and get no divine aspect.
            if (visual.followUp) {
                renderFollowUpCharge(glow, matrix, camera, center.m_82520_(0.0D, -0.7D, 0.0D), aim, visual.progress(now), now, visual.seed);
            } else {
                renderCharge(glow, matrix, camera, center, aim, visual.seed, visual.progress(now), now);
            }
            String divineStyle = divineStyle(level, visual.actorId);
            // Only plain charges get a divine emblem drawn with them, using the same progress as
            // the charge itself.
            if (!visual.followUp && !divineStyle.isBlank()) {
                renderDivineChargeAspect(glow, matrix, camera, center, aim, divineStyle, visual.progress(now), now, visual.seed, visual.followUp, coreColor(level, visual.actorId));
            }
        }
        // First pass over transients draws their untextured layers. Type 0 resolves its blade
        // trace and tint from the actor's current held stack each frame.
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
            // Divine sequences stay at the origin they were created with, so the distance test
            // uses that point, not the actor.
            if (visual.origin.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            String style = divineStyle(level, visual.actorId);
            // A blank style means the held item gives no aspect; the sequence stays stored but
            // draws nothing this frame.
            if (style.isBlank()) {
                continue;
            }
            // Only the interlude turns with the actor's look; the other phases keep their stored
            // direction.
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
        // Ends the glow batch before the textured one is opened, so all untextured geometry is
        // submitted first.
        buffers.m_109912_(RenderType.m_110502_());

        // Second pass: only transient types 0 and 3 have textured arcs; type 2 is drawn entirely
        // in the glow pass.
        RenderType slashType = RenderType.m_234338_(SLASH_TEXTURE);
        VertexConsumer textured = buffers.m_6299_(slashType);
        for (TransientVisual visual : TRANSIENTS) {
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
                // Type 3 gets one plain textured arc lifted 0.65, with radius 14.14 and half angle
                // 1.4835 rad (about 85 degrees). It revealed over the first 30% of progress and
                // fading out from 0.46 to the end, next to the 13.92 and 14.16 glow arcs from
                // renderSecondSlashGlow.
                renderTexturedArc(textured, matrix, center.m_82520_(0.0D, 0.65D, 0.0D), visual.direction,
                        14.14D, progress, 1.4835D, 0.62D, 0.64f, 0.30f, 0.46f);
            }
        }
        buffers.m_109912_(slashType);
        // Balances the push made before the camera translation; an unbalanced stack would shift
        // what draws after this event.
        poseStack.m_85849_();
    }

    /**
     * Resolved from whatever the actor holds right now, so switching away from the weapon can
     * blank an aspect in the middle of an effect.
     */
    private static String divineStyle(ClientLevel level, int actorId) {
        return VictoryAppearanceResolver.divineAspect(heldVictory(level, actorId));
    }

    private static int coreColor(ClientLevel level, int actorId) {
        return VictoryAppearanceResolver.coreTint(heldVictory(level, actorId));
    }

    /**
     * Main hand is checked before the off hand. A missing entity, a non-living one, or one holding
     * neither gives the empty stack.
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

    /**
     * Draws the held style's emblem ahead of and above a charging actor. reveal eases in over the
     * first 42% of progress (30% for follow-ups) and grows the emblem from 72% to full size.
     * Progress 0.21 on a plain charge gives 0.21 / 0.42 = 0.5, reveal 0.875 and radius 2.95 ×
     * 0.965 ≈ 2.85. Styles not listed in the switch fall to a plain ring stack.
     */
    private static void renderDivineChargeAspect(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 center, Vec3 forward, String style,
                                                 float progress, double now, long seed, boolean followUp, int coreColor) {
        float reveal = easeOutCubic(Mth.m_14036_(progress / (followUp ? 0.30f : 0.42f), 0.0f, 1.0f));
        if (reveal <= 0.002f) {
            return;
        }
        // The base colors move 24% toward the weapon's core tint and the accent colors 15.6% (see
        // DivinePalette.tinted).
        DivinePalette palette = divinePalette(style).tinted(coreColor, 0.24f);
        // pulse swings between 0.8 and 1.0. The seed term shifts its phase so two actors do not
        // pulse in step.
        float pulse = 0.90f + 0.10f * Mth.m_14031_((float) (now * 0.24D + seed * 0.001D));
        float alpha = reveal * pulse;
        Vec3 right = side(forward);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // focus sits 9.8 ahead and 2.05 up for a plain charge, 7.8 ahead and 1.55 up for a
        // follow-up.
        Vec3 focus = center.m_82549_(forward.m_82490_(followUp ? 7.8D : 9.8D)).m_82520_(0.0D, followUp ? 1.55D : 2.05D, 0.0D);
        double radius = (followUp ? 2.25D : 2.95D) * (0.72D + reveal * 0.28D);
        switch (style) {
            case "eclipse" -> drawEclipseOrb(consumer, matrix, camera, focus, right, up, forward, radius, now, seed, palette, alpha);
            case "blood_sun" -> drawBloodSunDisc(consumer, matrix, camera, focus, right, up, forward, radius * 1.04D, now, seed, palette, alpha, 0.0f, 0.0f);
            case "sun_wheel" -> {
                // The sun wheel hangs 0.85 behind and 3.25 above the center instead, and its halo
                // mass grows with reveal up to 0.18.
                Vec3 sunIcon = center.m_82546_(forward.m_82490_(0.85D)).m_82549_(up.m_82490_(3.25D));
                drawSunWheel(consumer, matrix, camera, sunIcon, right, up, forward, radius * 0.92D, now, seed, palette, alpha, 0.0f, reveal * 0.18f);
            }
            case "court_afterlight" -> {
                drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius, palette, alpha * 0.58f, now, 3);
                drawCourtArches(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.76f);
            }
            case "victor_mark" -> drawDepthVictoryMark(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha);
            case "battle_oath" -> {
                // Passing -now makes this ring stack drift the opposite way to the default one.
                drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius * 0.88D, palette, alpha * 0.40f, -now, 2);
                drawCrossedSpectralBlades(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.86f);
            }
            case "coronation" -> drawDepthCrown(consumer, matrix, camera, focus, right, up, forward, radius, palette, alpha * 0.88f);
            case "royal_authority" -> {
                drawDepthCrown(consumer, matrix, camera, focus, right, up, forward, radius * 1.12D, palette, alpha);
                // Banners start 4 ahead of the center, not at the focus; drawRoyalBanners spreads
                // eight of them sideways.
                drawRoyalBanners(consumer, matrix, camera, center.m_82549_(forward.m_82490_(4.0D)), forward, palette, alpha * 0.46f, 8);
            }
            default -> drawDepthRingStack(consumer, matrix, focus, right, up, forward, radius, palette, alpha * 0.56f, now, 3);
        }
    }

    /**
     * Draws a slash phase's emblem at a fixed point 9.8 ahead and 2.75 up from the sequence
     * origin. Eclipse and blood sun hand off to their own sequences. The other styles share one
     * envelope: fade falls from full at progress 0.62 to zero at 1.0. For the second slash,
     * handoff starts at 68% of a pulsing strength and reaches full by progress 0.18, so the emblem
     * does not jump in brightness when the phase changes.
     */
    private static void renderDivineSlashAspect(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 origin, Vec3 forward, String style,
                                                float progress, double now, long seed, boolean followUp, int coreColor) {
        DivinePalette palette = divinePalette(style).tinted(coreColor, 0.24f);
        Vec3 right = side(forward);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 focus = origin.m_82549_(forward.m_82490_(9.8D)).m_82520_(0.0D, 2.75D, 0.0D);
        if (style.equals("eclipse")) {
            renderEclipseSequence(consumer, matrix, camera, focus, right, up, forward, progress, now, seed, followUp, palette);
            return;
        }
        if (style.equals("blood_sun")) {
            renderBloodSunSequence(consumer, matrix, camera, focus, right, up, forward, progress, now, seed, followUp, palette);
            return;
        }
        float fade = 1.0f - smooth(Mth.m_14036_((progress - 0.62f) / 0.38f, 0.0f, 1.0f));
        float handoff = 1.0f;
        if (followUp) {
            float pulse = 0.90f + 0.10f * Mth.m_14031_((float) (now * 0.20D + seed * 0.001D));
            // Lerp from 0.68 × pulse at progress 0 to 1.0 at progress 0.18, shaped by smoothstep.
            handoff = Mth.m_14179_(smooth(Mth.m_14036_(progress / 0.18f, 0.0f, 1.0f)), 0.68f * pulse, 1.0f);
        }
        float alpha = fade * handoff;
        if (alpha <= 0.002f) {
            return;
        }
        // shock eases from 0 at progress 0.08 to 1 at 0.30. It swells several emblems' radii and
        // drives the impact streaks at the end.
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
                float burstFade = 1.0f - smooth(Mth.m_14036_((progress - 0.42f) / 0.34f, 0.0f, 1.0f));
                float burst = shock * burstFade;
                float settled = 0.46f * smooth(Mth.m_14036_((progress - 0.18f) / 0.52f, 0.0f, 1.0f));
                // The second slash keeps the wheel strained from 0.46 upward. The first takes the
                // larger of a slow settle (at most 0.46) and the fading burst: at progress 0.30,
                // shock is 1 and burstFade still 1, so strain is max(0.06, 0.82) = 0.82.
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
        // The sun wheel is the only shared-envelope style drawn without impact streaks.
        if (!style.equals("sun_wheel")) {
            drawAspectImpactStreaks(consumer, matrix, camera, focus, right, up, forward, shock, alpha, palette, seed, followUp);
        }
    }

    /**
     * Plain or follow-up charge, fixed at packet time. progress runs 0..1 over duration; the entry
     * counts as finished only after duration + 2 ticks, so it keeps drawing at progress 1 for
     * those ticks.
     */
    private record ChargeVisual(int actorId, Vec3 origin, Vec3 direction, double startTick, double duration, long seed,
                                boolean followUp) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startTick) / this.duration), 0.0f, 1.0f);
        }

        private boolean finished(double now) {
            return now - this.startTick > this.duration + 2.0D;
        }
    }

    /**
     * type is the packet effect type (0, 2 or 3 as stored by handle) and picks the renderer in
     * both passes of onRenderLevel.
     */
    private record TransientVisual(byte type, int actorId, Vec3 origin, Vec3 direction, double startTick,
                                   double duration, long seed) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startTick) / this.duration), 0.0f, 1.0f);
        }

        private boolean finished(double now) {
            return now - this.startTick > this.duration;
        }
    }

    /**
     * fan picks the fan scar over the line scar; seed is also the entry's key in SCARS.
     */
    private record ScarVisual(Vec3 origin, Vec3 direction, boolean fan, double startTick, double duration, long seed) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - this.startTick) / this.duration), 0.0f, 1.0f);
        }

        private boolean finished(double now) {
            return now - this.startTick > this.duration;
        }
    }

    /**
     * Holds the style's emblem between the two slashes, at the same spot as the slash aspect.
     * strength starts at 0.78 and eases down to 0.68 over the first 28% of progress, while
     * breathing between 80% and 100%. Eclipse shows a fully fractured orb and blood sun a fully
     * fractured disc, the state their first slash ends in, so the picture carries on without a
     * jump.
     */
    private static void renderDivineInterludeAspect(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 player,
        Vec3 forward,
        String aspectId,
        float markProgress,
        double time,
        long seed,
        int accent
    ) {
        DivinePalette palette = divinePalette(aspectId).tinted(accent, 0.24F);
        Vec3 side = side(forward);
        Vec3 world = new Vec3(0.0, 1.0, 0.0);
        Vec3 center = player.m_82549_(forward.m_82490_(9.8)).m_82520_(0.0, 2.75, 0.0);
        double radius = 2.95;
        float emergence = smooth(Mth.m_14036_(markProgress / 0.28F, 0.0F, 1.0F));
        float breathing = 0.9F + 0.1F * Mth.m_14031_((float)(time * 0.2 + seed * 0.001));
        float strength = (0.78F - emergence * 0.1F) * breathing;
        switch (aspectId) {
            case "eclipse":
                drawFracturedOrb(consumer, matrix, camera, center, side, world, forward, radius, 1.0F, 0.0F, time, seed, palette, strength);
                break;
            case "blood_sun":
                drawBloodSunDisc(consumer, matrix, camera, center, side, world, forward, radius * 1.04, time, seed, palette, strength, 1.0F, 0.0F);
                break;
            case "sun_wheel":
                // The sun wheel hangs just behind and above the player instead of at the mark distance.
                Vec3 wheelCenter = player.m_82546_(forward.m_82490_(0.85)).m_82549_(world.m_82490_(3.95));
                drawSunWheel(consumer, matrix, camera, wheelCenter, side, world, forward, radius * 0.92, time, seed, palette, strength * 0.78F, 0.46F, 0.18F);
                break;
            case "court_afterlight":
                drawCourtArches(consumer, matrix, camera, center, side, world, forward, radius, palette, strength * 0.68F);
                break;
            case "victor_mark":
                drawDepthVictoryMark(consumer, matrix, camera, center, side, world, forward, radius, palette, strength * 0.72F);
                break;
            case "battle_oath":
                drawCrossedSpectralBlades(consumer, matrix, camera, center, side, world, forward, radius, palette, strength * 0.74F);
                break;
            case "coronation":
            case "royal_authority":
                // Coronation and royal authority share the crown; royal authority's is 14% larger.
                drawDepthCrown(consumer, matrix, camera, center, side, world, forward, radius * (aspectId.equals("royal_authority") ? 1.14 : 1.0), palette, strength * 0.76F);
                break;
            default:
                drawDepthRingStack(consumer, matrix, center, side, world, forward, radius, palette, strength * 0.56F, time, 3);
        }
    }

    /**
     * First slash: the orb fractures between progress 0.14 and 0.68, while a vertical cut blade
     * grows from 0.075 to 0.265 and fades from 0.42 to 0.68. Second slash: the orb starts fully
     * fractured and the cleave slides its shards sideways and down, with a horizontal blade across
     * the side axis. Both share a release fade over the last 24% of progress and the same handoff
     * ramp as renderDivineSlashAspect.
     */
    private static void renderEclipseSequence(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 world,
        Vec3 toward,
        float progress,
        double time,
        long seed,
        boolean finisher,
        DivinePalette palette
    ) {
        float release = 1.0F - smooth(Mth.m_14036_((progress - 0.76F) / 0.24F, 0.0F, 1.0F));
        float continuity = 1.0F;
        if (finisher) {
            float breathing = 0.9F + 0.1F * Mth.m_14031_((float)(time * 0.2 + seed * 0.001));
            continuity = Mth.m_14179_(smooth(Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F)), 0.68F * breathing, 1.0F);
        }
        float alpha = release * continuity;
        if (alpha <= 0.002F) {
            return;
        }
        double radius = 2.95;
        if (!finisher) {
            float fracture = smooth(Mth.m_14036_((progress - 0.14F) / 0.54F, 0.0F, 1.0F));
            drawFracturedOrb(consumer, matrix, camera, center, side, world, toward, radius, fracture, 0.0F, time, seed, palette, alpha);
            float blade = smooth(Mth.m_14036_((progress - 0.075F) / 0.19F, 0.0F, 1.0F));
            float bladeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.42F) / 0.26F, 0.0F, 1.0F));
            // The cut runs along the world up axis through the center and reaches radius × (1.06 +
            // 0.18 × fracture) each way, about 3.66 once fully fractured at radius 2.95.
            Vec3 fromAbove = center.m_82546_(world.m_82490_(radius * (1.06 + fracture * 0.18)));
            Vec3 toBelow = center.m_82549_(world.m_82490_(radius * (1.06 + fracture * 0.18)));
            // A wide dark beam is drawn first, then the thin accent beam over the same line.
            drawDiamondBeam(consumer, matrix, camera, fromAbove, toBelow, 0.11, 0.035F, 0.012F, 0.055F, alpha * blade * bladeFade * 0.8F);
            drawDiamondBeam(consumer, matrix, camera, fromAbove, toBelow, 0.031, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * blade * bladeFade);
            // Sparks spread along the same vertical axis, with radius passed as their half length.
            drawEclipseCutSparks(consumer, matrix, camera, center, world, radius, progress, alpha * bladeFade, palette, seed);
        } else {
            float cleave = easeOutCubic(Mth.m_14036_(progress / 0.58F, 0.0F, 1.0F));
            drawFracturedOrb(consumer, matrix, camera, center, side, world, toward, radius, 1.0F, cleave, time, seed, palette, alpha);
            float bladeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.36F) / 0.22F, 0.0F, 1.0F));
            Vec3 fromSide = center.m_82546_(side.m_82490_(radius * 1.3));
            Vec3 toSide = center.m_82549_(side.m_82490_(radius * 1.3));
            drawDiamondBeam(consumer, matrix, camera, fromSide, toSide, 0.085, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * bladeFade * 0.88F);
            drawAspectImpactStreaks(consumer, matrix, camera, center, side, world, toward, cleave, alpha, palette, seed, true);
        }
    }

    /**
     * Builds a wheel from two rings set apart along toward, a smaller tilted ring, 12 spokes, 24
     * outer teeth, a flame core and, with enough mass, halo rays. stateRatio speeds the outer spin
     * from 0.02 to 0.075 rad per tick and the inner counter-spin from 0.013 to 0.047, and pushes
     * the rings further apart. massRatio lengthens and brightens the teeth. Both ratios are
     * clamped to 0..1 first.
     */
    private static void drawSunWheel(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        long seed,
        DivinePalette palette,
        float strength,
        float stateRatio,
        float massRatio
    ) {
        if (strength <= 0.002F) {
            return;
        }
        stateRatio = Mth.m_14036_(stateRatio, 0.0F, 1.0F);
        massRatio = Mth.m_14036_(massRatio, 0.0F, 1.0F);
        double outerAngle = seed * 1.7E-4 + time * (0.02 + stateRatio * 0.055);
        double innerAngle = -seed * 1.1E-4 - time * (0.013 + stateRatio * 0.034);
        // The back and front rings sit depth on either side of the center; at radius 2.95 × 0.92
        // and stateRatio 0.46 that is about 0.40 each way.
        double depth = radius * (0.12 + stateRatio * 0.06);
        drawOrientedRing(consumer, matrix, center.m_82546_(toward.m_82490_(depth)), side, up, radius, 0.04, palette.red, palette.green, palette.blue, strength * 0.78F, 64);
        drawOrientedRing(consumer, matrix, center.m_82549_(toward.m_82490_(depth)), side, up, radius * 0.76, 0.026, palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.68F, 56);
        // A third ring tilted partly toward the viewer axis, about 22 degrees off the side axis,
        // at half the radius.
        Vec3 diagonal = side.m_82490_(0.92).m_82549_(toward.m_82490_(0.38)).m_82541_();
        drawOrientedRing(consumer, matrix, center, diagonal, up, radius * 0.48, 0.052, palette.red, palette.green, palette.blue, strength * 0.62F, 48);
        int spokes = 12;
        for (int spoke = 0; spoke < spokes; spoke++) {
            double spokeAngle = outerAngle + spoke * 6.2831855F / spokes;
            Vec3 direction = side.m_82490_(Math.cos(spokeAngle)).m_82549_(up.m_82490_(Math.sin(spokeAngle)));
            // Spoke inner ends alternate between the back and front planes, so the spokes
            // criss-cross in depth.
            Vec3 inner = center.m_82549_(direction.m_82490_(radius * 0.18)).m_82549_(toward.m_82490_(spoke % 2 == 0 ? -depth : depth));
            Vec3 outer = center.m_82549_(direction.m_82490_(radius * (0.68 - stateRatio * 0.05)));
            drawDiamondBeam(consumer, matrix, camera, inner, outer, 0.025 + spoke % 3 * 0.006, palette.red, palette.green, palette.blue, strength * (0.5F + spoke % 3 * 0.1F));
            Vec3 plateBack = outer.m_82546_(toward.m_82490_(depth * 0.72));
            Vec3 plateFront = outer.m_82549_(toward.m_82490_(depth * 0.72));
            // Each spoke ends in a short plate crossing the wheel plane along toward.
            drawDiamondBeam(consumer, matrix, camera, plateBack, plateFront, 0.035, palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.76F);
        }
        int teeth = 24;
        for (int tooth = 0; tooth < teeth; tooth++) {
            double toothAngle = innerAngle + tooth * 6.2831855F / teeth;
            Vec3 direction = side.m_82490_(Math.cos(toothAngle)).m_82549_(up.m_82490_(Math.sin(toothAngle)));
            Vec3 tangent = side.m_82490_(-Math.sin(toothAngle)).m_82549_(up.m_82490_(Math.cos(toothAngle)));
            // Every third tooth grows more with mass: at mass 1 it is 0.28 × radius long against
            // 0.19 for the others.
            double length = radius * (0.13 + massRatio * (tooth % 3 == 0 ? 0.15 : 0.06));
            Vec3 start = center.m_82549_(direction.m_82490_(radius * 1.02));
            // Teeth lean alternately along and against the rim tangent, giving a serrated edge.
            Vec3 end = center.m_82549_(direction.m_82490_(radius * 1.02 + length)).m_82549_(tangent.m_82490_((tooth % 2 == 0 ? 1.0 : -1.0) * radius * 0.025));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.02 + (tooth % 4 == 0 ? 0.01 : 0.0), palette.accentRed, palette.accentGreen, palette.accentBlue, strength * (0.44F + massRatio * 0.38F));
        }
        // outerAngle goes in as the flame core's time, so its tongues turn with the spokes.
        drawSolarFlameCore(consumer, matrix, camera, center, side, up, toward, radius, outerAngle, palette, strength, stateRatio);
        if (massRatio > 0.02F) {
            drawHaloRays(consumer, matrix, camera, center, side, up, radius * 1.13, radius * (1.28 + massRatio * 0.28), 12, innerAngle, palette, strength * massRatio * 0.58F);
        }
    }

    /**
     * A vertical beam through the center plus three crossing tongues in the side/toward plane.
     * time is used directly as an angle, so the caller sets the spin. stateRatio makes the flame
     * taller and narrower: at 1 it is 0.42 × radius high and 0.145 × radius wide.
     */
    private static void drawSolarFlameCore(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        DivinePalette palette,
        float strength,
        float stateRatio
    ) {
        double flameHeight = radius * (0.34 + stateRatio * 0.08);
        double flameWidth = radius * (0.18 - stateRatio * 0.035);
        Vec3 top = center.m_82549_(up.m_82490_(flameHeight));
        Vec3 bottom = center.m_82546_(up.m_82490_(flameHeight));
        drawDiamondBeam(consumer, matrix, camera, bottom, top, flameWidth * 0.34, 1.0F, 0.95F, 0.58F, strength * 0.92F);
        for (int tongue = 0; tongue < 3; tongue++) {
            // Tongues sit 120 degrees apart; tongues 0 and 2 turn forward at full rate and tongue
            // 1 backward at 0.8.
            double tongueAngle = time * (tongue % 2 == 0 ? 1.0 : -0.8) + tongue * 6.2831855F / 3.0;
            Vec3 direction = side.m_82490_(Math.cos(tongueAngle)).m_82549_(toward.m_82490_(Math.sin(tongueAngle)));
            Vec3 left = center.m_82546_(direction.m_82490_(flameWidth * (1.0 + tongue * 0.22)));
            Vec3 right = center.m_82549_(direction.m_82490_(flameWidth * (1.0 + tongue * 0.22)));
            drawDiamondBeam(consumer, matrix, camera, left, right, 0.025 + tongue * 0.006, palette.accentRed, palette.accentGreen, palette.accentBlue, strength * (0.72F - tongue * 0.12F));
        }
    }

    /**
     * Blood-sun counterpart of renderEclipseSequence. It draws the disc without its own low-alpha
     * check; drawBloodSunDisc does that. First slash: fracture rises from progress 0.13 to 0.65,
     * and a vertical meridian grows from 0.07 to 0.29 and fades from 0.5 to 0.74. Second slash:
     * the disc starts fully fractured, cleave eases in over the first 58% and a horizontal blade
     * fades between 0.34 and 0.56.
     */
    private static void renderBloodSunSequence(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 world,
        Vec3 toward,
        float progress,
        double time,
        long seed,
        boolean finisher,
        DivinePalette palette
    ) {
        float release = 1.0F - smooth(Mth.m_14036_((progress - 0.76F) / 0.24F, 0.0F, 1.0F));
        float continuity = 1.0F;
        if (finisher) {
            float breathing = 0.9F + 0.1F * Mth.m_14031_((float)(time * 0.2 + seed * 0.001));
            continuity = Mth.m_14179_(smooth(Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F)), 0.68F * breathing, 1.0F);
        }
        float alpha = release * continuity;
        float fracture = finisher ? 1.0F : smooth(Mth.m_14036_((progress - 0.13F) / 0.52F, 0.0F, 1.0F));
        float cleave = finisher ? easeOutCubic(Mth.m_14036_(progress / 0.58F, 0.0F, 1.0F)) : 0.0F;
        // Slightly larger than the 2.95 used by the other emblems.
        double radius = 3.07;
        drawBloodSunDisc(consumer, matrix, camera, center, side, world, toward, radius, time, seed, palette, alpha, fracture, cleave);
        if (!finisher) {
            float meridian = smooth(Mth.m_14036_((progress - 0.07F) / 0.22F, 0.0F, 1.0F));
            float meridianFade = 1.0F - smooth(Mth.m_14036_((progress - 0.5F) / 0.24F, 0.0F, 1.0F));
            drawBloodMeridian(consumer, matrix, camera, center, world, toward, radius, palette, alpha * meridian * meridianFade);
        } else {
            float bladeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.34F) / 0.22F, 0.0F, 1.0F));
            Vec3 fromSide = center.m_82546_(side.m_82490_(radius * 1.36));
            Vec3 toSide = center.m_82549_(side.m_82490_(radius * 1.36));
            drawDiamondBeam(consumer, matrix, camera, fromSide, toSide, 0.11, 0.92F, 0.035F, 0.055F, alpha * bladeFade * 0.78F);
            // Offsetting the seed by 41 gives the streaks a different angle set from the disc's.
            drawAspectImpactStreaks(consumer, matrix, camera, center, side, world, toward, cleave, alpha, palette, seed + 41L, true);
        }
    }

    // The disc is built from gapped sectors that drift apart with the fracture and slide sideways with the cleave.
    private static void drawBloodSunDisc(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        long seed,
        DivinePalette palette,
        float strength,
        float fracture,
        float cleave
    ) {
        // Below 0.002 strength nothing is drawn, including the tendrils.
        if (strength <= 0.002F) {
            return;
        }
        fracture = Mth.m_14036_(fracture, 0.0F, 1.0F);
        cleave = Mth.m_14036_(cleave, 0.0F, 1.0F);
        // Rotation is fixed by the seed apart from a slow wobble of ±0.035 rad.
        double rotation = seed * 2.9E-4 + Math.sin(time * 0.018) * 0.035;
        double eased = easeOutCubic(fracture);
        double blade = easeOutCubic(cleave);
        double thickness = radius * 0.11;
        // 14 sectors of 2π / 14 ≈ 0.449 rad each.
        int sectors = 14;
        for (int sector = 0; sector < sectors; sector++) {
            double start = rotation + sector * 6.2831855F / sectors;
            double end = rotation + (sector + 1) * 6.2831855F / sectors;
            // At full fracture each sector loses 0.018 to 0.030 rad at both ends, depending on its
            // index mod 3, which opens the seams.
            double gap = fracture * (0.018 + (sector % 3) * 0.006);
            double innerStart = start + gap;
            double innerEnd = end - gap;
            double sectorMiddle = (innerStart + innerEnd) * 0.5;
            // Sectors whose middle lies on the negative side half move that way and the rest move
            // the other way, so fracture and cleave split the disc into two halves drifting apart.
            double directionSign = Math.cos(sectorMiddle) < 0.0 ? -1.0 : 1.0;
            double ripple = 0.86 + 0.14 * Math.sin(seed * 1.3E-3 + sector * 2.17);
            Vec3 direction = side.m_82490_(Math.cos(sectorMiddle)).m_82549_(up.m_82490_(Math.sin(sectorMiddle)));
            // Fracture moves a sector 0.22 × radius sideways and 0.115 to 0.14 × radius outward.
            // Cleave adds 0.92 × radius sideways and a drop of 0.06 to 0.114 × radius.
            Vec3 frontOffset = side.m_82490_(directionSign * radius * eased * 0.22)
                .m_82549_(direction.m_82490_(radius * eased * (0.05 + 0.09 * ripple)))
                .m_82549_(side.m_82490_(directionSign * radius * blade * 0.92))
                .m_82549_(up.m_82490_(-radius * blade * (0.06 + (sector % 4) * 0.018)));
            // Ragged rim between 0.82 and 1.02 × radius. Sector k's end radius uses the same
            // formula as sector k+1's start, so the rim stays continuous while the gaps are
            // closed.
            double startRadius = radius * (0.92 + 0.1 * Math.sin(seed * 2.1E-3 + sector * 1.71));
            double endRadius = radius * (0.92 + 0.1 * Math.sin(seed * 2.1E-3 + (sector + 1) * 1.71));
            // Front and back faces sit thickness (0.11 × radius) on either side of the center
            // along toward, sharing the same drift.
            Vec3 frontCenter = center.m_82546_(toward.m_82490_(thickness)).m_82549_(frontOffset);
            Vec3 backCenter = center.m_82549_(toward.m_82490_(thickness)).m_82549_(frontOffset);
            drawBloodDiscSector(consumer, matrix, frontCenter, side, up, innerStart, innerEnd, startRadius, endRadius, palette, strength, fracture, sector, true);
            // The back face gets the angles and radii swapped, so it is traversed the other way,
            // at 54% of the front strength.
            drawBloodDiscSector(consumer, matrix, backCenter, side, up, innerEnd, innerStart, endRadius, startRadius, palette, strength * 0.54F, fracture, sector, false);
            Vec3 frontStart = discPoint(frontCenter, side, up, innerStart, startRadius);
            Vec3 frontEnd = discPoint(frontCenter, side, up, innerEnd, endRadius);
            Vec3 backStart = discPoint(backCenter, side, up, innerStart, startRadius);
            Vec3 backEnd = discPoint(backCenter, side, up, innerEnd, endRadius);
            // Rim quad joining the outer edges of the front and back faces, in a fixed dark color.
            quad(consumer, matrix, frontStart, frontEnd, backEnd, backStart, 0.38F, 0.008F, 0.018F, strength * 0.66F);
        }
        // Tendrils dim by up to 35% as the cleave completes.
        drawBloodSolarTendrils(consumer, matrix, camera, center, side, up, toward, radius, time, seed, palette, strength * (1.0F - cleave * 0.35F), fracture);
    }

    private static void drawBloodDiscSector(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        double startAngle,
        double endAngle,
        double startRadius,
        double endRadius,
        DivinePalette palette,
        float strength,
        float fracture,
        int sectorIndex,
        boolean facingCamera
    ) {
        // Splits the sector into three bands: core out to 22% of the radius, middle to 58%, and
        // the palette-colored outer band to the rim.
        Vec3 coreStart = discPoint(center, side, up, startAngle, startRadius * 0.22);
        Vec3 coreEnd = discPoint(center, side, up, endAngle, endRadius * 0.22);
        Vec3 middleStart = discPoint(center, side, up, startAngle, startRadius * 0.58);
        Vec3 middleEnd = discPoint(center, side, up, endAngle, endRadius * 0.58);
        Vec3 outerStart = discPoint(center, side, up, startAngle, startRadius);
        Vec3 outerEnd = discPoint(center, side, up, endAngle, endRadius);
        // Outer shade steps through four values, 0.74 to 0.905, by sector index mod 4, so
        // neighboring sectors differ.
        float outerShade = 0.74F + (sectorIndex % 4) * 0.055F;
        // Repeating center as both first and last corner collapses this quad into a triangle from
        // the center. facingCamera only changes this core's strength.
        quad(consumer, matrix, center, coreStart, coreEnd, center, 0.055F, 0.002F, 0.009F, strength * (facingCamera ? 0.92F : 0.52F));
        quad(consumer, matrix, coreStart, middleStart, middleEnd, coreEnd, 0.3F, 0.006F, 0.018F, strength * outerShade);
        quad(consumer, matrix, middleStart, outerStart, outerEnd, middleEnd, palette.red, palette.green, palette.blue, strength * (0.56F + fracture * 0.16F));
    }

    /**
     * Point on a circle in the side/up plane: angle 0 lies along side and π/2 along up.
     */
    private static Vec3 discPoint(Vec3 center, Vec3 side, Vec3 up, double angle, double radius) {
        return center.m_82549_(side.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
    }

    /**
     * Nine tendrils evenly spaced around the rim, each a chain of three beam segments reaching
     * from 0.94 × radius out to 1.24 to 1.40 × radius. Each sways sideways with time and droops
     * downward with distance.
     */
    private static void drawBloodSolarTendrils(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 side,
        Vec3 up,
        Vec3 toward,
        double radius,
        double time,
        long seed,
        DivinePalette palette,
        float strength,
        float fracture
    ) {
        int tendrils = 9;
        for (int tendril = 0; tendril < tendrils; tendril++) {
            double base = seed * 2.3E-4 + tendril * 6.2831855F / tendrils;
            Vec3 direction = side.m_82490_(Math.cos(base)).m_82549_(up.m_82490_(Math.sin(base)));
            Vec3 tangent = side.m_82490_(-Math.sin(base)).m_82549_(up.m_82490_(Math.cos(base)));
            // The chain starts just inside the rim and 0.1 × radius behind the center along
            // toward.
            Vec3 previous = center.m_82549_(direction.m_82490_(radius * 0.94)).m_82546_(toward.m_82490_(radius * 0.1));
            int segments = 3;
            for (int segment = 1; segment <= segments; segment++) {
                double distance = (double)segment / segments;
                double sway = Math.sin(time * 0.045 + seed * 0.001 + tendril * 1.73 + segment * 0.9);
                // At distance d, a point lies at radius × (0.94 + d × (0.30 to 0.46)), sways up to
                // 0.055 × radius × d along the tangent, and droops by d² × (0.06 to 0.135) ×
                // radius.
                Vec3 point = center.m_82549_(direction.m_82490_(radius * (0.94 + distance * (0.3 + tendril % 3 * 0.08))))
                    .m_82549_(tangent.m_82490_(sway * radius * 0.055 * distance))
                    .m_82549_(up.m_82490_(-radius * distance * distance * (0.06 + tendril % 4 * 0.025)))
                    .m_82546_(toward.m_82490_(radius * (0.1 - distance * 0.04)));
                drawDiamondBeam(
                    consumer,
                    matrix,
                    camera,
                    previous,
                    point,
                    0.024 + (segments - segment) * 0.007,
                    palette.red,
                    palette.green,
                    palette.blue,
                    strength * (0.68F - segment * 0.1F) * (1.0F - fracture * 0.16F)
                );
                previous = point;
            }
        }
    }

    /**
     * A vertical beam 1.18 × radius each way along up, pushed 0.14 × radius against toward. A wide
     * dark beam sits under a thin accent beam.
     */
    private static void drawBloodMeridian(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 up,
        Vec3 toward,
        double radius,
        DivinePalette palette,
        float strength
    ) {
        Vec3 top = center.m_82546_(up.m_82490_(radius * 1.18)).m_82546_(toward.m_82490_(radius * 0.14));
        Vec3 bottom = center.m_82549_(up.m_82490_(radius * 1.18)).m_82546_(toward.m_82490_(radius * 0.14));
        drawDiamondBeam(consumer, matrix, camera, top, bottom, 0.12, 0.12F, 0.002F, 0.012F, strength * 0.82F);
        drawDiamondBeam(consumer, matrix, camera, top, bottom, 0.03, palette.accentRed, palette.accentGreen, palette.accentBlue, strength);
    }

    /**
     * Whole eclipse orb: a dark inner surface, a faint palette shell, five latitude and four
     * meridian rings just outside it, a tilted lens ring pair, halo rays and orbiting crest
     * lights. Very small strength or radius draws nothing.
     */
    private static void drawEclipseOrb(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            double time,
            long seed,
            DivinePalette palette,
            float strength) {
        if (strength <= 0.002F || radius <= 0.01D) {
            return;
        }
        // spin turns the surface and meridians backward at 0.012 rad per tick, offset by the seed.
        double spin = time * -0.012D + seed * 0.00013D;
        // The inner dark surface at 94% radius carries most of the opacity; the palette shell over
        // it is only 16%.
        drawOrbSurface(consumer, pose, center, right, up, forward, radius * 0.94D, spin,
                0.018F, 0.008F, 0.03F, strength * 0.72F, 8, 16);
        drawOrbSurface(consumer, pose, center, right, up, forward, radius, spin + 0.13D,
                palette.red, palette.green, palette.blue, strength * 0.16F, 8, 16);
        // i from -2 to 2 gives latitudes 0, ±18 and ±36 degrees. Each ring's radius is
        // cos(latitude) × radius, so it hugs the sphere, and the equator ring is nearly twice as
        // bright.
        for (int i = -2; i <= 2; i++) {
            double latitude = i * Math.PI / 10.0D;
            double circle = Math.cos(latitude) * radius * 1.006D;
            Vec3 ringCenter = center.m_82549_(up.m_82490_(Math.sin(latitude) * radius));
            drawOrientedRing(consumer, pose, ringCenter, right, forward, circle, 0.013D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue,
                    strength * (i == 0 ? 0.34F : 0.18F), 40);
        }
        // Four full rings 45 degrees apart pass through both sides of the orb, covering eight
        // meridian directions in all.
        for (int i = 0; i < 4; i++) {
            double angle = spin + i * Math.PI / 4.0D;
            Vec3 meridian = right.m_82490_(Math.cos(angle)).m_82549_(forward.m_82490_(Math.sin(angle))).m_82541_();
            drawOrientedRing(consumer, pose, center, up, meridian, radius * 1.006D, 0.013D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.19F, 40);
        }
        // The lens axis leans about 20 degrees up from forward, tilting the big ring out of the
        // vertical.
        Vec3 lensAxis = up.m_82490_(0.34D).m_82549_(forward.m_82490_(0.94D)).m_82541_();
        drawOrientedRing(consumer, pose, center, right, lensAxis, radius * 1.28D, 0.072D,
                palette.red, palette.green, palette.blue, strength * 0.68F, 64);
        drawOrientedRing(consumer, pose, center, right, lensAxis, radius * 1.39D, 0.018D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, strength * 0.30F, 64);
        drawHaloRays(consumer, pose, camera, center, right, up, radius * 1.02D, radius * 1.42D,
                12, spin * 0.55D, palette, strength * 0.42F);
        drawOrbitingCrestLights(consumer, pose, camera, center, right, lensAxis, radius * 1.33D,
                time, seed, palette, strength * 0.48F, 5);
    }

    /**
     * Tiles a sphere in latitude bands from pole to pole: 8 × 16 gives 128 quads. Each tile's
     * alpha is scaled between 58% and 100% by the sine of its mid longitude, peaking where the
     * tile faces along forward or backward.
     */
    private static void drawOrbSurface(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            double spin,
            float red,
            float green,
            float blue,
            float alpha,
            int latitudes,
            int longitudes) {
        if (alpha <= 0.002F) {
            return;
        }
        for (int lat = 0; lat < latitudes; lat++) {
            double latitude0 = -Math.PI / 2.0D + lat * Math.PI / latitudes;
            double latitude1 = -Math.PI / 2.0D + (lat + 1) * Math.PI / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double longitude0 = spin + lon * 6.2831855F / longitudes;
                double longitude1 = spin + (lon + 1) * 6.2831855F / longitudes;
                Vec3 a = spherePoint(center, right, up, forward, radius, latitude0, longitude0);
                Vec3 b = spherePoint(center, right, up, forward, radius, latitude0, longitude1);
                Vec3 c = spherePoint(center, right, up, forward, radius, latitude1, longitude1);
                Vec3 d = spherePoint(center, right, up, forward, radius, latitude1, longitude0);
                double facing = 0.58D + 0.42D * Math.abs(Math.sin((longitude0 + longitude1) * 0.5D));
                float tileAlpha = alpha * (float) facing;
                quad(consumer, pose, a, b, c, d, red, green, blue, tileAlpha);
            }
        }
    }

    /**
     * up is the pole axis; at latitude 0, longitude 0 lies along right and π/2 along forward.
     */
    private static Vec3 spherePoint(
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            double latitude,
            double longitude) {
        double ring = Math.cos(latitude) * radius;
        return center
                .m_82549_(up.m_82490_(Math.sin(latitude) * radius))
                .m_82549_(right.m_82490_(Math.cos(longitude) * ring))
                .m_82549_(forward.m_82490_(Math.sin(longitude) * ring));
    }

    /**
     * Orb made of 7 × 14 tiles that move apart. Fracture pushes each tile sideways, by which side
     * of right it sits on, and outward by a per-tile variance. Sweep adds a large sideways slide
     * and a drop. Every tile also shrinks toward its own center. Colors move from a dark base
     * toward the palette by up to 42% as fracture grows, and the lens ring fades out between
     * fracture 0.05 and 0.53.
     */
    private static void drawFracturedOrb(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            float fracture,
            float sweep,
            double time,
            long seed,
            DivinePalette palette,
            float strength) {
        fracture = Mth.m_14036_(fracture, 0.0F, 1.0F);
        sweep = Mth.m_14036_(sweep, 0.0F, 1.0F);
        double spin = time * -0.009D + seed * 0.00013D;
        int latitudes = 7;
        int longitudes = 14;
        double eruption = easeOutCubic(fracture);
        // Tile scale goes from 0.97 when whole to 0.63 at full fracture, opening visible gaps.
        double surfaceScale = 0.97D - fracture * 0.34D;
        for (int lat = 0; lat < latitudes; lat++) {
            double latitude0 = -Math.PI / 2.0D + lat * Math.PI / latitudes;
            double latitude1 = -Math.PI / 2.0D + (lat + 1) * Math.PI / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double longitude0 = spin + lon * 6.2831855F / longitudes;
                double longitude1 = spin + (lon + 1) * 6.2831855F / longitudes;
                double midLatitude = (latitude0 + latitude1) * 0.5D;
                double midLongitude = (longitude0 + longitude1) * 0.5D;
                double localX = Math.cos(midLatitude) * Math.cos(midLongitude);
                double localY = Math.sin(midLatitude);
                double localZ = Math.cos(midLatitude) * Math.sin(midLongitude);
                Vec3 radial = right.m_82490_(localX)
                        .m_82549_(up.m_82490_(localY))
                        .m_82549_(forward.m_82490_(localZ))
                        .m_82541_();
                // Sign of the tile's right component: left and right halves drift in opposite
                // directions.
                double direction = localX < 0.0D ? -1.0D : 1.0D;
                // Per-tile variance between 0.44 and 1.0, fixed by seed, latitude and longitude,
                // so shards do not move in lockstep.
                double variance = 0.72D + 0.28D * Math.sin(seed * 0.0017D + lat * 3.1D
                        + lon * 1.7D);
                // Tiles drift apart sideways and outward as the orb fractures.
                Vec3 offset = right.m_82490_(direction * radius * eruption * 0.28D)
                        .m_82549_(radial.m_82490_(radius * eruption * (0.08D + 0.20D * variance)));
                // The sweep slide of up to 0.88 × radius comes on top of the fracture offset, not
                // instead of it.
                if (sweep > 0.0F) {
                    double gather = easeOutCubic(sweep);
                    offset = offset
                            .m_82549_(right.m_82490_(direction * radius * gather * 0.88D))
                            .m_82549_(up.m_82490_(-radius * gather * (0.08D + 0.10D * variance)));
                }
                // Tile center on the sphere plus the same offset; the corners are scaled toward it
                // below.
                Vec3 core = center.m_82549_(radial.m_82490_(radius)).m_82549_(offset);
                Vec3 a = spherePoint(center, right, up, forward, radius, latitude0, longitude0)
                        .m_82549_(offset);
                Vec3 b = spherePoint(center, right, up, forward, radius, latitude0, longitude1)
                        .m_82549_(offset);
                Vec3 c = spherePoint(center, right, up, forward, radius, latitude1, longitude1)
                        .m_82549_(offset);
                Vec3 d = spherePoint(center, right, up, forward, radius, latitude1, longitude0)
                        .m_82549_(offset);
                // Shrink each tile toward its own center so gaps open between the shards.
                a = core.m_82549_(a.m_82546_(core).m_82490_(surfaceScale));
                b = core.m_82549_(b.m_82546_(core).m_82490_(surfaceScale));
                c = core.m_82549_(c.m_82546_(core).m_82490_(surfaceScale));
                d = core.m_82549_(d.m_82546_(core).m_82490_(surfaceScale));
                float brightness = 0.64F + (float) (0.22D * variance);
                quad(consumer, pose, a, b, c, d,
                        Mth.m_14179_(fracture * 0.42F, 0.020F, palette.red),
                        Mth.m_14179_(fracture * 0.42F, 0.008F, palette.green),
                        Mth.m_14179_(fracture * 0.42F, 0.032F, palette.blue),
                        strength * brightness * (1.0F - fracture * 0.22F));
                // About one tile in four, picked by (lat × 5 + lon) mod 4, gets a radial spark
                // once fracture passes 0.16.
                if (fracture > 0.16F && ((lat * 5 + lon) % 4 == 0)) {
                    drawDiamondBeam(consumer, pose, camera,
                            core.m_82546_(radial.m_82490_(radius * 0.06D)),
                            core.m_82549_(radial.m_82490_(radius * (0.06D + eruption * 0.12D))),
                            0.015D, palette.accentRed, palette.accentGreen, palette.accentBlue,
                            strength * fracture * 0.58F);
                }
            }
        }
        float shell = 1.0F - smooth(Mth.m_14036_((fracture - 0.05F) / 0.48F, 0.0F, 1.0F));
        if (shell > 0.002F) {
            Vec3 lensAxis = up.m_82490_(0.34D).m_82549_(forward.m_82490_(0.94D)).m_82541_();
            drawOrientedRing(consumer, pose, center, right, lensAxis, radius * 1.28D, 0.068D,
                    palette.red, palette.green, palette.blue, strength * shell * 0.62F, 64);
        }
    }

    /**
     * Stacks rings along forward around the center. With rings = 3, normalized is -1, 0, 1: the
     * rings sit 0.18 × radius apart and the outer two are 10% smaller. Each ring's axis tilts by
     * normalized × 0.17 rad plus a time drift that changes sign by index. The middle ring (index
     * rings / 2) takes the accent color, and alpha rises 0.54, 0.64, 0.74 with index.
     */
    private static void drawDepthRingStack(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha,
            double time,
            int rings) {
        for (int i = 0; i < rings; i++) {
            double normalized = i - (rings - 1) * 0.5D;
            double tilt = time * (i % 2 == 0 ? 0.006D : -0.004D) + normalized * 0.17D;
            Vec3 axis = right.m_82490_(Math.cos(tilt))
                    .m_82549_(forward.m_82490_(Math.sin(tilt)))
                    .m_82541_();
            Vec3 layerCenter = center.m_82549_(forward.m_82490_(normalized * radius * 0.18D));
            drawOrientedRing(consumer, pose, layerCenter, axis, up,
                    radius * (1.0D - Math.abs(normalized) * 0.10D),
                    0.018D + i * 0.008D,
                    i == rings / 2 ? palette.accentRed : palette.red,
                    i == rings / 2 ? palette.accentGreen : palette.green,
                    i == rings / 2 ? palette.accentBlue : palette.blue,
                    alpha * (0.54F + i * 0.10F), 48);
        }
    }

    /**
     * Three upper half-arches, from 0.08 to π - 0.08 rad, set 0.18 × radius apart along forward
     * and 0.22 × radius below center. Radius grows 0.78, 0.88, 0.98 × radius and alpha 0.52, 0.64,
     * 0.76 from the back arch to the front. Each arch gets two legs dropping 0.48 × radius from
     * its ends.
     */
    private static void drawCourtArches(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        for (int side = -1; side <= 1; side++) {
            Vec3 archCenter = center
                    .m_82549_(forward.m_82490_(side * radius * 0.18D))
                    .m_82549_(up.m_82490_(-radius * 0.22D));
            double archRadius = radius * (0.78D + (side + 1) * 0.10D);
            drawRingArc(consumer, pose, archCenter, right, up, archRadius, 0.028D,
                    0.08D, Math.PI - 0.08D, palette.red, palette.green, palette.blue,
                    alpha * (0.52F + (side + 1) * 0.12F), 36);
            Vec3 leftFoot = archCenter.m_82546_(right.m_82490_(archRadius * 0.98D));
            Vec3 rightFoot = archCenter.m_82549_(right.m_82490_(archRadius * 0.98D));
            drawDiamondBeam(consumer, pose, camera, leftFoot,
                    leftFoot.m_82546_(up.m_82490_(radius * 0.48D)), 0.026D,
                    palette.red, palette.green, palette.blue, alpha * 0.44F);
            drawDiamondBeam(consumer, pose, camera, rightFoot,
                    rightFoot.m_82546_(up.m_82490_(radius * 0.48D)), 0.026D,
                    palette.red, palette.green, palette.blue, alpha * 0.44F);
        }
    }

    /**
     * Three V marks stacked along forward at ±0.16 × radius. The middle one is larger (0.72
     * against 0.62 × radius) and about twice as bright. A short accent beam runs through all three
     * along forward.
     */
    private static void drawDepthVictoryMark(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        for (int layer = -1; layer <= 1; layer++) {
            Vec3 layerCenter = center.m_82549_(forward.m_82490_(layer * radius * 0.16D));
            double layerRadius = radius * (0.72D - Math.abs(layer) * 0.10D);
            drawVictoryMark(consumer, pose, camera, layerCenter, right, up, layerRadius, palette,
                    alpha * (layer == 0 ? 0.90F : 0.46F));
        }
        drawDiamondBeam(consumer, pose, camera, center.m_82546_(forward.m_82490_(radius * 0.22D)),
                center.m_82549_(forward.m_82490_(radius * 0.22D)), 0.055D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.74F);
    }

    /**
     * Two blades crossing in an X. Direction a is 0.8 up plus 0.6 right, already unit length,
     * about 37 degrees off vertical; b mirrors it. Each runs from -0.92 to +0.98 × radius through
     * the center, and the pair sit ±0.1 × radius apart along forward so they do not overlap.
     */
    private static void drawCrossedSpectralBlades(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        Vec3 a = up.m_82490_(0.80D).m_82549_(right.m_82490_(0.60D)).m_82541_();
        Vec3 b = up.m_82490_(0.80D).m_82546_(right.m_82490_(0.60D)).m_82541_();
        drawSpectralBlade(consumer, pose, camera, center.m_82546_(a.m_82490_(radius * 0.92D))
                .m_82546_(forward.m_82490_(radius * 0.10D)),
                center.m_82549_(a.m_82490_(radius * 0.98D))
                        .m_82546_(forward.m_82490_(radius * 0.10D)),
                forward, radius * 0.18D, palette, alpha * 0.82F);
        drawSpectralBlade(consumer, pose, camera, center.m_82546_(b.m_82490_(radius * 0.92D))
                .m_82549_(forward.m_82490_(radius * 0.10D)),
                center.m_82549_(b.m_82490_(radius * 0.98D))
                        .m_82549_(forward.m_82490_(radius * 0.10D)),
                forward, radius * 0.18D, palette, alpha * 0.82F);
    }

    /**
     * A flat blade plane with a bright core beam and a crossguard 18% of the way from base to tip.
     * At width 0.53 (radius 2.95 × 0.18) the core is 0.064 thick and the guard reaches 0.48 each
     * way along normal.
     */
    private static void drawSpectralBlade(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 base,
            Vec3 tip,
            Vec3 normal,
            double width,
            DivinePalette palette,
            float alpha) {
        drawBladePlane(consumer, pose, base, tip, normal, width, palette.red,
                palette.green, palette.blue, alpha * 0.58F);
        drawDiamondBeam(consumer, pose, camera, base, tip, Math.max(0.018D, width * 0.12D),
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
        Vec3 axis = tip.m_82546_(base).m_82541_();
        Vec3 guardCenter = base.m_82549_(axis.m_82490_(tip.m_82554_(base) * 0.18D));
        Vec3 guardSide = normal.m_82541_().m_82490_(width * 0.90D);
        drawDiamondBeam(consumer, pose, camera, guardCenter.m_82546_(guardSide),
                guardCenter.m_82549_(guardSide), Math.max(0.014D, width * 0.09D),
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.72F);
    }

    /**
     * Three crown glyphs stacked along forward at ±0.15 × radius, the middle one larger and about
     * twice as bright. A vertical accent beam from 0.46 × radius below center to 0.72 above ties
     * them together.
     */
    private static void drawDepthCrown(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            double radius,
            DivinePalette palette,
            float alpha) {
        for (int depth = -1; depth <= 1; depth++) {
            Vec3 depthCenter = center.m_82549_(forward.m_82490_(depth * radius * 0.15D));
            drawCrownGlyph(consumer, pose, camera, depthCenter, right, up,
                    radius * (0.86D - Math.abs(depth) * 0.09D), palette,
                    alpha * (depth == 0 ? 0.92F : 0.45F));
        }
        Vec3 beamTop = center.m_82549_(up.m_82490_(radius * 0.72D));
        Vec3 beamBottom = center.m_82546_(up.m_82490_(radius * 0.46D));
        drawDiamondBeam(consumer, pose, camera, beamBottom, beamTop, 0.030D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.55F);
    }

    /**
     * Short accent streaks radiating from the center. There are 10 for a follow-up and 8
     * otherwise, flattened vertically by 0.72 and tipped along forward. Start and length are in
     * blocks rather than multiples of a radius: each starts 0.42 to 0.58 out and extends impact ×
     * 1.1 to 1.82.
     */
    private static void drawAspectImpactStreaks(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            Vec3 forward,
            float impact,
            float alpha,
            DivinePalette palette,
            long seed,
            boolean followUp) {
        if (impact <= 0.002F) {
            return;
        }
        int count = followUp ? 10 : 8;
        for (int i = 0; i < count; i++) {
            double angle = seed * 0.00031D + i * 6.2831855F / count;
            Vec3 radial = right.m_82490_(Math.cos(angle))
                    .m_82549_(up.m_82490_(Math.sin(angle) * 0.72D))
                    .m_82549_(forward.m_82490_(Math.sin(angle * 1.7D) * 0.34D))
                    .m_82541_();
            double inner = 0.42D + (i % 3) * 0.08D;
            double outer = inner + impact * (1.1D + (i % 4) * 0.24D);
            drawDiamondBeam(consumer, pose, camera, center.m_82549_(radial.m_82490_(inner)),
                    center.m_82549_(radial.m_82490_(outer)),
                    0.018D + (i % 2) * 0.007D, palette.accentRed, palette.accentGreen,
                    palette.accentBlue, alpha * impact * 0.52F);
        }
    }

    /**
     * Banners spread sideways from start. With 8, lateral runs from -4.025 to 4.025 in 1.15 steps,
     * and outer banners stand further ahead (2 + |lateral| × 0.22), forming a shallow V. Poles
     * alternate between 3.4 and 3.95 tall, and each flag points 0.48 toward the middle and hangs
     * 0.28 down.
     */
    private static void drawRoyalBanners(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 start,
            Vec3 forward,
            DivinePalette palette,
            float alpha,
            int banners) {
        Vec3 side = side(forward);
        for (int i = 0; i < banners; i++) {
            double lateral = (i - (banners - 1) * 0.5D) * 1.15D;
            Vec3 base = start
                    .m_82549_(forward.m_82490_(2.0D + Math.abs(lateral) * 0.22D))
                    .m_82549_(side.m_82490_(lateral))
                    .m_82520_(0.0D, -0.70D, 0.0D);
            Vec3 pole = base.m_82520_(0.0D, 3.4D + (i % 2) * 0.55D, 0.0D);
            drawDiamondBeam(consumer, pose, camera, base, pole, 0.035D, palette.red,
                    palette.green, palette.blue, alpha * 0.72F);
            Vec3 flush = pole.m_82549_(side.m_82490_(lateral < 0.0D ? 0.48D : -0.48D))
                    .m_82520_(0.0D, -0.28D, 0.0D);
            drawDiamondBeam(consumer, pose, camera, pole, flush, 0.11D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
        }
    }

    /**
     * Lights orbiting in the right/up plane at 84% to 100% of radius. Even lights go one way at
     * 0.026 rad per tick and odd ones the other at 0.019. Each has a short trailing beam along the
     * tangent and a small bright cross beam.
     */
    private static void drawOrbitingCrestLights(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            double radius,
            double time,
            long seed,
            DivinePalette palette,
            float alpha,
            int count) {
        for (int i = 0; i < count; i++) {
            double angle = time * (i % 2 == 0 ? 0.026D : -0.019D)
                    + seed * 0.00017D + i * 6.2831855F / count;
            double orbitRadius = radius * (0.92D + 0.08D * Math.sin(time * 0.11D + i * 1.7D));
            Vec3 outward = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 tangent = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle)));
            Vec3 point = center.m_82549_(outward.m_82490_(orbitRadius));
            Vec3 trail = point.m_82546_(tangent.m_82490_(0.2D + (i % 3) * 0.05D));
            drawDiamondBeam(consumer, pose, camera, trail, point, 0.026D + (i % 2) * 0.009D,
                    palette.accentRed, palette.accentGreen, palette.accentBlue,
                    alpha * (0.56F + (i % 3) * 0.14F));
            drawDiamondBeam(consumer, pose, camera, point.m_82546_(outward.m_82490_(0.08D)),
                    point.m_82549_(outward.m_82490_(0.08D)), 0.018D,
                    1.0F, 0.98F, 0.82F, alpha * 0.72F);
        }
    }

    /**
     * Vertical streaks set out ahead of target. With dragon, 12 streaks spread over 13 blocks
     * sideways; otherwise 9 over 7 blocks, stepping from 4.5 to 16.9 ahead. Each is 1.8 to 3.96
     * tall and shrinks by up to 28% as impact grows, while alpha grows with impact.
     */
    private static void drawImpactStreaks(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 camera,
            Vec3 target,
            Vec3 forward,
            Vec3 side,
            boolean dragon,
            float impact,
            float alpha,
            DivinePalette palette,
            long seed) {
        if (impact <= 0.002F) {
            return;
        }
        int lines = dragon ? 12 : 9;
        for (int i = 0; i < lines; i++) {
            double lateral = (i / (double) Math.max(1, lines - 1) - 0.5D)
                    * (dragon ? 13.0D : 7.0D);
            double distance = dragon ? 3.0D + (i % 4) * 1.25D : 4.5D + i * 1.55D;
            Vec3 start = target
                    .m_82549_(forward.m_82490_(distance))
                    .m_82549_(side.m_82490_(lateral))
                    .m_82520_(0.0D, 0.08D, 0.0D);
            double height = (1.8D + (i % 4) * 0.72D) * (1.0D - impact * 0.28D);
            Vec3 end = start.m_82549_(side.m_82490_(Math.sin(seed * 0.013D + i) * 0.35D))
                    .m_82520_(0.0D, height, 0.0D);
            drawDiamondBeam(consumer, pose, camera, start, end, 0.025D + (i % 3) * 0.007D,
                    palette.red, palette.green, palette.blue, alpha * impact * (0.28F + (i % 3) * 0.09F));
        }
    }

    /**
     * Styles not listed here, including court_afterlight and battle_oath, share COURT_GOLD.
     */
    private static DivinePalette divinePalette(String style) {
        return switch (style) {
            case "victor_mark" -> DivinePalette.IVORY_GOLD;
            case "blood_sun" -> DivinePalette.BLOOD_SUN;
            case "royal_authority" -> DivinePalette.ROYAL;
            case "eclipse" -> DivinePalette.ECLIPSE;
            case "coronation" -> DivinePalette.CROWN_GOLD;
            case "sun_wheel" -> DivinePalette.SUN_GOLD;
            default -> DivinePalette.COURT_GOLD;
        };
    }

    /**
     * Draws a textured square for a sigil behind and above the eye position: 0.72 back and 4.12
     * up, or 0.34 and 2.62 when remote. It writes UV coordinates, so the consumer must take
     * textured vertices. reveal eases in over the first 34% of progress (42% when remote), and the
     * last 14% dims it by 16%. Width grows from 76% to full with reveal, then a per-sigil factor
     * applies.
     */
    private static void renderDivineChargeSigil(VertexConsumer consumer,
                                                Matrix4f matrix,
                                                Vec3 playerEye,
                                                Vec3 look,
                                                String sigilId,
                                                float progress,
                                                double gameTime,
                                                long seed,
                                                boolean remote,
                                                int coreColor) {
        if (sigilId.isBlank()) {
            return;
        }
        float reveal = smooth(Mth.m_14036_(progress / (remote ? 0.42F : 0.34F), 0.0F, 1.0F));
        if (reveal <= 0.002F) {
            return;
        }
        float completion = smooth(Mth.m_14036_((progress - 0.86F) / 0.14F, 0.0F, 1.0F));
        float fade = 1.0F - completion * 0.16F;
        float pulse = 0.86F + 0.14F * Mth.m_14031_((float) (gameTime * 0.31D + seed * 0.001D));
        DivinePalette palette = divinePalette(sigilId).tinted(coreColor, 0.24F);
        Vec3 right = side(look);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

        Vec3 center = playerEye.m_82546_(look.m_82490_(remote ? 0.34D : 0.72D))
            .m_82520_(0.0D, remote ? 2.62D : 4.12D, 0.0D);
        // Per-sigil spin: sun wheel, eclipse (reversed) and blood sun turn steadily, royal
        // authority only rocks ±0.035 rad, and the rest stay still.
        double rotation = switch (sigilId) {
            case "sun_wheel" -> gameTime * 0.018D;
            case "eclipse" -> -gameTime * 0.011D;
            case "royal_authority" -> Math.sin(gameTime * 0.025D) * 0.035D;
            case "blood_sun" -> gameTime * 0.007D;
            default -> 0.0D;
        };
        double width = (remote ? 2.2D : 2.95D) * (0.76D + reveal * 0.24D);
        if (sigilId.equals("royal_authority")) {
            width *= 1.22D;
        }
        if (sigilId.equals("court_afterlight")) {
            width *= 0.88D;
        }
        if (sigilId.equals("eclipse")) {
            width *= 1.08D;
        }
        float alpha = reveal * fade * pulse * switch (sigilId) {
            case "court_afterlight" -> 0.48F;
            case "eclipse" -> 0.76F;
            case "royal_authority", "blood_sun" -> 0.84F;
            default -> 0.66F;
        };
        drawTexturedPlane(consumer, matrix, center, right, up, width, rotation,
            palette.red, palette.green, palette.blue, alpha);
        // A second, larger and dimmer plane 0.025 behind the first turns the other way at 36%
        // speed.
        if (sigilId.equals("sun_wheel") || sigilId.equals("coronation")
            || sigilId.equals("royal_authority") || sigilId.equals("blood_sun")) {
            double haloWidth = width * (1.12D + 0.035D * Math.sin(gameTime * 0.2D));
            drawTexturedPlane(consumer, matrix, center.m_82546_(look.m_82490_(0.025D)), right, up, haloWidth,
                -rotation * 0.36D, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.24F);
        }
    }

    /**
     * Draws a flat textured sigil where an impact lands: 9.8 ahead and 0.075 up, or 2.8 ahead when
     * remote, in the right/look plane. reveal eases in over the first 22% (28% when remote) and
     * dissolve fades it from progress 0.56 to the end. Eclipse draws a pair of upright planes
     * above and behind the origin instead and returns early.
     */
    private static void renderDivineImpactSigil(VertexConsumer consumer,
                                                Matrix4f matrix,
                                                Vec3 camera,
                                                Vec3 origin,
                                                Vec3 look,
                                                String sigilId,
                                                float progress,
                                                double gameTime,
                                                long seed,
                                                boolean remote,
                                                int coreColor) {
        if (sigilId.isBlank()) {
            return;
        }
        float reveal = smooth(Mth.m_14036_(progress / (remote ? 0.28F : 0.22F), 0.0F, 1.0F));
        float dissolve = 1.0F - smooth(Mth.m_14036_((progress - 0.56F) / 0.44F, 0.0F, 1.0F));
        float alpha = reveal * dissolve;
        if (alpha <= 0.002F) {
            return;
        }
        DivinePalette palette = divinePalette(sigilId).tinted(coreColor, 0.24F);
        Vec3 right = side(look);
        Vec3 center = origin.m_82549_(look.m_82490_(remote ? 2.8D : 9.8D)).m_82520_(0.0D, 0.075D, 0.0D);
        double planeRadius = remote ? 4.8D : 6.4D;
        // Size grows from 68% to full with reveal: 6.4 becomes 4.35 at reveal 0.
        planeRadius *= 0.68D + reveal * 0.32D;
        if (sigilId.equals("royal_authority") || sigilId.equals("blood_sun")) {
            planeRadius *= 1.18D;
        }
        double rotation = (sigilId.equals("eclipse") ? -1.0D : 1.0D) * (gameTime * 0.009D + seed * 0.00013D);
        if (sigilId.equals("eclipse")) {
            Vec3 rodAnchor = origin.m_82546_(look.m_82490_(0.46D)).m_82520_(0.0D, 3.25D, 0.0D);
            double rodWidth = (remote ? 3.05D : 2.72D) * (0.88D + reveal * 0.12D);
            // The eclipse planes fade between progress 0.15 and 0.31, well before the general
            // dissolve.
            float mirrorLift = 1.0F - smooth(Mth.m_14036_((progress - 0.15F) / 0.16F, 0.0F, 1.0F));
            double mirrorRotation = Math.sin(gameTime * 0.025D + seed * 0.0001D) * 0.018D;
            drawTexturedPlane(consumer, matrix, rodAnchor, right, new Vec3(0.0D, 1.0D, 0.0D), rodWidth,
                mirrorRotation, palette.red, palette.green, palette.blue, alpha * 0.92F * mirrorLift);
            drawTexturedPlane(consumer, matrix, rodAnchor.m_82546_(look.m_82490_(0.025D)), right,
                new Vec3(0.0D, 1.0D, 0.0D), rodWidth * 1.075D, -mirrorRotation * 0.55D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * mirrorLift * 0.18F);
            return;
        }
        drawTexturedPlane(consumer, matrix, center, right, look, planeRadius, rotation,
            palette.red, palette.green, palette.blue, alpha * (sigilId.equals("court_afterlight") ? 0.35F : 0.52F));
        if (sigilId.equals("sun_wheel") || sigilId.equals("royal_authority") || sigilId.equals("blood_sun")) {
            drawTexturedPlane(consumer, matrix, center.m_82520_(0.0D, 0.012D, 0.0D), right, look, planeRadius * 0.7D,
                -rotation * 1.7D, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * 0.46F);
        }
    }

    /**
     * Eclipse impact geometry above and behind the origin: the shard ring, a cut beam and six dark
     * cracks. Alpha is the product of a rise, a split that only starts at progress 0.12 and
     * completes at 0.29, and a collapse from 0.43 to 0.70, so nothing draws before 0.12. Remote
     * views use a horizontal cut and a different shard seed.
     */
    private static void renderEclipseImpactGeometry(VertexConsumer consumer,
                                                    Matrix4f matrix,
                                                    Vec3 camera,
                                                    Vec3 origin,
                                                    Vec3 look,
                                                    float progress,
                                                    long seed,
                                                    boolean remote,
                                                    int coreColor) {
        float riseAndHold = smooth(Mth.m_14036_(progress / (remote ? 0.28F : 0.22F), 0.0F, 1.0F));
        float splitAndBreak = smooth(Mth.m_14036_((progress - 0.12F) / 0.17F, 0.0F, 1.0F));
        float collapse = 1.0F - smooth(Mth.m_14036_((progress - 0.43F) / 0.27F, 0.0F, 1.0F));
        float alpha = riseAndHold * splitAndBreak * collapse;
        if (alpha <= 0.002F) {
            return;
        }
        DivinePalette palette = divinePalette("eclipse").tinted(coreColor, 0.24F);
        Vec3 right = side(look);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 anchor = origin.m_82546_(look.m_82490_(0.46D)).m_82520_(0.0D, 3.25D, 0.0D);
        double width = remote ? 5.45D : 4.86D;

        drawEclipseShards(consumer, matrix, camera, anchor, right, up, width, splitAndBreak,
            alpha, palette, seed + (remote ? 97L : 0L));

        Vec3 cutAxis = remote ? right : up;
        // The cut's half length is 58% of width, 2.82 locally, and stretches another 22% as the
        // split completes.
        double cutHalf = width * 0.58D;
        Vec3 cutStart = anchor.m_82546_(cutAxis.m_82490_(cutHalf * (1.0D + splitAndBreak * 0.22D)));
        Vec3 cutEnd = anchor.m_82549_(cutAxis.m_82490_(cutHalf * (1.0D + splitAndBreak * 0.22D)));
        drawDiamondBeam(consumer, matrix, camera, cutStart, cutEnd, 0.055D + splitAndBreak * 0.045D,
            palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * (1.0F - splitAndBreak * 0.32F));

        // Dark cracks across the cut, nudged slightly off the plane so they draw in front of it.
        Vec3 normal = right.m_82537_(up).m_82541_();
        // Six cracks spread across ±88% of the cut. They alternate direction along the other axis
        // and lengthen from 0.2 to 0.62 as the split grows.
        for (int i = 0; i < 6; i++) {
            double signed = (i - 2.5D) / 2.5D;
            Vec3 start = anchor.m_82549_(cutAxis.m_82490_(signed * cutHalf * 0.88D)).m_82549_(normal.m_82490_(0.015D));
            Vec3 end = start.m_82549_((remote ? up : right)
                .m_82490_((i % 2 == 0 ? 1.0D : -1.0D) * (0.2D + splitAndBreak * 0.42D)));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.018D + (i % 3) * 0.006D,
                0.12F, 0.055F, 0.14F, alpha * 0.52F);
        }
    }

    /**
     * Seven short sparks along cutAxis, spanning ±1.18 × cutHalf. They appear between progress
     * 0.08 and 0.30. A mostly vertical axis makes the sparks kick along world X; any other axis
     * makes them kick along world Y. Each spark also leans outward along the axis by (i - 3) ×
     * 0.025.
     */
    private static void drawEclipseCutSparks(VertexConsumer consumer,
                                             Matrix4f matrix,
                                             Vec3 camera,
                                             Vec3 anchor,
                                             Vec3 cutAxis,
                                             double cutHalf,
                                             float progress,
                                             float alpha,
                                             DivinePalette palette,
                                             long seed) {
        float ignite = smooth(Mth.m_14036_((progress - 0.08F) / 0.22F, 0.0F, 1.0F));
        if (ignite <= 0.002F) {
            return;
        }
        Vec3 side = Math.abs(cutAxis.f_82480_) > 0.5D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        for (int i = 0; i < 7; i++) {
            double t = (i - 3.0D) / 3.0D;
            double drift = Math.sin(seed * 0.0017D + i * 2.13D) * 0.11D;
            Vec3 start = anchor.m_82549_(cutAxis.m_82490_(t * cutHalf * 1.18D));
            Vec3 end = start.m_82549_(side.m_82490_(drift + (i % 2 == 0 ? 0.18D : -0.18D)))
                .m_82549_(cutAxis.m_82490_((i - 3) * 0.025D));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.016D + (i % 2) * 0.006D,
                palette.accentRed, palette.accentGreen, palette.accentBlue,
                alpha * ignite * (0.38F + (i % 3) * 0.12F));
        }
    }

    /**
     * Splits a ring into 12 shards that move outward, twist and shorten as split goes from 0 to
     * 1.
     */
    private static void drawEclipseShards(VertexConsumer consumer,
                                          Matrix4f matrix,
                                          Vec3 camera,
                                          Vec3 anchor,
                                          Vec3 right,
                                          Vec3 up,
                                          double width,
                                          float split,
                                          float alpha,
                                          DivinePalette palette,
                                          long seed) {
        // split is the caller's split factor, not the raw effect progress.
        if (split <= 0.002F || alpha <= 0.002F) {
            return;
        }
        // Each shard owns 2π / 12 ≈ 0.524 rad of the ring.
        int shardCount = 12;
        double gap = 6.2831855F / shardCount;
        double rotation = seed * 0.00019D;
        // Cubic ease-out: a split of 0.5 already gives a spread of 1 − 0.5³ = 0.875, so shards
        // fly apart early and settle slowly.
        double spread = 1.0D - Math.pow(1.0D - split, 3.0D);
        // The ring shrinks slightly as it spreads, from 56% to 50.5% of width.
        double radius = width * (0.56D - spread * 0.055D);
        double thickness = width * 0.052D;
        for (int i = 0; i < shardCount; i++) {
            double angle = rotation + i * gap;
            Vec3 outward = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 tangent = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle)));
            // Shards move out by 2.5% of width when closed. At full spread they move 55.5% to
            // 72.5% of width by index mod 3: 2.70 blocks for index 0 at width 4.86.
            double separation = width * (0.025D + spread * (0.53D + (i % 3) * 0.085D));
            double twist = Math.sin(seed * 0.00073D + i * 2.37D) * width * spread * 0.12D;
            Vec3 shardAnchor = anchor.m_82549_(outward.m_82490_(separation)).m_82549_(tangent.m_82490_(twist));
            double localRotation = (i % 2 == 0 ? 1.0D : -1.0D) * spread * (0.055D + (i % 4) * 0.018D);
            // Each arc is trimmed by arc at both ends. Its span is gap - 2 × arc: 0.374 rad when
            // closed but only 0.034 rad at full spread, so shards shrink to slivers. The inner arc
            // trims 55% as much and keeps 0.254 rad.
            double arc = 0.075D + spread * 0.17D;
            float shardAlpha = alpha * (0.66F + (i % 2) * 0.12F);
            drawRingArc(consumer, matrix, shardAnchor, right, up, radius, thickness,
                angle + arc + localRotation, angle + gap - arc + localRotation,
                palette.red, palette.green, palette.blue, shardAlpha, 7);
            drawRingArc(consumer, matrix, shardAnchor, right, up, radius * 0.72D, thickness * 0.42D,
                angle + arc * 0.55D + localRotation * 1.34D, angle + gap - arc * 0.55D + localRotation * 1.34D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, shardAlpha * 0.72F, 6);

            // A radial beam crosses each shard's outer arc.
            Vec3 internalInner = shardAnchor.m_82549_(outward.m_82490_(radius - thickness * 1.4D));
            Vec3 internalOuter = shardAnchor.m_82549_(outward.m_82490_(radius + thickness * 1.8D));
            drawDiamondBeam(consumer, matrix, camera, internalInner, internalOuter,
                0.024D + (i % 2) * 0.010D, palette.accentRed, palette.accentGreen, palette.accentBlue, shardAlpha * 0.78F);
        }
    }

    /**
     * Draws a textured square of side 2 × radius centered on center, in the plane of the two axes
     * after normalizing them, rotated by rotation rad. UV (0, 0) sits at the -ru + rv corner. Very
     * low alpha draws nothing.
     */
    private static void drawTexturedPlane(VertexConsumer consumer,
                                          Matrix4f matrix,
                                          Vec3 center,
                                          Vec3 axisX,
                                          Vec3 axisY,
                                          double radius,
                                          double rotation,
                                          float red,
                                          float green,
                                          float blue,
                                          float alpha) {
        if (alpha <= 0.002F) {
            return;
        }
        Vec3 u = axisX.m_82541_();
        Vec3 v = axisY.m_82541_();
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        Vec3 ru = u.m_82490_(cos).m_82549_(v.m_82490_(sin)).m_82490_(radius);
        Vec3 rv = v.m_82490_(cos).m_82546_(u.m_82490_(sin)).m_82490_(radius);
        Vec3 q0 = center.m_82546_(ru).m_82549_(rv);
        Vec3 q1 = center.m_82549_(ru).m_82549_(rv);
        Vec3 q2 = center.m_82549_(ru).m_82546_(rv);
        Vec3 q3 = center.m_82546_(ru).m_82546_(rv);
        tintedTexturedQuad(consumer, matrix, q0, q1, q2, q3, red, green, blue, alpha);
    }

    /**
     * Ring of segments quads between radius - halfWidth and radius + halfWidth. The axes are
     * normalized but not made perpendicular, so a perpendicular pair gives a circle and any other
     * pair an ellipse.
     */
    private static void drawOrientedRing(VertexConsumer consumer,
                                         Matrix4f matrix,
                                         Vec3 center,
                                         Vec3 axisX,
                                         Vec3 axisY,
                                         double radius,
                                         double halfWidth,
                                         float red,
                                         float green,
                                         float blue,
                                         float alpha,
                                         int segments) {
        Vec3 u = axisX.m_82541_();
        Vec3 v = axisY.m_82541_();
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 outer0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius + halfWidth)));
            Vec3 outer1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius + halfWidth)));
            Vec3 inner1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius - halfWidth)));
            Vec3 inner0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius - halfWidth)));
            quad(consumer, matrix, outer0, outer1, inner1, inner0, red, green, blue, alpha);
        }
    }

    /**
     * Like drawOrientedRing but only from startAngle to endAngle, split evenly into segments
     * pieces (at least 1). Very low alpha, or an end angle not past the start, draws nothing.
     */
    private static void drawRingArc(VertexConsumer consumer,
                                    Matrix4f matrix,
                                    Vec3 center,
                                    Vec3 axisX,
                                    Vec3 axisY,
                                    double radius,
                                    double halfWidth,
                                    double startAngle,
                                    double endAngle,
                                    float red,
                                    float green,
                                    float blue,
                                    float alpha,
                                    int segments) {
        if (alpha <= 0.002F || endAngle <= startAngle) {
            return;
        }
        Vec3 u = axisX.m_82541_();
        Vec3 v = axisY.m_82541_();
        int divisions = Math.max(1, segments);
        for (int i = 0; i < divisions; i++) {
            double t0 = i / (double) divisions;
            double t1 = (i + 1) / (double) divisions;
            double a0 = Mth.m_14139_(t0, startAngle, endAngle);
            double a1 = Mth.m_14139_(t1, startAngle, endAngle);
            Vec3 outer0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius + halfWidth)));
            Vec3 outer1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius + halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius + halfWidth)));
            Vec3 inner1 = center.m_82549_(u.m_82490_(Math.cos(a1) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a1) * (radius - halfWidth)));
            Vec3 inner0 = center.m_82549_(u.m_82490_(Math.cos(a0) * (radius - halfWidth))).m_82549_(v.m_82490_(Math.sin(a0) * (radius - halfWidth)));
            quad(consumer, matrix, outer0, outer1, inner1, inner0, red, green, blue, alpha);
        }
    }

    /**
     * Rays spaced evenly around the center. Even rays reach outerRadius; odd rays stop 78% of the
     * way from inner to outer and are drawn fainter.
     */
    private static void drawHaloRays(VertexConsumer consumer,
                                     Matrix4f matrix,
                                     Vec3 camera,
                                     Vec3 center,
                                     Vec3 axisX,
                                     Vec3 axisY,
                                     double innerRadius,
                                     double outerRadius,
                                     int rays,
                                     double rotation,
                                     DivinePalette palette,
                                     float alpha) {
        for (int i = 0; i < rays; i++) {
            double angle = rotation + i * 6.2831855F / rays;
            Vec3 direction = axisX.m_82490_(Math.cos(angle)).m_82549_(axisY.m_82490_(Math.sin(angle)));
            Vec3 start = center.m_82549_(direction.m_82490_(innerRadius));
            Vec3 end = center.m_82549_(direction.m_82490_(Mth.m_14139_((i % 2 == 0 ? 1.0D : 0.78D), innerRadius, outerRadius)));
            drawDiamondBeam(consumer, matrix, camera, start, end, 0.035D + (i % 3) * 0.008D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha * (0.70F + (i % 2) * 0.22F));
        }
    }

    /**
     * Two strokes from the upper left down to a point below the origin and back up to the upper
     * right, each 0.72 × size along both axes. The left stroke uses the base color and the right
     * the accent.
     */
    private static void drawVictoryMark(VertexConsumer consumer,
                                        Matrix4f matrix,
                                        Vec3 camera,
                                        Vec3 origin,
                                        Vec3 right,
                                        Vec3 up,
                                        double size,
                                        DivinePalette palette,
                                        float alpha) {
        Vec3 a = origin.m_82546_(right.m_82490_(size * 0.72D)).m_82549_(up.m_82490_(size * 0.72D));
        Vec3 b = origin.m_82546_(up.m_82490_(size * 0.72D));
        Vec3 c = origin.m_82549_(right.m_82490_(size * 0.72D)).m_82549_(up.m_82490_(size * 0.72D));
        drawDiamondBeam(consumer, matrix, camera, a, b, 0.065D, palette.red, palette.green, palette.blue, alpha);
        drawDiamondBeam(consumer, matrix, camera, b, c, 0.065D, palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
    }

    /**
     * Zigzag crown: p0 → p1 → a dip just below the origin → the tall center spike p2 → the dip
     * again → p3 → p4, in accent, plus a base line from p0 to p4 in the base color.
     */
    private static void drawCrownGlyph(VertexConsumer consumer,
                                       Matrix4f matrix,
                                       Vec3 camera,
                                       Vec3 origin,
                                       Vec3 right,
                                       Vec3 up,
                                       double size,
                                       DivinePalette palette,
                                       float alpha) {
        Vec3 p0 = origin.m_82546_(right.m_82490_(size * 0.82D)).m_82546_(up.m_82490_(size * 0.34D));
        Vec3 p1 = origin.m_82546_(right.m_82490_(size * 0.46D)).m_82549_(up.m_82490_(size * 0.45D));
        Vec3 p2 = origin.m_82549_(up.m_82490_(size * 0.82D));
        Vec3 p3 = origin.m_82549_(right.m_82490_(size * 0.46D)).m_82549_(up.m_82490_(size * 0.45D));
        Vec3 p4 = origin.m_82549_(right.m_82490_(size * 0.82D)).m_82546_(up.m_82490_(size * 0.34D));
        Vec3[] points = new Vec3[] {p0, p1, origin.m_82546_(up.m_82490_(size * 0.02D)), p2, origin.m_82546_(up.m_82490_(size * 0.02D)), p3, p4};
        for (int i = 0; i < points.length - 1; i++) {
            drawDiamondBeam(consumer, matrix, camera, points[i], points[i + 1], 0.052D,
                palette.accentRed, palette.accentGreen, palette.accentBlue, alpha);
        }
        drawDiamondBeam(consumer, matrix, camera, p0, p4, 0.045D, palette.red, palette.green, palette.blue, alpha * 0.82F);
    }

    /**
     * Untextured layers of a swing trace, picked by the item's blade trace class. reveal eases in
     * over the first 22% of progress; fade runs from 0.30 to 0.80. Colors are two fixed colors
     * pulled 42% and 18% toward the item tint. Classes not listed, such as judgment_arc, use the
     * default arcs here. renderMaterialTrace then adds class-specific detail on top.
     */
    private static void renderSwingGlow(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 playerPosition, Vec3 direction, float progress, String visualClass, int visualColor, double animationTick) {
        float reveal = easeOutCubic(Mth.m_14036_(progress / 0.22F, 0.0F, 1.0F));
        float fade = 1 - smooth(Mth.m_14036_((progress - 0.30F) / 0.50F, 0.0F, 1.0F));
        Vec3 origin = playerPosition.m_82520_(0.0D, 0.35D, 0.0D);
        // mixColor works on 24-bit RGB, so the alpha byte of visualColor plays no part.
        int coreColor = mixColor(0x00F2B345, visualColor, 0.42F);
        int hotColor = mixColor(0x00FFF1C1, visualColor, 0.18F);
        float coreRed = channel(coreColor, 16);
        float coreGreen = channel(coreColor, 8);
        float coreBlue = channel(coreColor, 0);
        float hotRed = channel(hotColor, 16);
        float hotGreen = channel(hotColor, 8);
        float hotBlue = channel(hotColor, 0);

        switch (visualClass) {
            case "level_sever" -> {
                Vec3 right = side(direction);
                Vec3 leftTip = origin.m_82549_(direction.m_82490_(3.6D)).m_82546_(right.m_82490_(3.1D));
                Vec3 rightTip = origin.m_82549_(direction.m_82490_(3.6D)).m_82549_(right.m_82490_(3.1D));
                drawDiamondBeam(glow, pose, camera, leftTip, rightTip, 0.09D + reveal * 0.08D, coreRed, coreGreen, coreBlue, fade * reveal);
                drawDiamondBeam(glow, pose, camera, leftTip.m_82520_(0.0D, 0.12D, 0.0D), rightTip.m_82520_(0.0D, 0.12D, 0.0D), 0.025D, hotRed, hotGreen, hotBlue, fade * reveal * 0.82F);
            }
            case "heavy_edge" -> {
                drawArc(glow, pose, origin, direction, 5.45D, reveal, 1.30D, 0.52D, coreRed * 0.58F, coreGreen * 0.58F, coreBlue * 0.58F, fade * 0.64F);
                // The second arc lags 0.11 behind reveal; drawArc draws nothing until that value
                // is above zero.
                drawArc(glow, pose, origin.m_82520_(0.0D, -0.10D, 0.0D), direction, 5.62D, Math.max(0.0F, reveal - 0.11F), 1.28D, 0.18D, coreRed, coreGreen, coreBlue, fade * 0.92F);
            }
            case "judgment_light" -> {
                drawArc(glow, pose, origin, direction, 5.75D, reveal, 1.47D, 0.11D, coreRed, coreGreen, coreBlue, fade);
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.26D, 0.0D), direction, 6.08D, Math.max(0.0F, reveal - 0.10F), 1.38D, 0.07D, hotRed, hotGreen, hotBlue, fade * 0.82F);
            }
            case "heaven_sunder" -> {
                drawArc(glow, pose, origin, direction, 6.18D, reveal, 1.58D, 0.30D, coreRed * 0.28F, coreGreen * 0.28F, coreBlue * 0.28F, fade * 0.72F);
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.08D, 0.0D), direction, 6.20D, reveal, 1.58D, 0.045D, hotRed, hotGreen, hotBlue, fade);
                // Eleven shards strewn about 4.2 to 4.8 ahead, spread across ±2.4 sideways.
                drawTraceShards(glow, pose, camera, origin, direction, 6.0D, reveal, hotRed, hotGreen, hotBlue, fade, 11);
            }
            case "divine_judgment" -> {
                Vec3 right = side(direction);
                Vec3 center = origin.m_82549_(direction.m_82490_(5.6D));
                drawArc(glow, pose, origin, direction, 6.15D, reveal, 1.55D, 0.22D, coreRed, coreGreen, coreBlue, fade);
                drawDiamondBeam(glow, pose, camera, center.m_82546_(right.m_82490_(1.45D)).m_82520_(0.0D, -0.55D, 0.0D), center.m_82549_(right.m_82490_(1.45D)).m_82520_(0.0D, 0.55D, 0.0D), 0.075D, hotRed, hotGreen, hotBlue, fade * reveal);
            }
            case "sun_splitter" -> {
                drawArc(glow, pose, origin, direction, 5.90D, reveal, 1.52D, 0.19D, coreRed, coreGreen, coreBlue, fade);
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.19D, 0.0D), direction, 6.08D, Math.max(0.0F, reveal - 0.08F), 1.48D, 0.055D, hotRed, hotGreen, hotBlue, fade * 0.86F);
                drawTraceShards(glow, pose, camera, origin, direction, 5.80D, reveal, coreRed, coreGreen, coreBlue, fade, 7);
            }
            case "holy_judgment" -> {
                drawArc(glow, pose, origin, direction, 5.85D, reveal, 1.52D, 0.42D, coreRed * 0.52F, coreGreen * 0.52F, coreBlue * 0.52F, fade * 0.52F);
                drawArc(glow, pose, origin.m_82549_(direction.m_82490_(0.10D)), direction, 5.96D, reveal, 1.52D, 0.08D, hotRed, hotGreen, hotBlue, fade);
            }
            case "immaculate" -> {
                drawArc(glow, pose, origin, direction, 6.12D, reveal, 1.44D, 0.58D, hotRed, hotGreen, hotBlue, fade * 0.72F);
                drawArc(glow, pose, origin.m_82549_(direction.m_82490_(0.18D)), direction, 6.26D, Math.max(0.0F, reveal - 0.16F), 1.40D, 0.025D, 1.0F, 1.0F, 1.0F, fade * 0.86F);
            }
            default -> {
                drawArc(glow, pose, origin, direction, 5.78D, reveal, 1.42D, 0.13D, coreRed, coreGreen, coreBlue, fade * 0.68F);
                drawArc(glow, pose, origin.m_82549_(direction.m_82490_(0.08D)), direction, 5.88D, reveal, 1.42D, 0.022D, hotRed, hotGreen, hotBlue, fade * 0.92F);
            }
        }
        // Material detail goes over the base arcs with the same fade.
        renderMaterialTrace(glow, pose, camera, origin, direction, progress, fade, visualClass, visualColor, animationTick);
    }

    /**
     * Class-specific detail layered over a swing: fragments, notches, bursts and extra arcs.
     * revealed runs from progress 0.035 to 0.755 and afterglow falls from 0.5 to the end. shimmer
     * swings between 68% and 100%, with its phase shifted by visualColor so different tints
     * flicker apart. judgment_arc has detail only here; the other swing renderers draw it with
     * their defaults.
     */
    private static void renderMaterialTrace(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, float progress, float fade, String visualClass, int visualColor, double animationTick) {
        if (progress <= 0.002F || fade <= 0.002F) {
            return;
        }
        Vec3 right = side(direction);
        float revealed = smooth(Mth.m_14036_((progress - 0.035F) / 0.72F, 0.0F, 1.0F));
        float afterglow = 1 - smooth(Mth.m_14036_((progress - 0.50F) / 0.50F, 0.0F, 1.0F));
        float shimmer = 0.84F + 0.16F * Mth.m_14031_((float) (animationTick * 0.48D + visualColor * 0.00013D));
        // Material color is the item tint pulled 48% toward a fixed color; the hot color is a
        // fixed color pulled 12% toward the tint.
        int materialColor = mixColor(visualColor, 0x00FFF0B7, 0.48F);
        int hotColor = mixColor(0x00FFF9DE, visualColor, 0.12F);
        float materialRed = channel(materialColor, 16);
        float materialGreen = channel(materialColor, 8);
        float materialBlue = channel(materialColor, 0);
        float hotRed = channel(hotColor, 16);
        float hotGreen = channel(hotColor, 8);
        float hotBlue = channel(hotColor, 0);

        switch (visualClass) {
            case "level_sever" -> {
                Vec3 leftTip = origin.m_82549_(direction.m_82490_(3.62D)).m_82546_(right.m_82490_(3.05D));
                Vec3 rightTip = origin.m_82549_(direction.m_82490_(3.62D)).m_82549_(right.m_82490_(3.05D));
                drawDiamondBeam(glow, pose, camera, leftTip.m_82520_(0.0D, -0.14D, 0.0D), rightTip.m_82520_(0.0D, -0.14D, 0.0D), 0.052D, materialRed, materialGreen, materialBlue, fade * revealed * 0.88F);
                drawDiamondBeam(glow, pose, camera, leftTip.m_82520_(0.0D, 0.24D, 0.0D), rightTip.m_82520_(0.0D, 0.24D, 0.0D), 0.030D, hotRed, hotGreen, hotBlue, fade * revealed * 0.82F);
                drawTraceFragments(glow, pose, camera, origin, direction, 3.85D, 1.08D, revealed, hotRed, hotGreen, hotBlue, fade * 0.70F, 6, 0.22D, 0.08D);
            }
            case "heavy_edge" -> {
                Vec3 metalArc = origin.m_82520_(0.0D, -0.12D, 0.0D);
                drawArc(glow, pose, metalArc, direction, 5.68D, Math.max(0.0F, revealed - 0.12F), 1.28D, 0.12D, materialRed * 0.72F, materialGreen * 0.72F, materialBlue * 0.72F, fade * afterglow * 0.76F);
                drawTraceFragments(glow, pose, camera, origin, direction, 5.62D, 1.26D, revealed, materialRed, materialGreen, materialBlue, fade * 0.78F, 7, 0.46D, 0.20D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.70D, 1.20D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.72F, 4, 0.20D);
            }
            case "judgment_arc" -> {
                drawTraceFragments(glow, pose, camera, origin, direction, 5.45D, 1.34D, revealed, materialRed, materialGreen, materialBlue, fade * 0.56F, 3, 0.24D, 0.12D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.42D, 1.28D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.62F, 3, 0.11D);
            }
            case "judgment_light" -> {
                // Three arcs stacked 0.18 apart upward, each 0.24 wider, 0.11 later in reveal and
                // dimmer (0.76, 0.60, 0.44 before afterglow); the top one uses the hot color.
                for (int i = 0; i < 3; i++) {
                    float delayed = Math.max(0.0F, revealed - i * 0.11F);
                    float layerAlpha = fade * (0.76F - i * 0.16F) * afterglow;
                    drawArc(glow, pose, origin.m_82520_(0.0D, i * 0.18D, 0.0D), direction, 5.72D + i * 0.24D, delayed, 1.40D - i * 0.07D, 0.035D, i == 2 ? hotRed : materialRed, i == 2 ? hotGreen : materialGreen, i == 2 ? hotBlue : materialBlue, layerAlpha);
                }
                drawTraceFragments(glow, pose, camera, origin, direction, 5.82D, 1.38D, revealed, hotRed, hotGreen, hotBlue, fade * 0.72F, 3, 0.34D, 0.14D);
            }
            case "heaven_sunder" -> {
                drawArc(glow, pose, origin, direction, 6.28D, Math.max(0.0F, revealed - 0.16F), 1.55D, 0.16D, 0.04F, 0.020F, 0.060F, fade * afterglow * 0.86F);
                drawTraceFragments(glow, pose, camera, origin, direction, 6.12D, 1.50D, revealed, hotRed, hotGreen, hotBlue, fade * 0.88F, 11, 0.52D, 0.24D);
                drawTraceBurst(glow, pose, camera, origin, direction, revealed, fade * 0.48F, hotRed, hotGreen, hotBlue, 5, 1.35D);
            }
            case "divine_judgment" -> {
                Vec3 center = origin.m_82549_(direction.m_82490_(5.75D));
                drawDiamondBeam(glow, pose, camera, center.m_82546_(right.m_82490_(1.48D)).m_82520_(0.0D, -0.64D, 0.0D), center.m_82549_(right.m_82490_(1.48D)).m_82520_(0.0D, 0.64D, 0.0D), 0.052D, hotRed, hotGreen, hotBlue, fade * revealed * 0.90F);
                drawDiamondBeam(glow, pose, camera, center.m_82546_(right.m_82490_(1.10D)).m_82520_(0.0D, 0.68D, 0.0D), center.m_82549_(right.m_82490_(1.10D)).m_82520_(0.0D, -0.68D, 0.0D), 0.034D, materialRed, materialGreen, materialBlue, fade * revealed * 0.78F);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.92D, 1.44D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.68F, 4, 0.17D);
            }
            case "sun_splitter" -> {
                drawTraceBurst(glow, pose, camera, origin, direction, revealed, fade * shimmer * 0.74F, materialRed, materialGreen, materialBlue, 7, 1.55D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.90D, 1.42D, revealed, hotRed, hotGreen, hotBlue, fade * 0.76F, 7, 0.16D);
            }
            case "holy_judgment" -> {
                drawTraceNotches(glow, pose, camera, origin, direction, 5.88D, 1.46D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.90F, 8, 0.11D);
                drawTraceFragments(glow, pose, camera, origin, direction, 5.72D, 1.40D, revealed, materialRed, materialGreen, materialBlue, fade * 0.54F, 5, 0.22D, 0.12D);
            }
            case "immaculate" -> {
                drawArc(glow, pose, origin.m_82520_(0.0D, 0.06D, 0.0D), direction, 6.20D, revealed, 1.43D, 0.045D, 1.0F, 0.98F, 0.82F, fade * shimmer * 0.92F);
                drawTraceNotches(glow, pose, camera, origin, direction, 6.12D, 1.38D, revealed, hotRed, hotGreen, hotBlue, fade * 0.86F, 9, 0.090D);
                drawTraceFragments(glow, pose, camera, origin, direction, 6.04D, 1.34D, revealed, materialRed, materialGreen, materialBlue, fade * 0.56F, 6, 0.20D, 0.10D);
            }
            default -> {
                drawTraceFragments(glow, pose, camera, origin, direction, 5.76D, 1.38D, revealed, materialRed, materialGreen, materialBlue, fade * 0.68F, 4, 0.24D, 0.14D);
                drawTraceNotches(glow, pose, camera, origin, direction, 5.80D, 1.30D, revealed, hotRed, hotGreen, hotBlue, fade * shimmer * 0.72F, 4, 0.12D);
            }
        }
    }

    /**
     * count beams spread evenly across the arc from -halfAngle to halfAngle; a single beam sits in
     * the middle. With count 4 and halfAngle 1.38 the angles are -1.38, -0.46, 0.46 and 1.38. Each
     * beam runs from just inside or outside the arc outward by length × (0.52 to 1.0) and is
     * pushed sideways by ±offsetScale × reveal.
     */
    private static void drawTraceFragments(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, double radius, double halfAngle, float reveal, float red, float green, float blue, float alpha, int count, double length, double offsetScale) {
        if (alpha <= 0.002F || reveal <= 0.002F) {
            return;
        }
        Vec3 lateral = side(direction);
        for (int i = 0; i < count; i++) {
            double ratio = count == 1 ? 0.5D : i / (double) (count - 1);
            double angle = Mth.m_14139_(ratio, -halfAngle, halfAngle);
            // Fragments alternate sides of the arc
            double lateralSign = (i & 1) == 0 ? offsetScale : -offsetScale;
            Vec3 near = slashPoint(origin, direction, lateral, angle, radius + lateralSign * 0.25D);
            Vec3 far = slashPoint(origin, direction, lateral, angle + ((i & 1) == 0 ? 0.035D : -0.035D), radius + length * (0.52D + reveal * 0.48D));
            far = far.m_82549_(lateral.m_82490_(lateralSign * reveal));
            drawDiamondBeam(glow, pose, camera, near, far, 0.028D + (i % 3) * 0.008D, red, green, blue, alpha * reveal * (0.64F + (i % 3) * 0.10F));
        }
    }

    /**
     * Short crossbars centered on the arc at evenly spread angles. They all point along the
     * swing's side axis rather than the arc's tangent, with a 0.04 tilt along direction, and
     * alternate between 0.020 and 0.028 thick.
     */
    private static void drawTraceNotches(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, double radius, double halfAngle, float reveal, float red, float green, float blue, float alpha, int count, double width) {
        if (alpha <= 0.002F || reveal <= 0.002F) {
            return;
        }
        Vec3 lateral = side(direction);
        for (int i = 0; i < count; i++) {
            double ratio = count == 1 ? 0.5D : i / (double) (count - 1);
            double angle = Mth.m_14139_(ratio, -halfAngle, halfAngle);
            Vec3 center = slashPoint(origin, direction, lateral, angle, radius);
            Vec3 left = center.m_82546_(lateral.m_82490_(width)).m_82549_(direction.m_82490_(-0.04D));
            Vec3 right = center.m_82549_(lateral.m_82490_(width)).m_82549_(direction.m_82490_(0.04D));
            drawDiamondBeam(glow, pose, camera, left, right, 0.020D + (i & 1) * 0.008D, red, green, blue, alpha * reveal * 0.72F);
        }
    }

    /**
     * count rays fanned around a point 5.35 ahead, 0.12 rad off the side axis, each from 0.2 out
     * to length × reveal. With count 5 they sit 72 degrees apart.
     */
    private static void drawTraceBurst(VertexConsumer glow, Matrix4f pose, Vec3 camera, Vec3 origin, Vec3 direction, float reveal, float alpha, float red, float green, float blue, int count, double length) {
        if (alpha <= 0.002F || reveal <= 0.002F) {
            return;
        }
        Vec3 lateral = side(direction);
        Vec3 vertical = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 anchor = origin.m_82549_(direction.m_82490_(5.35D));
        // Rays fan out in the plane spanned by the sideways and vertical axes
        for (int i = 0; i < count; i++) {
            double angle = i * 6.2831855F / count + 0.12D;
            Vec3 lateralPart = lateral.m_82490_(Math.cos(angle));
            Vec3 verticalPart = vertical.m_82490_(Math.sin(angle));
            Vec3 ray = lateralPart.m_82549_(verticalPart).m_82541_();
            Vec3 start = anchor.m_82549_(ray.m_82490_(0.20D));
            Vec3 end = anchor.m_82549_(ray.m_82490_(length * reveal));
            drawDiamondBeam(glow, pose, camera, start, end, 0.022D + (i & 1) * 0.009D, red, green, blue, alpha * (0.62F + (i & 1) * 0.16F));
        }
    }

    /**
     * Textured layers of a swing, drawn into the textured consumer that onRenderLevel passes in.
     * Arguments after progress are half angle, half width, peak alpha, reveal span and fade start:
     * the default arc reaches radius 5.86 over ±1.42 rad, reveals over the first 14% of progress
     * and fades from 0.28 to the end. Colors are pulled 34% and 10% toward the item tint.
     */
    private static void renderTexturedTrace(VertexConsumer glow, Matrix4f pose, Vec3 playerPosition, Vec3 direction, float progress, String visualClass, int visualColor) {
        int coreColor = mixColor(0x00F5B844, visualColor, 0.34F);
        int hotColor = mixColor(0x00FFF7D3, visualColor, 0.10F);
        float red = channel(coreColor, 16);
        float green = channel(coreColor, 8);
        float blue = channel(coreColor, 0);
        float hotRed = channel(hotColor, 16);
        float hotGreen = channel(hotColor, 8);
        float hotBlue = channel(hotColor, 0);
        Vec3 origin = playerPosition.m_82520_(0.0D, 0.36D, 0.0D);

        switch (visualClass) {
            case "level_sever" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.92D, progress, 0.93D, 0.12D, 0.90F, 0.12F, 0.22F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.16D, 0.0D), direction, 6.03D, Math.max(0.0F, progress - 0.045F), 0.86D, 0.035D, 0.72F, 0.10F, 0.20F, hotRed, hotGreen, hotBlue);
            }
            case "heavy_edge" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.52D, progress, 1.30D, 0.76D, 0.66F, 0.21F, 0.32F, red * 0.70F, green * 0.70F, blue * 0.70F);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.10D, 0.0D), direction, 5.72D, progress, 1.28D, 0.22D, 0.92F, 0.16F, 0.25F, hotRed, hotGreen, hotBlue);
            }
            case "judgment_light" -> {
                for (int i = 0; i < 3; i++) {
                    // The three arcs start 0.052 progress apart, so they sweep in one after
                    // another.
                    float delayed = Math.max(0.0F, progress - i * 0.052F);
                    renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, i * 0.18D, 0.0D), direction, 5.72D + i * 0.20D, delayed, 1.42D - i * 0.07D, 0.07D, 0.74F - i * 0.11F, 0.12F, 0.22F, i == 2 ? hotRed : red, i == 2 ? hotGreen : green, i == 2 ? hotBlue : blue);
                }
            }
            case "heaven_sunder" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 6.18D, progress, 1.58D, 0.48D, 0.58F, 0.18F, 0.30F, red * 0.45F, green * 0.45F, blue * 0.50F);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.08D, 0.0D), direction, 6.22D, Math.max(0.0F, progress - 0.035F), 1.58D, 0.075D, 0.96F, 0.10F, 0.19F, hotRed, hotGreen, hotBlue);
            }
            case "divine_judgment" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 6.16D, progress, 1.55D, 0.39D, 0.91F, 0.16F, 0.27F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82549_(direction.m_82490_(0.22D)).m_82520_(0.0D, 0.12D, 0.0D), direction, 6.34D, Math.max(0.0F, progress - 0.080F), 1.24D, 0.060D, 0.78F, 0.11F, 0.21F, hotRed, hotGreen, hotBlue);
            }
            case "sun_splitter" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.92D, progress, 1.52D, 0.33D, 0.94F, 0.16F, 0.27F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82520_(0.0D, 0.28D, 0.0D), direction, 6.16D, Math.max(0.0F, progress - 0.055F), 1.42D, 0.090D, 0.82F, 0.14F, 0.24F, hotRed, hotGreen, hotBlue);
            }
            case "holy_judgment" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.96D, progress, 1.52D, 0.70D, 0.88F, 0.22F, 0.35F, red, green, blue);
                renderTexturedArcTinted(glow, pose, origin.m_82549_(direction.m_82490_(0.13D)).m_82520_(0.0D, 0.06D, 0.0D), direction, 6.06D, progress, 1.52D, 0.20D, 0.94F, 0.13F, 0.24F, hotRed, hotGreen, hotBlue);
            }
            case "immaculate" -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 6.18D, progress, 1.44D, 0.92D, 0.70F, 0.16F, 0.30F, hotRed, hotGreen, hotBlue);
                renderTexturedArcTinted(glow, pose, origin.m_82549_(direction.m_82490_(0.16D)).m_82520_(0.0D, 0.12D, 0.0D), direction, 6.34D, Math.max(0.0F, progress - 0.10F), 1.38D, 0.14D, 0.92F, 0.10F, 0.20F, 1.0F, 1.0F, 1.0F);
            }
            default -> {
                renderTexturedArcTinted(glow, pose, origin, direction, 5.86D, progress, 1.42D, 0.28D, 0.72F, 0.14F, 0.28F, red, green, blue);
            }
        }
    }

    /**
     * count short beams spread evenly across ±2.4 sideways, starting 70% of length ahead plus
     * 0.018 per index. Their heights cycle -0.12, 0, 0.12 and they lean alternately sideways.
     * Their length and alpha grow with progress.
     */
    private static void drawTraceShards(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            double length, float progress, float red, float green, float blue, float alpha, int count) {
        Vec3 side = side(forward);
        for (int index = 0; index < count; index++) {
            double offset = (index / (double) Math.max(1, count - 1) - 0.5D) * 4.8D;
            Vec3 start = center.m_82549_(forward.m_82490_(length * (0.7D + index * 0.018D)))
                    .m_82549_(side.m_82490_(offset)).m_82520_(0.0D, ((index % 3) - 1) * 0.12D, 0.0D);
            Vec3 end = start.m_82549_(forward.m_82490_(0.28D + progress * 0.35D)).m_82549_(side.m_82490_((index & 1) == 0 ? 0.22D : -0.22D));
            drawDiamondBeam(consumer, pose, camera, start, end, 0.026D, red, green, blue, alpha * progress * 0.62F);
        }
    }

    /**
     * Per-channel linear blend of two 24-bit RGB colors; amount is clamped and the alpha bytes are
     * dropped. Blending 0x204060 with 0xA0C0E0 at 0.25 gives red 32 × 0.75 + 160 × 0.25 = 64, so
     * 0x406080.
     */
    private static int mixColor(int first, int second, float amount) {
        float mix = Mth.m_14036_(amount, 0.0F, 1.0F);
        int red = Math.round(((first >>> 16) & 0xFF) * (1.0F - mix) + ((second >>> 16) & 0xFF) * mix);
        int green = Math.round(((first >>> 8) & 0xFF) * (1.0F - mix) + ((second >>> 8) & 0xFF) * mix);
        int blue = Math.round((first & 0xFF) * (1.0F - mix) + (second & 0xFF) * mix);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * One 8-bit channel scaled to 0..1: shift 16 is red, 8 green, 0 blue; 0x80 gives about 0.502.
     */
    private static float channel(int color, int shift) {
        return ((color >>> shift) & 0xFF) / 255.0F;
    }

    /**
     * The raised-blade charge, staged by progress. The seal rises over 0 to 0.22, the hilt over
     * 0.04 to 0.24 and the 18.5-block blade over 0.12 to 0.58. Compression thickens it from 0.56
     * to 0.86, and ready brightens it from 0.84 to 1. The converging beams fade out between 0.54
     * and 0.84. shimmer varies from 0.88 to 1.0 and facet from 0.8 to 1.0.
     */
    private static void renderCharge(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            long seed, float progress, double animationTicks) {
        float seal = easeOutCubic(Mth.m_14036_(progress / 0.22F, 0.0F, 1.0F));
        float hilt = easeOutCubic(Mth.m_14036_((progress - 0.04F) / 0.20F, 0.0F, 1.0F));
        float blade = easeOutCubic(Mth.m_14036_((progress - 0.12F) / 0.46F, 0.0F, 1.0F));
        float compression = smooth(Mth.m_14036_((progress - 0.56F) / 0.30F, 0.0F, 1.0F));
        float ready = smooth(Mth.m_14036_((progress - 0.84F) / 0.16F, 0.0F, 1.0F));
        float release = 1.0F - smooth(Mth.m_14036_((progress - 0.54F) / 0.30F, 0.0F, 1.0F));
        float shimmer = 0.94F + 0.06F * Mth.m_14031_((float) (animationTicks * 0.38D));
        float facet = 0.90F + 0.10F * Mth.m_14031_((float) (animationTicks * 0.92D + seed * 0.0017D));
        // The seat sits 0.78 below center, close to the ground for a center raised 0.85.
        Vec3 seatCenter = center.m_82520_(0.0D, -0.78D, 0.0D);
        // The outer ground ring shrinks from 3.25 to 2.73 as the seal forms, then widens to 2.93
        // when ready.
        drawGroundRing(consumer, pose, seatCenter, 3.25D - seal * 0.52D + ready * 0.20D,
                0.050D, 0.58F, 0.16F, 0.025F, seal * (0.34F + ready * 0.18F), 56);
        drawGroundRing(consumer, pose, seatCenter, 0.92D + seal * 0.72D - compression * 0.16D,
                0.026D, 1.0F, 0.78F, 0.24F, seal * shimmer * (0.68F + ready * 0.20F), 44);
        drawRoyalSeal(consumer, pose, seatCenter, forward, seal, seal * shimmer * (0.56F + ready * 0.16F), seed);
        Vec3 right = side(forward);
        Vec3 hand = raisedBladeAnchor(center, forward);
        // The blade axis leans toward forward by 0.14 before normalizing, about 8 degrees off
        // vertical.
        Vec3 up = new Vec3(forward.f_82479_ * 0.14D, 1.0D, forward.f_82481_ * 0.14D).m_82541_();
        Vec3 face = up.m_82537_(right).m_82541_();
        Vec3 tip = hand.m_82549_(up.m_82490_(18.5D * blade));
        float visibility = blade * (0.92F + facet * 0.08F);
        // Three planes of falling width across right, from dark to bright, then a thin plane
        // across face; compression widens each one.
        drawBladePlane(consumer, pose, hand, tip, right, 1.58D + compression * 0.20D, 0.18F, 0.020F, 0.006F, visibility * 0.28F);
        drawBladePlane(consumer, pose, hand, tip, right, 1.06D + compression * 0.18D, 0.76F, 0.23F, 0.025F, visibility * 0.62F);
        drawBladePlane(consumer, pose, hand, tip, right, 0.54D + compression * 0.12D, 1.0F, 0.63F, 0.10F, visibility * 0.88F);
        drawBladePlane(consumer, pose, hand, tip, face, 0.15D + compression * 0.04D, 1.0F, 0.96F, 0.70F, visibility * 0.82F);
        drawDiamondBeam(consumer, pose, camera, hand, tip, 0.115D, 1.0F, 0.98F, 0.78F, visibility * (0.76F + ready * 0.24F));
        // The guard sits 0.42 below the hand and the pommel up to 1.55 below the guard, growing
        // with the hilt stage.
        Vec3 guard = hand.m_82546_(up.m_82490_(0.42D));
        Vec3 pommel = guard.m_82546_(up.m_82490_(1.55D * hilt));
        drawDiamondBeam(consumer, pose, camera, pommel, guard, 0.150D, 0.28F, 0.055F, 0.018F, hilt * 0.88F);
        drawDiamondBeam(consumer, pose, camera, guard.m_82546_(right.m_82490_(1.46D * hilt)),
                guard.m_82549_(right.m_82490_(1.46D * hilt)), 0.140D, 0.90F, 0.38F, 0.045F, hilt * shimmer);
        drawDiamondBeam(consumer, pose, camera, guard.m_82546_(right.m_82490_(1.18D * hilt)).m_82549_(up.m_82490_(0.16D)),
                guard.m_82549_(right.m_82490_(1.18D * hilt)).m_82549_(up.m_82490_(0.16D)), 0.055D, 1.0F, 0.98F, 0.72F, hilt * facet);
        // Five crossbars up the blade at 4.38 to 15.5 × blade. Each appears 0.035 later than the
        // one below, starting at progress 0.195.
        for (int index = 1; index <= 5; index++) {
            double depth = 1.6D + index * 2.78D;
            float appear = smooth(Mth.m_14036_((progress - 0.16F - index * 0.035F) / 0.34F, 0.0F, 1.0F));
            Vec3 node = hand.m_82549_(up.m_82490_(depth * blade));
            double bar = 0.30D + (index % 2) * 0.12D;
            drawDiamondBeam(consumer, pose, camera, node.m_82546_(right.m_82490_(bar)), node.m_82549_(right.m_82490_(bar)),
                    0.026D, 1.0F, 0.90F, 0.48F, appear * facet * 0.48F);
        }
        // Eight beams from a shrinking ring around the seat (4.7 down to 3.45 out) to points 1.4
        // to 7.7 up the blade. They alternate rotation direction and fade with release.
        for (int index = 0; index < 8; index++) {
            double angle = index * 6.2831855F / 8.0D + seed * 0.0007D + animationTicks * (index % 2 == 0 ? 0.018D : -0.013D);
            Vec3 inward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            double distance = 4.7D - seal * 1.25D + Math.sin(animationTicks * 0.22D + index * 1.7D) * 0.18D;
            Vec3 outer = seatCenter.m_82549_(inward.m_82490_(distance)).m_82520_(0.0D, 0.35D + (index % 4) * 0.42D, 0.0D);
            Vec3 target = hand.m_82549_(up.m_82490_(1.4D + (index % 4) * 2.1D));
            drawDiamondBeam(consumer, pose, camera, outer, target, 0.026D + (index % 2) * 0.007D,
                    0.96F, 0.52F, 0.08F, seal * release * (0.24F + (index % 3) * 0.07F));
        }
        // The crown burst at the tip shows only once ready is above zero.
        drawCrownPressure(consumer, pose, camera, tip, forward, ready, facet, seed);
    }

    /**
     * Gathering light for a self charge, then, once raised, the charge blade and tempest. ambient
     * eases in over 24 ticks and is scaled by energy, which starts at the packet strength and
     * gains 0.0025 per tick, reaching full after 400 ticks from 0. With initial energy 0.2 at 80
     * ticks, energy is 0.4 and ambient 1 × (0.34 + 0.264) = 0.604.
     */
    private static void renderSelfCharge(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            SelfChargeVisual visual, double animationTicks, String flowStyle, int accentColor) {
        float ambient = smooth(Mth.m_14036_((float) ((animationTicks - visual.startTick) / 24.0D), 0.0F, 1.0F));
        float exactEnergy = Mth.m_14036_(visual.initialEnergy
                + (float) (animationTicks - visual.startTick) * 0.0025F, 0.0F, 1.0F);
        ambient *= 0.34F + exactEnergy * 0.66F;
        renderGatheringLight(consumer, pose, camera, center, forward, ambient, animationTicks,
                visual.seed, flowStyle, accentColor);
        if (!visual.raised())
            return;
        float raise = visual.bladeProgress(animationTicks);
        // The raised blade reuses renderCharge with the raise progress and raise seed.
        renderCharge(consumer, pose, camera, center, forward, visual.raiseSeed, raise, animationTicks);
        renderBladeTempest(consumer, pose, camera, center, forward, raise, animationTicks, visual.raiseSeed);
    }

    /**
     * Grip point shared by renderCharge and renderBladeTempest: 1.14 up and 0.12 back from center.
     */
    private static Vec3 raisedBladeAnchor(Vec3 center, Vec3 forward) {
        return center.m_82520_(0.0D, 1.14D, 0.0D).m_82546_(forward.m_82490_(0.12D));
    }

    /**
     * Gathering light around a focus 0.82 ahead and 0.18 up: two ground rings, motes drawn inward,
     * and one extra flourish chosen by flow style. The base color is one of three fixed colors,
     * picked by style, pulled 36% toward the accent color. strength scales every alpha and the
     * ring sizes.
     */
    private static void renderGatheringLight(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center,
            Vec3 forward, float strength, double animationTicks, long seed, String flowStyle, int accentColor) {
        Vec3 right = side(forward);
        Vec3 focus = center.m_82549_(forward.m_82490_(0.82D)).m_82520_(0.0D, 0.18D, 0.0D);
        Vec3 seat = center.m_82520_(0.0D, -0.78D, 0.0D);
        float pulse = 0.82F + 0.18F * Mth.m_14031_((float) (animationTicks * 0.64D));
        int tuned = mixColor(flowStyle.equals("laurel_rain") ? 0xC7DA73
                : flowStyle.equals("holy_fire") ? 0xFF7428 : 0xF0B34A, accentColor, 0.36F);
        float red = channel(tuned, 16);
        float green = channel(tuned, 8);
        float blue = channel(tuned, 0);
        drawGroundRing(consumer, pose, seat, 1.05D + strength * 0.85D, 0.035D,
                red, green, blue, strength * pulse * 0.68F, 44);
        drawGroundRing(consumer, pose, seat, 2.75D - strength * 0.55D, 0.018D,
                red * 0.72F, green * 0.72F, blue * 0.72F, strength * 0.34F, 56);
        // Mote count depends on the chosen flow style
        int motes = flowStyle.isBlank() ? 12 : flowStyle.equals("afterglow") || flowStyle.equals("quiet_breath") ? 10
                : flowStyle.equals("myriad_victory") || flowStyle.equals("royal_procession") ? 28 : 22;
        // flowStyle must not be null, because both equals and the switch below reject it.
        for (int index = 0; index < motes; index++) {
            double speed = 0.075D + (index % 4) * 0.008D;
            double phase = animationTicks * speed + index * 0.173D + seed * 0.00031D;
            // life is the fractional part of phase, so each mote loops from 0 to 1 every 10 to 13
            // ticks, depending on index mod 4.
            double life = phase - Math.floor(phase);
            // 2.399963 rad steps spread motes evenly around the focus; the seed and a slow 0.018
            // rad per tick drift turn the pattern.
            double orbit = index * 2.399963D + seed * 0.0011D
                    + animationTicks * 0.018D;
            // Radius falls from 3.56 to 5.24 down to 0.16 as life runs to 1, pulling each mote in
            // toward the focus before it restarts.
            double radius = (1.0D - life) * (3.4D + (index % 5) * 0.42D) + 0.16D;
            // Gold dust and holy fire draw in tighter. Laurel rain fixes the orbit by index alone
            // and ignores time and seed. Royal procession snaps orbits to four directions.
            if (flowStyle.equals("gold_dust") || flowStyle.equals("holy_fire")) {
                radius *= 0.46D;
            } else if (flowStyle.equals("laurel_rain")) {
                orbit = index * 0.41D + Math.PI / 2.0D;
                radius *= 0.72D;
            } else if (flowStyle.equals("royal_procession")) {
                orbit = (index % 4) * Math.PI * 0.5D;
            }
            Vec3 ring = new Vec3(Math.cos(orbit), 0.0D, Math.sin(orbit));
            Vec3 start = focus.m_82549_(ring.m_82490_(radius)).m_82549_(right.m_82490_(Math.sin(orbit * 1.7D) * 0.18D))
                    .m_82520_(0.0D, chargeHeight(flowStyle, life, index, phase), 0.0D);
            // The mote's beam points toward the focus and lengthens from 0.34 to 0.92 over its
            // life.
            Vec3 end = start.m_82549_(focus.m_82546_(start).m_82541_().m_82490_(0.34D + life * 0.58D));
            float alpha = strength * (0.34F + (index % 4) * 0.11F) * (0.74F + pulse * 0.26F);
            drawDiamondBeam(consumer, pose, camera, start, end, 0.026D + (index % 3) * 0.009D,
                    red, green, blue, alpha);
            Vec3 cross = right.m_82490_(0.055D + (index % 2) * 0.025D);
            drawDiamondBeam(consumer, pose, camera, start.m_82546_(cross), start.m_82549_(cross),
                    0.018D, 1.0F, 0.98F, 0.78F, alpha * 0.86F);
        }
        switch (flowStyle) {
        case "quiet_breath" -> {
            // A ring breathing between radius 0.38 and 0.62 about every 52 ticks, fading as it
            // widens.
            double breath = 0.5D + 0.5D * Math.sin(animationTicks * 0.12D);
            drawOrientedRing(consumer, pose, focus, right, new Vec3(0.0D, 1.0D, 0.0D),
                    0.38D + breath * 0.24D, 0.016D, red, green, blue, strength * (float) (1.0D - breath) * 0.54F, 32);
        }
        case "triumphal_song" -> {
            for (int ring = 0; ring < 3; ring++) {
                // Three horizontal rings a third of a cycle apart rise 2.1 blocks every 18.2
                // ticks, widening from 0.42 to 1.30 and fading as they climb.
                double rise = positiveMod(animationTicks * 0.055D + ring * 0.33D, 1.0D);
                drawOrientedRing(consumer, pose, focus.m_82520_(0.0D, rise * 2.10D - 0.35D, 0.0D), right, forward,
                        0.42D + rise * 0.88D, 0.014D, red, green, blue, strength * (float) (1.0D - rise) * 0.52F, 36);
            }
        }
        case "royal_procession" -> {
            for (int banner = 0; banner < 4; banner++) {
                // Four banners on the world axes, not turned with forward, 1.45 from the focus.
                double angle = banner * 6.2831855F / 4.0D;
                Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
                Vec3 foot = focus.m_82549_(direction.m_82490_(1.45D));
                Vec3 top = foot.m_82520_(0.0D, 1.55D + (banner % 2) * 0.35D, 0.0D);
                drawDiamondBeam(consumer, pose, camera, foot, top, 0.025D, red, green, blue, strength * 0.42F);
                // The flag runs along direction × up, a horizontal tangent, 0.48 out and 0.22
                // down.
                Vec3 cloth = top.m_82549_(direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_().m_82490_(0.48D))
                        .m_82520_(0.0D, -0.22D, 0.0D);
                drawDiamondBeam(consumer, pose, camera, top, cloth, 0.075D, red, green, blue, strength * 0.36F);
            }
        }
        case "myriad_victory" -> {
            for (int ribbon = 0; ribbon < 3; ribbon++) {
                Vec3 previous = null;
                // Three spirals of 18 segments each, two full turns, narrowing from radius 1.6 to
                // 0.6 while rising from -0.30 to 2.10.
                for (int step = 0; step <= 18; step++) {
                    double progress = step / 18.0D;
                    double angle = animationTicks * (0.060D + ribbon * 0.008D)
                            + ribbon * 6.2831855F / 3.0D + progress * 6.2831854820251465D * 2.0D;
                    Vec3 point = focus.m_82549_(right.m_82490_(Math.cos(angle) * (1.6D - progress)))
                            .m_82549_(forward.m_82490_(Math.sin(angle) * (1.6D - progress)))
                            .m_82520_(0.0D, progress * 2.40D - 0.30D, 0.0D);
                    if (previous != null)
                        drawDiamondBeam(consumer, pose, camera, previous, point, 0.012D, red, green, blue, strength * 0.28F);
                    previous = point;
                }
            }
        }
        default -> {
        }
        }
    }

    /**
     * Remainder folded into 0..modulus: -0.3 with modulus 1 gives -0.3 + 1 = 0.7.
     */
    private static double positiveMod(double value, double modulus) {
        double result = value % modulus;
        return result < 0.0D ? result + modulus : result;
    }

    /**
     * Mote height above the focus for a given flow style. Gold dust rises from -0.15 to 2.5 over
     * life, laurel rain sinks from 1.45 to 0.35, holy fire climbs from -0.40 to 2.80 with a small
     * wobble, and royal procession ignores life and stacks by index mod 7.
     */
    private static double chargeHeight(String flowStyle, double life, int index, double phase) {
        return switch (flowStyle) {
        case "quiet_breath" -> 0.46D + Math.sin(life * Math.PI) * 0.35D;
        case "triumphal_song" -> 0.55D + Math.sin(life * 6.2831854820251465D) * 0.52D;
        case "royal_procession" -> 0.30D + (index % 7) * 0.27D;
        case "myriad_victory" -> 0.35D + life * 1.75D + Math.sin(phase * 6.2831854820251465D) * 0.28D;
        case "gold_dust" -> -0.15D + life * 2.65D + (index % 3) * 0.08D;
        case "laurel_rain" -> 1.45D - life * 1.10D + (index % 4) * 0.12D;
        case "holy_fire" -> -0.40D + life * 3.20D + Math.sin(phase * 6.2831854820251465D) * 0.15D;
        default -> 0.25D + (index % 7) * 0.31D + Math.sin(phase * 6.2831854820251465D) * 0.22D;
        };
    }

    /**
     * A blade storm around the raised blade: three helical streams and eight rising glints.
     * visibility eases in between raise progress 0.10 and 0.58. It uses the same tilted up axis
     * and grip point as renderCharge, so it wraps the same blade.
     */
    private static void renderBladeTempest(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 center, Vec3 forward,
            float raiseProgress, double animationTicks, long seed) {
        float visibility = smooth(Mth.m_14036_((raiseProgress - 0.10F) / 0.48F, 0.0F, 1.0F));
        if (visibility <= 0.002F)
            return;
        Vec3 right = side(forward);
        Vec3 hand = raisedBladeAnchor(center, forward);
        Vec3 up = new Vec3(forward.f_82479_ * 0.14D, 1.0D, forward.f_82481_ * 0.14D).m_82541_();
        Vec3 around = up.m_82537_(right).m_82541_();
        float shimmer = 0.9F + 0.1F * Mth.m_14031_((float) (animationTicks * 0.62D));
        for (int stream = 0; stream < 3; stream++) {
            Vec3 previous = null;
            for (int step = 0; step <= 12; step++) {
                // Thirteen points per stream climb from 1.10 to 15.26 along the blade.
                double height = 1.10D + step * 1.18D;
                double angle = animationTicks * (0.042D + stream * 0.004D)
                        + stream * 6.2831855F / 3.0D + step * 0.48D + seed * 0.00017D;
                // The waist tightens by 0.035 per step with a ±0.22 ripple, narrowing the spiral
                // toward the tip.
                double waist = 1.15D - step * 0.035D + 0.22D * Math.sin(step * 0.64D + stream);
                Vec3 radius = right.m_82490_(Math.cos(angle) * waist).m_82549_(around.m_82490_(Math.sin(angle) * waist));
                Vec3 point = hand.m_82549_(up.m_82490_(height)).m_82549_(radius);
                if (previous != null) {
                    drawDiamondBeam(consumer, pose, camera, previous, point,
                            0.019D + (stream % 2) * 0.008D, stream % 2 == 0 ? 1.0F : 0.78F,
                            stream % 2 == 0 ? 0.83F : 0.88F, stream % 2 == 0 ? 0.32F : 0.92F,
                            visibility * shimmer * (0.18F + stream * 0.04F));
                }
                previous = point;
            }
        }
        for (int index = 0; index < 8; index++) {
            // Each glint climbs 0.028 per tick and wraps within a 14.6-block span, so each one
            // cycles about every 521 ticks.
            double height = 1.20D + ((index * 1.82D + animationTicks * 0.028D) % 14.6D);
            double angle = index * 2.21D - animationTicks * 0.026D + seed * 0.00041D;
            double radius = 0.88D + (index % 3) * 0.25D;
            Vec3 center3 = hand.m_82549_(up.m_82490_(height)).m_82549_(right.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(around.m_82490_(Math.sin(angle) * radius));
            Vec3 world = right.m_82490_(0.14D + (index % 3) * 0.05D);
            Vec3 sky = around.m_82490_(0.10D + (index % 2) * 0.05D);
            float glow = visibility * (0.16F + (index % 3) * 0.05F) * shimmer;
            drawDiamondBeam(consumer, pose, camera, center3.m_82546_(world), center3.m_82549_(world), 0.038D,
                    0.92F, 0.94F, 0.86F, glow);
            drawDiamondBeam(consumer, pose, camera, center3.m_82546_(sky), center3.m_82549_(sky), 0.031D,
                    1.0F, 0.78F, 0.30F, glow * 0.76F);
        }
    }

    /**
     * Burst at the blade tip once ready is positive: eight rays crossing a point 0.1 above the tip
     * in the up/right plane, from 0.28 on one side to 1.15 to 1.59 on the other, tipped ±0.18
     * along forward. A cross grows with ready to ±1.45 sideways and ±1.05 vertically.
     */
    private static void drawCrownPressure(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 tip,
            Vec3 forward, float ready, float facet, long seed) {
        if (ready <= 0.0F)
            return;
        Vec3 right = side(forward);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 pressureCenter = tip.m_82520_(0.0D, 0.10D, 0.0D);
        for (int index = 0; index < 8; index++) {
            double angle = index * 6.2831855F / 8.0D + seed * 0.0021D;
            Vec3 radial = up.m_82490_(Math.cos(angle)).m_82549_(right.m_82490_(Math.sin(angle)));
            Vec3 inner = pressureCenter.m_82546_(radial.m_82490_(0.28D));
            Vec3 outer = pressureCenter.m_82549_(radial.m_82490_(1.15D + (index % 3) * 0.22D)
                    .m_82549_(forward.m_82490_((index & 1) == 0 ? 0.18D : -0.18D)));
            drawDiamondBeam(consumer, pose, camera, inner, outer, 0.045D, 1.0F, 0.76F, 0.14F,
                    ready * (0.32F + (index % 2) * 0.12F) * facet);
        }
        drawDiamondBeam(consumer, pose, camera, pressureCenter.m_82546_(right.m_82490_(1.45D * ready)),
                pressureCenter.m_82549_(right.m_82490_(1.45D * ready)), 0.060D, 1.0F, 0.96F, 0.64F, ready * facet * 0.72F);
        drawDiamondBeam(consumer, pose, camera, pressureCenter.m_82546_(up.m_82490_(1.05D * ready)),
                pressureCenter.m_82549_(up.m_82490_(1.05D * ready)), 0.060D, 1.0F, 0.96F, 0.64F, ready * facet * 0.72F);
    }

    /**
     * The follow-up charge: a greatsword laid almost flat toward the negative side, a faint ghost
     * of it, a ground ring with a seal, and streaks along the sword. The caller has already
     * lowered center by 0.7. alignment eases in over the first 26% of progress, descend runs from
     * 0.30 to 0.84, and the ghost and streaks fade between 0.54 and 0.86.
     */
    private static void renderFollowUpCharge(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 cam,
            Vec3 center,
            Vec3 forward,
            float progress,
            double now,
            long seed
    ) {
        float alignment = easeOutCubic(Mth.m_14036_(progress / 0.26F, 0.0F, 1.0F));
        float descend = smooth(Mth.m_14036_((progress - 0.30F) / 0.54F, 0.0F, 1.0F));
        float faintOverlap = 1.0F - smooth(Mth.m_14036_((progress - 0.54F) / 0.32F, 0.0F, 1.0F));
        float breathing = 0.92F + 0.08F * Mth.m_14031_((float) (now * 0.66D));
        float alpha = alignment * (0.88F + descend * 0.12F) * breathing;
        float ghostAlignment = easeOutCubic(Mth.m_14036_((progress - 0.07F) / 0.28F, 0.0F, 1.0F));
        // The ghost sits 0.06 rad further round, starts 0.07 later and draws at 13% alpha.
        drawGreatswordAtAngle(vc, mat, cam, center, forward, -1.49D, ghostAlignment, alpha * faintOverlap * 0.13F);
        // alignment goes in as the sword's length factor, so the sword grows out from the grip as
        // it aligns.
        drawGreatswordAtAngle(vc, mat, cam, center, forward, -1.43D, alignment, alpha);
        Vec3 horizontal = side(forward);
        // Uses the same angle formula as drawGreatswordAtAngle, so the streaks lie along the main
        // sword.
        Vec3 descentDirection = forward.m_82490_(Math.cos(-1.43D)).m_82549_(horizontal.m_82490_(Math.sin(-1.43D))).m_82541_();
        Vec3 swordGrip = center.m_82520_(0.0D, 1.45D, 0.0D);
        Vec3 floor = center.m_82520_(0.0D, 0.06D, 0.0D);
        // The ground ring tightens from 1.55 to 1.31 as descend completes.
        drawGroundRing(vc, mat, floor, 1.55D - descend * 0.24D, 0.032D, 1.0F, 0.78F, 0.22F, alignment * breathing * 0.72F, 40);
        drawRoyalSeal(vc, mat, floor, forward, alignment, alignment * breathing * 0.48F, seed + 17L);

        // Streaks converging on the grip along the sword's axis
        for (int i = 0; i < 5; i++) {
            double offset = 2.2D + i * 0.82D;
            // Streaks start 2.2 to 5.48 behind the grip along the sword, raised 0.35 or 0.80, and
            // end 1.2 to 7.8 ahead of it.
            Vec3 start = swordGrip.m_82546_(descentDirection.m_82490_(offset))
                    .m_82520_(0.0D, 0.35D + (i % 2) * 0.45D, 0.0D)
                    .m_82549_(horizontal.m_82490_(Math.sin(seed * 0.01D + i) * 0.28D));
            Vec3 end = swordGrip.m_82549_(descentDirection.m_82490_(1.2D + i * 1.65D));
            drawDiamondBeam(vc, mat, cam, start, end, 0.027D, 1.0F, 0.59F, 0.08F, alignment * faintOverlap * (0.28F + i * 0.045F));
        }
    }

    /**
     * First divine slash: a blade chopping down from high above to the ground ahead, then scar,
     * shockwave ring, cracks and pillars. The blade eases in over the first 16% of progress,
     * followThrough fades it from 0.18 to 0.36, and recovery fades the scar marks from 0.56 to
     * 0.90.
     */
    private static void renderFirstSlash(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, long seed) {
        float blade = easeInCubic(Mth.m_14036_(progress / 0.16F, 0.0F, 1.0F));
        float followThrough = 1.0F - smooth(Mth.m_14036_((progress - 0.18F) / 0.18F, 0.0F, 1.0F));
        float recovery = 1.0F - smooth(Mth.m_14036_((progress - 0.56F) / 0.34F, 0.0F, 1.0F));
        Vec3 horizontal = side(forward);
        Vec3 base = center.m_82549_(forward.m_82490_(0.80D)).m_82520_(0.0D, 0.18D, 0.0D);
        // The tip moves from 2.8 ahead and 14.3 up to 20 ahead and 0.3 up. At progress 0.08, blade
        // is 0.125, putting the tip 4.95 ahead and 12.55 up.
        Vec3 tip = center.m_82549_(forward.m_82490_(2.8D + blade * 17.2D)).m_82520_(0.0D, (1.0D - blade) * 14.0D + 0.30D, 0.0D);

        // Trailing copies of the blade, slightly behind in time
        for (int echo = 2; echo >= 1; echo--) {
            float trailingBlade = easeInCubic(Mth.m_14036_((progress - echo * 0.022F) / 0.16F, 0.0F, 1.0F));
            Vec3 trailingTip = center.m_82549_(forward.m_82490_(2.8D + trailingBlade * 17.2D))
                    .m_82520_(0.0D, (1.0D - trailingBlade) * 14.0D + 0.30D, 0.0D);
            // Echo 2 is drawn first at 0.06 alpha, then echo 1 at 0.095, trailing 0.044 and 0.022
            // progress behind.
            drawBladePlane(vc, mat, base, trailingTip, horizontal, 1.08D, 0.84F, 0.30F, 0.035F, followThrough * (0.13F - echo * 0.035F));
        }

        drawBladePlane(vc, mat, base, tip, horizontal, 1.48D, 0.38F, 0.07F, 0.015F, followThrough * 0.34F);
        drawBladePlane(vc, mat, base, tip, horizontal, 0.68D, 1.0F, 0.56F, 0.08F, followThrough * 0.84F);

        Vec3 edgeForward = tip.m_82546_(base).m_82541_();
        // Perpendicular to both the blade and the side axis, so this thin plane crosses the two
        // wider ones.
        Vec3 edgeSide = edgeForward.m_82537_(horizontal).m_82541_();
        drawBladePlane(vc, mat, base, tip, edgeSide, 0.14D, 1.0F, 0.96F, 0.72F, followThrough * 0.72F);
        drawDiamondBeam(vc, mat, cam, base, tip, 0.105D, 1.0F, 0.98F, 0.80F, followThrough * 0.92F);

        // Ground effects start at progress 0.14, when the blade has already landed.
        if (progress > 0.14F) {
            float scar = easeOutCubic(Mth.m_14036_((progress - 0.14F) / 0.25F, 0.0F, 1.0F));
            drawLineScar(vc, mat, center, forward, scar, recovery, seed, 0.12D);
            float impactPulse = Mth.m_14036_((progress - 0.14F) / 0.16F, 0.0F, 1.0F);
            Vec3 impact = center.m_82549_(forward.m_82490_(1.4D)).m_82520_(0.0D, 0.07D, 0.0D);
            // The shockwave sits 1.4 ahead and widens from 0.65 to 4.45 between progress 0.14 and
            // 0.30, fading as it grows.
            drawGroundRing(vc, mat, impact, 0.65D + impactPulse * 3.8D, 0.075D, 1.0F, 0.56F, 0.08F, (1.0F - smooth(impactPulse)) * 0.72F, 48);
            drawBranchingCracks(vc, mat, center, forward, scar, recovery * 0.62F, seed);
            drawJudgmentPillars(vc, mat, cam, center, forward, progress, seed);
        }
    }

    /**
     * Second divine slash: a greatsword sweeps across, while two wide arcs (radius 13.92 and
     * 14.16, about ±85 degrees) sweep in between progress 0.02 and 0.20. A fan scar opens between
     * 0.11 and 0.37, and a ground ring widens from 0.9 to 7.3 between 0.095 and 0.235. Everything
     * fades between 0.48 and 0.82.
     */
    private static void renderSecondSlashGlow(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, long seed, double now) {
        float arc = easeOutCubic(Mth.m_14036_((progress - 0.02F) / 0.18F, 0.0F, 1.0F));
        float fade = 1.0F - smooth(Mth.m_14036_((progress - 0.48F) / 0.34F, 0.0F, 1.0F));
        Vec3 swordCenter = center.m_82520_(0.0D, 0.65D, 0.0D);
        renderSweepingGreatsword(vc, mat, cam, center, forward, progress, fade, now);
        drawArc(vc, mat, swordCenter, forward, 13.92D, arc, 1.4835D, 0.48D, 0.42F, 0.07F, 0.018F, fade * 0.34F);
        drawArc(vc, mat, swordCenter.m_82549_(forward.m_82490_(0.16D)), forward, 14.16D, arc, 1.4835D, 0.065D, 1.0F, 0.92F, 0.62F, fade * 0.90F);

        float scar = easeOutCubic(Mth.m_14036_((progress - 0.11F) / 0.26F, 0.0F, 1.0F));
        drawFanScar(vc, mat, center, forward, scar, fade * 0.78F, seed, 0.11D);
        float impactPulse = Mth.m_14036_((progress - 0.095F) / 0.14F, 0.0F, 1.0F);
        drawGroundRing(vc, mat, center.m_82520_(0.0D, 0.07D, 0.0D), 0.90D + impactPulse * 6.4D, 0.065D, 1.0F, 0.62F, 0.10F, fade * (1.0F - smooth(impactPulse)) * 0.68F, 56);
    }

    /**
     * The sword swings from -1.43 to 1.43 rad between progress 0.015 and 0.185, eased in and out.
     * Its brightness goes from the charge's pulse to steady over the first 8% and fades between
     * 0.42 and 0.68, on top of the caller's fade. Two echoes trail 0.09 and 0.18 of the sweep
     * behind at 10.5% and 7% alpha.
     */
    private static void renderSweepingGreatsword(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, float fade, double now) {
        float sweepProgress = Mth.m_14036_((progress - 0.015F) / 0.170F, 0.0F, 1.0F);
        float sweep = easeInOutCubic(sweepProgress);
        float fullPresence = 0.92F + 0.08F * Mth.m_14031_((float) (now * 0.66D));
        float chargeToSwordFade = smooth(Mth.m_14036_(progress / 0.08F, 0.0F, 1.0F));
        float chargeFade = 1.0F - smooth(Mth.m_14036_((progress - 0.42F) / 0.26F, 0.0F, 1.0F));
        // Blend from the pulsing charge brightness to a steady one
        float chargePresence = Mth.m_14179_(chargeToSwordFade, fullPresence, 1.0F);
        float swordFade = fade * chargeFade * chargePresence;
        double angle = Mth.m_14139_(sweep, -1.4300D, 1.4300D);
        drawGreatswordAtAngle(vc, mat, cam, center, forward, angle, 1.0F, swordFade);

        for (int echo = 1; echo <= 2; echo++) {
            float echoProgress = Mth.m_14036_(sweepProgress - echo * 0.090F, 0.0F, 1.0F);
            double echoAngle = Mth.m_14139_(easeInOutCubic(echoProgress), -1.4300D, 1.4300D);
            drawGreatswordAtAngle(vc, mat, cam, center, forward, echoAngle, 1.0F, swordFade * (0.14F - echo * 0.035F));
        }
    }

    /**
     * Greatsword lying in a horizontal direction turned angle rad from forward toward
     * side(forward), gripped 1.45 above center. The pommel sits 1.65 × length behind the grip, the
     * guard 0.82 ahead and the tip 15.6 × length ahead. side(blade) is horizontal and
     * perpendicular to the blade, so the crossguard beams lie across it.
     */
    private static void drawGreatswordAtAngle(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, double angle, float length, float alpha) {
        if (alpha <= 0.002F || length <= 0.0F) {
            return;
        }

        Vec3 horizontal = side(forward);
        Vec3 blade = forward.m_82490_(Math.cos(angle)).m_82549_(horizontal.m_82490_(Math.sin(angle))).m_82541_();
        Vec3 vertical = side(blade);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

        Vec3 grip = center.m_82520_(0.0D, 1.45D, 0.0D);
        Vec3 pommel = grip.m_82546_(blade.m_82490_(1.65D * length));
        Vec3 guard = grip.m_82549_(blade.m_82490_(0.82D));
        Vec3 tip = grip.m_82549_(blade.m_82490_(15.6D * length));

        // The two wide planes spread along world up, giving an upright sheet; the narrow one
        // crosses it horizontally.
        drawBladePlane(vc, mat, guard, tip, up, 1.22D, 0.34F, 0.035F, 0.010F, alpha * 0.30F);
        drawBladePlane(vc, mat, guard, tip, up, 0.70D, 1.0F, 0.55F, 0.07F, alpha * 0.82F);
        drawBladePlane(vc, mat, guard, tip, vertical, 0.18D, 1.0F, 0.96F, 0.72F, alpha * 0.88F);
        drawDiamondBeam(vc, mat, cam, guard, tip, 0.075D, 1.0F, 1.0F, 0.88F, alpha * 0.92F);
        drawDiamondBeam(vc, mat, cam, pommel, guard, 0.16D, 0.34F, 0.10F, 0.035F, alpha * 0.92F);
        drawDiamondBeam(vc, mat, cam, grip.m_82546_(vertical.m_82490_(1.18D)), grip.m_82549_(vertical.m_82490_(1.18D)), 0.13D, 0.96F, 0.62F, 0.13F, alpha);
        drawDiamondBeam(vc, mat, cam, grip.m_82546_(vertical.m_82490_(0.72D)), grip.m_82549_(vertical.m_82490_(0.72D)), 0.055D, 1.0F, 0.99F, 0.80F, alpha);
    }

    /**
     * Ground seal: a ring of radius 2.82 and eight spokes, starting along forward, since atan2(z,
     * x) is the forward heading in XZ. Spoke ends grow with progress. Even spokes also get two
     * fork ribbons, from points ±0.24 to either side at 2.68, to the spoke end.
     */
    private static void drawRoyalSeal(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float progress, float alpha, long seed) {
        if (progress <= 0.0F || alpha <= 0.002F) {
            return;
        }

        double baseAngle = Math.atan2(forward.f_82481_, forward.f_82479_);
        drawGroundRing(vc, mat, center, 2.82D, 0.035D, 0.98F, 0.52F, 0.07F, alpha * 0.56F, 64);
        // Eight spokes evenly spaced around the ring, starting at the facing direction
        for (int i = 0; i < 8; i++) {
            double angle = baseAngle + i * 6.2831855F / 8.0D;
            Vec3 outward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            Vec3 tangent = new Vec3(-outward.f_82481_, 0.0D, outward.f_82479_);
            double lift = 0.5D + 0.5D * Math.sin(seed * 0.011D + i * 1.91D);
            double inner = 2.08D + lift * 0.08D;
            // The outer end is 3.10 to 3.44 × progress, held at least at the inner end. At
            // progress 0.5 it stays clamped, so the zero-length ribbon is skipped; spokes show
            // only past progress 0.63 to 0.67.
            double outer = (3.10D + lift * 0.34D) * progress;
            Vec3 innerPoint = center.m_82549_(outward.m_82490_(inner));
            Vec3 outerPoint = center.m_82549_(outward.m_82490_(Math.max(inner, outer)));
            drawGroundRibbon(vc, mat, innerPoint, outerPoint, 0.035D, 1.0F, 0.66F, 0.12F, alpha * (0.42F + (i % 3) * 0.09F));

            if ((i & 1) == 0) {
                Vec3 fork = center.m_82549_(outward.m_82490_(2.68D));
                Vec3 forkA = fork.m_82549_(tangent.m_82490_(0.24D));
                Vec3 forkB = fork.m_82546_(tangent.m_82490_(0.24D));
                drawGroundRibbon(vc, mat, forkA, outerPoint, 0.030D, 1.0F, 0.86F, 0.42F, alpha * 0.42F);
                drawGroundRibbon(vc, mat, forkB, outerPoint, 0.030D, 1.0F, 0.86F, 0.42F, alpha * 0.42F);
            }
        }
    }

    /**
     * Five cracks at 3.0 to 15.6 ahead, branching mostly sideways. The side is picked by the
     * parity of seed + i, so they usually alternate. Crack i starts once progress passes 0.088 × i
     * and reaches full length at 0.8 + 0.088 × i.
     */
    private static void drawBranchingCracks(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float progress, float alpha, long seed) {
        Vec3 horizontal = side(forward);
        for (int i = 0; i < 5; i++) {
            float local = smooth(Mth.m_14036_(progress * 1.25F - i * 0.11F, 0.0F, 1.0F));
            if (local <= 0.0F) continue;
            double distance = 3.00D + i * 3.15D;
            // Branch to the left or right depending on the parity of seed + index
            double side = ((seed + i) & 1L) == 0L ? -1.0D : 1.0D;
            Vec3 root = center.m_82549_(forward.m_82490_(distance)).m_82520_(0.0D, 0.058D, 0.0D);
            Vec3 direction = forward.m_82490_(0.22D)
                    .m_82549_(horizontal.m_82490_(side))
                    .m_82541_();
            Vec3 tip = root.m_82549_(direction.m_82490_((1.25D + i * 0.24D) * local));
            drawGroundRibbon(vc, mat, root, tip, 0.110D, 0.30F, 0.025F, 0.008F, alpha * 0.42F);
            drawGroundRibbon(vc, mat, root, tip, 0.035D, 1.0F, 0.55F, 0.07F, alpha * 0.82F);
        }
    }

    /**
     * Four pillars 3.3, 8.45, 13.6 and 18.75 ahead, each rising and sinking over a 0.16 progress
     * window starting at 0.14 + 0.018 × i. rise is sin(π × phase), so a pillar peaks halfway
     * through its window. Outside the window, ends included, it is skipped.
     */
    private static void drawJudgmentPillars(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 center, Vec3 forward, float progress, long seed) {
        Vec3 horizontal = side(forward);
        for (int i = 0; i < 4; i++) {
            float phase = Mth.m_14036_((progress - 0.14F - i * 0.018F) / 0.16F, 0.0F, 1.0F);
            if (phase <= 0.0F || phase >= 1.0F) continue;
            float rise = Mth.m_14031_(phase * 3.1415927F);
            double distance = 3.30D + i * 5.15D;
            double wave = Math.sin(seed * 0.017D + i * 2.13D) * 0.16D;
            Vec3 base = center.m_82549_(forward.m_82490_(distance)).m_82549_(horizontal.m_82490_(wave)).m_82520_(0.0D, 0.08D, 0.0D);
            Vec3 top = base.m_82520_(0.0D, 1.20D + (i % 2) * 0.55D + rise * 2.4D, 0.0D);
            drawDiamondBeam(vc, mat, cam, base, top, 0.055D, 1.0F, 0.62F, 0.10F, rise * 0.54F);
            drawDiamondBeam(vc, mat, cam, base.m_82520_(0.0D, 0.12D, 0.0D), top, 0.018D, 1.0F, 0.98F, 0.76F, rise * 0.88F);
        }
    }

    /**
     * Lingering scar: it appears over the first 7.5% of progress, dims to 40% between 0.08 and
     * 0.26, and fades out over the last 30%, pulsing between 84% and 100%. Both shapes draw fully
     * opened; only alpha changes over time.
     */
    private static void renderScar(VertexConsumer vc, Matrix4f mat, ScarVisual s, float progress, double now) {
        float appear = easeOutCubic(Mth.m_14036_(progress / 0.075F, 0.0F, 1.0F));
        float persistent = 1.0F - 0.60F * smooth(Mth.m_14036_((progress - 0.08F) / 0.18F, 0.0F, 1.0F));
        float disappear = 1.0F - smooth(Mth.m_14036_((progress - 0.70F) / 0.30F, 0.0F, 1.0F));
        float pulse = 0.92F + 0.08F * Mth.m_14031_((float) (now * 0.22D + s.seed));
        float alpha = appear * persistent * disappear * pulse;

        if (s.fan) {
            drawFanScar(vc, mat, s.origin, s.direction, 1.0F, alpha, s.seed, 0.055D);
        } else {
            drawLineScar(vc, mat, s.origin, s.direction, 1.0F, alpha, s.seed, 0.052D);
        }
    }

    private static void drawLineScar(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float open, float alpha, long seed, double halfWidth) {
        Vec3 horizontal = side(forward);
        Vec3 previous = center.m_82520_(0.0D, 0.055D, 0.0D);
        int iterations = 16;
        int visibleIterations = Math.max(1, Mth.m_14167_(iterations * open));
        for (int i = 1; i <= visibleIterations; i++) {
            double distance = 20.0D * i / iterations;
            double zig = Math.sin(seed * 0.017D + i * 2.41D) * 0.22D;
            Vec3 point = center.m_82549_(forward.m_82490_(distance)).m_82549_(horizontal.m_82490_(zig)).m_82520_(0.0D, 0.055D, 0.0D);
            drawGroundRibbon(vc, mat, previous, point, halfWidth * 2.8D, 0.28F, 0.035F, 0.010F, alpha * 0.35F);
            drawGroundRibbon(vc, mat, previous, point, halfWidth, 1.0F, 0.58F, 0.08F, alpha);
            previous = point;
        }
    }

    /**
     * Fan scar: an arc of radius 14 spanning ±1.4835 rad, split into 48 segments and revealed from
     * one end as open grows. Seven radial cracks reach 8.8 to 12.2 × open, with their angles
     * jittered by ±0.055 rad from the seed.
     */
    private static void drawFanScar(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, float open, float alpha, long seed, double halfWidth) {
        Vec3 base = center.m_82520_(0.0D, 0.06D, 0.0D);
        Vec3 horizontal = side(forward);
        int segments = 48;
        int visibleSegments = Math.max(1, Mth.m_14167_(segments * open));
        Vec3 previous = fanPoint(base, forward, horizontal, -1.4835D, 14.0D);
        for (int i = 1; i <= visibleSegments; i++) {
            double angle = Mth.m_14139_((double) i / segments, -1.4835D, 1.4835D);
            Vec3 point = fanPoint(base, forward, horizontal, angle, 14.0D);
            drawGroundRibbon(vc, mat, previous, point, halfWidth * 2.5D, 0.30F, 0.035F, 0.010F, alpha * 0.32F);
            drawGroundRibbon(vc, mat, previous, point, halfWidth, 1.0F, 0.62F, 0.10F, alpha);
            previous = point;
        }

        // Radial cracks from the center out across the fan
        for (int i = 0; i < 7; i++) {
            double angle = Mth.m_14139_(i / 6.0D, -1.35D, 1.35D) + Math.sin(seed * 0.013D + i * 2.70D) * 0.055D;
            Vec3 tip = fanPoint(base, forward, horizontal, angle, (8.8D + (i % 3) * 1.7D) * open);
            drawGroundRibbon(vc, mat, base, tip, halfWidth * 0.55D, 0.95F, 0.42F, 0.040F, alpha * 0.58F);
        }
    }

    /**
     * Flat band arc with half angle angle and half width halfWidth, swept from -angle as progress
     * grows. ceil(56 × progress) of 56 segments are drawn, so progress 0.5 shows the half from
     * -angle to 0. slashPoint lifts the middle slightly above the ends.
     */
    private static void drawArc(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, double radius, float progress, double angle, double halfWidth, float red, float green, float blue, float alpha) {
        if (alpha <= 0.002F || progress <= 0.0F) return;
        Vec3 horizontal = side(forward);
        int segments = 56;
        int visibleSegments = Math.max(1, Mth.m_14167_(segments * progress));
        for (int i = 0; i < visibleSegments; i++) {
            double a = Mth.m_14139_((double) i / segments, -angle, angle);
            double b = Mth.m_14139_((double) (i + 1) / segments, -angle, angle);
            Vec3 outerA = slashPoint(center, forward, horizontal, a, radius + halfWidth);
            Vec3 outerB = slashPoint(center, forward, horizontal, b, radius + halfWidth);
            Vec3 innerB = slashPoint(center, forward, horizontal, b, radius - halfWidth);
            Vec3 innerA = slashPoint(center, forward, horizontal, a, radius - halfWidth);
            quad(vc, mat, outerA, outerB, innerB, innerA, red, green, blue, alpha);
        }
    }

    /**
     * Textured arc like drawArc. The sweep follows reveal over the first revealPortion of
     * progress, and the arc fades from doneAt to the end; the divisor is kept at least 0.01 so
     * doneAt near 1 cannot divide by zero. U runs along the whole arc, so a part-revealed arc
     * shows only the start of the texture.
     */
    private static void renderTexturedArc(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, double radius, float progress, double angle, double halfWidth, float maxAlpha, float revealPortion, float doneAt) {
        float reveal = smooth(Mth.m_14036_(progress / revealPortion, 0.0F, 1.0F));
        float fade = 1.0F - smooth(Mth.m_14036_((progress - doneAt) / Math.max(0.01F, 1.0F - doneAt), 0.0F, 1.0F));
        float alpha = fade * maxAlpha;
        if (alpha <= 0.002F) return;
        Vec3 horizontal = side(forward);
        int segments = 56;
        int last = Math.max(1, Mth.m_14167_(segments * reveal));
        for (int i = 0; i < last; i++) {
            double a = Mth.m_14139_((double) i / segments, -angle, angle);
            double b = Mth.m_14139_((double) (i + 1) / segments, -angle, angle);
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;
            Vec3 outerA = slashPoint(center, forward, horizontal, a, radius + halfWidth);
            Vec3 outerB = slashPoint(center, forward, horizontal, b, radius + halfWidth);
            Vec3 innerB = slashPoint(center, forward, horizontal, b, radius - halfWidth);
            Vec3 innerA = slashPoint(center, forward, horizontal, a, radius - halfWidth);
            texturedQuad(vc, mat, outerA, outerB, innerB, innerA, u0, u1, alpha);
        }
    }

    /**
     * Tinted textured arc: peak is the progress span of the sweep and fade where fading starts,
     * e.g. peak 0.14 and fade 0.28 sweep in by 0.14 and fade out from 0.28 to 1. Quad edges at the
     * sweep's trailing side get 62% alpha.
     */
    private static void renderTexturedArcTinted(VertexConsumer consumer, Matrix4f pose, Vec3 center, Vec3 direction,
                                                double radius, float progress, double halfAngle, double width,
                                                float alpha, float peak, float fade, float red, float green, float blue) {
        float in = smooth(Mth.m_14036_(progress / peak, 0.0F, 1.0F));
        float out = 1.0F - smooth(Mth.m_14036_((progress - fade) / Math.max(0.01F, 1.0F - fade), 0.0F, 1.0F));
        float brightness = out * alpha;
        if (brightness <= 0.002F) {
            return;
        }
        Vec3 side = side(direction);
        int segments = 56;
        int sweep = Math.max(1, Mth.m_14167_(segments * in));
        for (int index = 0; index < sweep; index++) {
            double start = Mth.m_14139_((double) index / segments, -halfAngle, halfAngle);
            double end = Mth.m_14139_((double) (index + 1) / segments, -halfAngle, halfAngle);
            float v0 = (float) index / segments;
            float v1 = (float) (index + 1) / segments;
            Vec3 outerStart = slashPoint(center, direction, side, start, radius + width);
            Vec3 outerEnd = slashPoint(center, direction, side, end, radius + width);
            Vec3 innerEnd = slashPoint(center, direction, side, end, radius - width);
            Vec3 innerStart = slashPoint(center, direction, side, start, radius - width);
            tintedTexturedArcQuad(consumer, pose, outerStart, outerEnd, innerEnd, innerStart, v0, v1,
                    red, green, blue, brightness);
        }
    }

    /**
     * angle 0 points along direction and positive angles toward side. The point is raised by
     * cos(angle) × radius × 0.055, so at radius 5.78 the middle of an arc sits 0.32 up while an
     * end at 1.42 rad sits about 0.05 up.
     */
    private static Vec3 slashPoint(Vec3 center, Vec3 direction, Vec3 side, double angle, double radius) {
        return center.m_82549_(side.m_82490_(Math.sin(angle) * radius))
                .m_82549_(direction.m_82490_(Math.cos(angle) * radius))
                .m_82520_(0.0D, Math.cos(angle) * radius * 0.055D, 0.0D);
    }

    /**
     * Same as slashPoint without the lift, so fan shapes stay flat on the ground.
     */
    private static Vec3 fanPoint(Vec3 center, Vec3 direction, Vec3 side, double angle, double radius) {
        return center.m_82549_(direction.m_82490_(Math.cos(angle) * radius))
                .m_82549_(side.m_82490_(Math.sin(angle) * radius));
    }

    /**
     * Elongated blade shape: narrow at the handle (42% of halfWidth), full width at a shoulder,
     * then a point at the tip. The shoulder sits min(2.4, 20% of the length) back from the tip:
     * 2.0 for a 10-block blade, 2.4 for 18.5. A degenerate length or very low alpha draws nothing.
     */
    private static void drawBladePlane(VertexConsumer consumer, Matrix4f pose, Vec3 handle, Vec3 tip, Vec3 axis,
                                       double halfWidth, float red, float green, float blue, float alpha) {
        Vec3 delta = tip.m_82546_(handle);
        if (delta.m_82556_() < 0.00001D || alpha <= 0.002F) {
            return;
        }
        Vec3 normal = axis.m_82541_().m_82490_(halfWidth);
        Vec3 shoulder = tip.m_82546_(delta.m_82541_().m_82490_(Math.min(2.4D, delta.m_82553_() * 0.20D)));
        Vec3 handleA = handle.m_82549_(normal.m_82490_(0.42D));
        Vec3 shoulderA = shoulder.m_82549_(normal);
        Vec3 shoulderB = shoulder.m_82546_(normal);
        Vec3 handleB = handle.m_82546_(normal.m_82490_(0.42D));
        quad(consumer, pose, handleA, shoulderA, tip, handleB, red, green, blue, alpha);
        quad(consumer, pose, handleA, tip, shoulderB, handleB, red, green, blue, alpha);
    }

    /**
     * Flat annulus in the XZ plane at center's height; width is added and subtracted from radius,
     * so it is a half width.
     */
    private static void drawGroundRing(VertexConsumer consumer, Matrix4f pose, Vec3 center, double radius,
                                       double width, float red, float green, float blue, float alpha, int segments) {
        for (int index = 0; index < segments; index++) {
            double a0 = index * 6.2831855F / segments;
            double a1 = (index + 1) * 6.2831855F / segments;
            Vec3 outerStart = center.m_82520_(Math.cos(a0) * (radius + width), 0.0D, Math.sin(a0) * (radius + width));
            Vec3 outerEnd = center.m_82520_(Math.cos(a1) * (radius + width), 0.0D, Math.sin(a1) * (radius + width));
            Vec3 innerEnd = center.m_82520_(Math.cos(a1) * (radius - width), 0.0D, Math.sin(a1) * (radius - width));
            Vec3 innerStart = center.m_82520_(Math.cos(a0) * (radius - width), 0.0D, Math.sin(a0) * (radius - width));
            quad(consumer, pose, outerStart, outerEnd, innerEnd, innerStart, red, green, blue, alpha);
        }
    }

    /**
     * Flat ribbon on the XZ plane. Only the horizontal part of the run counts, so a purely
     * vertical run draws nothing; width is a half width to either side.
     */
    private static void drawGroundRibbon(VertexConsumer consumer, Matrix4f pose, Vec3 start, Vec3 end, double width,
                                         float red, float green, float blue, float alpha) {
        Vec3 delta = end.m_82546_(start).m_82542_(1.0D, 0.0D, 1.0D);
        if (delta.m_82556_() < 0.000001D || alpha <= 0.002F) {
            return;
        }
        Vec3 side = new Vec3(-delta.f_82481_, 0.0D, delta.f_82479_).m_82541_().m_82490_(width);
        quad(consumer, pose, start.m_82549_(side), end.m_82549_(side), end.m_82546_(side), start.m_82546_(side),
                red, green, blue, alpha);
    }

    /**
     * Beam from start to end. side is perpendicular to the beam and to the line toward the camera,
     * so the beam keeps a visible width from the camera. If the camera lies on the beam line it
     * falls back to world up, then to world X. The quad corners alternate the two offsets (start ±
     * side, end ± up) rather than using one offset throughout.
     */
    private static void drawDiamondBeam(VertexConsumer consumer, Matrix4f pose, Vec3 camera, Vec3 start, Vec3 end,
                                        double radius, float red, float green, float blue, float alpha) {
        Vec3 axis = end.m_82546_(start);
        if (axis.m_82556_() < 0.000001D || alpha <= 0.002F) {
            return;
        }
        Vec3 side = axis.m_82537_(camera.m_82546_(start));
        if (side.m_82556_() < 0.000001D) {
            side = axis.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 0.000001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_().m_82490_(radius);
        Vec3 up = axis.m_82541_().m_82537_(side).m_82541_().m_82490_(radius);
        quad(consumer, pose, start.m_82549_(side), end.m_82549_(up), end.m_82546_(side), start.m_82546_(up),
                red, green, blue, alpha);
    }

    // Emits both windings so the quad stays visible from either side.
    private static void quad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float red, float green, float blue, float alpha) {
        // Vertices a and d get 58% alpha, so each quad shades from its a–d edge to its b–c edge.
        vertex(consumer, pose, a, red, green, blue, alpha * 0.58F);
        vertex(consumer, pose, b, red, green, blue, alpha);
        vertex(consumer, pose, c, red, green, blue, alpha);
        vertex(consumer, pose, d, red, green, blue, alpha * 0.58F);
        vertex(consumer, pose, d, red, green, blue, alpha * 0.58F);
        vertex(consumer, pose, c, red, green, blue, alpha);
        vertex(consumer, pose, b, red, green, blue, alpha);
        vertex(consumer, pose, a, red, green, blue, alpha * 0.58F);
    }

    /**
     * Double-sided textured quad with white color. U runs u0 to u1 along the strip and V 0 to 1
     * from the a–b edge to the d–c edge, with 72% alpha on the a–d edge.
     */
    private static void texturedQuad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                     float u0, float u1, float alpha) {
        texturedVertex(consumer, pose, a, u0, 0.0F, alpha * 0.72F);
        texturedVertex(consumer, pose, b, u1, 0.0F, alpha);
        texturedVertex(consumer, pose, c, u1, 1.0F, alpha);
        texturedVertex(consumer, pose, d, u0, 1.0F, alpha * 0.72F);
        texturedVertex(consumer, pose, d, u0, 1.0F, alpha * 0.72F);
        texturedVertex(consumer, pose, c, u1, 1.0F, alpha);
        texturedVertex(consumer, pose, b, u1, 0.0F, alpha);
        texturedVertex(consumer, pose, a, u0, 0.0F, alpha * 0.72F);
    }

    private static void tintedTexturedArcQuad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                              float u0, float u1, float red, float green, float blue, float alpha) {
        tintedTexturedVertex(consumer, pose, a, u0, 0.0F, red, green, blue, alpha * 0.62F);
        tintedTexturedVertex(consumer, pose, b, u1, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, c, u1, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, d, u0, 1.0F, red, green, blue, alpha * 0.62F);
        tintedTexturedVertex(consumer, pose, d, u0, 1.0F, red, green, blue, alpha * 0.62F);
        tintedTexturedVertex(consumer, pose, c, u1, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, b, u1, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, a, u0, 0.0F, red, green, blue, alpha * 0.62F);
    }

    /**
     * Double-sided quad mapping the whole texture, with even alpha at all four corners.
     */
    private static void tintedTexturedQuad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                           float red, float green, float blue, float alpha) {
        tintedTexturedVertex(consumer, pose, a, 0.0F, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, b, 1.0F, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, c, 1.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, d, 0.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, d, 0.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, c, 1.0F, 1.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, b, 1.0F, 0.0F, red, green, blue, alpha);
        tintedTexturedVertex(consumer, pose, a, 0.0F, 0.0F, red, green, blue, alpha);
    }

    /**
     * Alpha is clamped to 0..1 here, so callers can multiply factors freely; the color channels
     * are not clamped.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float red, float green, float blue, float alpha) {
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    /**
     * Positions go through the pose matrix, whose camera translation is set in onRenderLevel;
     * light, overlay and normal are the same for every vertex.
     */
    private static void texturedVertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float u, float v, float alpha) {
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(1.0F, 1.0F, 1.0F, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static void tintedTexturedVertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float u, float v,
                                             float red, float green, float blue, float alpha) {
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Only type 0 swings follow the actor, 0.72 above its position; slash transients stay where
     * the packet put them.
     */
    private static Vec3 liveTransientOrigin(ClientLevel level, TransientVisual visual, float partialTick) {
        return visual.type == 0
                ? liveOrigin(level, visual.actorId, visual.origin, partialTick, 0.72D)
                : visual.origin;
    }

    /**
     * Looks the actor up by id each call and uses its position for the partial tick plus yOffset.
     * An actor not loaded here falls back to the stored point.
     */
    private static Vec3 liveOrigin(ClientLevel level, int actorId, Vec3 fallback, float partialTick, double yOffset) {
        Entity entity = level.m_6815_(actorId);
        return entity == null ? fallback : entity.m_20318_(partialTick).m_82520_(0.0D, yOffset, 0.0D);
    }

    /**
     * The actor's look direction flattened to XZ. It falls back when the actor is missing or looks
     * almost straight up or down, where the flattened vector is near zero.
     */
    private static Vec3 liveDirection(ClientLevel level, int actorId, Vec3 fallback) {
        Entity entity = level.m_6815_(actorId);
        if (entity == null) {
            return fallback;
        }
        Vec3 direction = entity.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        return direction.m_82556_() < 0.00001D ? fallback : direction.m_82541_();
    }

    /**
     * True while the local player's id has an entry in ACTIVE_SKILLS. Entries are pruned once per
     * tick, so this can lag a deadline by up to one tick.
     */
    public static boolean isLocalUltimateActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null && ACTIVE_SKILLS.containsKey(minecraft.f_91074_.m_19879_());
    }

    /**
     * True while the local player has a self charge stored; these are not expired by time, only by
     * packets or a level change.
     */
    public static boolean isLocalSelfChargeActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null && SELF_CHARGES.containsKey(minecraft.f_91074_.m_19879_());
    }

    /**
     * Horizontal unit direction from the packet; a zero vector becomes +Z, so later side() calls
     * get a usable axis.
     */
    private static Vec3 direction(VictoryVisualPacket packet) {
        Vec3 direction = new Vec3(packet.directionX(), 0.0D, packet.directionZ());
        return direction.m_82556_() < 0.00001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
    }

    /**
     * Quarter turn in XZ: (x, 0, z) becomes (-z, 0, x), normalized, so (0, 0, 1) gives (-1, 0, 0).
     * Any y in the input is ignored.
     */
    private static Vec3 side(Vec3 direction) {
        return new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_).m_82541_();
    }

    /**
     * Smoothstep, 3v² - 2v³: 0.25 gives 0.15625 and 0.5 gives 0.5. Inputs are not clamped here;
     * callers clamp first.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Fast start, slow finish: 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOutCubic(float value) {
        float inv = 1.0F - value;
        return 1.0F - inv * inv * inv;
    }

    /**
     * Slow start: 0.5 gives 0.125.
     */
    private static float easeInCubic(float value) {
        return value * value * value;
    }

    /**
     * Slow at both ends: 0.25 gives 0.0625 and 0.75 gives 1 - 0.125 / 2 = 0.9375.
     */
    private static float easeInOutCubic(float value) {
        return value < 0.5F
                ? 4.0F * value * value * value
                : 1.0F - (float) Math.pow(-2.0F * value + 2.0F, 3.0D) / 2.0F;
    }

    /**
     * Appends, then removes the oldest entries from the front until MAX_TRANSIENTS remain, so the
     * 33rd entry pushes out index 0.
     */
    private static void addTransient(TransientVisual visual) {
        TRANSIENTS.add(visual);
        if (TRANSIENTS.size() > MAX_TRANSIENTS) {
            TRANSIENTS.subList(0, TRANSIENTS.size() - MAX_TRANSIENTS).clear();
        }
    }

    /**
     * Removes entries in HashMap iteration order, which does not follow insertion, until at most
     * MAX_SCARS remain.
     */
    private static void trimScars() {
        while (SCARS.size() > MAX_SCARS) {
            SCARS.remove(SCARS.keySet().iterator().next());
        }
    }

    /**
     * Identity check: any different level object, even one for the same dimension, clears all
     * state before lastLevel is updated.
     */
    private static void ensureLevel(ClientLevel level) {
        if (lastLevel != level) {
            clear();
            lastLevel = level;
        }
    }

    /**
     * Empties all six collections and forgets the level; ensureLevel sets lastLevel again right
     * after when it calls this.
     */
    private static void clear() {
        CHARGES.clear();
        DIVINE_SEQUENCES.clear();
        SELF_CHARGES.clear();
        ACTIVE_SKILLS.clear();
        TRANSIENTS.clear();
        SCARS.clear();
        lastLevel = null;
    }

    /**
     * Base and accent colors for an aspect, each channel 0..1. The static instances are shared and
     * never changed; tinted returns a new palette.
     */
    private record DivinePalette(float red, float green, float blue,
                                 float accentRed, float accentGreen, float accentBlue) {
        private static final DivinePalette COURT_GOLD =
                new DivinePalette(0.72F, 0.43F, 0.12F, 1.00F, 0.82F, 0.36F);
        private static final DivinePalette IVORY_GOLD =
                new DivinePalette(0.95F, 0.86F, 0.62F, 1.00F, 0.98F, 0.84F);
        private static final DivinePalette SUN_GOLD =
                new DivinePalette(1.00F, 0.53F, 0.04F, 1.00F, 0.92F, 0.42F);
        private static final DivinePalette CROWN_GOLD =
                new DivinePalette(0.86F, 0.48F, 0.10F, 1.00F, 0.78F, 0.25F);
        private static final DivinePalette ECLIPSE =
                new DivinePalette(0.32F, 0.16F, 0.42F, 0.96F, 0.70F, 0.30F);
        private static final DivinePalette ROYAL =
                new DivinePalette(0.76F, 0.28F, 0.10F, 1.00F, 0.86F, 0.38F);
        private static final DivinePalette BLOOD_SUN =
                new DivinePalette(0.86F, 0.025F, 0.045F, 1.00F, 0.52F, 0.08F);

        /**
         * Base channels move amount toward the core tint and accent channels 65% as far. With
         * amount 0.24, a base red of 0.72 toward 1.0 becomes 0.72 + 0.28 × 0.24 = 0.7872, while an
         * accent of 1.0 toward 0.0 becomes 0.844.
         */
        private DivinePalette tinted(int coreColor, float amount) {
            return new DivinePalette(
                    mix(red, channel(coreColor, 16), amount),
                    mix(green, channel(coreColor, 8), amount),
                    mix(blue, channel(coreColor, 0), amount),
                    mix(accentRed, channel(coreColor, 16), amount * 0.65F),
                    mix(accentGreen, channel(coreColor, 8), amount * 0.65F),
                    mix(accentBlue, channel(coreColor, 0), amount * 0.65F));
        }

        /**
         * Linear blend with no clamping; tinted passes amounts inside 0..1.
         */
        private static float mix(float from, float to, float amount) {
            return from + (to - from) * amount;
        }
    }

    /**
     * Mutable state of one actor's divine sequence: fixed origin, seed and first direction, plus
     * the current phase with its own start, length and direction. Each phase change restarts
     * progress from 0.
     */
    private static final class DivineSequenceVisual {
        private final int actorId;
        private final Vec3 origin;
        /**
         * Kept so beginInterlude can return to the first slash's direction after a second phase
         * has replaced it.
         */
        private final Vec3 firstDirection;
        private final long seed;

        private DivineSequencePhase phase = DivineSequencePhase.FIRST;
        private Vec3 phaseDirection;
        private double phaseStartedAt;
        private double phaseDuration;

        private DivineSequenceVisual(int actorId, Vec3 origin, Vec3 direction,
                                     double startTick, double firstDuration, long seed) {
            this.actorId = actorId;
            this.origin = origin;
            this.firstDirection = direction;
            this.phaseDirection = direction;
            this.phaseStartedAt = startTick;
            // Durations are floored at 1 tick so progress never divides by zero.
            this.phaseDuration = Math.max(1.0D, firstDuration);
            this.seed = seed;
        }

        /**
         * Switching to the interlude also resets the direction to the first one; renderDirection
         * then turns it toward the actor's live look.
         */
        private void beginInterlude(double now, double duration) {
            phase = DivineSequencePhase.INTERLUDE;
            phaseDirection = firstDirection;
            phaseStartedAt = now;
            phaseDuration = Math.max(1.0D, duration);
        }

        /**
         * The second phase takes the packet direction and keeps it fixed.
         */
        private void beginSecond(double now, Vec3 direction, double duration) {
            phase = DivineSequencePhase.SECOND;
            phaseDirection = direction;
            phaseStartedAt = now;
            phaseDuration = Math.max(1.0D, duration);
        }

        private float progress(double now) {
            return Mth.m_14036_((float) ((now - phaseStartedAt) / phaseDuration), 0.0F, 1.0F);
        }

        // During the interlude the direction turns smoothly toward where the actor is looking.
        private Vec3 renderDirection(ClientLevel level, double now) {
            // Only the interlude follows the actor; the other phases return their stored
            // direction.
            if (phase != DivineSequencePhase.INTERLUDE) {
                return phaseDirection;
            }
            Vec3 live = liveDirection(level, actorId, phaseDirection);
            float eased = smooth(progress(now));
            // Blends from the phase direction to the live look by smoothstep of progress, half
            // each at progress 0.5. Opposite vectors can cancel, in which case the stored
            // direction is used.
            Vec3 blended = phaseDirection.m_82490_(1.0F - eased).m_82549_(live.m_82490_(eased));
            return blended.m_82556_() < 0.00001D ? phaseDirection : blended.m_82541_();
        }

        /**
         * Counts as finished 40 ticks after the current phase ends, and keeps drawing at progress
         * 1 until then.
         */
        private boolean finished(double now) {
            return now - phaseStartedAt > phaseDuration + 40.0D;
        }
    }

    /**
     * Self-charge state for one actor: fixed start data plus an optional raise with its own start
     * tick, length and seed.
     */
    private static final class SelfChargeVisual {
        private final int actorId;
        private final Vec3 origin;
        private final Vec3 direction;
        private final double startTick;
        /**
         * The packet strength at creation; renderSelfCharge adds time-based energy to it.
         */
        private final float initialEnergy;
        private long seed;

        /**
         * -1 marks not raised yet. Callers check raised() before using bladeProgress.
         */
        private double raiseTick = -1.0D;
        private double raiseDuration = 1.0D;
        private long raiseSeed;

        private SelfChargeVisual(int actorId, Vec3 origin, Vec3 direction, double startTick,
                                 float initialEnergy, long seed) {
            this.actorId = actorId;
            this.origin = origin;
            this.direction = direction;
            this.startTick = startTick;
            this.initialEnergy = initialEnergy;
            this.seed = seed;
            // Until raise is called, the raise seed matches the charge seed.
            this.raiseSeed = seed;
        }

        /**
         * Raising again restarts the blade progress with the new seed; the gathering light keeps
         * its original seed and start tick.
         */
        private void raise(double now, double duration, long seed) {
            raiseTick = now;
            raiseDuration = Math.max(1.0D, duration);
            raiseSeed = seed;
        }

        private boolean raised() {
            return raiseTick >= 0.0D;
        }

        /**
         * 0..1 over the raise duration, which raise floors at 1 tick.
         */
        private float bladeProgress(double now) {
            return Mth.m_14036_((float) ((now - raiseTick) / raiseDuration), 0.0F, 1.0F);
        }
    }
}
