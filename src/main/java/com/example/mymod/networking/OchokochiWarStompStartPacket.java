/*
 * Carries an entity id and a random seed from the server to the client, where handle queues a call
 * to OchokochiDivineAspectRenderer.add on the main thread that runs only on the client side.
 */
package com.example.mymod.networking;

import com.example.mymod.Ochokochi.client.OchokochiDivineAspectRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class OchokochiWarStompStartPacket {
    private final int ownerId;
    private final long seed;

    /**
     * Private so that instances are built through create.
     */
    private OchokochiWarStompStartPacket(int ownerId, long seed) {
        this.ownerId = ownerId;
        this.seed = seed;
    }

    /**
     * Reads in the order toBytes writes: ownerId as a variable-length int, then seed as an
     * eight-byte long.
     */
    public OchokochiWarStompStartPacket(FriendlyByteBuf buffer) {
        this.ownerId = buffer.m_130242_();
        this.seed = buffer.readLong();
    }

    public static OchokochiWarStompStartPacket create(int ownerId, long seed) {
        return new OchokochiWarStompStartPacket(ownerId, seed);
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(ownerId);
        buffer.writeLong(seed);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested supplier means the renderer call is only reached when running on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> OchokochiDivineAspectRenderer.add(ownerId, seed)));
        context.setPacketHandled(true);
        return true;
    }
}
