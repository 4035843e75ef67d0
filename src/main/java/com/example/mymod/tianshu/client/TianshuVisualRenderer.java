/*
 * Client-side state machine and renderer for the sword's combat effects: server visual packets
 * enter through handle(), local attack inputs enter earlier through previewLocalInput(), and both
 * feed shared static lists of timed effects plus a predicted first-person action queue. onTick, on
 * the end phase, expires those effects, promotes due first-person actions, and, for each owner
 * whose ClientTianshuState entry has an active formation, syncs and steps a per-owner
 * FormationVisualState that moves each floating sword tick by tick. onRenderLevel then draws item
 * models for guardians, formation swords, guard strokes and phantoms, flushes them, and draws all
 * translucent ribbons, rings and lock boxes in one buffer. onRenderHand poses or replaces the held
 * sword, and onHud draws the resource bar, guardian pips, reticle and screen-space slash curves.
 * Every collection is cleared when the level object changes or on logout, so no effect outlives
 * the world it was made for.
 */
package com.example.mymod.tianshu.client;

import com.example.mymod.MyMod;
import com.example.mymod.networking.TianshuInputPacket;
import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;
import com.example.mymod.tianshu.TianshuEdictSwordItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side presenter for Tianshu combat visuals: the first-person cast and hand actions, stroke
 * replay, the shared floating sword formation, particles, and positional sounds. The class is
 * registered on the Forge event bus only on the client dist.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {
    /**
     * Timed world-space effects built from visual packets, appended in handle() in arrival order.
     * onTick drops finished ones, and handle() trims the list to the newest 96 after each append,
     * so the oldest entries go first.
     */
    private static final List<Stroke> STROKES = new ArrayList<>();
    /**
     * Per-entity-id smoothed guardian slot layout, created lazily by guardianFrame(). onTick
     * removes an entry as soon as its id no longer resolves to an entity in the level.
     */
    private static final Map<Integer, GuardianLayout> GUARDIAN_LAYOUTS = new HashMap<>();
    /**
     * Per-owner-id simulated formation. handle() may create one for any actor that sends a
     * formation command, but onTick keeps only owners whose state entry reports an active
     * formation this tick, so stray entries live for at most one tick.
     */
    private static final Map<Integer, FormationVisualState> FORMATION_VISUALS = new HashMap<>();
    /**
     * Direction of each GUARD packet, keyed by the packet seed. guardianInterceptMotion() looks it
     * up so a GUARD_BLOCK stroke with the same seed can turn its sword toward the counter. onTick
     * removes a seed once no GUARD or GUARD_BLOCK stroke carries it.
     */
    private static final Map<Long, Vec3> GUARD_COUNTER_DIRECTIONS = new HashMap<>();
    /**
     * Staggered phantom swords spawned five at a time by spawnPostPhantoms(), kept to the newest
     * 72 and removed by onTick once finished.
     */
    private static final List<PostPhantom> POST_PHANTOMS = new ArrayList<>();
    /**
     * Short-lived launch, brake and guard flashes added by formation swords through
     * spawnFormationAccent(), kept to the newest 48.
     */
    private static final List<FormationAccent> FORMATION_ACCENTS = new ArrayList<>();
    /**
     * Starts as ItemStack.f_41583_ and is swapped for a stack of the registered sword by
     * guardianSwordModel() the first time m_41619_() reports true for it, so the registry is read
     * at render time rather than at class load.
     */
    private static ItemStack guardianSwordModel = ItemStack.f_41583_;
    /**
     * The action driving the held-sword pose, world trail and screen overlay; null when nothing
     * plays. previousHandAction holds the one it replaced so onRenderHand can blend between them
     * for 1.75 ticks.
     */
    private static FirstPersonAction firstPersonAction;
    private static FirstPersonAction previousHandAction;
    /**
     * Predicted actions waiting for their start tick. onTick promotes the latest started one and
     * drops finished ones; queueFirstPersonAction keeps only the newest 12.
     */
    private static final List<FirstPersonAction> PENDING_FIRST_PERSON_ACTIONS = new ArrayList<>();
    /**
     * Start tick of the last predicted L1, used to test the 40-tick window in which a second left
     * input becomes L2.
     */
    private static long predictedLeftOneAt = Long.MIN_VALUE / 2L;
    // Far-past sentinel that still leaves room for arithmetic without overflow.
    private static long predictedRecoveryUntil = Long.MIN_VALUE / 2L;
    /**
     * Inputs arriving before this tick are ignored; previewLocalInput sets it when it buffers an
     * input into the end of the recovery window, so only one input can be buffered.
     */
    private static long predictedBufferedUntil = Long.MIN_VALUE / 2L;
    /**
     * Start tick of the predicted right-button combo. For 13 ticks after it, a left input or a
     * weapon switch in onTick cancels the combo; the far-past sentinel means no combo is running.
     */
    private static long predictedRightStartedAt = Long.MIN_VALUE / 2L;
    /**
     * True between a predicted L1 and either its L2, a right input, or the 40-tick expiry checked
     * in onTick.
     */
    private static boolean predictedLeftTwoWindow;
    /**
     * Level object seen on the previous tick; a mismatch, including a change to or from null,
     * triggers the full reset in onTick.
     */
    private static ClientLevel lastLevel;

    private TianshuVisualRenderer() {
    }

    /**
     * Predicts the local attack so the first-person animation can start before the server's visual
     * packet arrives; handle() later recognizes the echo and does not restart it. Example with a
     * right input at tick 100: R1 at 100, R2 at 104, R3 at 108 and R4 at 113 are queued and
     * recovery lasts until 127. A left input at 110 is inside the 13-tick cancel window, so the
     * combo is dropped and L1 starts at 110.
     */
    public static void previewLocalInput(TianshuInputPacket.Input input) {
        var mc = Minecraft.m_91087_();
        // No prediction without a world, a player, or the sword held; with the formation active,
        // inputs drive the formation instead of hand attacks.
        if (mc.f_91074_ == null || mc.f_91073_ == null
                || !(mc.f_91074_.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        if (ClientTianshuState.localFormationActive()) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // Left during the first 13 ticks of a right combo cancels it: the combo sound stops, every
        // pending R1 to R4 entry is removed by ordinal range, which needs R1 to R4 to be
        // consecutive in the enum, and recovery and buffer end now, so the checks below let the
        // left input through immediately.
        if (input == TianshuInputPacket.Input.LEFT
                && now < predictedRightStartedAt + 13L) {
            TianshuComboSoundManager.stop(mc.f_91074_.m_19879_());
            PENDING_FIRST_PERSON_ACTIONS.removeIf(action ->
                    action.visual.ordinal() >= TianshuVisualPacket.Visual.R1.ordinal()
                            && action.visual.ordinal() <= TianshuVisualPacket.Visual.R4.ordinal());
            predictedRecoveryUntil = now;
            predictedBufferedUntil = now;
            predictedRightStartedAt = Long.MIN_VALUE / 2L;
        }
        // A buffered input already owns the end of recovery; further inputs before that tick are
        // dropped.
        if (now < predictedBufferedUntil) {
            return;
        }
        // During recovery only the last 4 ticks accept an input. Example with recovery until 127:
        // an input at 120 is dropped, while one at 124 is buffered, moving now to 127 so the
        // queued action starts exactly when recovery ends.
        if (now < predictedRecoveryUntil) {
            if (now < predictedRecoveryUntil - 4L) {
                return;
            }
            predictedBufferedUntil = predictedRecoveryUntil;
            now = predictedRecoveryUntil;
        }
        // L1 sets no recovery, so a second left input is accepted at once and becomes L2 if it
        // arrives within 40 ticks of L1.
        if (input == TianshuInputPacket.Input.LEFT) {
            if (predictedLeftTwoWindow
                    && now - predictedLeftOneAt <= 40L) {
                // L2 never starts earlier than 9 ticks after L1. Example: L1 at 200 and a second
                // left at 203 give L2 at 209 with recovery until 219; a second left at 230 gives
                // L2 at 230 and recovery until 240.
                long startedAt = Math.max(now, predictedLeftOneAt + 9L);
                queueFirstPersonAction(TianshuVisualPacket.Visual.L2, startedAt, 11.0D);
                predictedLeftTwoWindow = false;
                predictedRecoveryUntil = startedAt + 10L;
            } else {
                predictedLeftOneAt = now;
                predictedLeftTwoWindow = true;
                queueFirstPersonAction(TianshuVisualPacket.Visual.L1, now, 10.0D);
            }
            return;
        }
        // A right input closes any open L2 window and starts the four-stage combo, with each
        // stage's start offset and duration matching the values handle() uses for R1 to R4.
        predictedLeftTwoWindow = false;
        predictedRightStartedAt = now;
        TianshuComboSoundManager.beginLocalCombo();
        queueFirstPersonAction(TianshuVisualPacket.Visual.R1, now, 7.0D);
        queueFirstPersonAction(TianshuVisualPacket.Visual.R2, now + 4L, 7.0D);
        queueFirstPersonAction(TianshuVisualPacket.Visual.R3, now + 8L, 8.0D);
        queueFirstPersonAction(TianshuVisualPacket.Visual.R4, now + 13L, 10.0D);
        // Recovery ends 27 ticks after the combo start; R4 starts at +13 and lasts 10, so about 4
        // ticks of recovery remain after it before the next input is accepted.
        predictedRecoveryUntil = now + 22L + 5L;
    }

    /**
     * Appends in call order and trims from the front, so with more than 12 entries the earliest
     * queued actions are the ones lost.
     */
    private static void queueFirstPersonAction(TianshuVisualPacket.Visual visual, double startsAt, double duration) {
        PENDING_FIRST_PERSON_ACTIONS.add(new FirstPersonAction(visual, startsAt, duration));
        if (PENDING_FIRST_PERSON_ACTIONS.size() > 12) {
            PENDING_FIRST_PERSON_ACTIONS.subList(0, PENDING_FIRST_PERSON_ACTIONS.size() - 12).clear();
        }
    }

    /**
     * Routes one visual packet. Formation command packets update the actor's FormationVisualState
     * and stop there; every other visual becomes a Stroke with a fixed per-visual duration. POST
     * instead spawns phantoms, a GUARD may be delayed behind a running GUARD_BLOCK, and the local
     * player's own combat visuals may also start a first-person action unless a prediction already
     * covers them.
     */
    public static void handle(TianshuVisualPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level there is no tick to stamp the effect with, so the packet is dropped.
        if (mc.f_91073_ == null) {
            return;
        }
        if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_PREPARE
                || packet.visual() == TianshuVisualPacket.Visual.FORMATION_DASH
                || packet.visual() == TianshuVisualPacket.Visual.FORMATION_GUARD_BLOCK
                || packet.visual() == TianshuVisualPacket.Visual.FORMATION_END) {
            // The state is created on the first command for an actor; onTick discards it if that
            // actor has no active formation entry, and commands for indices not yet present are
            // queued inside the state.
            FormationVisualState state = FORMATION_VISUALS.computeIfAbsent(packet.actorId(), FormationVisualState::new);
            if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_PREPARE) {
                state.prepare(packet.sourceIndex(), packet.targetId(), mc.f_91073_.m_46467_());
            } else if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_DASH) {
                state.dash(packet.sourceIndex(), packet.targetId(), mc.f_91073_.m_46467_());
            } else if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_GUARD_BLOCK) {
                state.guardBlock(packet.sourceIndex(), packet.origin(), mc.f_91073_.m_46467_());
            } else {
                state.beginEnding(mc.f_91073_.m_46467_());
            }
            return;
        }
        // A direction below the 0.000001 threshold falls back to +Z so every later basis
        // calculation has a usable axis.
        Vec3 direction = packet.direction().m_82556_() < 0.000001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : packet.direction().m_82541_();
        // Durations in ticks. L1 to R4 match the durations previewLocalInput queues, and the
        // formation command kinds are listed only because the switch over the enum must be
        // exhaustive; they never reach this point.
        double duration = switch (packet.visual()) {
            case L1 -> 10.0D;
            case L2 -> 11.0D;
            case R1, R2 -> 7.0D;
            case R3 -> 8.0D;
            case R4, EXECUTION -> 10.0D;
            case HIT -> 8.0D;
            case GUARD_BLOCK -> 10.0D;
            case GUARD -> 6.0D;
            case FORMATION_START -> 20.0D;
            case POST -> 12.0D;
            case FORMATION_PREPARE, FORMATION_DASH, FORMATION_GUARD_BLOCK, FORMATION_END -> 1.0D;
        };
        // Strokes start on the whole tick of arrival; rendering adds the partial tick, so progress
        // is interpolated from here.
        double startedAt = mc.f_91073_.m_46467_();
        // POST spawns phantom copies instead of a stroke, so it is kept out of STROKES.
        if (packet.visual() == TianshuVisualPacket.Visual.POST) {
            spawnPostPhantoms(packet, startedAt);
            return;
        }
        // If the same actor's GUARD_BLOCK stroke with the same seed is still running, the counter
        // is pushed back 10 ticks, the GUARD_BLOCK duration, so the counter thrust follows the
        // intercept instead of overlapping it.
        if (packet.visual() == TianshuVisualPacket.Visual.GUARD) {
            double receivedAt = startedAt;
            boolean hasBlockContact = STROKES.stream().anyMatch(stroke ->
                    stroke.actorId == packet.actorId()
                            && stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK
                            && stroke.seed == packet.seed()
                            && !stroke.finished(receivedAt));
            if (hasBlockContact) {
                startedAt += 10.0D;
            }
            // Stored so the matching GUARD_BLOCK stroke can rotate its sword toward this direction
            // between progress 0.52 and 0.84.
            GUARD_COUNTER_DIRECTIONS.put(packet.seed(), direction);
        }
        // Reach is floored at 0.5 so an effect is never drawn with a zero or negative length.
        STROKES.add(new Stroke(packet.actorId(), packet.visual(), packet.origin(), direction,
                Math.max(0.5F, packet.reach()), startedAt, duration,
                packet.targetId(), packet.seed()));

        // Particles depend on the visual; spawnPacketParticles decides how many each kind gets.
        if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_START
                || packet.visual() == TianshuVisualPacket.Visual.EXECUTION
                || packet.visual() == TianshuVisualPacket.Visual.POST) {
            spawnPacketParticles(mc.f_91073_, packet, direction);
        }
        // Dedupe for the local player's own L1 to R4: skip if the playing action is the same
        // visual started within 3 ticks, or if a pending one of the same visual starts within 4
        // ticks, as previewLocalInput produced them. Only an unpredicted attack starts a new
        // action here.
        if (mc.f_91074_ != null && packet.actorId() == mc.f_91074_.m_19879_()
                && isFirstPersonCombatVisual(packet.visual())) {
            double now = mc.f_91073_.m_46467_();
            boolean alreadyPredicted = firstPersonAction != null
                    && firstPersonAction.visual == packet.visual()
                    && Math.abs(firstPersonAction.startedAt - now) <= 3.0D;
            if (!alreadyPredicted) {
                boolean queued = PENDING_FIRST_PERSON_ACTIONS.stream().anyMatch(action ->
                        action.visual == packet.visual()
                                && Math.abs(action.startedAt - now) <= 4.0D);
                if (!queued) {
                    setFirstPersonAction(new FirstPersonAction(packet.visual(), now, duration));
                }
            }
        }
        // Trims the oldest strokes so at most 96 remain, regardless of whether they have finished.
        if (STROKES.size() > 96) {
            STROKES.subList(0, STROKES.size() - 96).clear();
        }
    }

    /**
     * Spawns particles for a packet. The count per visual comes from the switch; with count n,
     * point i sits at fraction t = i / (n - 1) along the direction up to full reach, jittered by
     * up to 0.1 on each axis. Example for EXECUTION with reach 5: ten points at 0, 0.56, 1.11 and
     * so on up to 5 blocks ahead.
     */
    private static void spawnPacketParticles(ClientLevel level, TianshuVisualPacket packet, Vec3 direction) {
        int count = switch (packet.visual()) {
            case FORMATION_START -> 0;
            case EXECUTION -> 10;
            case POST -> 0;
            default -> 0;
        };
        for (int i = 0; i < count; i++) {
            // With a single particle t stays 0, which avoids dividing by zero.
            double t = count <= 1 ? 0.0D : (double) i / (count - 1);
            Vec3 p;
            if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_START) {
                // The ring layout places particles around the origin, 0.65 below it, with radius
                // rising from 28% to 100% of reach across the indices.
                double a = 6.2831855F * i / count;
                double r = packet.reach() * (0.28D + t * 0.72D);
                p = packet.origin().m_82520_(Math.cos(a) * r, -0.65D, Math.sin(a) * r);
            } else {
                p = packet.origin().m_82549_(direction.m_82490_(packet.reach() * t));
                p = p.m_82520_((level.f_46441_.m_188500_() - 0.5D) * 0.2D,
                        (level.f_46441_.m_188500_() - 0.5D) * 0.2D,
                        (level.f_46441_.m_188500_() - 0.5D) * 0.2D);
            }
            level.m_7106_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 0.0D, 0.012D, 0.0D);
        }
    }

    /**
     * Records a flash at a formation sword and plays two positional sounds picked by kind.
     * Durations are 5 ticks for LAUNCH, 8 for GUARD and 7 for BRAKE. Pitch climbs slightly with
     * the sword index so a volley of swords does not sound identical; for example the first GUARD
     * sound for sword 4 plays at 1.48 + 4 * 0.025 = 1.58.
     */
    private static void spawnFormationAccent(ClientLevel level, FormationAccentKind kind, Vec3 origin,
                                             Vec3 direction, long now, int swordIndex) {
        // A degenerate direction falls back to world up, so renderFormationAccent always has a
        // normalized axis to build its basis from.
        Vec3 axis = direction.m_82556_() < 0.0000001D ? new Vec3(0.0D, 1.0D, 0.0D) : direction.m_82541_();
        double duration = kind == FormationAccentKind.LAUNCH ? 5.0D
                : kind == FormationAccentKind.GUARD ? 8.0D : 7.0D;
        FORMATION_ACCENTS.add(new FormationAccent(kind, origin, axis, now, duration));
        if (FORMATION_ACCENTS.size() > 48) {
            FORMATION_ACCENTS.subList(0, FORMATION_ACCENTS.size() - 48).clear();
        }
        if (kind == FormationAccentKind.GUARD) {
            level.m_7785_(origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_12346_,
                    SoundSource.PLAYERS, 0.62F, 1.48F + swordIndex * 0.025F, false);
            level.m_7785_(origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_144052_,
                    SoundSource.PLAYERS, 0.52F, 1.22F + swordIndex * 0.035F, false);
        } else if (kind == FormationAccentKind.BRAKE) {
            level.m_7785_(origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_144245_,
                    SoundSource.PLAYERS, 0.38F, 1.34F + swordIndex * 0.025F, false);
            level.m_7785_(origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.20F, 1.18F + swordIndex * 0.018F, false);
        } else {
            level.m_7785_(origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_12520_,
                    SoundSource.PLAYERS, 0.52F, 1.18F + swordIndex * 0.035F, false);
            level.m_7785_(origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.34F, 1.72F + swordIndex * 0.025F, false);
        }
    }

    /**
     * End-of-tick update of all client effect state. Resets everything when the level object
     * changes, cancels a predicted right combo if the sword was switched away within its first 13
     * ticks, prunes finished effects and orphaned counter directions, promotes the due
     * first-person action, closes an expired L2 window, and finally syncs and steps every active
     * formation from ClientTianshuState.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Also fires when the level goes from a world to null, so nothing from the old world is
        // drawn after leaving it.
        if (level != lastLevel) {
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
            predictedRightStartedAt = Long.MIN_VALUE / 2L;
            previousHandAction = null;
            lastLevel = level;
        }
        if (level == null) {
            return;
        }
        Player localTickPlayer = Minecraft.m_91087_().f_91074_;
        // Switching weapons during the cancelable part of a right combo stops its sound and all
        // predicted hand animation, and ends recovery now, so the next input on a sword is
        // accepted at once.
        if (localTickPlayer != null
                && !(localTickPlayer.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)
                && level.m_46467_() < predictedRightStartedAt + 13L) {
            TianshuComboSoundManager.stop(localTickPlayer.m_19879_());
            PENDING_FIRST_PERSON_ACTIONS.clear();
            firstPersonAction = null;
            previousHandAction = null;
            predictedRecoveryUntil = level.m_46467_();
            predictedBufferedUntil = level.m_46467_();
            predictedRightStartedAt = Long.MIN_VALUE / 2L;
        }
        STROKES.removeIf(s -> s.finished(level.m_46467_()));
        POST_PHANTOMS.removeIf(p -> p.finished(level.m_46467_()));
        FORMATION_ACCENTS.removeIf(a -> a.finished(level.m_46467_()));
        // Collects the seeds of every GUARD and GUARD_BLOCK stroke that survived pruning; a
        // counter direction is kept only while one of them remains.
        Set<Long> activeCounterSeeds = new HashSet<>();
        for (Stroke stroke : STROKES) {
            if (stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK
                    || stroke.visual == TianshuVisualPacket.Visual.GUARD) {
                activeCounterSeeds.add(stroke.seed);
            }
        }
        GUARD_COUNTER_DIRECTIONS.keySet().removeIf(seed -> !activeCounterSeeds.contains(seed));
        // A finished action is cleared so the overlay and hand pose stop; it is not copied to
        // previousHandAction here.
        if (firstPersonAction != null && firstPersonAction.finished(level.m_46467_())) {
            firstPersonAction = null;
        }
        double now = level.m_46467_();
        // Scans in list order: finished entries are removed, and every started one is removed too,
        // with the last of them winning. Example: R1 at 100 and R2 at 104 both pending at tick 105
        // gives R2, and R1 is discarded without ever playing.
        FirstPersonAction due = null;
        Iterator<FirstPersonAction> it = PENDING_FIRST_PERSON_ACTIONS.iterator();
        while (it.hasNext()) {
            FirstPersonAction action = it.next();
            if (action.finished(now)) {
                it.remove();
                continue;
            }
            if (action.startedAt <= now) {
                due = action;
                it.remove();
            }
        }
        if (due != null) {
            setFirstPersonAction(due);
        }
        // The L2 window lasts 40 ticks after L1; later left inputs start a new L1.
        if (predictedLeftTwoWindow && now - predictedLeftOneAt > 40.0D) {
            predictedLeftTwoWindow = false;
        }
        // Guardian layouts are pruned when their entity id no longer resolves in the level.
        GUARDIAN_LAYOUTS.keySet().removeIf(id -> level.m_6815_(id) == null);
        Set<Integer> activeFormations = new HashSet<>();
        long formationNow = level.m_46467_();
        for (ClientTianshuState.Entry entry : ClientTianshuState.all()) {
            TianshuStatePacket packet = entry.packet();
            // Owners without an active formation are skipped, so their FormationVisualState is
            // removed at the end of this loop.
            if (!packet.formationActive()) {
                continue;
            }
            Entity ownerEntity = level.m_6815_(packet.entityId());
            // The owner must be a living Player in this level; otherwise its formation is skipped
            // this tick and removed below.
            if (!(ownerEntity instanceof Player owner) || !owner.m_6084_()) {
                continue;
            }
            activeFormations.add(packet.entityId());
            FormationVisualState state = FORMATION_VISUALS.computeIfAbsent(packet.entityId(), FormationVisualState::new);
            // For the local player, a guard request shows the guard pose immediately, before the
            // server's state packet confirms it.
            boolean clientIntent = packet.formationGuarding()
                    || (owner == Minecraft.m_91087_().f_91074_ && TianshuClientInputHandler.isFormationGuardRequested());
            // remainingTicks() at or below zero starts the outro, and sync runs before tick so new
            // swords, target changes and queued commands take effect on the same tick.
            state.sync(packet.castId(), packet.formationSwordCount(), packet.targetEntityId(), clientIntent,
                    packet.remainingTicks() <= 0, owner, level, formationNow);
            state.tick(owner, level, formationNow);
        }
        // Removes formations whose owner was not processed this tick, including those handle()
        // created for actors without an active state entry.
        FORMATION_VISUALS.keySet().removeIf(id -> !activeFormations.contains(id));
    }

    /**
     * Creates five phantom swords from one seed. Each phantom derives its own seed; its lowest bit
     * picks slash or thrust, and seedUnit with salts 1 to 5 gives the angle around the actor, a
     * radius from 2.35 to 3.07, a height offset from -0.48 to 1.14, a start delay and a swing
     * direction. Delays are about 0.62 ticks apart, so phantom 4 starts between 2.48 and 2.72
     * ticks after the packet. Slash phantoms last 8.5 ticks and thrusts 7.
     */
    private static void spawnPostPhantoms(TianshuVisualPacket packet, double startedAt) {
        for (int i = 0; i < 5; i++) {
            // Long multiplication wraps on overflow, which is fine here: it only needs to give
            // each of the five phantoms a different seed.
            long seed = packet.seed() + i * -7046029254386353131L;
            boolean slash = (seed & 1L) == 0L;
            double angle = seedUnit(seed, 1) * 6.2831854820251465D;
            double radius = 2.35D + seedUnit(seed, 2) * 0.72D;
            double height = -0.48D + seedUnit(seed, 3) * 1.62D;
            double delay = i * 0.62D + seedUnit(seed, 4) * 0.24D;
            POST_PHANTOMS.add(new PostPhantom(packet.actorId(), seed, slash, seedUnit(seed, 5) < 0.5D ? -1.0D : 1.0D,
                    angle, radius, height, startedAt + delay, slash ? 8.5D : 7.0D));
        }
        // Keeps the newest 72 phantoms when many POST packets arrive close together.
        if (POST_PHANTOMS.size() > 72) {
            POST_PHANTOMS.subList(0, POST_PHANTOMS.size() - 72).clear();
        }
    }

    /**
     * Turns a seed and a salt into a repeatable value in [0, 1) by mixing them with shift-xor and
     * multiply steps. The top 53 bits are scaled by 2^-53, so the result is always below 1.
     * Different salts give unrelated values from the same seed, which is how one phantom seed
     * yields several independent properties.
     */
    private static double seedUnit(long seed, int salt) {
        long value = seed + salt * 7146057691288625177L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * (1.0D / (1L << 53));
    }

    /**
     * Draws all world-space effects after particles. The pose is moved by minus the camera
     * position so effect code can use world coordinates directly. Pass one renders item models for
     * guardians, formations, guard strokes and phantoms and flushes them; pass two draws every
     * translucent ribbon into a single RenderType.m_110502_ consumer, which is flushed at the end.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;

        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        // Fractional tick time; every progress value in the render passes uses it, so effects move
        // smoothly between ticks.
        double now = level.m_46467_() + (double) event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

        // Item models go first and are flushed before the translucent effect geometry.
        List<VisibleSwordOwner> visibleOwners = new ArrayList<>();
        // Owners are taken from ClientTianshuState and skipped unless they are living players
        // within 128 blocks of the camera (compared as squared distance).
        for (ClientTianshuState.Entry entry : ClientTianshuState.all()) {
            TianshuStatePacket state = entry.packet();
            Entity entity = level.m_6815_(state.entityId());
            if (!(entity instanceof Player player)
                    || !player.m_6084_()
                    || player.m_20238_(camera) > 128.0 * 128.0) {
                continue;
            }
            // The guardian frame is sampled once per owner per frame and reused by both passes, so
            // models and glow agree; sampling also advances the layout's time-based easing.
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
        // Ends the item-model batch so the models are drawn before the translucent geometry is
        // added.
        bufferSource.m_109911_();

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        // Captured after the camera translation, so quad() can pass world positions straight
        // through it.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        for (VisibleSwordOwner owner : visibleOwners) {
            Player player = owner.player;
            TianshuStatePacket state = owner.state;
            renderGuardians(consumer, matrix, camera, player, owner.guardianFrame, now);
            renderFormation(consumer, matrix, camera, level, player, state, now);
            // The lock marker is shown only to the local player, only while their formation is
            // running with ticks left and not guarding, because guarding clears every target.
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

        // Restores the pose pushed before the camera translation, then submits the translucent
        // batch filled above.
        poseStack.m_85849_();
        bufferSource.m_109912_(RenderType.m_110502_());
    }

    /**
     * Renders one item sword per visible guardian sample. Samples at or below 0.025 scale are
     * skipped, matching the threshold GuardianLayout uses to drop shrinking slots. The render seed
     * is the entity id times 31 plus a counter of rendered models, so it shifts when a slot
     * disappears.
     */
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

    /**
     * Renders each formation sword's item model at its interpolated position, facing and roll.
     * During the outro each sword shrinks by outroScale. While guarding, the size follows guard
     * readiness: 1.06 at full readiness and 1.06 * 0.84, about 0.89, right after a block.
     */
    private static void renderFormationModels(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                              ClientLevel level, Player player, TianshuStatePacket state, double now) {
        if (!state.formationActive()) return;
        FormationVisualState formation = FORMATION_VISUALS.get(player.m_19879_());
        if (formation == null) return;

        float partial = Minecraft.m_91087_().m_91296_();
        for (FormationSwordVisual sword : formation.swords) {
            Vec3 center = sword.renderPosition(partial);
            Vec3 direction = sword.renderFacing(partial);
            float outroScale = formation.outroScale(sword.index, level.m_46467_() + (double) partial);
            if (outroScale <= 0.025F) continue;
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

    /**
     * Only GUARD_BLOCK and GUARD strokes show an item sword, and they use the same motion
     * functions as renderStroke so model and glow line up. Strokes whose delayed start has not
     * arrived draw nothing.
     */
    private static void renderStrokeModel(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                          ClientLevel level, Stroke stroke, double now) {
        if (now < stroke.startedAt) return;
        float progress = stroke.progress(now);

        if (stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK) {
            SwordMotion motion = guardianInterceptMotion(stroke, progress);
            renderItemSword(poseStack, bufferSource, level, motion.center, motion.direction, 0.92F, 0.0F, (int) stroke.seed);
        } else if (stroke.visual == TianshuVisualPacket.Visual.GUARD) {
            SwordMotion motion = guardianCounterMotion(stroke, progress);
            renderItemSword(poseStack, bufferSource, level, motion.center, motion.direction, 0.96F, 0.0F, (int) stroke.seed);
        }
    }

    /**
     * A phantom follows its actor; if the actor is gone or not alive, nothing is drawn for it.
     */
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

    /**
     * Draws the sword item at a world point. Its model is turned so that local +Y points along the
     * direction by the shortest rotation, then rolled by rollDegrees about that axis, then given a
     * fixed -45 degree turn about Axis.f_252403_ before uniform scaling. Degenerate directions and
     * scales at or below 0.01 draw nothing.
     */
    private static void renderItemSword(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                        ClientLevel level, Vec3 center, Vec3 direction, float scale,
                                        float rollDegrees, int seed) {
        if (direction.m_82556_() < 1.0E-6 || scale <= 0.01F) return;

        poseStack.m_85836_();
        poseStack.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        Vector3f normalized = new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_).normalize();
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
     * Creates the stack lazily, replacing the initial placeholder, and reuses it for every later
     * model draw.
     */
    private static ItemStack guardianSwordModel() {
        if (guardianSwordModel.m_41619_()) {
            guardianSwordModel = new ItemStack(MyMod.TIANSHU_EDICT_SWORD.get());
        }
        return guardianSwordModel;
    }

    /**
     * Draws guardian glow behind the player. Body yaw is interpolated, forward is (-sin yaw, 0,
     * cos yaw) and side is forward turned a quarter turn in the horizontal plane. A vertical sigil
     * rotates 1.12 blocks behind chest height. Each visible sample gets a three-layer blade and a
     * tether from 0.42 behind its center to a point 0.42 behind the body, shifted sideways by
     * phase * 0.28.
     */
    private static void renderGuardians(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                        Player player, GuardianFrame frame, double now) {
        if (frame == null) return;
        float partial = eventPartial(player);
        float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        double yaw = Math.toRadians(bodyYaw);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 playerCenter = player.m_20318_(partial).m_82520_(0.0, 1.18, 0.0);
        Vec3 base = playerCenter.m_82546_(forward.m_82490_(1.12));

        renderVerticalSigil(consumer, matrix, camera, base.m_82549_(forward.m_82490_(0.05)), side, 0.72, now * 0.018, 0.22F);
        for (SwordSample sample : frame.samples) {
            if (sample.scale <= 0.025F) continue;
            renderBlade(consumer, matrix, camera, sample.center, sample.direction, 1.34, 0.13, sample.scale * 0.42F);
            Vec3 tetherEnd = playerCenter.m_82546_(forward.m_82490_(0.42)).m_82549_(side.m_82490_(sample.phase * 0.28));
            drawRibbon(consumer, matrix, camera, sample.center.m_82546_(sample.direction.m_82490_(0.42)), tetherEnd, 0.018,
                    sample.scale * 0.30F);
        }
    }

    /**
     * Draws a formation's translucent layer: a guard ring while guarding, a plain idle ring when
     * there is no target, fire trails on swords moving faster than 0.065 blocks per tick, and an
     * aim ring at the blade tip while aiming. Rings are skipped during the outro so only the
     * collapsing swords remain.
     */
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
            if (speed > 0.065) {
                // The trail uses outroScale at fractional time, so trails fade with their swords
                // at the end.
                renderFormationTrail(consumer, matrix, camera, sword, current, formation.outroScale(sword.index, now));
            }
            // The aim ring sits 0.66 ahead of the sword center along its interpolated facing; a
            // pending dash adds a pulsing flash there.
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
     * Guarding is shown if the server reports it or, for the local player only, if the input
     * handler currently requests it.
     */
    private static boolean isVisualFormationGuarding(Player player, TianshuStatePacket state) {
        return state.formationGuarding()
                || player == Minecraft.m_91087_().f_91074_ && TianshuClientInputHandler.isFormationGuardRequested();
    }

    /**
     * Pulsing cross of two ribbons plus a ring at an aiming sword's tip. The pulse stays between
     * 0.60 and 0.84 and is phased by the sword's orbitSeed so swords do not flash in unison. The
     * ring radius shrinks slightly as the pulse grows, and the local basis comes from the sword's
     * current facing.
     */
    private static void renderFormationAimFlash(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                                FormationSwordVisual sword, Vec3 tip, double now) {
        Vec3 normal = sword.facing.m_82541_();
        Vec3 side = perpendicular(normal);
        Vec3 up = normal.m_82537_(side).m_82541_();
        double age = Math.max(0.0, now - sword.stateStartedAt);
        double pulse = 0.72 + Math.sin(age * 2.45 + sword.orbitSeed) * 0.12;
        double length = 0.15 + pulse * 0.10;
        float alpha = (float) (0.42 + pulse * 0.28);
        drawColoredRibbon(consumer, matrix, camera, tip.m_82546_(side.m_82490_(length)), tip.m_82549_(side.m_82490_(length)), 0.014, alpha, 1.0F, 0.94F, 0.68F);
        drawColoredRibbon(consumer, matrix, camera, tip.m_82546_(up.m_82490_(length)), tip.m_82549_(up.m_82490_(length)), 0.014, alpha, 1.0F, 0.76F, 0.18F);
        renderOrientedRing(consumer, matrix, camera, tip, normal, 0.27 - pulse * 0.05, age * 0.22, 0.016, alpha * 0.64F, 1.0F, 0.84F, 0.34F);
    }

    /**
     * Guard visuals: two counter-rotating rings around the player plus, per sword, a blade
     * pointing outward, a short radial streak and a small spinning ring. Readiness drives both
     * brightness and size: alpha runs from 0.10 right after a block to 0.62 when ready. A sword
     * standing directly above the anchor has no horizontal outward direction and is skipped.
     */
    private static void renderFormationGuardRing(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                                 Vec3 playerAnchor, FormationVisualState formation, double now) {
        float pulse = 0.78F + 0.12F * Mth.m_14031_((float) now * 0.18F);
        renderHorizontalRing(consumer, matrix, camera, playerAnchor.m_82520_(0.0, 0.08, 0.0), 2.90, now * 0.025, 0.022, 0.24F * pulse, 0.58F, 0.94F, 1.0F);
        renderHorizontalRing(consumer, matrix, camera, playerAnchor.m_82520_(0.0, 0.06, 0.0), 2.68, -now * 0.018, 0.012, 0.16F * pulse, 1.0F, 0.86F, 0.38F);

        float partial = Minecraft.m_91087_().m_91296_();
        for (FormationSwordVisual sword : formation.swords) {
            Vec3 station = sword.renderPosition(partial);
            Vec3 outward = new Vec3(station.f_82479_ - playerAnchor.f_82479_, 0.0, station.f_82481_ - playerAnchor.f_82481_);
            if (outward.m_82556_() < 1.0E-6) continue;
            outward = outward.m_82541_();
            float ready = sword.guardReadiness(now);
            float alpha = 0.10F + ready * 0.52F;
            renderFormationGuardBlade(consumer, matrix, camera, station, outward, 0.18F + ready * 0.34F);
            Vec3 inner = station.m_82546_(outward.m_82490_(0.27));
            Vec3 outer = station.m_82549_(outward.m_82490_(0.46));
            drawColoredRibbon(consumer, matrix, camera, inner, outer, 0.018 + ready * 0.018, alpha, 0.62F + ready * 0.30F, 0.92F, 1.0F);
            renderHorizontalRing(consumer, matrix, camera, station.m_82520_(0.0, -0.12, 0.0), 0.11 + ready * 0.08,
                    now * (0.08 + sword.index * 0.004), 0.012, alpha * 0.72F, 0.74F, 0.96F, 1.0F);
        }
    }

    /**
     * Three stacked layers share one length; the outermost is widest and faintest and the core
     * narrowest and brightest.
     */
    private static void renderFormationGuardBlade(VertexConsumer consumer, Matrix4f matrix, Vec3 camera,
                                                 Vec3 center, Vec3 direction, float alpha) {
        renderBladeLayer(consumer, matrix, camera, center, direction, 1.48, 0.24, alpha * 0.20F, 0.28F, 0.82F, 1.0F);
        renderBladeLayer(consumer, matrix, camera, center, direction, 1.48, 0.13, alpha * 0.66F, 0.62F, 0.96F, 1.0F);
        renderBladeLayer(consumer, matrix, camera, center, direction, 1.48, 0.065, alpha, 0.94F, 1.0F, 1.0F);
    }

    /**
     * Draws one formation flash with progress from 0 to 1 and fade easing from 1 to 0. LAUNCH
     * grows a streak from 0.22 to 0.90 blocks ahead plus an opening ring; GUARD shows two
     * counter-spinning rings and four rotating spokes reaching out to a radius that grows from
     * 0.20 to 1.02; BRAKE, the remaining kind, shows a shrinking-width ring and a cross.
     */
    private static void renderFormationAccent(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        FormationAccent accent,
        double now
    ) {
        float progress = accent.progress(now);
        float fade = 1.0F - smooth(progress);
        Vec3 direction = accent.direction.m_82541_();
        Vec3 side = perpendicular(direction);
        Vec3 up = direction.m_82537_(side).m_82541_();
        if (accent.kind == FormationAccentKind.LAUNCH) {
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
            double radius = 0.20 + progress * 0.82;
            renderOrientedRing(consumer, matrix, camera, accent.position,
                accent.direction, radius, progress * 1.35,
                0.052 * (1.0 - progress * 0.62), fade * 0.92F, 0.58F, 0.95F, 1.0F);
            renderOrientedRing(consumer, matrix, camera, accent.position,
                accent.direction, radius * 0.68, -progress * 1.80,
                0.022, fade * 0.72F, 1.0F, 0.86F, 0.34F);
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

    /**
     * Draws lock feedback around entities for the local formation. The confirmed target's box
     * pulses between alpha 0.36 and 0.72 while in focus grace. A candidate box is drawn when there
     * is no confirmed target or while switching; during a switch its expansion shrinks from 0.62
     * to 0.22 as progress goes to 1. Example: progress 0.5 gives expansion 0.42 and alpha 0.65.
     * With no confirmed target, progress is fixed at 1.
     */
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
        Entity confirmedEntity = confirmedId < 0 ? null : level.m_6815_(confirmedId);
        if (confirmedEntity instanceof LivingEntity confirmed && confirmed.m_6084_()) {
            float gracePulse = grace ? 0.54F + 0.18F * Mth.m_14031_((float) now * 0.85F) : 0.92F;
            renderEntityLockBox(consumer, matrix, camera, confirmed, 0.18,
                gracePulse, 1.0F, grace ? 0.48F : 0.68F,
                grace ? 0.12F : 0.06F, now, true);
        }
        if (candidateId >= 0 && (confirmedId < 0 || switching)) {
            Entity candidateEntity = level.m_6815_(candidateId);
            if (candidateEntity instanceof LivingEntity candidate && candidate.m_6084_()) {
                float progress = confirmedId < 0
                    ? 1.0F : TianshuClientInputHandler.lockCandidateProgress((long) now);
                double expansion = Mth.m_14139_(progress, 0.62, 0.22);
                // Passing -now makes the candidate's crown ring spin the opposite way from the
                // confirmed one.
                renderEntityLockBox(consumer, matrix, camera, candidate, expansion,
                    0.46F + progress * 0.38F, 1.0F, 0.92F, 0.48F, -now, false);
            }
        }
    }

    /**
     * Outlines an entity's box, grown by expansion horizontally and by 65% of it vertically but at
     * least 0.10, with twelve billboarded edge ribbons. A ring floats 0.28 above the top with
     * radius at least 0.55, and a confirmed target also gets a bobbing vertical beam. Example:
     * expansion 0.18 grows height by max(0.10, 0.117) = 0.117.
     */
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
        AABB box = target.m_20191_().m_82377_(expansion, Math.max(0.10, expansion * 0.65), expansion);
        Vec3[] p = {
            new Vec3(box.f_82288_, box.f_82289_, box.f_82290_), new Vec3(box.f_82291_, box.f_82289_, box.f_82290_),
            new Vec3(box.f_82291_, box.f_82289_, box.f_82293_), new Vec3(box.f_82288_, box.f_82289_, box.f_82293_),
            new Vec3(box.f_82288_, box.f_82292_, box.f_82290_), new Vec3(box.f_82291_, box.f_82292_, box.f_82290_),
            new Vec3(box.f_82291_, box.f_82292_, box.f_82293_), new Vec3(box.f_82288_, box.f_82292_, box.f_82293_)
        };
        // Corner indices 0 to 3 are the bottom face and 4 to 7 the top; the last four pairs are
        // the vertical edges.
        int[][] edges = {
            {0,1},{1,2},{2,3},{3,0},{4,5},{5,6},{6,7},{7,4},{0,4},{1,5},{2,6},{3,7}
        };
        for (int[] edge : edges) {
            drawColoredRibbon(consumer, matrix, camera, p[edge[0]], p[edge[1]],
                confirmed ? 0.035 : 0.022, alpha, red, green, blue);
        }
        Vec3 crown = new Vec3((box.f_82288_ + box.f_82291_) * 0.5, box.f_82292_ + 0.28,
            (box.f_82290_ + box.f_82293_) * 0.5);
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

    /**
     * Draws one stroke by kind. Alpha stays full until progress 0.48 and then falls to zero at 1;
     * for example progress 0.74 gives fade 0.5. Strokes whose start is still ahead, such as a
     * delayed GUARD, draw nothing. Kinds not named here, including L1, L2 and EXECUTION, are drawn
     * as thrusts.
     */
    private static void renderStroke(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Stroke stroke,
        double now
    ) {
        if (now < stroke.startedAt) return;
        float progress = stroke.progress(now);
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
            default -> renderThrust(consumer, matrix, camera, stroke, progress, fade);
        }
    }

    /**
     * Draws a fire trail through six history points, from the interpolated current position back
     * to trailFive. Each older segment uses a smaller age weight from 1.0 down to 0.20, so the
     * trail thins and fades toward its tail. Dash and intercept states use the widest, brightest
     * trail, travel states a medium one, and all others the faintest.
     */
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
        double baseWidth = dashing ? 0.235 : travelling ? 0.125 : 0.082;
        float baseAlpha = (dashing ? 0.92F : travelling ? 0.58F : 0.34F) * visibility;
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

    /**
     * Three concentric ribbons for one trail segment, widest and dimmest outside. Width and alpha
     * scale with the age weight, so an age of 0.20 gives an outer width of 0.736 times base
     * instead of 1.2. Missing history points or segments shorter than about 0.003 blocks are
     * skipped.
     */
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
        if (start == null || end == null || start.m_82557_(end) < 1.0E-5) return;
        drawColoredRibbon(consumer, matrix, camera, start, end,
            baseWidth * (0.62 + age * 0.58), baseAlpha * age * 0.28F, 1.0F, 0.30F, 0.015F);
        drawColoredRibbon(consumer, matrix, camera, start, end,
            baseWidth * (0.30 + age * 0.34), baseAlpha * age * 0.88F, 1.0F, 0.72F, 0.12F);
        drawColoredRibbon(consumer, matrix, camera, start, end,
            baseWidth * (0.075 + age * 0.12), baseAlpha * age, 1.0F, 0.97F, 0.76F);
    }

    /**
     * Draws the streak behind a phantom by sampling its path now, 0.42 ticks ago and 0.82 ticks
     * ago and joining the samples with ribbons whose brightness increases toward the current
     * point. The fade comes from the current sample only. Slash phantoms also draw an arc.
     */
    private static void renderPostPhantomEffect(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        ClientLevel level,
        PostPhantom phantom,
        double now
    ) {
        Entity actor = level.m_6815_(phantom.actorId);
        if (!(actor instanceof LivingEntity living) || !living.m_6084_()) return;
        PostPhantomSample current = samplePostPhantom(phantom, actor, now);
        if (current.scale <= 0.01F) return;
        PostPhantomSample recent = samplePostPhantom(phantom, actor, now - 0.42);
        PostPhantomSample older = samplePostPhantom(phantom, actor, now - 0.82);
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

    /**
     * Draws a slash phantom's arc from seven path samples across the last 2.55 ticks. Each segment
     * grows wider and more opaque toward the present through smooth(along), so the arc tapers to a
     * point at its old end. It is hidden before the strike visibly starts and from progress 0.94
     * on, and a segment is drawn only where both samples are visible and distinct.
     */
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
        if (strike <= 0.015F || progress >= 0.94F) return;
        int segments = 7;
        double historyTicks = 2.55;
        PostPhantomSample previous = samplePostPhantom(phantom, actor, now - historyTicks);
        for (int index = 1; index <= segments; index++) {
            double sampledAt = now - historyTicks + historyTicks * index / segments;
            PostPhantomSample current = samplePostPhantom(phantom, actor, sampledAt);
            if (previous.scale > 0.01F && current.scale > 0.01F
                && previous.center.m_82557_(current.center) > 1.0E-5) {
                float along = (float) index / segments;
                float tail = smooth(along);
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

    /**
     * Computes a phantom's position, facing and visibility at a time. Scale rises over the first
     * 16% of progress and falls over the last 30%. A slash swings 0.78 radians either side of its
     * angle between progress 0.16 and 0.64, bulging outward and upward mid-swing. A thrust moves
     * inward with cubic ease-in between progress 0.18 and 0.58, from radius + 1.10 to max(0.72,
     * radius - 1.52); for radius 2.5 that is 3.6 down to 0.98.
     */
    private static PostPhantomSample samplePostPhantom(
        PostPhantom phantom,
        Entity actor,
        double now
    ) {
        float progress = phantom.progress(now);
        float appear = smooth(progress / 0.16F);
        float fade = 1.0F - smooth((progress - 0.70F) / 0.30F);
        float scale = appear * fade;
        // Anchored to the actor's interpolated position, lifted by 1 plus the phantom's height
        // offset, so phantoms follow a moving actor.
        Vec3 anchor = actor.m_20318_(eventPartial(actor)).m_82520_(0.0, 1.0 + phantom.height, 0.0);
        if (phantom.slash) {
            float strike = smooth((progress - 0.16F) / 0.48F);
            double angle = phantom.angle + phantom.directionSign
                * Mth.m_14139_(strike, -0.78, 0.78);
            Vec3 radial = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            Vec3 tangent = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle))
                .m_82490_(phantom.directionSign)
                .m_82520_(0.0, 0.10 * Math.sin(phantom.angle * 1.7), 0.0)
                .m_82541_();
            double radius = phantom.radius + Math.sin(strike * Math.PI) * 0.22;
            Vec3 center = anchor.m_82549_(radial.m_82490_(radius))
                .m_82520_(0.0, Math.sin(strike * Math.PI) * 0.18, 0.0);
            return new PostPhantomSample(center, tangent, scale, fade,
                (float) (phantom.directionSign * 18.0));
        }
        float thrust = easeInCubic(Mth.m_14036_((progress - 0.18F) / 0.40F, 0.0F, 1.0F));
        Vec3 radial = new Vec3(Math.cos(phantom.angle), 0.0, Math.sin(phantom.angle));
        Vec3 direction = radial.m_82490_(-1.0)
            .m_82520_(0.0, -0.08 + phantom.height * 0.035, 0.0)
            .m_82541_();
        double radius = Mth.m_14139_(thrust, phantom.radius + 1.10,
            Math.max(0.72, phantom.radius - 1.52));
        Vec3 center = anchor.m_82549_(radial.m_82490_(radius));
        return new PostPhantomSample(center, direction, scale, fade,
            (float) (phantom.directionSign * 7.0));
    }

    /**
     * Draws a straight thrust: the beam grows to full reach by progress 1 / 3.8, about 0.26,
     * starting 0.18 behind the origin. Three layers are a wide dim glow, a core and an offset
     * bright streak. L2, FORMATION_DASH and EXECUTION add a second streak and two counter-rotating
     * end rings that widen with progress; L1 adds one pale ring.
     */
    private static void renderThrust(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Stroke stroke,
        float progress,
        float fade
    ) {
        double reach = stroke.reach * Mth.m_14036_(progress * 3.80F, 0.0F, 1.0F);
        Vec3 side = perpendicular(stroke.direction);
        Vec3 up = stroke.direction.m_82537_(side).m_82541_();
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
            renderOrientedRing(consumer, matrix, camera, end, stroke.direction,
                width * (2.40 + progress * 2.20), seedRotation(stroke.seed),
                width * 0.16, fade, 1.0F, 0.72F, 0.10F);
            renderOrientedRing(consumer, matrix, camera,
                end.m_82546_(stroke.direction.m_82490_(0.18)), stroke.direction,
                width * (1.35 + progress * 1.25), -seedRotation(stroke.seed),
                width * 0.08, fade * 0.82F, 1.0F, 0.96F, 0.74F);
        } else if (stroke.visual == TianshuVisualPacket.Visual.L1) {
            renderOrientedRing(consumer, matrix, camera, end, stroke.direction,
                width * (1.8 + progress * 1.4), seedRotation(stroke.seed),
                width * 0.11, fade * 0.72F, 0.82F, 0.94F, 1.0F);
        }
    }

    /**
     * Draws R1 to R4 as a curved arc in the stroke's local frame. kind is the ordinal offset from
     * R1, so these visuals must stay consecutive in the enum; odd kinds sweep the other way and
     * each kind has its own vertical profile. The arc is 56 segments whose endpoints and thickness
     * taper through a sine-based shape.
     */
    private static void renderSlash(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float progress,
            float alpha
    ) {
        Vec3 dir = stroke.direction.m_82541_();
        Vec3 side = perpendicular(dir);
        Vec3 up = dir.m_82537_(side).m_82541_();

        double length = stroke.reach * (stroke.visual == TianshuVisualPacket.Visual.R4 ? 0.70D : 0.56D);
        int kind = stroke.visual.ordinal() - TianshuVisualPacket.Visual.R1.ordinal();
        double sweepSign = (kind & 1) == 0 ? 1.0D : -1.0D;
        int segments = 56;
        double traveling_window = 0.70D;
        // The visible arc travels along the slash: head leads, tail trails by the window.
        double reveal = smooth(progress / 0.30F)
                + smooth((progress - 0.36F) / 0.60F) * traveling_window;
        // Example: at progress 0.30 reveal is 1.0, so t runs from 0.30 to 1; near progress 0.96
        // reveal reaches 1.7, tail meets head and nothing is drawn. At progress 0 both are zero,
        // which also returns.
        double head = Math.min(1.0D, reveal);
        double tail = Math.max(0.0D, reveal - traveling_window);
        if (tail >= head) {
            return;
        }
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double sampleT = (double) i / segments;
            double t = Mth.m_14139_(sampleT, tail, head);
            // Horizontal runs from +length to -length times sweepSign as t goes from 0 to 1;
            // forward bulges by up to 22% of length at mid-sweep so the arc curves away from the
            // actor.
            double horizontal = sweepSign * (1.0D - t * 2.0D) * length;
            double vertical;
            switch (kind) {
                case 0 -> vertical = (0.72D - t * 1.35D) * length;
                case 1 -> vertical = (-0.56D + t * 1.18D) * length;
                case 2 -> vertical = (0.96D - t * 1.82D) * length;
                default -> vertical = (-0.92D + t * 1.84D) * length;
            }
            double forward = 0.70D + Math.sin(t * Math.PI) * length * 0.22D;
            Vec3 point = stroke.origin
                    .m_82549_(dir.m_82490_(forward))
                    .m_82549_(side.m_82490_(horizontal))
                    .m_82549_(up.m_82490_(vertical));

            if (previous != null) {
                // The taper uses the sample index rather than t, so the visible piece always
                // narrows at both of its ends even while it travels along the arc.
                float shape = (float) Math.pow(Math.max(0D, Math.sin(sampleT * Math.PI)), 0.7D);
                drawColoredRibbon(consumer, matrix, camera, previous, point,
                        (stroke.visual == TianshuVisualPacket.Visual.R4 ? 0.48D : 0.32D) * shape,
                        alpha * shape * 0.18F, 1.0F, 0.55F, 0.09F);
                drawColoredRibbon(consumer, matrix, camera, previous, point,
                        (stroke.visual == TianshuVisualPacket.Visual.R4 ? 0.20D : 0.12D) * shape,
                        alpha * shape * 0.72F, 1.0F, 0.78F, 0.30F);
                Vec3 bright_previous = previous.m_82549_(up.m_82490_(0.045D));
                Vec3 bright_point = point.m_82549_(up.m_82490_(0.045D));
                drawColoredRibbon(consumer, matrix, camera, bright_previous, bright_point,
                        0.023D * shape, alpha * shape, 1.0F, 0.98F, 0.86F);
            }
            previous = point;
        }

        // R4 adds a diagonal slash 1.25 ahead of the origin, crossing from lower left to upper
        // right in the local frame.
        if (stroke.visual == TianshuVisualPacket.Visual.R4) {
            Vec3 center = stroke.origin.m_82549_(dir.m_82490_(1.25D));
            drawColoredRibbon(consumer, matrix, camera,
                    center.m_82549_(side.m_82490_(-1.1D)).m_82549_(up.m_82490_(-0.8D)),
                    center.m_82549_(side.m_82490_(1.1D)).m_82549_(up.m_82490_(0.8D)),
                    0.15D, alpha * 0.82F, 1.0F, 0.84F, 0.28F);
        }
    }

    /**
     * Draws a radial burst of spokes plus a ring at 72% of the radius. GUARD_BLOCK bursts use 16
     * bluish spokes, any other visual 12 warm ones. Spoke heights cycle through -0.42, 0 and +0.42
     * by index, and the starting angle comes from the seed so repeated bursts do not line up.
     */
    private static void renderBurst(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float progress,
            float alpha
    ) {
        // The burst reaches full radius at progress of about 0.357 (1 / 2.8) and then holds.
        double radius = stroke.reach * Mth.m_14036_(progress * 2.8F, 0.0F, 1.0F);
        int spokes = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 16 : 12;
        float red = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 0.65F : 1.0F;
        float green = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 0.92F : 0.68F;
        float blue = stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK ? 1.0F : 0.08F;
        for (int i = 0; i < spokes; i++) {
            double angle = 6.2831855F * i / spokes + seedRotation(stroke.seed);
            double lift = ((i % 3) - 1) * 0.42D;
            Vec3 dir = new Vec3(Math.cos(angle), lift, Math.sin(angle)).m_82541_();
            drawColoredRibbon(consumer, matrix, camera, stroke.origin,
                    stroke.origin.m_82549_(dir.m_82490_(radius)), 0.055D, alpha, red, green, blue);
        }
        renderHorizontalRing(consumer, matrix, camera, stroke.origin, radius * 0.72D,
                seedRotation(stroke.seed), 0.045D, alpha, red, green, blue);
    }

    /**
     * Draws a guardian intercept: a tether from the origin to the moving sword that fades out
     * between progress 0.38 and 0.66, and, once the sword reaches the impact point at progress
     * 0.38, a small GUARD_BLOCK burst there.
     */
    private static void renderGuardianIntercept(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float progress,
            float alpha
    ) {
        Vec3 impact = stroke.origin.m_82549_(stroke.direction.m_82490_(stroke.reach));
        SwordMotion sword = guardianInterceptMotion(stroke, progress);
        // The trail fades out over progress from 0.38 to 0.66, starting as the burst begins.
        float trail_alpha = 1.0F - smooth((progress - 0.38F) / 0.28F);
        drawColoredRibbon(consumer, matrix, camera, stroke.origin, sword.center, 0.075D,
                alpha * trail_alpha * 0.58F, 1.0F, 0.72F, 0.10F);
        if (progress >= 0.38F) {
            float burst_progress = Mth.m_14036_((progress - 0.38F) / 0.34F, 0.0F, 1.0F);
            // The sub-stroke's start and duration cover the same 0.38 to 0.72 window as
            // burst_progress. Its reach of 0.68 is fully open once burst_progress reaches about
            // 0.357, which is progress of about 0.50.
            Stroke burst = new Stroke(stroke.actorId, TianshuVisualPacket.Visual.GUARD_BLOCK, impact,
                    stroke.direction, 0.68F, stroke.startedAt + stroke.duration * 0.38D,
                    stroke.duration * 0.34D, stroke.targetId, stroke.seed);
            renderBurst(consumer, matrix, camera, burst, burst_progress, alpha);
        }
    }

    /**
     * Draws a guardian counter. Before progress 0.18, while the sword pulls back, only a faint
     * tether shows. Afterwards a two-layer trail runs from a point that lags 0.30 of the thrust
     * behind the sword, and a small ring at the tip, 0.56 ahead of the center, grows and brightens
     * as the thrust completes.
     */
    private static void renderGuardianCounter(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float progress,
            float alpha
    ) {
        SwordMotion sword = guardianCounterMotion(stroke, progress);
        // A degenerate motion direction falls back to the stroke's own direction.
        Vec3 direction = sword.direction.m_82556_() < 0.000001D
                ? stroke.direction : sword.direction.m_82541_();
        if (progress < 0.18F) {
            drawColoredRibbon(consumer, matrix, camera, stroke.origin, sword.center, 0.045D,
                    alpha * 0.34F, 1.0F, 0.82F, 0.34F);
            return;
        }
        float thrust = easeInCubic(Mth.m_14036_((progress - 0.18F) / 0.62F, 0.0F, 1.0F));
        Vec3 guard = stroke.origin.m_82546_(direction.m_82490_(0.20D));
        Vec3 trailTail = guard.m_165921_(sword.center, Math.max(0.0F, thrust - 0.30F));
        drawColoredRibbon(consumer, matrix, camera, trailTail, sword.center, 0.18D,
                alpha * 0.22F, 1.0F, 0.38F, 0.02F);
        drawColoredRibbon(consumer, matrix, camera, trailTail, sword.center, 0.075D,
                alpha * 0.88F, 1.0F, 0.82F, 0.28F);
        Vec3 tip = sword.center.m_82549_(direction.m_82490_(0.56D));
        renderOrientedRing(consumer, matrix, camera, tip, direction, 0.11D + thrust * 0.07D,
                seedRotation(stroke.seed), 0.014D, alpha * (0.34F + thrust * 0.46F), 1.0F, 0.92F, 0.60F);
    }

    /**
     * Draws the formation opening: a lower ring 0.90 below the origin and an upper ring at 72%
     * size, spinning in opposite directions, plus seven pillars on the growing radius that rise to
     * 2.6 blocks at full progress.
     */
    private static void renderFormationOpening(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Stroke stroke,
            float progress,
            float alpha
    ) {
        // The radius is full once progress reaches about 0.69 (1 / 1.45).
        double radius = stroke.reach * Mth.m_14036_(progress * 1.45F, 0.0F, 1.0F);
        renderHorizontalRing(consumer, matrix, camera, stroke.origin.m_82520_(0.0D, -0.90D, 0.0D),
                radius, progress * 1.4D, 0.100D, alpha, 1.0F, 0.66F, 0.06F);
        renderHorizontalRing(consumer, matrix, camera, stroke.origin.m_82520_(0.0D, 0.25D, 0.0D),
                radius * 0.72D, -progress * 2.0D, 0.065D, alpha, 1.0F, 0.90F, 0.46F);
        for (int i = 0; i < 7; i++) {
            double angle = 6.2831855F * i / 7.0D + progress * 0.7D;
            Vec3 foot = stroke.origin.m_82520_(
                    Math.cos(angle) * radius, -0.85D, Math.sin(angle) * radius);
            Vec3 head = foot.m_82520_(0.0D, 2.60D * progress, 0.0D);
            drawColoredRibbon(consumer, matrix, camera, foot, head, 0.060D,
                    alpha * 0.75F, 1.0F, 0.72F, 0.10F);
        }
    }

    /**
     * Three blade layers of the same length, from a wide dim glow to a narrow bright core.
     */
    private static void renderBlade(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 direction,
            double length,
            double width,
            float alpha
    ) {
        renderBladeLayer(consumer, matrix, camera, center, direction, length, width * 2.25D,
                alpha * 0.22F, 1.0F, 0.38F, 0.02F);
        renderBladeLayer(consumer, matrix, camera, center, direction, length, width * 1.32D,
                alpha * 0.72F, 1.0F, 0.66F, 0.08F);
        renderBladeLayer(consumer, matrix, camera, center, direction, length, width * 0.62D,
                alpha, 1.0F, 0.96F, 0.72F);
    }

    /**
     * Draws one flat blade facing the camera: the side vector is the view vector crossed with the
     * blade axis, falling back to any perpendicular when the camera looks straight along the
     * blade. The diamond runs from a tip 0.62 length ahead of center to a base 0.38 behind, and a
     * crossguard ribbon 1.9 times wider than the blade sits just above the base.
     */
    private static void renderBladeLayer(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 direction,
            double length,
            double width,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        Vec3 dir = direction.m_82541_();
        Vec3 side = camera.m_82546_(center).m_82537_(dir);
        if (side.m_82556_() < 0.00001D) {
            side = perpendicular(dir);
        }
        side = side.m_82541_();
        Vec3 tip = center.m_82549_(dir.m_82490_(length * 0.62D));
        Vec3 base = center.m_82546_(dir.m_82490_(length * 0.38D));
        Vec3 p1 = center.m_82549_(side.m_82490_(width));
        Vec3 p2 = center.m_82546_(side.m_82490_(width));

        quad(consumer, matrix, tip, p2, base, p1, red, green, blue, alpha);
        Vec3 hilt_center = base.m_82549_(dir.m_82490_(length * 0.08D));
        Vec3 hilt_side = side.m_82490_(width * 1.9D);
        drawColoredRibbon(consumer, matrix, camera, hilt_center.m_82546_(hilt_side),
                hilt_center.m_82549_(hilt_side), width * 0.38D, alpha * 0.90F, red, green, blue);
    }

    /**
     * Ribbon in the default gold color.
     */
    private static void drawRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 start,
            Vec3 end,
            double halfWidth,
            float alpha
    ) {
        drawColoredRibbon(consumer, matrix, camera, start, end, halfWidth,
                alpha, 1.0F, 0.76F, 0.18F);
    }

    /**
     * Draws a flat segment as one quad whose half-width is halfWidth on each side, so total width
     * is twice that value. Segments shorter than about 0.001 blocks are skipped. When the camera
     * looks straight down the segment, a fixed perpendicular is used instead of the view-based
     * side.
     */
    private static void drawColoredRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 start,
            Vec3 end,
            double halfWidth,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        Vec3 axis = end.m_82546_(start);
        if (axis.m_82556_() < 0.000001D) {
            return;
        }

        // Billboard the ribbon so its flat side faces the camera.
        Vec3 mid = start.m_82549_(end).m_82490_(0.5D);
        Vec3 side = camera.m_82546_(mid).m_82537_(axis);
        if (side.m_82556_() < 0.000001D) {
            side = perpendicular(axis);
        }
        side = side.m_82541_().m_82490_(halfWidth);

        Vec3 a = start.m_82549_(side);
        Vec3 b = end.m_82549_(side);
        Vec3 c = end.m_82546_(side);
        Vec3 d = start.m_82546_(side);
        quad(consumer, matrix, a, b, c, d, red, green, blue, alpha);
    }

    /**
     * Draws a ring in the horizontal plane as 28 ribbon segments starting at the rotation angle.
     * Rings with radius at or below 0.01 or alpha at or below 0.001 are skipped.
     */
    private static void renderHorizontalRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            double radius,
            double rotation,
            double width,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        if (radius <= 0.01D || alpha <= 0.001F) {
            return;
        }
        int segments = 28;
        Vec3 previous = center.m_82520_(Math.cos(rotation) * radius, 0.0D,
                Math.sin(rotation) * radius);
        for (int i = 1; i <= segments; i++) {
            double angle = rotation + 6.2831855F * i / segments;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0.0D,
                    Math.sin(angle) * radius);
            drawColoredRibbon(consumer, matrix, camera, previous, point, width, alpha, red, green, blue);
            previous = point;
        }
    }

    /**
     * Draws a ring in the plane perpendicular to direction from 32 segments, using u from
     * perpendicular() and v = direction × u as the basis, with the same radius and alpha cutoffs
     * as the horizontal ring.
     */
    private static void renderOrientedRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 direction,
            double radius,
            double rotation,
            double width,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        if (radius <= 0.01D || alpha <= 0.001F) {
            return;
        }
        Vec3 u = perpendicular(direction);
        Vec3 v = direction.m_82541_().m_82537_(u).m_82541_();
        int segments = 32;
        Vec3 previous = center.m_82549_(u.m_82490_(Math.cos(rotation) * radius))
                .m_82549_(v.m_82490_(Math.sin(rotation) * radius));
        for (int i = 1; i <= segments; i++) {
            double angle = rotation + 6.2831855F * i / segments;
            Vec3 point = center.m_82549_(u.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(v.m_82490_(Math.sin(angle) * radius));
            drawColoredRibbon(consumer, matrix, camera, previous, point, width, alpha, red, green, blue);
            previous = point;
        }
    }

    /**
     * Draws a 24-segment ring in the plane spanned by u and world up, with a fixed width and gold
     * color; renderGuardians passes the player's side vector so the circle stands upright behind
     * the back.
     */
    private static void renderVerticalSigil(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 center,
            Vec3 u,
            double radius,
            double rotation,
            float alpha
    ) {
        Vec3 v = new Vec3(0.0D, 1.0D, 0.0D);
        int segments = 24;
        Vec3 previous = center.m_82549_(u.m_82490_(Math.cos(rotation) * radius))
                .m_82549_(v.m_82490_(Math.sin(rotation) * radius));
        for (int i = 1; i <= segments; i++) {
            double angle = rotation + 6.2831855F * i / segments;
            Vec3 point = center.m_82549_(u.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(v.m_82490_(Math.sin(angle) * radius));
            drawColoredRibbon(consumer, matrix, camera, previous, point, 0.025D,
                    alpha, 1.0F, 0.70F, 0.10F);
            previous = point;
        }
    }

    /**
     * Maps the low 10 bits of the seed to an angle from 0 to 2π. Example: seed 512 gives about π
     * and seed 1023 gives a full turn, so seeds that differ by 1024 give the same angle.
     */
    private static double seedRotation(long seed) {
        return ((seed & 1023L) / 1023.0D) * 6.2831854820251465D;
    }

    /**
     * Emits the four corners in the given order; callers pass them around the quad's edge so it is
     * not self-intersecting.
     */
    private static void quad(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        vertex(consumer, matrix, a, red, green, blue, alpha);
        vertex(consumer, matrix, b, red, green, blue, alpha);
        vertex(consumer, matrix, c, red, green, blue, alpha);
        vertex(consumer, matrix, d, red, green, blue, alpha);
    }

    /**
     * Alpha is clamped to [0, 1] because callers multiply several fade factors and some products
     * fall outside that range.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 point,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    /**
     * Returns a unit vector perpendicular to direction, crossing with world up and, for nearly
     * vertical directions, with +X instead.
     */
    private static Vec3 perpendicular(Vec3 direction) {
        Vec3 result = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (result.m_82556_() < 0.00001D) {
            result = direction.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        return result.m_82541_();
    }

    /**
     * Returns the global partial tick; the entity argument is not used.
     */
    private static float eventPartial(Entity entity) {
        return Minecraft.m_91087_().m_91296_();
    }

    /**
     * Turns a player's smoothed guardian slots into world placements. Each slot's phase, from -1
     * to 1, maps to ±70 degrees on a fan above a point 1.08 behind the player: sideways by sin *
     * 1.16, back by (1 - cos) * 0.24 and up by cos * 0.70, plus a small per-index hover. Example:
     * phase 0 sits 0.70 up in the middle, and phase ±1 sits about 1.09 to the side, 0.16 further
     * back and 0.24 up.
     */
    private static GuardianFrame guardianFrame(Player player, int swordCount, double gameTick) {
        GuardianLayout layout = GUARDIAN_LAYOUTS.computeIfAbsent(player.m_19879_(),
                id -> new GuardianLayout());
        List<LayoutSample> samples = layout.sample(Math.max(0, swordCount), gameTick);
        float partial = eventPartial(player);
        float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        double yaw = Math.toRadians(bodyYaw);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3 center = player.m_20318_(partial).m_82520_(0.0D, 1.08D, 0.0D)
                .m_82546_(forward.m_82490_(1.08D));
        List<SwordSample> result = new ArrayList<>(samples.size());
        int index = 0;
        for (LayoutSample sample : samples) {
            double phase = Math.toRadians(70.0D) * sample.phase;
            double hover = Math.sin(gameTick * 0.22D + index * 1.47D) * 0.075D;
            Vec3 position = center
                    .m_82549_(side.m_82490_(Math.sin(phase) * 1.16D))
                    .m_82546_(forward.m_82490_((1.0D - Math.cos(phase)) * 0.24D))
                    .m_82520_(0.0D, Math.cos(phase) * 0.70D + hover, 0.0D);
            // Blades lean away from the fan center by 0.17 per unit of phase and slightly forward,
            // so outer swords splay outward.
            Vec3 direction = new Vec3(0.0D, 1.0D, 0.0D)
                    .m_82549_(side.m_82490_(-sample.phase * 0.17D))
                    .m_82549_(forward.m_82490_(0.10D))
                    .m_82541_();
            // Roll cancels the body yaw and adds 8 degrees per unit of phase for a little
            // variation across the fan.
            float roll = -bodyYaw + (float) sample.phase * 8.0F;
            result.add(new SwordSample(sample.phase, sample.scale, position, direction, roll));
            index++;
        }
        return new GuardianFrame(result);
    }

    /**
     * Position and facing of a guardian intercept sword. Up to progress 0.38 it eases out from the
     * origin to the impact point; it holds there until 0.52; from 0.52 to 0.84 it turns smoothly
     * from the stroke direction toward the matching GUARD's stored direction, and then holds that.
     * Without a stored direction it keeps its own.
     */
    private static SwordMotion guardianInterceptMotion(Stroke stroke, float progress) {
        Vec3 impact = stroke.origin.m_82549_(stroke.direction.m_82490_(stroke.reach));
        if (progress < 0.38F) {
            float setup = easeOutCubic(Mth.m_14036_(progress / 0.38F, 0.0F, 1.0F));
            return new SwordMotion(stroke.origin.m_165921_(impact, setup), stroke.direction);
        }
        if (progress < 0.52F) {
            return new SwordMotion(impact, stroke.direction);
        }

        Vec3 counter = GUARD_COUNTER_DIRECTIONS.getOrDefault(stroke.seed, stroke.direction);
        if (progress < 0.84F) {
            float spin = smooth((progress - 0.52F) / 0.32F);
            return new SwordMotion(impact, interpolateDirection(stroke.direction,
                    counter, spin));
        }
        return new SwordMotion(impact, counter);
    }

    /**
     * Position and facing of a guardian counter sword. It aims at the center of the target's box
     * if the target is alive, otherwise at origin + direction * reach. During the first 18% of
     * progress it pulls back 0.20 along that line; then it thrusts from that pulled-back point to
     * the target.
     */
    private static SwordMotion guardianCounterMotion(Stroke stroke, float progress) {
        Vec3 target = stroke.origin.m_82549_(stroke.direction.m_82490_(stroke.reach));
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ != null && stroke.targetId >= 0) {
            Entity entity = client.f_91073_.m_6815_(stroke.targetId);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                target = living.m_20191_().m_82399_();
            }
        }

        Vec3 to_target = target.m_82546_(stroke.origin);
        Vec3 direction = to_target.m_82556_() < 0.000001D
                ? new Vec3(0.0D, 1.0D, 0.0D) : to_target.m_82541_();
        if (progress < 0.18F) {
            float guard = smooth(progress / 0.18F);
            return new SwordMotion(stroke.origin.m_82546_(direction.m_82490_(0.20D * guard)),
                    direction);
        }

        // The thrust spans progress from 0.18 to 0.80 and has reached its end by 0.80. The 0.18,
        // 0.62 and 0.20 constants are repeated in renderGuardianCounter and must match.
        float thrust = easeInCubic(Mth.m_14036_((progress - 0.18F) / 0.62F, 0.0F, 1.0F));
        Vec3 guard_position = stroke.origin.m_82546_(direction.m_82490_(0.20D));
        return new SwordMotion(guard_position.m_165921_(target, thrust), direction);
    }

    /**
     * Runs at highest priority to shape the first-person hand. With the local formation active and
     * the m_90612_() check passing, both hand events are cancelled and the main-hand event draws
     * the formation pose instead. Otherwise, for the main hand holding the sword during an action,
     * the pose from applyFirstPersonPose is multiplied onto the event's matrices.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        ClientTianshuState.Entry localState = ClientTianshuState.local();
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

        // A finished action leaves the vanilla hand untouched.
        float progress = firstPersonAction.progress(minecraft.f_91073_.m_46467_() + (double) event.getPartialTick());
        if (progress >= 1.0F) {
            return;
        }
        double now = minecraft.f_91073_.m_46467_() + (double) event.getPartialTick();

        PoseStack nextPose = new PoseStack();
        applyFirstPersonPose(nextPose, minecraft.f_91074_.m_5737_(), firstPersonAction.visual, progress);
        // By default the pose is the new action's alone; only within the bridge below is it
        // rebuilt from a blend with the previous action's pose at its own progress.
        Matrix4f blended = new Matrix4f(nextPose.m_85850_().m_252922_());

        // A compact bridge keeps successive segments continuous.
        float blend = smooth((float) ((now - firstPersonAction.startedAt) / 1.75D));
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
            // The blended matrix keeps only translation and rotation, which is all
            // applyFirstPersonPose produces.
            blended.identity().translationRotate(translation, rotation);
        }

        event.getPoseStack().m_85850_().m_252922_().mul(blended);
        // The normal matrix gets the same rotation so lighting follows the moved model.
        event.getPoseStack().m_85850_().m_252943_().mul(new Matrix3f(blended));
    }

    /**
     * Draws the first-person formation casting pose: the sword held flat in front, a left hand
     * gripping it and a right hand sliding along it. Hand progress follows the 600-tick formation
     * timeline; the pose rises from a sunk position over the first 10 ticks. Example: 5 ticks in,
     * sink is smooth(0.5) = 0.5. When ending, the stroke finishes in 4 ticks, the hand returns
     * over the next 12, and from tick 16 to 38 the whole pose sinks away.
     */
    private static void renderFormationDrawPose(RenderHandEvent event, AbstractClientPlayer player,
                                                 ClientTianshuState.Entry entry) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        double now = minecraft.f_91073_.m_46467_() + (double) event.getPartialTick();
        FormationVisualState formation = FORMATION_VISUALS.get(player.m_19879_());
        boolean ending = formation != null && formation.isEnding();
        float activeProgress = formationDrawProgress(entry, event.getPartialTick());
        float handProgress = activeProgress;
        float sink = 1.0F - smooth(activeProgress * 600.0F / 10.0F);

        if (ending) {
            float endingTicks = (float) Math.max(0.0D, now - formation.endingStartedAt());
            float progressAtClose = formationDrawProgressAt(entry, formation.endingStartedAt());
            // Finish the stroke quickly, then bring the hand back and sink the pose.
            float finishStroke = smooth(endingTicks / 4.0F);
            handProgress = Mth.m_14179_(finishStroke, progressAtClose, 1.0F);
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

        // Hands are drawn only when player.m_20145_() is false and the entity renderer is a
        // PlayerRenderer, since the arm-draw calls need one.
        if (!player.m_20145_() && minecraft.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer) {
            renderFormationGripHand(pose, event.getMultiBufferSource(), event.getPackedLight(), player, renderer, breath, sink);
            renderFormationTracingHand(pose, event.getMultiBufferSource(), event.getPackedLight(), player, renderer, stroke, breath, sink);
        }
    }

    /**
     * Left hand at a fixed place under the blade, following the same breath and sink offsets as
     * the sword so the pose moves as one.
     */
    private static void renderFormationGripHand(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                                AbstractClientPlayer player, PlayerRenderer renderer,
                                                float breath, float sink) {
        renderFormationArm(pose, buffers, packedLight, player, renderer, HumanoidArm.LEFT,
                -0.515F, -0.238F + breath - sink * 1.34F, -0.585F - sink * 0.08F,
                -24.0F, 11.0F, 0.0F, -1.0F, 1.0F);
    }

    /**
     * Right hand traced along the blade: x moves from 0.015 to 0.665 as the stroke advances, with
     * a slight rise and angle change, and is pressed down by up to 0.01 at mid-stroke.
     */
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

    /**
     * Fraction of the 600-tick formation timeline elapsed, including the partial tick, clamped to
     * [0, 1]; 0 with no level or no recorded start.
     */
    private static float formationDrawProgress(ClientTianshuState.Entry entry, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return 0.0F;
        }
        if (entry.formationStartedAt() < 0L) {
            return 0.0F;
        }
        double elapsed = Math.max(0.0D, minecraft.f_91073_.m_46467_() + (double) partialTick - entry.formationStartedAt());
        return Mth.m_14036_((float) (elapsed / 600.0D), 0.0F, 1.0F);
    }

    /**
     * Same fraction at an explicit time; used with the moment the ending began, so the hand
     * finishes from where it was.
     */
    private static float formationDrawProgressAt(ClientTianshuState.Entry entry, double at) {
        if (entry.formationStartedAt() < 0L) {
            return 0.0F;
        }
        return Mth.m_14036_((float) ((at - entry.formationStartedAt()) / 600.0D), 0.0F, 1.0F);
    }

    /**
     * Places one arm model: translate to (x, y, z), apply the yaw, roll and pitch offsets, then a
     * fixed chain of moves and turns mirrored by side. side is +1 for the right arm and -1 for the
     * left, so the same numbers produce mirrored poses. The player's m_108560_() texture is bound
     * to slot 0 before drawing.
     */
    private static void renderFormationArm(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                           AbstractClientPlayer player, PlayerRenderer renderer,
                                           HumanoidArm arm, float x, float y, float z,
                                           float yawOffset, float rollOffset, float pitchOffset,
                                           float side, float modelScale) {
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
        RenderSystem.setShaderTexture(0, player.m_108560_());
        if (arm == HumanoidArm.RIGHT) {
            renderer.m_117770_(pose, buffers, packedLight, player);
        } else {
            renderer.m_117813_(pose, buffers, packedLight, player);
        }
        pose.m_85849_();
    }

    /**
     * World-space trail of the current first-person action. It builds a camera frame: forward from
     * camera pitch and yaw, right from yaw + 90 at zero pitch, and up = right × forward. It then
     * draws the action's curves in that frame, so they stay fixed relative to the view.
     */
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
        Vec3 right = Vec3.m_82498_(0.0F, cameraYaw + 90.0F).m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();
        CameraFrame frame = new CameraFrame(cameraPosition, right, up, forward);
        renderFirstPersonAction(consumer, matrix, frame, minecraft.f_91074_.m_5737_(), firstPersonAction.visual, progress);
    }

    /**
     * L1 and L2 use the thrust curves and every other action the slash curves; side mirrors them
     * for a left main arm.
     */
    private static void renderFirstPersonAction(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                                 HumanoidArm arm, TianshuVisualPacket.Visual visual, float progress) {
        double side = arm == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        if (visual == TianshuVisualPacket.Visual.L1 || visual == TianshuVisualPacket.Visual.L2) {
            renderFirstPersonThrust(consumer, matrix, frame, visual, progress, side);
            return;
        }
        renderFirstPersonSlash(consumer, matrix, frame, visual, progress, side);
    }

    /**
     * Draws a thrust as layered quadratic curves in camera space, where negative z is forward
     * because CameraFrame.toWorld negates z. Travel runs over roughly a third of progress after a
     * short delay, and fade begins at 0.56. Two thinner side threads share an end point 0.14
     * behind the main tip, so they meet just short of it.
     */
    private static void renderFirstPersonThrust(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                                 TianshuVisualPacket.Visual visual, float progress, double handSide) {
        boolean second = visual == TianshuVisualPacket.Visual.L2;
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
        Vec3 wingEnd = end.m_82520_(0.0, 0.0, 0.14);
        renderCameraBezier(consumer, matrix, frame, wingStartA, wingControlA, wingEnd, travel,
                width * 0.34, fade * 0.62F, 0.55F, 0.90F, 1.0F);
        renderCameraBezier(consumer, matrix, frame, wingStartB, wingControlB, wingEnd, travel,
                width * 0.25, fade * 0.48F, 0.32F, 0.72F, 1.0F);
    }

    /**
     * Draws R1 to R4 as layered camera-space curves, each stage with its own start, control and
     * end point. R4, stage 3, has a longer reveal, a later fade and a wider line. stage is the
     * ordinal offset from R1, so those visuals must stay consecutive.
     */
    private static void renderFirstPersonSlash(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                                TianshuVisualPacket.Visual visual, float progress, double handSide) {
        int stage = visual.ordinal() - TianshuVisualPacket.Visual.R1.ordinal();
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

    /**
     * Draws the revealed part of a camera-space Bezier as up to 20 segments. visible = ceil(reveal
     * * 20), and only the last 14 visible segments are drawn, so the line becomes a moving streak.
     * Width grows from 55% to full and alpha from 24% to full toward the head. Example: reveal 0.9
     * gives visible 18 and first 4, so segments 5 to 18 are drawn.
     */
    private static void renderCameraBezier(VertexConsumer consumer, Matrix4f matrix, CameraFrame frame,
                                            Vec3 start, Vec3 control, Vec3 end, float reveal,
                                            double width, float alpha, float red, float green, float blue) {
        if (reveal <= 0.001F || alpha <= 0.001F) {
            return;
        }
        int segments = 20;
        int visible = Math.max(1, Math.min(segments, (int) Math.ceil(reveal * segments)));
        int first = Math.max(0, visible - 14);
        Vec3 previous = frame.toWorld(quadraticBezier(start, control, end, (double) first / segments));
        for (int i = first + 1; i <= visible; i++) {
            double t = (double) i / segments;
            Vec3 next = frame.toWorld(quadraticBezier(start, control, end, t));
            float age = (float) (i - first) / Math.max(1, visible - first);
            drawColoredRibbon(consumer, matrix, frame.origin, previous, next,
                    width * (0.55 + age * 0.45), alpha * (0.24F + age * 0.76F),
                    red, green, blue);
            previous = next;
        }
    }

    /**
     * Normalizes both directions, using up for a degenerate start and the start itself for a
     * degenerate end, then rotates by the given fraction.
     */
    private static Vec3 interpolateDirection(Vec3 from, Vec3 to, float progress) {
        Vec3 start = from.m_82556_() < 0.000001D ? new Vec3(0.0D, 1.0D, 0.0D) : from.m_82541_();
        Vec3 end = to.m_82556_() < 0.000001D ? start : to.m_82541_();
        return rotateDirection(start, end, progress);
    }

    /**
     * Rotates from toward to by a fraction of the angle between them, about their cross product,
     * using the axis-angle formula, so the result keeps unit length at every step. Nearly equal
     * directions return the target; opposite directions, whose cross product vanishes, rotate
     * about an arbitrary perpendicular. fraction is clamped to [0, 1].
     */
    private static Vec3 rotateDirection(Vec3 from, Vec3 to, double fraction) {
        Vec3 start = from.m_82541_();
        Vec3 end = to.m_82541_();
        double dot = Mth.m_14008_(start.m_82526_(end), -1.0D, 1.0D);
        double angle = Math.acos(dot);
        if (angle < 0.000001D) {
            return end;
        }
        Vec3 axis = start.m_82537_(end);
        if (axis.m_82556_() < 0.00000001D) {
            axis = perpendicular(start);
        } else {
            axis = axis.m_82541_();
        }
        double step = angle * Mth.m_14008_(fraction, 0.0D, 1.0D);
        Vec3 rotated = start.m_82490_(Math.cos(step))
            .m_82549_(axis.m_82537_(start).m_82490_(Math.sin(step)))
            .m_82549_(axis.m_82490_(axis.m_82526_(start) * (1.0D - Math.cos(step))));
        return rotated.m_82541_();
    }

    /**
     * Fast start, slow finish; not clamped, so callers clamp the input first.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Slow start, fast finish; input clamped to [0, 1].
     */
    private static float easeInCubic(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * value;
    }

    /**
     * Smoothstep on an input clamped to [0, 1]. Example: 0.25 gives 0.15625 and 0.5 gives 0.5.
     * Many easing windows here pass (progress - start) / length, and the clamp makes values
     * outside the window hold at 0 or 1.
     */
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * The six visuals with first-person hand animation and overlays.
     */
    private static boolean isFirstPersonCombatVisual(TianshuVisualPacket.Visual visual) {
        return visual == TianshuVisualPacket.Visual.L1 || visual == TianshuVisualPacket.Visual.L2
            || visual == TianshuVisualPacket.Visual.R1 || visual == TianshuVisualPacket.Visual.R2
            || visual == TianshuVisualPacket.Visual.R3 || visual == TianshuVisualPacket.Visual.R4;
    }

    /**
     * Keeps the replaced action so onRenderHand can bridge from it.
     */
    private static void setFirstPersonAction(FirstPersonAction next) {
        previousHandAction = firstPersonAction;
        firstPersonAction = next;
    }

    // Point on a quadratic Bezier curve at parameter t in [0, 1].
    private static Vec3 quadraticBezier(Vec3 start, Vec3 control, Vec3 end, double t) {
        // Example: t = 0.5 weighs start, control and end by 0.25, 0.5 and 0.25.
        double inverse = 1.0 - t;
        return start.m_82490_(inverse * inverse).m_82549_(control.m_82490_(2.0 * inverse * t))
                .m_82549_(end.m_82490_(t * t));
    }

    // Moves the held sword through gather, release and recover phases of the current attack.
    private static void applyFirstPersonPose(PoseStack pose, HumanoidArm arm, TianshuVisualPacket.Visual visual,
            float progress) {
        // Each pose value is lerp(recover, lerp(release, gatherPose, strikePose), 0): gather ramps
        // over progress 0 to 0.18 and release over 0.18 to 0.42, and recover from 0.56 to 1
        // returns every offset to zero. Example for L1 at progress 0.42: release 1 and recover 0
        // give depth -0.92, the sword pushed fully forward.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float gather = smooth(progress / 0.18F);
        float release = smooth((progress - 0.18F) / 0.24F);
        float recover = smooth((progress - 0.56F) / 0.44F);
        if (visual == TianshuVisualPacket.Visual.L1) {
            float depth = Mth.m_14179_(recover, Mth.m_14179_(release, 0.1F * gather, -0.92F), 0.0F);
            pose.m_252880_(side * Mth.m_14179_(recover, 0.12F * gather - 0.34F * release, 0.0F),
                    Mth.m_14179_(recover, 0.11F * gather - 0.15F * release, 0.0F), depth);
            pose.m_252781_(Axis.f_252436_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(release, -32.0F * gather, 7.0F), 0.0F)));
            pose.m_252781_(Axis.f_252403_.m_252977_(side
                    * Mth.m_14179_(recover, Mth.m_14179_(release, 30.0F * gather, -12.0F), 0.0F)));
            return;
        }
        // L2 pulls to the opposite side first and thrusts deeper, to -1.18, with an extra pitch
        // turn.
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
        // The slash phase spans progress 0.1 to 0.5, and recover is redefined to 0.62 to 1, so
        // slashes hold their end pose a little longer than thrusts.
        float slash = smooth((progress - 0.1F) / 0.4F);
        recover = smooth((progress - 0.62F) / 0.38F);
        float direction = (step & 1) == 0 ? 1.0F : -1.0F;
        // R1 and R2 share one horizontal sweep mirrored by direction; R3 is a pitch-driven
        // overhead chop and R4 a wide rising sweep.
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

    /**
     * Draws HUD elements after the hotbar: the first-person slash overlay, then, for a local state
     * with guardians or a formation active or the sword held, the resource bar, guardian pips,
     * and, while the formation runs, the center reticle and the locked target's health bar.
     */
    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics gui = event.getGuiGraphics();
        renderFirstPersonOverlay(gui, minecraft);
        ClientTianshuState.Entry local = ClientTianshuState.local();
        if (local == null) {
            return;
        }
        TianshuStatePacket state = local.packet();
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
        // The bar fill is proportional to intent over capacity, with capacity floored at 1.
        // Example: 30 of 100 on the 118-pixel bar fills round(35.4) = 35 pixels.
        int filled = Math.round((float) (barWidth * state.intent()) / Math.max(1, state.intentCapacity()));
        gui.m_280509_(x, y, x + filled, y + 5, -1856209);
        gui.m_280509_(x + filled, y, x + barWidth, y + 5, -1438042093);
        String intent = state.intent() + " / " + state.intentCapacity();
        gui.m_280137_(minecraft.f_91062_, intent, width / 2, y - 10, -731270);
        int pipY = y + 9;
        // Pips are 14 pixels apart and 12 wide, centered on the screen; filled ones also show a
        // 0.72-scale sword icon.
        int pipStart = width / 2 - (state.guardianMaximum() * 14 + 2) / 2;
        for (int index = 0; index < state.guardianMaximum(); index++) {
            int slotX = pipStart + index * 14;
            boolean available = index < state.guardianCurrent();
            gui.m_280509_(slotX, pipY + 2, slotX + 12, pipY + 14, available ? 1715219213 : 1712328202);
            gui.m_280509_(slotX, pipY + 13, slotX + 12, pipY + 14, available ? -1325996 : -12437217);
            if (available) {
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
            long now = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
            int lockedId = state.targetEntityId();
            int candidateId = TianshuClientInputHandler.lockCandidateEntityId();
            boolean locked = lockedId >= 0;
            boolean switching = TianshuClientInputHandler.isSwitchingFrom(lockedId);
            boolean grace = TianshuClientInputHandler.isInFocusGrace(lockedId);
            // Reticle priority: switching, then focus grace, then locked, then candidate only,
            // then idle. Only the first matching state is drawn.
            if (switching) {
                drawReticle(gui, cx, cy, 17, -17102, 1);
                float progress = TianshuClientInputHandler.lockCandidateProgress(now);
                // The switching reticle shrinks from radius 31 to 20 as lock progress goes from 0
                // to 1, with progress dashes 5 pixels outside it.
                int outerRadius = 31 - Math.round(progress * 11.0F);
                drawReticle(gui, cx, cy, outerRadius, -7270, 2);
                drawLockProgress(gui, cx, cy, outerRadius + 5, progress, -11158);
            } else if (grace) {
                float graceProgress = TianshuClientInputHandler.focusGraceProgress(now);
                // The grace reticle alternates between two colors on even and odd ticks and grows
                // by up to 3 pixels with grace progress.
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
                // Health is taken as a ratio with the maximum floored at 1, and the bar color
                // changes once the ratio is at or below 0.3.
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

    /**
     * Draws the screen-space slash or thrust curve for the current first-person action. It returns
     * early unless every listed check passes, including the sword being held and no m_91080_ value
     * being set. Curve sizes use the smaller screen dimension so the shape keeps its proportions
     * in any window.
     */
    private static void renderFirstPersonOverlay(GuiGraphics gui, Minecraft minecraft) {
        if (firstPersonAction == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || minecraft.f_91080_ != null || minecraft.f_91066_.f_92062_ || !minecraft.f_91066_.m_92176_().m_90612_() || !(minecraft.f_91074_.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        double now = minecraft.f_91073_.m_46467_() + (double) minecraft.m_91296_();
        float progress = firstPersonAction.progress(now);
        if (progress >= 1.0F) {
            return;
        }
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        float scale = Math.min(width, height);
        float cx = width * 0.5F;
        float cy = height * 0.5F;
        HumanoidArm arm = minecraft.f_91074_.m_5737_();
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

    /**
     * Thrust overlay. Reveal is a fast term plus 0.68 of a slower one, matching drawScreenBezier's
     * 0.68 tail window, so the streak travels past its end and vanishes. Example for L1: reveal
     * reaches 1 at progress 0.255, showing the curve from 0.32 to 1; it reaches 1.68 by progress
     * 0.82, when tail meets head. Fade begins at progress 0.48.
     */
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
        // Base thickness is at least 2 pixels so the streak stays visible in a small window.
        float base = Math.max(2.0F, scale * (second ? 0.017F : 0.011F));
        drawScreenBezier(gui, start, control, end, reveal, base * 3.0F, fade * 0.2F, -14050817);
        drawScreenBezier(gui, start, control, end, reveal, base * 1.45F, fade * 0.82F, -10695681);
        drawScreenBezier(gui, start, control, end, reveal, base * 0.46F, fade, -1377281);
        float wing = second ? scale * 0.045F : scale * 0.03F;
        drawScreenBezier(gui, start.offset(0.0F, wing), control.offset(side * wing, wing * 0.2F), end,
                reveal, base * 0.35F, fade * 0.58F, -4786689);
        drawScreenBezier(gui, start.offset(0.0F, -wing), control.offset(-side * wing, -wing * 0.2F), end,
                reveal, base * 0.28F, fade * 0.45F, -9457665);
    }

    /**
     * Slash overlay with a per-stage curve mirrored by side. The reveal sums a fast term and a
     * slow 0.68-weighted term like the thrust. R4 reveals more slowly, starts fading later and is
     * thicker. A thin echo offset by 2.5% of the screen scale trails 0.12 behind.
     */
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
        ScreenPoint echoOffset = new ScreenPoint(0.0F, (stage == 2 ? 1.0F : -1.0F) * scale * 0.025F);
        drawScreenBezier(gui, start.offset(echoOffset.x, echoOffset.y),
                control.offset(echoOffset.x, echoOffset.y), end.offset(echoOffset.x, echoOffset.y),
                Mth.m_14036_(reveal - 0.12F, 0.0F, 1.0F), base * 0.28F, fade * 0.52F, -10134);
    }

    // Draws the visible part [tail, head] of a screen-space Bezier curve as a ribbon of quads.
    private static void drawScreenBezier(GuiGraphics gui, ScreenPoint start, ScreenPoint control,
            ScreenPoint end, float reveal, float thickness, float alpha, int rgb) {
        // Skips invisible or unrevealed curves before any render state is changed.
        if (reveal <= 0.001F || alpha <= 0.001F) {
            return;
        }
        // The visible span is [reveal - 0.68, reveal] clipped to [0, 1]; callers build reveal to
        // run up to 1.68 so the streak fully leaves the curve.
        float head = Math.min(1.0F, reveal);
        float tail = Math.max(0.0F, reveal - 0.68F);
        if (tail >= head) {
            return;
        }
        // Draws directly with the Tesselator using m_172811_ as shader, blending on and culling
        // and depth testing off; depth test and culling are switched back on at the end, while
        // blend is left for the caller to disable.
        gui.m_280262_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f matrix = gui.m_280168_().m_85850_().m_252922_();
        // 64 segments along the curve, each made of two quads, one from each edge to the center
        // line. Only center vertices carry alpha, so each band feathers out to transparent edges.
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

    /**
     * Places one vertex of the screen ribbon. The segment parameter t is mapped into [tStart,
     * tEnd] on the curve, and the vertex is offset along the curve's normal by a radius that
     * pinches to zero at both ends (sin^0.7) and grows from 35% to full toward the head. Example:
     * t = 0.5 gives radius width * 0.675. Only center vertices (side 0) get alpha.
     */
    private static void screenRibbonVertex(BufferBuilder buffer, Matrix4f matrix, ScreenPoint start,
            ScreenPoint control, ScreenPoint end, float tStart, float tEnd, float t, int side, float width,
            float alpha, int color) {
        float parameter = Mth.m_14179_(t, tStart, tEnd);
        ScreenPoint point = screenBezier(start, control, end, parameter);
        float tangentX = 2F * ((1F - parameter) * (control.x - start.x) + parameter * (end.x - control.x));
        float tangentY = 2F * ((1F - parameter) * (control.y - start.y) + parameter * (end.y - control.y));
        // The tangent length is floored at 0.001 to avoid dividing by zero where the curve's
        // tangent vanishes.
        float length = Math.max(0.001F, Mth.m_14116_(tangentX * tangentX + tangentY * tangentY));
        float tip = (float) Math.pow(Math.max(0F, Mth.m_14031_(t * 3.1415927F)), 0.70D);
        float radius = width * tip * (0.35F + 0.65F * t);
        float edge = side == 0 ? alpha * tip : 0F;
        buffer.m_252986_(matrix, point.x - tangentY / length * radius * side,
                point.y + tangentX / length * radius * side, 260F)
                .m_85950_(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F,
                        (color & 0xFF) / 255F, Mth.m_14036_(edge, 0F, 1F))
                .m_5752_();
    }

    /**
     * Evaluates the same quadratic Bezier as quadraticBezier, in screen floats.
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

    /**
     * Draws a straight line as a filled rectangle rotated to the segment's angle at z 260;
     * segments under 0.25 pixels are skipped, and the half-thickness is at least 1 pixel.
     */
    private static void drawScreenSegment(GuiGraphics graphics, ScreenPoint start, ScreenPoint end,
            float width, int color) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float length = Mth.m_14116_(dx * dx + dy * dy);
        if (length < 0.25F) {
            return;
        }
        int half = Math.max(1, Math.round(width * 0.5F));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(start.x, start.y, 260F);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        graphics.m_280509_(-1, -half, Math.max(1, Math.round(length)) + 1, half + 1, color);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws four L-shaped corner brackets around the center plus a 3-pixel dot. Bracket arms are
     * 9, 5 or 7 pixels for style 1, 0 and others, and 2 pixels thick only for style 1. Style 1
     * adds a bar above and side ticks; style 3 adds a faint line along the top.
     */
    private static void drawReticle(GuiGraphics graphics, int centerX, int centerY, int radius,
            int color, int style) {
        int length = style == 1 ? 9 : (style == 0 ? 5 : 7);
        int weight = style == 1 ? 2 : 1;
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

    /**
     * Fills up to eight 3-pixel dashes on the top and bottom edges as progress rises, the bottom
     * row mirrored. Example: progress 0.3 gives ceil(2.4) = 3 dashes at offsets -14, -10 and -6.
     */
    private static void drawLockProgress(GuiGraphics graphics, int centerX, int centerY, int radius,
            float progress, int color) {
        int count = Math.min(8, (int) Math.ceil(progress * 8F));
        for (int index = 0; index < count; index += 1) {
            int x = -14 + index * 4;
            graphics.m_280509_(centerX + x, centerY - radius, centerX + x + 3,
                    centerY - radius + 2, color);
            graphics.m_280509_(centerX - x - 3, centerY + radius - 2, centerX - x,
                    centerY + radius, color);
        }
    }

    /**
     * Clears the effect collections and first-person prediction state on logout so nothing from
     * this session is drawn in the next.
     */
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

    /**
     * One timed world effect; all instances made in this file have a positive duration, so the
     * divisions below are defined.
     */
    private record Stroke(int actorId, TianshuVisualPacket.Visual visual, Vec3 origin, Vec3 direction, float reach,
                          double startedAt, double duration, int targetId, long seed) {
        /**
         * Progress is clamped to [0, 1]; it is 0 before a delayed start, which is why renderers
         * also check startedAt.
         */
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        /**
         * Strict comparison keeps the stroke alive on the tick where now equals its end.
         */
        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    /**
     * One phantom sword: the actor it circles, its seed, slash or thrust, swing direction sign,
     * angle, radius and height around the actor, and its delayed start and duration in ticks.
     */
    private record PostPhantom(int actorId, long seed, boolean slash, double directionSign, double angle,
                               double radius, double height, double startedAt, double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    /**
     * A first-person action's visual, fractional start tick and length in ticks; unlike strokes,
     * it counts as finished on the tick it reaches its end.
     */
    private record FirstPersonAction(TianshuVisualPacket.Visual visual, double startedAt, double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now >= startedAt + duration;
        }
    }

    private enum FormationAccentKind {
        LAUNCH,
        BRAKE,
        GUARD
    }

    /**
     * A formation flash at a point with a normalized axis and a lifetime in ticks.
     */
    private record FormationAccent(FormationAccentKind kind, Vec3 position, Vec3 direction, double startedAt,
            double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now >= startedAt + duration;
        }
    }

    /**
     * A phantom sample: position, facing, the combined appear-and-fade scale, the fade alone, and
     * model roll in degrees.
     */
    private record PostPhantomSample(Vec3 center, Vec3 direction, float scale, float fade, float rollDegrees) {}

    /**
     * Formation sword states. Idle swords go RETURNING then STANDBY near the owner. A target sends
     * them RETARGETING then ORBITING. Attacks go PREPARING, AIMING, DASHING and POST_DASH, then
     * back to ORBITING or RETURNING. Guarding uses GUARDING, with GUARD_INTERCEPT and
     * GUARD_RECOVER around each block.
     */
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

    /**
     * Center and facing of a guard-stroke sword at one moment.
     */
    private record SwordMotion(Vec3 center, Vec3 direction) {}

    /**
     * One guardian sword placement: slot phase, scale, world center, facing and roll.
     */
    private record SwordSample(double phase, float scale, Vec3 center, Vec3 direction, float rollDegrees) {}

    private record GuardianFrame(List<SwordSample> samples) {}

    /**
     * An owner in range this frame with its state and guardian frame, carried from the model pass
     * to the effect pass.
     */
    private record VisibleSwordOwner(Player player, TianshuStatePacket state, GuardianFrame guardianFrame) {}

    /**
     * A slot's smoothed phase and scale as returned by GuardianLayout.sample.
     */
    private record LayoutSample(double phase, float scale) {
    }

    /**
     * Camera-relative basis; toWorld maps local x to right, y to up and negative z to forward, so
     * effect paths use negative z for in front of the camera.
     */
    private record CameraFrame(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward) {
        private Vec3 toWorld(Vec3 local) {
            return origin.m_82549_(right.m_82490_(local.f_82479_))
                .m_82549_(up.m_82490_(local.f_82480_))
                .m_82549_(forward.m_82490_(-local.f_82481_));
        }
    }

    private record ScreenPoint(float x, float y) {
        private ScreenPoint offset(float dx, float dy) {
            return new ScreenPoint(x + dx, y + dy);
        }
    }

    /**
     * Formation of one owner: its swords, the current cast id, the outro start and the guard flag.
     * sync reconciles it with server state each tick, and tick then steps every sword. Commands
     * that arrive while a sword index does not exist yet are queued and replayed on the next sync.
     */
    private static final class FormationVisualState {
        /**
         * Length of the outro in ticks; the last swords finish shrinking around this age.
         */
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
         * Reconciles with server state. A new cast id discards all swords and outro and guard
         * state. Missing swords are spawned at chest height and extra ones removed from the end.
         * The outro starts when requested. A guard change is applied to every sword unless ending.
         * Each sword then sees the target, or -1 while ending or guarding, and queued commands are
         * replayed unless ending.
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
                // New swords start in a tight row 0.08 apart centered on the owner; for three
                // swords the offsets are -0.08, 0 and +0.08 along X.
                Vec3 spawn = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D)
                        .m_82520_((index - (requestedSwords - 1) * 0.5D) * 0.08D, 0.0D, 0.0D);
                swords.add(new FormationSwordVisual(index, spawn, now, actorId));
            }
            while (swords.size() > requestedSwords) {
                swords.remove(swords.size() - 1);
            }
            if (ending && endingStartedAt < 0L) {
                beginEnding(now);
            }
            if (!isEnding() && guarding != requestedGuarding) {
                guarding = requestedGuarding;
                for (FormationSwordVisual sword : swords) {
                    sword.setGuarding(guarding, now);
                }
            }
            for (FormationSwordVisual sword : swords) {
                sword.observeTarget(isEnding() || guarding ? -1 : targetId, now);
            }
            if (isEnding()) {
                queuedCommands.clear();
                return;
            }
            // The queue is copied and cleared before replaying; commands whose index is still out
            // of range are dropped by apply rather than queued again.
            if (!queuedCommands.isEmpty()) {
                List<FormationCommand> pending = new ArrayList<>(queuedCommands);
                queuedCommands.clear();
                for (FormationCommand command : pending) {
                    apply(command, level, now);
                }
            }
        }

        private void tick(Player player, ClientLevel level, long now) {
            // The count is at least 1 because it divides the circle among the swords.
            int total = Math.max(1, swords.size());
            for (FormationSwordVisual sword : swords) {
                if (isEnding()) {
                    sword.tickOutro(player, total, now, endingStartedAt);
                } else {
                    sword.tick(player, level, total, now, guarding);
                }
            }
        }

        /**
         * Starting the outro twice has no effect, so sync and a FORMATION_END packet can both
         * trigger it.
         */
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
         * Scale multiplier during the outro. Sword i starts shrinking 30 + 0.75i ticks after the
         * ending began and takes max(3, 42 - start) ticks to vanish. Example: sword 0 shrinks from
         * 30 to 42 and sword 4 from 33 to 42; sword 20 starts at 45 and takes 3 ticks.
         */
        private float outroScale(int index, double now) {
            if (!isEnding()) {
                return 1F;
            }
            double start = 30D + index * 0.75D;
            double ramp = (now - endingStartedAt - start) / Math.max(3D, OUTRO_TICKS - start);
            return 1F - smooth((float) ramp);
        }

        /**
         * Applies at once if the sword exists and a level is loaded, otherwise queues for the next
         * sync; dash and guardBlock follow the same rule.
         */
        private void prepare(int index, int targetId, long now) {
            FormationCommand command = new FormationCommand(FormationCommandKind.PREPARE, index,
                    targetId, Vec3.f_82478_, now);
            ClientLevel level = Minecraft.m_91087_().f_91073_;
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

        /**
         * Prepare and dash are ignored while guarding. A guard block switches the whole formation
         * into guarding before sending the struck sword to intercept. Nothing applies during the
         * outro or for an index out of range.
         */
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

    /**
     * One formation sword simulated once per tick with position, velocity and facing. The previous
     * frame is kept for interpolated rendering and five older positions feed the trail. Targets, a
     * pending target for after a dash, an attack streak against the same target, and timestamps
     * for the current state drive its behavior.
     */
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
        /**
         * Sentinel separate from -1 so that a pending switch to no target (-1) can still be
         * recorded during a dash.
         */
        private int pendingTargetId = NO_PENDING_TARGET;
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
        /**
         * Until this tick a recent prepare or dash pins the target, and observeTarget ignores a
         * different requested target from the state sync.
         */
        private long directiveTargetUntil;
        /**
         * Readiness after a block ramps back to full over 25 ticks until this tick.
         */
        private long guardCooldownUntil;
        private boolean dashRequested;
        private static final int NO_PENDING_TARGET = Integer.MIN_VALUE;

        /**
         * Spawns a sword with all history points at the spawn point, so no trail streaks in from
         * the origin. orbitSeed varies with index and actor id so swords of different owners do
         * not move in step; orbitRate is 0.042, 0.049 or 0.056 by index % 3.
         */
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
            orbitSeed = index * 2.399963229728653D + Math.sin(index * 4.17D) * 0.31D + actorId * 0.071D;
            orbitRate = 0.042D + (index % 3) * 0.007D;
        }

        /**
         * Alternative construction with a random orbit phase and rate.
         */
        private FormationSwordVisual(int index, RandomSource random) {
            this.index = index;
            this.orbitSeed = random.m_188501_() * Math.PI * 2.0D;
            this.orbitRate = 0.043D + random.m_188501_() * 0.045D;
        }

        /**
         * Applies the target from the state sync. A different target is ignored while a directive
         * pins the current one; the same or already pending target changes nothing; during a dash
         * or its recovery the change is stored as pending; otherwise the sword switches at once.
         */
        private void observeTarget(int requestedTarget, long now) {
            // A recent explicit directive pins the current target for a short while.
            if (now < directiveTargetUntil && requestedTarget != targetId) {
                return;
            }
            if (requestedTarget == targetId || requestedTarget == pendingTargetId) {
                return;
            }
            if (state == FormationSwordState.DASHING || state == FormationSwordState.POST_DASH) {
                pendingTargetId = requestedTarget;
            } else {
                changeTarget(requestedTarget, now);
            }
        }

        /**
         * Switches target. The attack streak resets only for a different target, the dash flag is
         * cleared and velocity damped a little; the sword heads home if there is no target
         * (negative id) or moves toward the new one.
         */
        private void changeTarget(int requestedTarget, long now) {
            if (requestedTarget != streakTargetId) {
                streakTargetId = requestedTarget;
                attackStreak = 0;
            }
            targetId = requestedTarget;
            pendingTargetId = NO_PENDING_TARGET;
            dashRequested = false;
            velocity = velocity.m_82490_(0.94D);
            transition(requestedTarget < 0 ? FormationSwordState.RETURNING
                    : FormationSwordState.RETARGETING, now);
        }

        /**
         * Sets up a dash approach. The sword picks a staging point about 4.72 to 5.12 blocks from
         * the target on its current side, with a height offset in steps of 0.19. Example for index
         * 2: radius 4.72 + 2 * 0.10 = 4.92 and height +0.19. During a dash or its recovery the
         * target is only stored as pending.
         */
        private void requestPrepare(int newTargetId, ClientLevel level, long now) {
            if (newTargetId < 0) {
                return;
            }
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
            // When the sword is closer than 0.4 to the target center, the orbit seed gives a
            // stable direction instead.
            if (away.m_82556_() < 0.16D) {
                away = new Vec3(Math.cos(orbitSeed), 0.12D, Math.sin(orbitSeed));
            }
            double radius = 4.72D + (index * 31 % 5) * 0.10D;
            double heightOffset = ((index * 37 % 7) - 3) * 0.19D;
            stagingOffset = away.m_82541_().m_82490_(radius).m_82520_(0.0D, heightOffset, 0.0D);
            visualAimOffset = Vec3.f_82478_;
            dashRequested = false;
            transition(FormationSwordState.PREPARING, now);
        }

        /**
         * Flags a dash at a target and counts the streak: consecutive dashes at the same target
         * raise it, which speeds later approaches and shortens the brace. Swords in travel or
         * orbit states first run requestPrepare, which clears the flag, so the flag is set again
         * afterward.
         */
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
                requestPrepare(newTargetId, level, now);
                dashRequested = true;
            }
        }

        /**
         * Enters or leaves guard: targets, pending target and directive are cleared and velocity
         * damped. Entering moves to GUARDING unless mid intercept or recovery; leaving sends a
         * guarding sword home.
         */
        private void setGuarding(boolean requestedGuard, long now) {
            targetId = -1;
            pendingTargetId = NO_PENDING_TARGET;
            dashRequested = false;
            directiveTargetUntil = 0L;
            velocity = velocity.m_82490_(0.78D);
            if (requestedGuard) {
                if (state != FormationSwordState.GUARD_INTERCEPT && state != FormationSwordState.GUARD_RECOVER) {
                    transition(FormationSwordState.GUARDING, now);
                }
            } else if (state == FormationSwordState.GUARDING || state == FormationSwordState.GUARD_INTERCEPT
                    || state == FormationSwordState.GUARD_RECOVER) {
                transition(FormationSwordState.RETURNING, now);
            }
        }

        /**
         * Sends this sword at an impact point. Guard readiness drops and returns over 25 ticks,
         * velocity keeps 22% of its old value plus a 0.72 kick toward the impact, and a GUARD
         * flash and sounds play. If the sword is already at the impact, the flash uses its facing.
         */
        private void requestGuardBlock(Vec3 impact, ClientLevel level, long now) {
            setGuarding(true, now);
            guardImpactPoint = impact;
            guardCooldownUntil = now + 25L;
            Vec3 toImpact = impact.m_82546_(position);
            if (toImpact.m_82556_() > 1.0E-6D) {
                velocity = velocity.m_82490_(0.22D).m_82549_(toImpact.m_82541_().m_82490_(0.72D));
            }
            transition(FormationSwordState.GUARD_INTERCEPT, now);
            spawnFormationAccent(level, FormationAccentKind.GUARD, impact,
                    toImpact.m_82556_() < 1.0E-6D ? facing : toImpact, now, index);
        }

        /**
         * One simulation step. History shifts first so rendering can interpolate from the previous
         * tick. In guard mode only the three guard behaviors run; otherwise a target that is no
         * longer alive is dropped, unless mid dash, and the state's behavior runs. Roll eases
         * last.
         */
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
            if (targetId >= 0 && target == null
                    && state != FormationSwordState.DASHING
                    && state != FormationSwordState.POST_DASH) {
                changeTarget(-1, tick);
            }

            switch (state) {
                // Guard states left over after guarding ends fall back to the return behavior,
                // which moves the sword to STANDBY once it arrives.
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
         * Shifts the trail history one step, so trailFive is the position from six ticks before
         * the current one.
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

        /**
         * Clears all targeting and heads home; from here tickOutro moves the sword instead of
         * tick.
         */
        private void beginOutro(long tick) {
            targetId = -1;
            pendingTargetId = NO_PENDING_TARGET;
            dashRequested = false;
            directiveTargetUntil = 0L;
            velocity = velocity.m_82490_(0.88D);
            transition(FormationSwordState.RETURNING, tick);
        }

        /**
         * Outro motion: the sword spins around the player, and between ages 15 and 37 the ring
         * radius shrinks from about 2.55 to about 0.58 and the vertical bob flattens. Example for
         * sword 0 at age 26: release 0.5 gives radius 1.565. The state is forced to RETURNING so
         * tickRoll uses the quiet sway.
         */
        private void tickOutro(Player player, int count, long tick, long started) {
            capturePreviousFrame();
            double age = Math.max(0L, tick - started);
            double angle = Math.toRadians(player.f_20883_) + orbitSeed + ((float) Math.PI * 2.0F * index / Math.max(1, count))
                    + age * (0.105D + (index % 3) * 0.007D);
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
            state = FormationSwordState.RETURNING;
            tickRoll(tick);
        }

        /**
         * Eases roll toward a per-state target angle, 18% of the remaining difference per tick, or
         * 34% while dashing. Even and odd indices roll opposite ways in active states, and idle
         * states sway by orbitSeed.
         */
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
            roll = Mth.m_14189_(state == FormationSwordState.DASHING ? 0.34F : 0.18F, roll, target);
        }

        /**
         * Flies to the standby slot and becomes STANDBY once within about 0.35 blocks and nearly
         * still.
         */
        private void tickReturning(Player player, int count, long tick) {
            Vec3 standby = standbyPosition(player, count, tick);
            moveToward(standby, travelSpeed(1.58D), 0.25D, true);
            if (position.m_82557_(standby) < 0.12D && velocity.m_82556_() < 0.08D) {
                transition(FormationSwordState.STANDBY, tick);
            }
        }

        /**
         * Gently follows the standby slot and points mostly upward with a slight outward lean; if
         * the owner moves more than 1.5 blocks away, the sword returns to RETURNING.
         */
        private void tickStandby(Player player, int count, long tick) {
            Vec3 standby = standbyPosition(player, count, tick);
            moveToward(standby, 0.28D, 0.18D, false);
            double angle = Math.toRadians(player.f_20883_) + (float) Math.PI * 2.0F * index / count;
            Vec3 outward = new Vec3(Math.cos(angle) * 0.16D, 1.0D, Math.sin(angle) * 0.16D).m_82541_();
            turnToward(outward, 0.09D);
            if (position.m_82557_(standby) > 2.25D) {
                transition(FormationSwordState.RETURNING, tick);
            }
        }

        /**
         * Heads to its orbit slot around the target and becomes ORBITING within about 0.85 blocks;
         * with no target it stays still this tick.
         */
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
            // Orbit speed grows by 0.014 per streak point, up to 0.20; example: a streak of 10
            // adds 0.14.
            double escalation = Math.min(0.20D, attackStreak * 0.014D);
            moveToward(orbitTarget, 0.58D + escalation, 0.17D, true);
        }

        /**
         * Flies to the staging point beside the target, faster with a longer streak, and switches
         * to AIMING once within about 0.68 blocks and moving slowly enough.
         */
        private void tickPreparing(LivingEntity target, long tick) {
            if (target == null) {
                return;
            }

            Vec3 prepared = targetCenter(target).m_82549_(stagingOffset);
            double escalation = Math.min(0.42D, attackStreak * 0.032D);
            moveToward(prepared, travelSpeed(1.52D) + escalation, 0.27D, true);

            if (position.m_82557_(prepared) < 0.46D && velocity.m_82556_() < 0.34D) {
                transition(FormationSwordState.AIMING, tick);
            }
        }

        /**
         * Holds nearly still and turns toward the aim point, turning faster with the streak, up to
         * 0.52 radians per tick. The dash launches once the flag is set, the brace time has passed
         * and facing is within about 10 degrees of the target; without a flag, the sword returns
         * to orbiting after 7 ticks.
         */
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
                double compression = 1.0D - (tick - stateStartedAt) / (double) braceTicks;
                position = position.m_82546_(toTarget.m_82541_().m_82490_(0.018D + compression * 0.012D));
            }

            if (dashRequested && tick - stateStartedAt >= braceTicks
                    && facing.m_82526_(toTarget.m_82541_()) >= 0.985D) {
                beginDash(target, tick);
            } else if (!dashRequested && tick - stateStartedAt >= 7L) {
                transition(FormationSwordState.ORBITING, tick);
            }
        }

        /**
         * Launches at the target's current aim point. Speed is 2.90 plus -2 to +2 steps of 0.055
         * by index, so 2.79 to 3.01. The recovery point is set 3.25 past the target along the dash
         * plus a sideways swirl alternating by index parity. Example for index 1: speed 3.01 and
         * swirl -1.34.
         */
        private void beginDash(LivingEntity target, long tick) {
            dashTargetPoint = targetCenter(target).m_82549_(visualAimOffset);
            Vec3 toTarget = dashTargetPoint.m_82546_(position);
            dashDirection = toTarget.m_82556_() < 1.0E-7D ? facing.m_82541_() : toTarget.m_82541_();
            facing = dashDirection;

            // Small deterministic per-sword spread in dash speed.
            double speed = 2.90D + ((index * 19) % 5 - 2) * 0.055D;
            velocity = dashDirection.m_82490_(speed);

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
            // Crossing is detected when the dash-line component of the vector to the target point
            // flips from ahead to behind within this tick's move.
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

        /**
         * After braking, the sword coasts along the dash line for elapsed ticks 0 and 1, then
         * steers to the recovery point beside the target, or drifts to a stop if the target is
         * gone. From 5 ticks on it takes a pending target, heads home with no target, or resumes
         * orbiting.
         */
        private void tickPostDash(LivingEntity target, long tick) {
            long elapsed = tick - stateStartedAt;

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
            if (tick - stateStartedAt < recoveryTicks) {
                return;
            }

            if (pendingTargetId != NO_PENDING_TARGET) {
                changeTarget(pendingTargetId, tick);
            } else if (targetId < 0) {
                transition(FormationSwordState.RETURNING, tick);
            } else {
                transition(FormationSwordState.ORBITING, tick);
            }
        }

        /**
         * Holds a guard station, moving fast when more than 2.2 blocks away and turning to face
         * outward from the player.
         */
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

        /**
         * Chases the impact point for up to 4 ticks; once it arrives or time runs out, it brakes
         * and starts recovering on the same tick.
         */
        private void tickGuardIntercept(Player player, int count, long tick) {
            Vec3 toImpact = guardImpactPoint.m_82546_(position);
            if (toImpact.m_82556_() > 0.015D && tick - stateStartedAt < 4L) {
                moveToward(guardImpactPoint, travelSpeed(1.92D), 0.58D, true);
                turnToward(toImpact, 0.76D);
                return;
            }

            velocity = velocity.m_82490_(0.18D);
            transition(FormationSwordState.GUARD_RECOVER, tick);
            tickGuardRecover(player, count, tick);
        }

        /**
         * Returns to its guard station and resumes GUARDING when within about 0.42 blocks or after
         * 7 ticks.
         */
        private void tickGuardRecover(Player player, int count, long tick) {
            Vec3 guardTarget = guardPosition(player, count, tick);
            moveToward(guardTarget, travelSpeed(1.36D), 0.42D, true);
            Vec3 outward = guardOutward(player);
            if (position.m_82557_(guardTarget) < 0.18D || tick - stateStartedAt >= 7L) {
                transition(FormationSwordState.GUARDING, tick);
            }
            turnToward(outward, 0.54D);
        }

        /**
         * Guard stations are evenly spaced on a 2.88-block ring 1.13 above the player's feet,
         * rotating 0.052 radians per tick with a small bob.
         */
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

        /**
         * Horizontal direction from the player to the sword, or +X when the sword is directly
         * above.
         */
        private Vec3 guardOutward(Player player) {
            Vec3 outward = new Vec3(position.f_82479_ - player.m_20185_(), 0.0D,
                    position.f_82481_ - player.m_20189_());
            return outward.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : outward.m_82541_();
        }

        /**
         * 1 once the cooldown has passed, otherwise rising linearly; example: 10 ticks left of 25
         * gives 0.6.
         */
        private float guardReadiness(double time) {
            if (guardCooldownUntil <= time) {
                return 1.0F;
            }
            return Mth.m_14036_((float) (1.0D - (guardCooldownUntil - time) / 25.0D), 0.0F, 1.0F);
        }

        /**
         * Standby slots are spread evenly around the owner's body yaw at radius 2.52 or 2.74 by
         * index parity, with heights offset by -0.12, 0 or +0.12.
         */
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
            // The orbit phase advances by orbitRate each tick with a slow sine wobble, so swords
            // drift rather than circling at constant speed.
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

        /**
         * Steers toward a point: desired speed is 0.38 times the distance, clamped between 0.04
         * and maxSpeed, and velocity blends toward it by the acceleration fraction, capped at
         * maxSpeed. Example: from rest, 2 blocks away, maxSpeed 1.58 and acceleration 0.25 give
         * desired 0.76 and velocity 0.19 this tick.
         */
        private void moveToward(Vec3 target, double maxSpeed, double acceleration, boolean orient) {
            targetPosition = target;
            Vec3 toTarget = target.m_82546_(position);
            double distance = toTarget.m_82553_();
            Vec3 desired = distance < 1.0E-5D
                    ? Vec3.f_82478_
                    : toTarget.m_82490_(Math.min(maxSpeed, Math.max(0.04D, distance * 0.38D)) / distance);

            velocity = velocity.m_82490_(1.0D - acceleration).m_82549_(desired.m_82490_(acceleration));
            if (velocity.m_82553_() > maxSpeed) {
                velocity = velocity.m_82541_().m_82490_(maxSpeed);
            }
            position = position.m_82549_(velocity);

            if (orient && velocity.m_82556_() > 0.0025D) {
                turnToward(velocity, 0.24D);
            }
        }

        /**
         * Example: index 1 gives a factor of 1 - 0.035 = 0.965, and index values give factors from
         * 0.895 to 1.105.
         */
        private double travelSpeed(double base) {
            // Small deterministic per-sword speed variation.
            return base * (1.0D + ((index * 37 % 7) - 3) * 0.035D);
        }

        /**
         * Turns facing toward a direction by at most maximumArc radians, snapping when within
         * 0.0001; degenerate directions leave it unchanged.
         */
        private void turnToward(Vec3 direction, double maximumArc) {
            if (direction.m_82556_() < 1.0E-8D) {
                return;
            }

            Vec3 desired = direction.m_82541_();
            double dot = Mth.m_14008_(facing.m_82541_().m_82526_(desired), -1.0D, 1.0D);
            double arc = Math.acos(dot);
            if (arc < 1.0E-4D) {
                facing = desired;
                return;
            }

            double fraction = Math.min(1.0D, maximumArc / arc);
            facing = rotateDirection(facing, desired, fraction);
        }

        /**
         * Interpolates between last tick and this tick for smooth motion at the render frame rate.
         */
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
         * Restarts the state timer only on a real change, so repeated transitions to the current
         * state do not extend its timeouts.
         */
        private void transition(FormationSwordState next, long tick) {
            if (state == next) {
                return;
            }
            state = next;
            stateStartedAt = tick;
        }

        /**
         * Resolves an id to a living entity, or null for negative ids, missing entities or dead
         * ones.
         */
        private static LivingEntity living(ClientLevel level, int entityId) {
            Entity entity = entityId < 0 ? null : level.m_6815_(entityId);
            return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
        }

        /**
         * Aim point at the target's interpolated position, raised by 0.52 times m_20206_().
         */
        private static Vec3 targetCenter(LivingEntity target) {
            return target.m_20318_(Minecraft.m_91087_().m_91296_())
                    .m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        }
    }

    /**
     * Smooths guardian slots for one player. Slots are added for new swords, active slots ease
     * toward evenly spaced phases in [-1, 1] and full scale, and inactive slots shrink in place.
     * Easing uses elapsed time, so one tick moves position about 29% and scale about 37% of the
     * remaining gap whatever the frame rate.
     */
    private static final class GuardianLayout {
        private final List<AnimatedSlot> slots = new ArrayList<>();
        private double lastTime = Double.NaN;

        private List<LayoutSample> sample(int desiredCount, double time) {
            while (slots.size() < desiredCount) {
                slots.add(new AnimatedSlot(0.0D, 0.0F));
            }

            // The first sample has no previous time, so nothing moves.
            double elapsed = Double.isNaN(lastTime) ? 0.0D : Math.max(0.0D, time - lastTime);
            lastTime = time;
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

            // Only trailing inactive slots are removed once almost invisible; an inactive slot
            // behind a visible one stays until the visible one shrinks as well.
            while (slots.size() > desiredCount && slots.get(slots.size() - 1).scale < 0.025F) {
                slots.remove(slots.size() - 1);
                result.remove(result.size() - 1);
            }
            return result;
        }
    }

    /**
     * Mutable per-slot phase and scale updated in place by GuardianLayout.sample.
     */
    private static final class AnimatedSlot {
        private double phase;
        private float scale;

        private AnimatedSlot(double phase, float scale) {
            this.phase = phase;
            this.scale = scale;
        }
    }

}
