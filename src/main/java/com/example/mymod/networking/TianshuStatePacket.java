/*
 * Carries one player's Tianshu state from the server to a client. The buffer constructor reads the
 * twelve record components back in the order toBytes writes them. handle then queues
 * ClientTianshuState.accept on the client's main thread, and that method uses castId to decide
 * whether a formation's draw start is kept or restarted.
 */
package com.example.mymod.networking;

import com.example.mymod.tianshu.client.ClientTianshuState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one player's Tianshu state. castId is never null; a new castId is a new
 * formation. targetEntityId is -1 for none, and remainingTicks <= 0 means the formation is ending.
 */
public record TianshuStatePacket(int entityId, boolean guardianActive, int guardianCurrent, int guardianMaximum,
                                 int intent, int intentCapacity, boolean formationActive, boolean formationGuarding,
                                 UUID castId, int formationSwordCount, int targetEntityId, int remainingTicks) {
    /**
     * Read order matches toBytes, field by field in declaration order.
     */
    public TianshuStatePacket(FriendlyByteBuf buffer) {
        // The buffer has no field tags, so each read must line up with the matching write in
        // toBytes; one read moved out of place shifts every later value.
        this(buffer.m_130242_(), buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.writeBoolean(guardianActive);
        buffer.m_130130_(guardianCurrent);
        buffer.m_130130_(guardianMaximum);
        buffer.m_130130_(intent);
        buffer.m_130130_(intentCapacity);
        buffer.writeBoolean(formationActive);
        buffer.writeBoolean(formationGuarding);
        // No presence flag comes before castId, so the reader always takes a UUID at this point.
        buffer.m_130077_(castId);
        buffer.m_130130_(formationSwordCount);
        buffer.m_130130_(targetEntityId);
        buffer.m_130130_(remainingTicks);
    }

    /**
     * The work is queued onto the main thread, and DistExecutor runs it only on the client
     * distribution, so a dedicated server never touches the client state class.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientTianshuState.accept(this)));
        // The packet is marked handled as soon as the work is queued, before that work has run.
        context.setPacketHandled(true);
        return true;
    }
}
