/*
 * Reports one phase of a player's Yukong air step, with its timing, locked yaw, attunement mask,
 * step index and extra steps left. toBytes and the buffer constructor share one field order.
 * handle queues ClientYukongState.accept on the client's main thread, and that method also passes
 * the packet on to the visual renderer and the sounds.
 */
package com.example.mymod.networking;

import com.example.mymod.yukong.client.ClientYukongState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One phase of a player's Yukong air step, from the server to that player and those tracking it.
 */
public record YukongStatePacket(int entityId, UUID playerId, Phase phase, int elapsedTicks,
        int durationTicks, long stateStartedAt, float lockedYaw, int attunementMask, int stepIndex,
        int extraRemaining) {

    /**
     * Read order matches toBytes.
     */
    public YukongStatePacket(FriendlyByteBuf buffer) {
        // The order here is entity id, player UUID, phase, elapsed ticks, duration ticks, start
        // time, yaw, attunement mask, step index and extra steps left, which matches toBytes line
        // for line.
        this(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130066_(Phase.class),
                buffer.m_130242_(), buffer.m_130242_(), buffer.readLong(), buffer.readFloat(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130077_(playerId);
        buffer.m_130068_(phase);
        buffer.m_130130_(elapsedTicks);
        buffer.m_130130_(durationTicks);
        // The start time is written as a full long and not as an int, so large values are kept
        // whole.
        buffer.writeLong(stateStartedAt);
        buffer.writeFloat(lockedYaw);
        buffer.m_130130_(attunementMask);
        buffer.m_130130_(stepIndex);
        buffer.m_130130_(extraRemaining);
    }

    /**
     * The work is queued and runs only on the client distribution, so a server never loads
     * ClientYukongState.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // ClientYukongState.accept also hands the packet to the visual renderer and the sounds.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientYukongState.accept(this)));
        context.setPacketHandled(true);
        return true;
    }

    /**
     * The phase is written by the buffer's enum write and read back with Phase.class, so both ends
     * must hold this same list of constants.
     */
    public enum Phase {
        CHARGING, STEP_ONE, STEP_TWO, STEP_THREE, EXTRA_STEP, RECOVERY, AIRBORNE, CANCELLED,
        COLLISION_STOP, SEQUENCE_COMPLETE, READY, REJECTED
    }
}
