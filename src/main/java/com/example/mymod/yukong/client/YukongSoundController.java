package com.example.mymod.yukong.client;

import com.example.mymod.networking.YukongStatePacket;
import com.example.mymod.networking.YukongVisualPacket;
import com.example.mymod.yukong.YukongTuning;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * The air step's sounds on this client: the charge, each stride's step, and the rush that follows
 * the step RUSH_SOUND_DELAY_TICKS later. The local player's charge sounds once, at the prediction,
 * not again when the server confirms it.
 */
public final class YukongSoundController {
    private static final SoundEvent CHARGE = sound("charge");
    private static final SoundEvent STEP = sound("step");
    private static final SoundEvent RUSH = sound("rush");

    private record Rush(int entityId, double x, double y, double z, int stepIndex, long dueAt) {}

    private static final List<Rush> RUSHES = new ArrayList<>();
    /** A predicted local charge whose CHARGING packet has not come back yet. */
    private static boolean localChargePredicted;

    private YukongSoundController() {}

    private static SoundEvent sound(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("fantasyweapons", "yukong." + path));
    }

    public static void playPredictedCharge() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        playCharge(minecraft.f_91073_, minecraft.f_91074_);
        localChargePredicted = true;
    }

    /**
     * A fresh CHARGING (elapsed 0) sounds the charge at its player, unless this client already
     * played it for its own prediction. Any other phase of the local player ends a pending
     * prediction; a phase that ends the sequence drops that player's rushes not yet played.
     */
    public static void onState(YukongStatePacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        boolean local = minecraft.f_91074_ != null && minecraft.f_91074_.m_19879_() == packet.entityId();
        switch (packet.phase()) {
            case CHARGING -> {
                if (local && localChargePredicted) {
                    localChargePredicted = false;
                } else if (packet.elapsedTicks() == 0) {
                    Entity owner = level.m_6815_(packet.entityId());
                    if (owner != null) {
                        playCharge(level, owner);
                    }
                }
            }
            case CANCELLED, COLLISION_STOP, SEQUENCE_COMPLETE, REJECTED, READY -> {
                if (local) {
                    localChargePredicted = false;
                }
                RUSHES.removeIf(rush -> rush.entityId == packet.entityId());
            }
            default -> {
                if (local) {
                    localChargePredicted = false;
                }
            }
        }
    }

    /** The step sounds at the stride's origin at once; its rush is queued by game time. */
    public static void onStep(YukongVisualPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        level.m_7785_(packet.x(), packet.y(), packet.z(), STEP, SoundSource.PLAYERS,
                YukongTuning.stepSoundVolume(packet.stepIndex()),
                YukongTuning.stepSoundPitch(packet.stepIndex()), false);
        RUSHES.add(new Rush(packet.entityId(), packet.x(), packet.y(), packet.z(), packet.stepIndex(),
                packet.startedAt() + YukongTuning.RUSH_SOUND_DELAY_TICKS));
    }

    /** Plays each queued rush whose time has come, at its player if still there. */
    public static void tick(ClientLevel level) {
        long now = level.m_46467_();
        RUSHES.removeIf(rush -> {
            if (now < rush.dueAt) {
                return false;
            }
            Entity owner = level.m_6815_(rush.entityId);
            level.m_7785_(owner == null ? rush.x : owner.m_20185_(), owner == null ? rush.y : owner.m_20186_(),
                    owner == null ? rush.z : owner.m_20189_(), RUSH, SoundSource.PLAYERS,
                    YukongTuning.rushSoundVolume(rush.stepIndex), YukongTuning.rushSoundPitch(rush.stepIndex), false);
            return true;
        });
    }

    public static void clear() {
        RUSHES.clear();
        localChargePredicted = false;
    }

    private static void playCharge(ClientLevel level, Entity owner) {
        level.m_7785_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), CHARGE, SoundSource.PLAYERS,
                YukongTuning.CHARGE_SOUND_VOLUME, YukongTuning.CHARGE_SOUND_PITCH, false);
    }
}
