package com.example.mymod.networking;

import com.example.mymod.YingJie.client.YingJieGefaVisualEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: an actor's Gefa flash at its feet (center), facing direction, drawn in the
 * martial style of appearanceProfile.
 */
public record YingJieGefaVisualPacket(int actorId, Vec3 center, Vec3 direction, int appearanceProfile, long seed) {
    /**
     * Read order matches toBytes: actor, center, direction, profile, seed.
     */
    public YingJieGefaVisualPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.m_130242_(), buffer.readLong());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(actorId);
        buffer.writeDouble(center.f_82479_);
        buffer.writeDouble(center.f_82480_);
        buffer.writeDouble(center.f_82481_);
        buffer.writeDouble(direction.f_82479_);
        buffer.writeDouble(direction.f_82480_);
        buffer.writeDouble(direction.f_82481_);
        buffer.m_130130_(appearanceProfile);
        buffer.writeLong(seed);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The effect list is a plain ArrayList, so the work runs on the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> YingJieGefaVisualEffects.handle(this)));
        context.setPacketHandled(true);
        return true;
    }
}
