package com.example.mymod.networking;

import com.example.mymod.victory.client.VictoryVisualRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one Victory visual of an actor. effectType 0..10 is the renderer's switch in
 * VictoryVisualRenderer.handle; the direction is horizontal, duration is in ticks.
 */
public record VictoryVisualPacket(byte effectType, int actorId, double x, double y, double z, double directionX,
                                  double directionZ, int duration, float strength, long seed) {
    /**
     * Read order matches toBytes: type, actor, origin, direction, duration, strength, seed.
     */
    public VictoryVisualPacket(FriendlyByteBuf buffer) {
        this((byte) buffer.readUnsignedByte(), buffer.m_130242_(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.m_130242_(), buffer.readFloat(), buffer.readLong());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeByte(effectType);
        buffer.m_130130_(actorId);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeDouble(directionX);
        buffer.writeDouble(directionZ);
        buffer.m_130130_(duration);
        buffer.writeFloat(strength);
        buffer.writeLong(seed);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The renderer's collections are plain HashMaps, so the work runs on the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> VictoryVisualRenderer.handle(this)));
        context.setPacketHandled(true);
        return true;
    }
}
