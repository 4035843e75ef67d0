package com.example.mymod.kingarmor.boss;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** One fight with the New King: its boss, level, arena centre and phase, and the blocks players placed in the arena. */
public final class NewKingEncounter {
    /** Players' blocks are remembered within this horizontal distance of the centre. */
    static final double ARENA_RADIUS = 32.0;

    private final UUID id;
    private final NewKingBossEntity boss;
    private final ServerLevel level;
    private final BlockPos center;
    private final Set<BlockPos> playerPlacedBlocks = new HashSet<>();
    private NewKingEncounterPhase phase = NewKingEncounterPhase.THRONE_UNSTEADY;

    NewKingEncounter(UUID id, NewKingBossEntity boss, ServerLevel level, BlockPos center) {
        this.id = id;
        this.boss = boss;
        this.level = level;
        this.center = center;
    }

    public UUID id() {
        return id;
    }

    public NewKingBossEntity boss() {
        return boss;
    }

    public ServerLevel level() {
        return level;
    }

    /** The arena floor, where the boss stood when the encounter opened. */
    public BlockPos center() {
        return center;
    }

    public NewKingEncounterPhase phase() {
        return phase;
    }

    void setPhase(NewKingEncounterPhase phase) {
        this.phase = phase;
    }

    /** Living players, not in creative or spectator mode, within the radius of the point. */
    public List<Player> validTargets(Vec3 point, double radius) {
        return level.m_6443_(Player.class, new AABB(point, point).m_82400_(radius),
            player -> player.m_6084_() && !player.m_5833_() && !player.m_7500_() && player.m_20238_(point) <= radius * radius);
    }

    void rememberPlacedBlock(BlockPos pos) {
        Vec3 offset = Vec3.m_82512_(pos).m_82546_(Vec3.m_82512_(center));
        if (offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_ <= ARENA_RADIUS * ARENA_RADIUS) {
            playerPlacedBlocks.add(pos);
        }
    }

    /** Destroys the players' blocks within the horizontal radius of the point, from its height up by the given height. */
    public void destroyPlayerPlacedBlocks(Vec3 point, double radius, double height) {
        destroyPlayerPlacedBlocks(point, height, block -> horizontalDistanceSqr(block, point) <= radius * radius);
    }

    /** Destroys the players' blocks within the horizontal radius of the segment, from its start's height up by the given height. */
    public void destroyPlayerPlacedBlocksAlong(Vec3 from, Vec3 to, double radius, double height) {
        Vec3 path = to.m_82546_(from).m_82542_(1.0, 0.0, 1.0);
        double lengthSqr = path.m_82556_();
        destroyPlayerPlacedBlocks(from, height, block -> {
            double along = lengthSqr < 1.0E-7 ? 0.0
                : Mth.m_14008_(block.m_82546_(from).m_82542_(1.0, 0.0, 1.0).m_82526_(path) / lengthSqr, 0.0, 1.0);
            return horizontalDistanceSqr(block, from.m_82549_(path.m_82490_(along))) <= radius * radius;
        });
    }

    private void destroyPlayerPlacedBlocks(Vec3 floor, double height, Predicate<Vec3> within) {
        Iterator<BlockPos> blocks = playerPlacedBlocks.iterator();
        while (blocks.hasNext()) {
            BlockPos pos = blocks.next();
            Vec3 block = Vec3.m_82512_(pos);
            if (block.f_82480_ >= floor.f_82480_ && block.f_82480_ <= floor.f_82480_ + height && within.test(block)) {
                level.m_46961_(pos, false);
                blocks.remove();
            }
        }
    }

    private static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_, dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dz * dz;
    }
}
