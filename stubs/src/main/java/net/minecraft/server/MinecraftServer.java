// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server with one overworld.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    private static MinecraftServer current;

    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer() {
        current = this;
    }

    /** The running server, as Forge's ServerLifecycleHooks.getCurrentServer gives it. */
    public static MinecraftServer current() {
        return current;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void stop() {
        // Stopping unloads the level's entities, each with its leave event.
        overworld.entities().forEach(overworld::removeEntity);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        current = null;
    }
}
