/*
 * Moves a player's bounding box along a wanted displacement in equal fractions and keeps the
 * longest fraction that passes every check. solve offsets the starting box by 1/n, 2/n and so on
 * of the movement. At the first failing sample it returns the last passing offset with a stop
 * reason. validate runs build height, world border, loaded chunks and block collision in that
 * order, so the first failure names the reason, and solveRecovery builds a fallback on solve.
 */
package com.example.mymod.yukong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class YukongMotionSolver {
    /**
     * Taken off each box's max edges so an edge lying exactly on a block boundary maps to the
     * block inside, e.g. max X 5.0 gives block 4, not 5.
     */
    private static final double MAX_EDGE_EPSILON = 1.0E-7;

    private YukongMotionSolver() {}

    public static Result solve(ServerPlayer player, Vec3 desiredMovement) {
        ServerLevel level = player.m_284548_();
        int samples = sampleCount(desiredMovement);
        AABB startingBox = player.m_20191_();
        Vec3 safeMovement = Vec3.f_82478_;

        for (int sample = 1; sample <= samples; sample++) {
            double progress = sample / (double) samples;
            Vec3 candidateMovement = desiredMovement.m_82490_(progress);
            AABB candidateBox = startingBox.m_82383_(candidateMovement);
            StopReason reason = validate(level, player, candidateBox);
            if (reason != null) {
                // If the very first sample fails, safeMovement is still zero and the player does
                // not move at all.
                return new Result(safeMovement, true, reason);
            }
            safeMovement = candidateMovement;
        }

        return new Result(desiredMovement, false, null);
    }

    public static Result solveRecovery(ServerPlayer player, Vec3 desiredMovement) {
        Result full = solve(player, desiredMovement);
        // A downward move stopped by block collision is retried with its vertical part dropped, so
        // horizontal travel survives when only the ground is in the way. The flat result is used
        // only if it completes unstopped.
        if (!full.stopped || full.reason != StopReason.BLOCK_COLLISION || desiredMovement.f_82480_ >= 0.0) {
            return full;
        }

        Vec3 horizontalOnly = new Vec3(desiredMovement.f_82479_, 0.0, desiredMovement.f_82481_);
        Result horizontal = solve(player, horizontalOnly);
        return horizontal.stopped ? full : horizontal;
    }

    static int sampleCount(Vec3 desiredMovement) {
        // Example: a 1.85-block move gives ceil(4.11) = 5 samples of 0.37 each, and a zero move
        // still gets one sample.
        return Math.max(1, (int) Math.ceil(desiredMovement.m_82553_() / YukongTuning.COLLISION_SAMPLE_DISTANCE));
    }

    private static StopReason validate(ServerLevel level, ServerPlayer player, AABB candidateBox) {
        if (candidateBox.f_82289_ < level.m_141937_() || candidateBox.f_82292_ > level.m_151558_()) {
            return StopReason.BUILD_HEIGHT;
        }
        if (!insideWorldBorder(level, candidateBox)) {
            return StopReason.WORLD_BORDER;
        }
        if (!areaLoaded(level, candidateBox)) {
            return StopReason.UNLOADED_CHUNK;
        }
        if (!level.m_45756_(player, candidateBox)) {
            return StopReason.BLOCK_COLLISION;
        }
        return null;
    }

    private static boolean insideWorldBorder(ServerLevel level, AABB box) {
        int minX = (int) Math.floor(box.f_82288_);
        int maxX = (int) Math.floor(box.f_82291_ - MAX_EDGE_EPSILON);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxZ = (int) Math.floor(box.f_82293_ - MAX_EDGE_EPSILON);
        // Only the box's four corner columns at its mid height are tested against the border.
        int y = (int) Math.floor((box.f_82289_ + box.f_82292_) * 0.5);
        return level.m_6857_().m_61937_(new BlockPos(minX, y, minZ))
                && level.m_6857_().m_61937_(new BlockPos(minX, y, maxZ))
                && level.m_6857_().m_61937_(new BlockPos(maxX, y, minZ))
                && level.m_6857_().m_61937_(new BlockPos(maxX, y, maxZ));
    }

    private static boolean areaLoaded(ServerLevel level, AABB box) {
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives
        // too, e.g. block −1 is chunk −1; a null chunk lookup counts as unloaded.
        int minChunkX = ((int) Math.floor(box.f_82288_)) >> 4;
        int maxChunkX = ((int) Math.floor(box.f_82291_ - MAX_EDGE_EPSILON)) >> 4;
        int minChunkZ = ((int) Math.floor(box.f_82290_)) >> 4;
        int maxChunkZ = ((int) Math.floor(box.f_82293_ - MAX_EDGE_EPSILON)) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (level.m_7726_().m_7131_(chunkX, chunkZ) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public enum StopReason {
        BLOCK_COLLISION,
        WORLD_BORDER,
        UNLOADED_CHUNK,
        BUILD_HEIGHT
    }

    public record Result(Vec3 safeMovement, boolean stopped, StopReason reason) {}
}
