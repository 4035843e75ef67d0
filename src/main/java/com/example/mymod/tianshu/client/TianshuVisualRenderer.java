package com.example.mymod.tianshu.client;

import com.example.mymod.networking.TianshuInputPacket;
import com.example.mymod.networking.TianshuStatePacket;
import com.example.mymod.networking.TianshuVisualPacket;
import com.example.mymod.tianshu.TianshuEdictSwordItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side presenter for Tianshu combat visuals: first-person hand actions, stroke replay,
 * formation swords, particles, and positional sounds.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuVisualRenderer {
    private static final List<Stroke> STROKES = new ArrayList<>();
    private static final Map<Integer, GuardianLayout> GUARDIAN_LAYOUTS = new HashMap<>();
    private static final Map<Integer, FormationVisualState> FORMATION_VISUALS = new HashMap<>();
    private static final Map<Long, Vec3> GUARD_COUNTER_DIRECTIONS = new HashMap<>();
    private static final List<PostPhantom> POST_PHANTOMS = new ArrayList<>();
    private static final List<FormationAccent> FORMATION_ACCENTS = new ArrayList<>();
    private static ItemStack guardianSwordModel = ItemStack.f_41583_;
    private static FirstPersonAction firstPersonAction;
    private static FirstPersonAction previousHandAction;
    private static final List<FirstPersonAction> PENDING_FIRST_PERSON_ACTIONS = new ArrayList<>();
    private static long predictedLeftOneAt = Long.MIN_VALUE / 2L;
    private static long predictedRecoveryUntil = Long.MIN_VALUE / 2L;
    private static long predictedBufferedUntil = Long.MIN_VALUE / 2L;
    private static long predictedRightStartedAt = Long.MIN_VALUE / 2L;
    private static boolean predictedLeftTwoWindow;
    private static ClientLevel lastLevel;

    private TianshuVisualRenderer() {
    }

    /**
     * Plays the local player's hand actions at once, before the server answers; handle() later
     * skips a server visual that matches one predicted here. Nothing is predicted without a level
     * and player, when the main hand is not a TianshuEdictSwordItem, or while the local formation
     * is active.
     */
    public static void previewLocalInput(TianshuInputPacket.Input input) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null
                || !(mc.f_91074_.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        if (ClientTianshuState.localFormationActive()) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // A LEFT within 13 of the right combo's start cancels the combo: its sound stops, queued
        // R1–R4 are dropped, and recovery and buffering end now. The ordinal range assumes R1..R4
        // are contiguous and in that order in the enum.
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
        // Only one input is buffered; any further input is dropped until the buffered start is
        // reached.
        if (now < predictedBufferedUntil) {
            return;
        }
        // An input in the last 4 of recovery is buffered and shifted to the recovery end; an
        // earlier one is dropped. With recovery until 100, input at 97 starts at 100, and input at
        // 95 is ignored.
        if (now < predictedRecoveryUntil) {
            if (now < predictedRecoveryUntil - 4L) {
                return;
            }
            predictedBufferedUntil = predictedRecoveryUntil;
            now = predictedRecoveryUntil;
        }
        if (input == TianshuInputPacket.Input.LEFT) {
            // L2 needs an L1 no more than 40 earlier and never starts before L1 + 9. With L1 at 50
            // and a press at 54, L2 starts at 59 and recovery lasts until 69.
            if (predictedLeftTwoWindow
                    && now - predictedLeftOneAt <= 40L) {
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
        // Schedules R1..R4 at +0, +4, +8 and +13. R4 ends at +23 and recovery ends at +27, so a
        // buffered input may start from +23.
        predictedLeftTwoWindow = false;
        predictedRightStartedAt = now;
        TianshuComboSoundManager.beginLocalCombo();
        queueFirstPersonAction(TianshuVisualPacket.Visual.R1, now, 7.0D);
        queueFirstPersonAction(TianshuVisualPacket.Visual.R2, now + 4L, 7.0D);
        queueFirstPersonAction(TianshuVisualPacket.Visual.R3, now + 8L, 8.0D);
        queueFirstPersonAction(TianshuVisualPacket.Visual.R4, now + 13L, 10.0D);
        predictedRecoveryUntil = now + 22L + 5L;
    }

    /**
     * Keeps only the newest 12 pending actions; the oldest are dropped first.
     */
    private static void queueFirstPersonAction(TianshuVisualPacket.Visual visual, double startsAt, double duration) {
        PENDING_FIRST_PERSON_ACTIONS.add(new FirstPersonAction(visual, startsAt, duration));
        if (PENDING_FIRST_PERSON_ACTIONS.size() > 12) {
            PENDING_FIRST_PERSON_ACTIONS.subList(0, PENDING_FIRST_PERSON_ACTIONS.size() - 12).clear();
        }
    }

    /**
     * Formation visuals only update the actor's FormationVisualState and never become strokes.
     */
    public static void handle(TianshuVisualPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_PREPARE
                || packet.visual() == TianshuVisualPacket.Visual.FORMATION_DASH
                || packet.visual() == TianshuVisualPacket.Visual.FORMATION_GUARD_BLOCK
                || packet.visual() == TianshuVisualPacket.Visual.FORMATION_END) {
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
        // A near-zero direction falls back to +Z so later scaling has a usable axis.
        Vec3 direction = packet.direction().m_82556_() < 0.000001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : packet.direction().m_82541_();
        // These durations must match the ones queued in previewLocalInput, or predicted and server
        // actions disagree. Because the switch covers the enum with no default, a new Visual
        // constant needs a case here.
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
        double startedAt = mc.f_91073_.m_46467_();
        // POST spawns phantom copies instead of a stroke, so it is kept out of STROKES.
        if (packet.visual() == TianshuVisualPacket.Visual.POST) {
            spawnPostPhantoms(packet, startedAt);
            return;
        }
        // A GUARD that arrives while the same actor's GUARD_BLOCK stroke with the same seed is
        // still running is delayed by 10, the GUARD_BLOCK duration, so the counter plays after the
        // block.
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
            GUARD_COUNTER_DIRECTIONS.put(packet.seed(), direction);
        }
        // Reach is never below 0.5.
        STROKES.add(new Stroke(packet.actorId(), packet.visual(), packet.origin(), direction,
                Math.max(0.5F, packet.reach()), startedAt, duration,
                packet.targetId(), packet.seed()));

        if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_START
                || packet.visual() == TianshuVisualPacket.Visual.EXECUTION
                || packet.visual() == TianshuVisualPacket.Visual.POST) {
            spawnPacketParticles(mc.f_91073_, packet, direction);
        }
        // The local actor's visual is skipped when it was already predicted. That holds when the
        // current action has the same visual and started within 3, or a pending one does within 4.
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
        // Strokes are appended, so trimming from the front drops the oldest; at most 96 remain.
        if (STROKES.size() > 96) {
            STROKES.subList(0, STROKES.size() - 96).clear();
        }
    }

    private static void spawnPacketParticles(ClientLevel level, TianshuVisualPacket packet, Vec3 direction) {
        int count = switch (packet.visual()) {
            case FORMATION_START -> 0;
            case EXECUTION -> 10;
            case POST -> 0;
            default -> 0;
        };
        for (int i = 0; i < count; i++) {
            // t runs 0..1 along the reach, and the count <= 1 guard avoids dividing by zero. With
            // count 10, i = 9 gives t = 1 at origin + direction * reach.
            double t = count <= 1 ? 0.0D : (double) i / (double) (count - 1);
            Vec3 p;
            if (packet.visual() == TianshuVisualPacket.Visual.FORMATION_START) {
                double a = 6.2831855F * i / count;
                double r = packet.reach() * (0.28D + t * 0.72D);
                p = packet.origin().m_82520_(Math.cos(a) * r, -0.65D, Math.sin(a) * r);
            } else {
                p = packet.origin().m_82549_(direction.m_82490_(packet.reach() * t));
                // Each particle is jittered by up to ±0.1 on every axis.
                p = p.m_82520_((level.f_46441_.m_188500_() - 0.5D) * 0.2D,
                        (level.f_46441_.m_188500_() - 0.5D) * 0.2D,
                        (level.f_46441_.m_188500_() - 0.5D) * 0.2D);
            }
            level.m_7106_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 0.0D, 0.012D, 0.0D);
        }
    }

    /**
     * A near-zero direction falls back to straight up. LAUNCH lasts 5, GUARD 8 and BRAKE 7, with
     * at most 48 accents kept. Pitch rises with swordIndex, so GUARD's first sound at index 4
     * plays at 1.58.
     */
    private static void spawnFormationAccent(ClientLevel level, FormationAccentKind kind, Vec3 origin,
                                             Vec3 direction, long now, int swordIndex) {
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

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Any level change, including to null, clears all state so nothing carries into the next
        // world.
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
        // Leaving the sword within 13 of a right combo's start cancels it, as a LEFT press would.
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
        // A counter direction is kept only while a GUARD or GUARD_BLOCK stroke with its seed is
        // alive.
        Set<Long> activeCounterSeeds = new HashSet<>();
        for (Stroke stroke : STROKES) {
            if (stroke.visual == TianshuVisualPacket.Visual.GUARD_BLOCK
                    || stroke.visual == TianshuVisualPacket.Visual.GUARD) {
                activeCounterSeeds.add(stroke.seed);
            }
        }
        GUARD_COUNTER_DIRECTIONS.keySet().removeIf(seed -> !activeCounterSeeds.contains(seed));
        if (firstPersonAction != null && firstPersonAction.finished(level.m_46467_())) {
            firstPersonAction = null;
        }
        double now = level.m_46467_();
        // Every due pending action is removed but only the last due in list order is shown;
        // earlier due ones are skipped.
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
        if (predictedLeftTwoWindow && now - predictedLeftOneAt > 40.0D) {
            predictedLeftTwoWindow = false;
        }
        // A guardian layout is dropped once its entity id no longer resolves.
        GUARDIAN_LAYOUTS.keySet().removeIf(id -> level.m_6815_(id) == null);
        Set<Integer> activeFormations = new HashSet<>();
        long formationNow = level.m_46467_();
        // Only alive players with an active formation keep a FormationVisualState. One created by
        // handle() for any other actor is removed at the end of this tick.
        for (ClientTianshuState.Entry entry : ClientTianshuState.all()) {
            TianshuStatePacket packet = entry.packet();
            if (!packet.formationActive()) {
                continue;
            }
            Entity ownerEntity = level.m_6815_(packet.entityId());
            if (!(ownerEntity instanceof Player owner) || !owner.m_6084_()) {
                continue;
            }
            activeFormations.add(packet.entityId());
            FormationVisualState state = FORMATION_VISUALS.computeIfAbsent(packet.entityId(), FormationVisualState::new);
            // The local player's guard request shows at once, before the server state reports
            // guarding.
            boolean clientIntent = packet.formationGuarding()
                    || (owner == Minecraft.m_91087_().f_91074_ && TianshuClientInputHandler.isFormationGuardRequested());
            state.sync(packet.castId(), packet.formationSwordCount(), packet.targetEntityId(), clientIntent,
                    packet.remainingTicks() <= 0, owner, level, formationNow);
            state.tick(owner, level, formationNow);
        }
        FORMATION_VISUALS.keySet().removeIf(id -> !activeFormations.contains(id));
    }

    /**
     * Places 5 phantoms, each drawn only from the packet seed and its index. The int index is
     * promoted to long, and the product wraps on overflow.
     */
    private static void spawnPostPhantoms(TianshuVisualPacket packet, double startedAt) {
        for (int i = 0; i < 5; i++) {
            long seed = packet.seed() + i * -7046029254386353131L;
            boolean slash = (seed & 1L) == 0L;
            double angle = seedUnit(seed, 1) * 6.2831854820251465D;
            // Radius spans 2.35–3.07 and height −0.48–1.14. Delays step by 0.62 plus up to 0.24,
            // so the fifth starts 2.48–2.72 after the first.
            double radius = 2.35D + seedUnit(seed, 2) * 0.72D;
            double height = -0.48D + seedUnit(seed, 3) * 1.62D;
            double delay = i * 0.62D + seedUnit(seed, 4) * 0.24D;
            // Even seeds give slashes, which last 8.5 instead of 7.
            POST_PHANTOMS.add(new PostPhantom(packet.actorId(), seed, slash, seedUnit(seed, 5) < 0.5D ? -1.0D : 1.0D,
                    angle, radius, height, startedAt + delay, slash ? 8.5D : 7.0D));
        }
        if (POST_PHANTOMS.size() > 72) {
            POST_PHANTOMS.subList(0, POST_PHANTOMS.size() - 72).clear();
        }
    }

    /**
     * Mixes seed and salt into a repeatable value in [0, 1) built from the top 53 bits. Different
     * salts give separate values from one seed.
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

    private record Stroke(int actorId, TianshuVisualPacket.Visual visual, Vec3 origin, Vec3 direction, float reach,
                          double startedAt, double duration, int targetId, long seed) {
        /**
         * Progress is clamped to 0..1.
         */
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        /**
         * A stroke is finished only strictly after startedAt + duration, so it survives its final
         * instant. FirstPersonAction and FormationAccent end at that instant.
         */
        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

    private record PostPhantom(int actorId, long seed, boolean slash, double directionSign, double angle,
                               double radius, double height, double startedAt, double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now > startedAt + duration;
        }
    }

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

    private record FormationAccent(FormationAccentKind kind, Vec3 position, Vec3 direction, double startedAt,
                                   double duration) {
        private float progress(double now) {
            return Mth.m_14036_((float) ((now - startedAt) / duration), 0.0F, 1.0F);
        }

        private boolean finished(double now) {
            return now >= startedAt + duration;
        }
    }

}
