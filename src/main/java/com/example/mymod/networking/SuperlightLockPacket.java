package com.example.mymod.networking;

import com.example.mymod.MyMod;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the Superlight's lock session starts (left press while holding it) or ends
 * (release with no lock, or the weapon put away). The server keeps one session per player; the
 * volley is only accepted during it.
 */
public final class SuperlightLockPacket {
    /** The players in a lock session, by UUID; touched on the server thread only. */
    private static final Set<UUID> SESSIONS = new HashSet<>();

    private final boolean active;

    public SuperlightLockPacket(boolean active) {
        this.active = active;
    }

    public SuperlightLockPacket(FriendlyByteBuf buffer) {
        this.active = buffer.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(active);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            // A session starts only with the weapon in hand; ending one is always allowed, as the
            // client also ends it when the weapon has just been put away.
            if (!active) {
                SESSIONS.remove(sender.m_20148_());
            } else if (sender.m_21205_().m_150930_(MyMod.SUPER_LIGHT.get())) {
                SESSIONS.add(sender.m_20148_());
            }
        });
        context.setPacketHandled(true);
        return true;
    }

    /** Ends the player's session; true if there was one. */
    static boolean end(ServerPlayer player) {
        return SESSIONS.remove(player.m_20148_());
    }
}
