package com.example.mymod.networking;

import com.example.mymod.shield.KersainPresentationRules.Cue;
import com.example.mymod.shield.client.KersainClientPresentation;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a Kersain shield cue at a point, for its sound, its world effect and, for the
 * owner, its HUD flash.
 */
public record KersainVisualPacket(ResourceLocation dimension, Vec3 origin, UUID owner, Cue cue) {
    /**
     * Read order matches toBytes: dimension, origin, owner, cue.
     */
    public KersainVisualPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130281_(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.m_130259_(), buffer.m_130066_(Cue.class));
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130085_(dimension);
        buffer.writeDouble(origin.f_82479_);
        buffer.writeDouble(origin.f_82480_);
        buffer.writeDouble(origin.f_82481_);
        buffer.m_130077_(owner);
        buffer.m_130068_(cue);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KersainClientPresentation.accept(this)));
        context.setPacketHandled(true);
        return true;
    }
}
