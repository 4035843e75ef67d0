/*
 * Sends a marked target from server to client. toBytes writes the entity id, target UUID and tick
 * count, the buffer constructor reads them back in that order, and handle passes them to the
 * client HUD renderer.
 */
package com.example.mymod.networking;

import com.example.mymod.celestial.client.CelestialDownfallHudRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the bow's owner which target it has marked and for how many ticks; a duration of 0 clears
 * the mark.
 */
public final class CelestialDownfallMarkPacket {
    private final int entityId;
    private final UUID targetId;
    private final int durationTicks;

    public CelestialDownfallMarkPacket(int entityId, UUID targetId, int durationTicks) {
        this.entityId = entityId;
        this.targetId = targetId;
        this.durationTicks = durationTicks;
    }

    /**
     * Read order matches toBytes: entity id, target UUID, duration.
     */
    public CelestialDownfallMarkPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130077_(targetId);
        buffer.m_130130_(durationTicks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued because the channel runs this handler on the network thread.
        // DistExecutor limits the HUD call to a client, so a dedicated server never touches the
        // renderer class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> CelestialDownfallHudRenderer.updateTarget(entityId, targetId, durationTicks)));
        context.setPacketHandled(true);
        return true;
    }
}
