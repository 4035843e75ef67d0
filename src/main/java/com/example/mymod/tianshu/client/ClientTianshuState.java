package com.example.mymod.tianshu.client;

import com.example.mymod.networking.TianshuStatePacket;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The last Tianshu state the server sent for each player, keyed by entity id. Filled on the main
 * thread by TianshuStatePacket and cleared on logout and when the client level is unloaded.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientTianshuState {
    private static final Map<Integer, Entry> ENTRIES = new LinkedHashMap<>();

    private ClientTianshuState() {
    }

    /**
     * formationStartedAt is the client game time at which the current formation's draw began, or
     * -1 while no formation is active.
     */
    public record Entry(TianshuStatePacket packet, long formationStartedAt) {
    }

    /**
     * The draw start is set when an active formation with a new castId arrives and kept while the
     * same cast goes on.
     */
    public static void accept(TianshuStatePacket packet) {
        long startedAt = -1L;
        if (packet.formationActive()) {
            Entry previous = ENTRIES.get(packet.entityId());
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (previous != null && previous.formationStartedAt() >= 0L
                    && packet.castId().equals(previous.packet().castId())) {
                startedAt = previous.formationStartedAt();
            } else {
                startedAt = level == null ? 0L : level.m_46467_();
            }
        }
        ENTRIES.put(packet.entityId(), new Entry(packet, startedAt));
    }

    public static Iterable<Entry> all() {
        return Collections.unmodifiableCollection(ENTRIES.values());
    }

    /**
     * The local player's entry, or null.
     */
    public static Entry local() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ == null ? null : ENTRIES.get(minecraft.f_91074_.m_19879_());
    }

    public static boolean localFormationActive() {
        Entry local = local();
        return local != null && local.packet().formationActive();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ENTRIES.clear();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel) {
            ENTRIES.clear();
        }
    }
}
