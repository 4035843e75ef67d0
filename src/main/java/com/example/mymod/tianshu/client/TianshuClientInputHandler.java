package com.example.mymod.tianshu.client;

import com.example.mymod.networking.TianshuInputPacket;
import com.example.mymod.tianshu.TianshuEdictSwordItem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Tianshu sword's client input: attack and use start the predicted hand actions, and while the
 * local formation is active the crosshair picks the lock candidate, a confirmed target out of view
 * is held for a grace time, and the use key held asks for the guard. Nothing is sent to the
 * server: the server side of the sword's combat is not part of the mod.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TianshuClientInputHandler {
    /** A candidate under the crosshair is fully acquired after this many ticks. */
    private static final long LOCK_TICKS = 8L;
    /** A confirmed target out of view is held this long. */
    private static final long FOCUS_GRACE_TICKS = 40L;
    /** How far the crosshair picks a candidate. */
    private static final double LOCK_RANGE = 32.0D;
    /** A target counts as in view within this angle of the look direction. */
    private static final double VIEW_CONE_COS = Math.cos(Math.toRadians(45.0D));

    private static int candidateId = -1;
    private static long candidateSince;
    private static int graceTargetId = -1;
    private static long graceSince;

    private TianshuClientInputHandler() {
    }

    /**
     * The attack and the main hand's use, with the sword in the main hand, play the local hand
     * actions at once; the game's own attack and use go on as usual.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND
                || !(player.m_21205_().m_41720_() instanceof TianshuEdictSwordItem)) {
            return;
        }
        if (event.isAttack()) {
            TianshuVisualRenderer.previewLocalInput(TianshuInputPacket.Input.LEFT);
        } else if (event.isUseItem()) {
            TianshuVisualRenderer.previewLocalInput(TianshuInputPacket.Input.RIGHT);
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        ClientTianshuState.Entry local = ClientTianshuState.local();
        if (player == null || level == null || local == null || !local.packet().formationActive()) {
            reset();
            return;
        }
        long now = level.m_46467_();
        // A new entity under the crosshair restarts the acquisition; looking away clears it.
        int looked = crosshairTarget(player, level);
        if (looked != candidateId) {
            candidateId = looked;
            candidateSince = now;
        }
        int confirmedId = local.packet().targetEntityId();
        Entity confirmed = confirmedId < 0 ? null : level.m_6815_(confirmedId);
        if (confirmed instanceof LivingEntity living && living.m_6084_() && !inView(player, living)) {
            if (graceTargetId != confirmedId) {
                graceTargetId = confirmedId;
                graceSince = now;
            }
        } else {
            graceTargetId = -1;
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    /** The entity being acquired under the crosshair, or -1. */
    public static int lockCandidateEntityId() {
        return candidateId;
    }

    /** 0 when the candidate was first seen, 1 once it has been held for LOCK_TICKS. */
    public static float lockCandidateProgress(long gameTime) {
        if (candidateId < 0) {
            return 0.0F;
        }
        return Mth.m_14036_((float) (gameTime - candidateSince) / LOCK_TICKS, 0.0F, 1.0F);
    }

    /** A candidate other than the confirmed target is being acquired. */
    public static boolean isSwitchingFrom(int confirmedId) {
        return confirmedId >= 0 && candidateId >= 0 && candidateId != confirmedId;
    }

    /** The confirmed target is out of view and its grace time has not run out. */
    public static boolean isInFocusGrace(int confirmedId) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return confirmedId >= 0 && graceTargetId == confirmedId && level != null
                && level.m_46467_() - graceSince < FOCUS_GRACE_TICKS;
    }

    /** 0 when the confirmed target left view, 1 when its grace time runs out. */
    public static float focusGraceProgress(long gameTime) {
        if (graceTargetId < 0) {
            return 0.0F;
        }
        return Mth.m_14036_((float) (gameTime - graceSince) / FOCUS_GRACE_TICKS, 0.0F, 1.0F);
    }

    /** The use key held, with no screen open, while the local formation is active. */
    public static boolean isFormationGuardRequested() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91080_ == null && minecraft.f_91066_.f_92095_.m_90857_()
                && ClientTianshuState.localFormationActive();
    }

    private static void reset() {
        candidateId = -1;
        graceTargetId = -1;
    }

    /** The nearest living entity whose box the look ray crosses within LOCK_RANGE, or -1. */
    private static int crosshairTarget(LocalPlayer player, ClientLevel level) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(LOCK_RANGE));
        int found = -1;
        double nearest = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.0D),
                candidate -> candidate != player && candidate.m_6084_())) {
            Optional<Vec3> hit = entity.m_20191_().m_82400_(0.3D).m_82371_(eye, end);
            if (hit.isPresent() && hit.get().m_82557_(eye) < nearest) {
                nearest = hit.get().m_82557_(eye);
                found = entity.m_19879_();
            }
        }
        return found;
    }

    private static boolean inView(LocalPlayer player, LivingEntity target) {
        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
        return toTarget.m_82556_() <= LOCK_RANGE * LOCK_RANGE
                && toTarget.m_82541_().m_82526_(player.m_20154_()) >= VIEW_CONE_COS;
    }
}
