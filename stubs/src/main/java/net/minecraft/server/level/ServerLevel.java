// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's world.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(false, dimension);
    }

    /** getEntity(UUID). */
    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /** players(). */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** The server sends the sound to every client but that of the player it excludes. */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Skips the sound entirely when a server player is excluded; Minecraft still sends it to
        // the other nearby players.
        if (!(except instanceof ServerPlayer)) {
            hear(sound);
        }
    }

    /** sendParticles: the clients spawn them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Returns count, where Minecraft returns how many players got the particles.
        see(particle, Math.max(1, count));
        return count;
    }

    public void tick() {
        setGameTime(m_46467_() + 1);
        for (Entity entity : entities()) {
            if (!entity.m_213877_()) {
                entity.tick();
            }
        }
    }
}
