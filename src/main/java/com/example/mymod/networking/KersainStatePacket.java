package com.example.mymod.networking;

import com.example.mymod.shield.client.KersainClientPresentation;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a Kersain shield's state for its owner's HUD. A later revision replaces an
 * earlier one. Flags: 1 visible, 2 active, 4 spare, 8 fourth, 0x10 ready.
 */
public record KersainStatePacket(UUID owner, ResourceLocation dimension, int revision, float healthFraction,
                                 int flags, int remainingTicks, int totalTicks) {
    /**
     * Read order matches toBytes: owner, dimension, revision, health, flags, remaining, total.
     */
    public KersainStatePacket(FriendlyByteBuf buffer) {
        this(buffer.m_130259_(), buffer.m_130281_(), buffer.m_130242_(), buffer.readFloat(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130077_(owner);
        buffer.m_130085_(dimension);
        buffer.m_130130_(revision);
        buffer.writeFloat(healthFraction);
        buffer.m_130130_(flags);
        buffer.m_130130_(remainingTicks);
        buffer.m_130130_(totalTicks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KersainClientPresentation.accept(this)));
        context.setPacketHandled(true);
        return true;
    }
}
