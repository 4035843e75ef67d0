package com.example.mymod.YingJie.ascension.client;

import com.example.mymod.networking.SyncYingJieAscensionPacket;
import com.example.mymod.networking.YingJieAscensionVisualPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client's Ying Jie ascension state: the last snapshot the server sent for each player, the
 * strikes still playing, and the recent body-centre positions of each player in the daluo
 * traverse (phase 1). Cleared on logout and when the client level changes.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientYingJieAscensionState {
    private static final int TRAIL_POINTS = 10;
    private static final double TRAIL_HEIGHT = 0.95D;

    private static final Map<UUID, SyncYingJieAscensionPacket> PLAYERS = new LinkedHashMap<>();
    private static final List<VisualStrike> STRIKES = new ArrayList<>();
    private static final Map<UUID, List<Vec3>> TRAILS = new HashMap<>();
    private static ClientLevel lastLevel;

    private ClientYingJieAscensionState() {
    }

    /**
     * A strike started at the client game time startTick that lasts duration ticks.
     */
    public record VisualStrike(YingJieAscensionVisualPacket.Type type, Vec3 start, Vec3 end, int color, long seed,
                               int appearanceProfile, long startTick, int duration) {
        /**
         * 0 at the start, 1 once duration ticks have passed.
         */
        public float progress(float partialTick) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null) {
                return 1.0F;
            }
            float elapsed = level.m_46467_() - startTick + partialTick;
            return Mth.m_14036_(elapsed / Math.max(1, duration), 0.0F, 1.0F);
        }
    }

    /**
     * Stores or replaces the player's snapshot.
     */
    public static void accept(SyncYingJieAscensionPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        PLAYERS.put(packet.playerId(), packet);
    }

    public static void addStrike(YingJieAscensionVisualPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        ensureLevel(level);
        STRIKES.add(new VisualStrike(packet.type(), packet.start(), packet.end(), packet.color(), packet.seed(),
                packet.appearanceProfile(), level.m_46467_(), packet.duration()));
    }

    public static Collection<SyncYingJieAscensionPacket> players() {
        return Collections.unmodifiableCollection(PLAYERS.values());
    }

    public static Optional<SyncYingJieAscensionPacket> get(UUID playerId) {
        return Optional.ofNullable(PLAYERS.get(playerId));
    }

    public static List<VisualStrike> strikes() {
        return Collections.unmodifiableList(STRIKES);
    }

    /**
     * Oldest to newest, at most TRAIL_POINTS; empty for a player not in the traverse.
     */
    public static List<Vec3> traverseTrail(UUID playerId) {
        List<Vec3> trail = TRAILS.get(playerId);
        return trail == null ? List.of() : Collections.unmodifiableList(trail);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            clear();
            return;
        }
        ensureLevel(level);
        STRIKES.removeIf(strike -> strike.progress(0.0F) >= 1.0F);

        // A player leaves the trail map when it leaves phase 1 or is not loaded, so the next
        // traverse starts a new trail.
        Map<UUID, List<Vec3>> kept = new HashMap<>();
        for (SyncYingJieAscensionPacket snapshot : PLAYERS.values()) {
            Player player = level.m_46003_(snapshot.playerId());
            if (snapshot.daluoPhase() != 1 || player == null) {
                continue;
            }
            List<Vec3> trail = TRAILS.getOrDefault(snapshot.playerId(), new ArrayList<>());
            trail.add(new Vec3(player.m_20185_(), player.m_20186_() + TRAIL_HEIGHT, player.m_20189_()));
            if (trail.size() > TRAIL_POINTS) {
                trail.subList(0, trail.size() - TRAIL_POINTS).clear();
            }
            kept.put(snapshot.playerId(), trail);
        }
        TRAILS.clear();
        TRAILS.putAll(kept);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void ensureLevel(ClientLevel level) {
        if (lastLevel == level) {
            return;
        }
        clear();
        lastLevel = level;
    }

    private static void clear() {
        PLAYERS.clear();
        STRIKES.clear();
        TRAILS.clear();
        lastLevel = null;
    }
}
