/*
 * Sends one shockwave from server to nearby clients. The server builds it through create, toBytes
 * writes the centre coordinates, radius, variant, enhanced flag and seed, the buffer constructor
 * reads them in that order, and handle gives them to the client renderer on the main thread.
 */
package com.example.mymod.networking;

import com.example.mymod.Ochokochi.client.OchokochiShockwaveRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One War Stomp shockwave, sent by the server to the players around it for the client renderer.
 */
public final class OchokochiShockwaveVisualPacket {
    private final Vec3 center;
    private final float radius;
    private final int variant;
    private final boolean enhanced;
    private final long seed;

    /**
     * Private, so server code builds packets through create.
     */
    private OchokochiShockwaveVisualPacket(Vec3 center, float radius, int variant, boolean enhanced, long seed) {
        this.center = center;
        this.radius = radius;
        this.variant = variant;
        this.enhanced = enhanced;
        this.seed = seed;
    }

    /**
     * Read order must match toBytes: centre, radius, variant, enhanced, seed.
     */
    public OchokochiShockwaveVisualPacket(FriendlyByteBuf buffer) {
        this.center = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.radius = buffer.readFloat();
        this.variant = buffer.m_130242_();
        this.enhanced = buffer.readBoolean();
        // The seed goes to the renderer unchanged, so every client that receives the packet gets
        // the same value.
        this.seed = buffer.readLong();
    }

    public static OchokochiShockwaveVisualPacket create(Vec3 center, float radius, int variant, boolean enhanced, long seed) {
        return new OchokochiShockwaveVisualPacket(center, radius, variant, enhanced, seed);
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeDouble(center.f_82479_);
        buffer.writeDouble(center.f_82480_);
        buffer.writeDouble(center.f_82481_);
        buffer.writeFloat(radius);
        buffer.m_130130_(variant);
        buffer.writeBoolean(enhanced);
        buffer.writeLong(seed);
    }

    /**
     * The work is queued because registration runs this handler on the network thread.
     * DistExecutor limits the renderer call to a client, and the packet is marked handled whether
     * or not anything is drawn.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> OchokochiShockwaveRenderer.add(center, radius, variant, enhanced, seed)));
        context.setPacketHandled(true);
        return true;
    }
}
