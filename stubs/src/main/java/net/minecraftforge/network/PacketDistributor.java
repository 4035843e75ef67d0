// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: which server players a message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point -> {
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer player : players()) {
            double dx = player.m_20185_() - point.x, dy = player.m_20186_() - point.y, dz = player.m_20189_() - point.z;
            if (player.m_9236_().m_46472_().equals(point.dim) && dx * dx + dy * dy + dz * dz < point.radius * point.radius) {
                near.add(player);
            }
        }
        return near;
    });
    /** Every player in the entity's level tracks it; a player also receives its own. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        List<ServerPlayer> tracking = new ArrayList<>();
        for (ServerPlayer player : players()) {
            // Forge limits this to players tracking the entity within range, plus the entity
            // itself if it is a player; here the only test is sharing the same level object.
            if (player.m_9236_() == entity.m_9236_()) {
                tracking.add(player);
            }
        }
        return tracking;
    });
    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    private static List<ServerPlayer> players() {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? List.of() : server.m_6846_().m_11314_();
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }

    /** As in the game, the radius is squared where players are compared to it. */
    public static final class TargetPoint {
        final double x, y, z, radius;
        final ResourceKey<Level> dim;

        /**
         * Forge also offers a constructor taking a player to leave out of NEAR; this stub has
         * none.
         */
        public TargetPoint(double x, double y, double z, double radius, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.dim = dim;
        }
    }
}
