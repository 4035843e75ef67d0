/*
 * Announces the start of one Yukong stride, with its step index, position, locked yaw, start time,
 * seed and attunement mask, to each client that sees it. The field order in toBytes matches the
 * buffer constructor, and handle passes the packet to YukongVisualRenderer on the client's main
 * thread.
 */
package com.example.mymod.networking;

import com.example.mymod.yukong.client.YukongVisualRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The start of one Yukong stride, for the world effects and the step sounds on each client that
 * sees it.
 */
public record YukongVisualPacket(int entityId, UUID playerId, int stepIndex, double x, double y,
        double z, float lockedYaw, long startedAt, long seed, int attunementMask) {

    /**
     * Read order matches toBytes.
     */
    public YukongVisualPacket(FriendlyByteBuf buffer) {
        // The reads must keep the write order, in particular the two longs for start time and
        // seed, which come one after the other and could be swapped without any error.
        this(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130242_(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readLong(),
                buffer.readLong(), buffer.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130077_(playerId);
        buffer.m_130130_(stepIndex);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeFloat(lockedYaw);
        buffer.writeLong(startedAt);
        buffer.writeLong(seed);
        buffer.m_130130_(attunementMask);
    }

    /**
     * The packet is queued onto the client's main thread and ignored on a server distribution, so
     * the renderer state is only ever touched from the render thread.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> YukongVisualRenderer.accept(this)));
        context.setPacketHandled(true);
        return true;
    }
}
