package com.example.mymod.tianshu.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The R1..R4 combo's sound, one per entity, following it and stopped when the combo is cancelled.
 */
public final class TianshuComboSoundManager {
    private static final Map<Integer, SoundInstance> PLAYING = new HashMap<>();

    private TianshuComboSoundManager() {
    }

    /**
     * Starts the local player's combo sound; one still playing from an earlier combo stops first.
     */
    public static void beginLocalCombo() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        stop(player.m_19879_());
        SoundInstance sound = new EntityBoundSoundInstance(SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 1.0F,
                player, player.m_19879_());
        PLAYING.put(player.m_19879_(), sound);
        minecraft.m_91106_().m_120367_(sound);
    }

    public static void stop(int entityId) {
        SoundInstance sound = PLAYING.remove(entityId);
        if (sound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(sound);
        }
    }
}
