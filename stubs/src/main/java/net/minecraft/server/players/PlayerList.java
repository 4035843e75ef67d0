// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public void add(ServerPlayer player) {
        players.add(player);
        server.overworld().m_7967_(player);
    }

    /**
     * Unlike Minecraft's remove, which saves the player first, saves nothing.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.m_9236_().removeEntity(player);
    }
}
