package com.example.mymod.networking;

import com.example.mymod.tianshu.client.TianshuVisualRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one Tianshu combat visual of an actor. targetId is -1 for none; for
 * FORMATION_GUARD_BLOCK the origin is the impact point; a GUARD and its GUARD_BLOCK share the seed.
 */
public record TianshuVisualPacket(int actorId, Visual visual, Vec3 origin, Vec3 direction, float reach,
                                  int targetId, int sourceIndex, long seed) {
    /**
     * The renderer's switches name every constant, and R1..R4 must stay contiguous and in order.
     */
    public enum Visual {
        L1,
        L2,
        R1,
        R2,
        R3,
        R4,
        HIT,
        GUARD_BLOCK,
        GUARD,
        EXECUTION,
        FORMATION_START,
        POST,
        FORMATION_PREPARE,
        FORMATION_DASH,
        FORMATION_GUARD_BLOCK,
        FORMATION_END
    }

    /**
     * Read order matches toBytes: actor, visual, origin, direction, reach, target, source index, seed.
     */
    public TianshuVisualPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130066_(Visual.class),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readFloat(), buffer.m_130242_(), buffer.m_130242_(), buffer.readLong());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(actorId);
        buffer.m_130068_(visual);
        buffer.writeDouble(origin.f_82479_);
        buffer.writeDouble(origin.f_82480_);
        buffer.writeDouble(origin.f_82481_);
        buffer.writeDouble(direction.f_82479_);
        buffer.writeDouble(direction.f_82480_);
        buffer.writeDouble(direction.f_82481_);
        buffer.writeFloat(reach);
        buffer.m_130130_(targetId);
        buffer.m_130130_(sourceIndex);
        buffer.writeLong(seed);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The renderer's collections are plain HashMaps, so the work runs on the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> TianshuVisualRenderer.handle(this)));
        context.setPacketHandled(true);
        return true;
    }
}
