/*
 * Pins the Yukong rules with fixed inputs: the kickoff's airborne and released-jump gate, the
 * window for queuing an extra stride, yaw wrapping, the fall distance still paid, and where the
 * motion solver stops a stride and why. Only the solver test needs a world, taken from
 * ExampleHost.start(); it moves that world's server player and edits its level between solves, so
 * later solves in the test see the earlier changes.
 */
package com.example.mymod.yukong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class YukongRulesTest {
    @Test
    void theKickoffNeedsTwoAirborneTicksAndAJumpLetGoSinceTakeoff() {
        // Airborne time passes from two ticks on: one tick fails, two succeed.
        assertFalse(YukongKickoffPolicy.hasAirborneTime(1));
        assertTrue(YukongKickoffPolicy.hasAirborneTime(2));
        // The second press needs both conditions: nine airborne ticks without a jump let go fail,
        // and a jump let go after one tick fails, while a release after two ticks passes.
        assertFalse(YukongKickoffPolicy.canUseSecondPress(9, false));
        assertFalse(YukongKickoffPolicy.canUseSecondPress(1, true));
        assertTrue(YukongKickoffPolicy.canUseSecondPress(2, true));
    }

    @Test
    void anExtraQueuesOnlyInTheLastFourTicksOfTheThirdOrAnExtraStrideOnceWithOneLeft() {
        // With a stride 12 ticks long, the window is its last four ticks, 8 to 11, so 8 and 11
        // pass and 7 fails. The first argument 2 passes as the third stride and 3 as an extra one,
        // while 1 is refused.
        assertTrue(YukongExtraInputPolicy.canQueue(2, 8, 12, 1, false));
        assertTrue(YukongExtraInputPolicy.canQueue(3, 11, 12, 1, false));
        assertFalse(YukongExtraInputPolicy.canQueue(2, 7, 12, 1, false), "too early");
        assertFalse(YukongExtraInputPolicy.canQueue(1, 10, 12, 1, false), "no extra follows stride two");
        assertFalse(YukongExtraInputPolicy.canQueue(2, 10, 12, 0, false), "none left");
        assertFalse(YukongExtraInputPolicy.canQueue(2, 10, 12, 1, true), "already queued");
    }

    @Test
    void theCapturedYawIsWrappedAndKeepsTheDirection() {
        // 540 − 720 gives −180 and −190 + 360 gives 170, so −180 itself is a wrapped value, and 45
        // is already in range and stays.
        assertEquals(-180.0F, YukongDirectionPolicy.capture(540.0F));
        assertEquals(170.0F, YukongDirectionPolicy.capture(-190.0F));
        assertEquals(45.0F, YukongDirectionPolicy.capture(45.0F));
        Vec3 raw = YukongMotionProfile.forward(-190.0F);
        Vec3 captured = YukongMotionProfile.forward(YukongDirectionPolicy.capture(-190.0F));
        // Wrapping must not turn the player, so the forward vectors for −190 and for its wrapped
        // 170 have to agree within 1.0E-6.
        assertEquals(0.0, raw.m_82546_(captured).m_82553_(), 1.0E-6);
    }

    @Test
    void onlyTheFallBeforeTheKickoffIsPaidAndOnlyOnce() {
        assertEquals(5.0F, YukongFallProtection.permittedDistance(5.0F, false));
        // A negative distance comes back as 0, and when the flag is true nothing is paid, whatever
        // the distance.
        assertEquals(0.0F, YukongFallProtection.permittedDistance(-1.0F, false));
        assertEquals(0.0F, YukongFallProtection.permittedDistance(5.0F, true));
    }

    @Test
    void theSolverKeepsTheLastSafeSliceAndNamesWhatStoppedIt() {
        ServerPlayer player = ExampleHost.start().serverPlayer;
        player.m_7678_(0.5, 65.0, 0.5, 0.0F, 0.0F);
        // The stride climbs 0.3 while moving 1.85 along z; with nothing in the way, the whole
        // vector comes back and the solve is not stopped.
        Vec3 stride = new Vec3(0.0, 0.3, 1.85);
        YukongMotionSolver.Result free = YukongMotionSolver.solve(player, stride);
        assertFalse(free.stopped());
        assertEquals(stride, free.safeMovement());

        // The stone goes into the level the server player stands in, so the next solve collides
        // with it; it stays there for the rest of this test.
        player.m_284548_().setBlock(new BlockPos(0, 66, 2), Blocks.STONE.defaultBlockState());
        YukongMotionSolver.Result wall = YukongMotionSolver.solve(player, stride);
        assertEquals(YukongMotionSolver.StopReason.BLOCK_COLLISION, wall.reason());
        // Each of the five slices moves 1.85 / 5 = 0.37 along z, so three kept slices give 3 ×
        // 0.37 = 1.11.
        assertEquals(1.11, wall.safeMovement().f_82481_, 1.0E-9, "three of five slices fit before the block at z 2");

        player.m_7678_(0.5, 318.2, 0.5, 0.0F, 0.0F);
        YukongMotionSolver.Result top = YukongMotionSolver.solve(player, stride);
        assertEquals(YukongMotionSolver.StopReason.BUILD_HEIGHT, top.reason());
        assertEquals(Vec3.f_82478_, top.safeMovement());

        player.m_7678_(29999983.0, 65.0, 0.5, 0.0F, 0.0F);
        assertEquals(YukongMotionSolver.StopReason.WORLD_BORDER,
                YukongMotionSolver.solve(player, new Vec3(1.85, 0.0, 0.0)).reason());
    }
}
