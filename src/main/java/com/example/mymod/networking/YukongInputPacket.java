/*
 * Sends the jump key's press or release to the server, where each press or release becomes a
 * kickoff or release request to YukongAirStepManager for the sending player.
 */
package com.example.mymod.networking;

import com.example.mymod.yukong.YukongAirStepManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The jump key's press and release for the Yukong air step, from the client to the server.
 */
public final class YukongInputPacket {
    /**
     * This enum constant is the packet's only payload.
     */
    private final Action action;

    public YukongInputPacket(Action action) {
        this.action = action;
    }

    public YukongInputPacket(FriendlyByteBuf buffer) {
        this.action = buffer.m_130066_(Action.class);
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130068_(action);
    }

    /**
     * The switch runs on the server's main thread after the packet is marked handled.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A packet with no sending player is dropped without any effect.
            if (sender == null) {
                return;
            }
            switch (action) {
                case PRESS -> YukongAirStepManager.requestKickoff(sender);
                case RELEASE -> YukongAirStepManager.requestRelease(sender);
            }
        });
        context.setPacketHandled(true);
        return true;
    }

    public enum Action {
        PRESS, RELEASE
    }
}
