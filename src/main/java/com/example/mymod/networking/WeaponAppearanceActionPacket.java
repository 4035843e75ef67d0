package com.example.mymod.networking;

import com.example.mymod.appearance.WeaponAppearanceService;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: an action of the appearance screens on one weapon entry, for one weapon
 * instance when instanceId is set, on one slot when slot is not -1. The server answers with a
 * {@link WeaponAppearanceSnapshotPacket}.
 */
public final class WeaponAppearanceActionPacket {
    private final String entryId;
    private final WeaponAppearanceService.Action action;
    @Nullable
    private final UUID instanceId;
    private final int slot;

    public WeaponAppearanceActionPacket(String entryId, WeaponAppearanceService.Action action, @Nullable UUID instanceId, int slot) {
        this.entryId = entryId;
        this.action = action;
        this.instanceId = instanceId;
        this.slot = slot;
    }

    /** An action on the entry as a whole: no instance, no slot. */
    public WeaponAppearanceActionPacket(String entryId, WeaponAppearanceService.Action action) {
        this(entryId, action, null, -1);
    }

    public WeaponAppearanceActionPacket(FriendlyByteBuf buffer) {
        this.entryId = buffer.m_130277_();
        this.action = buffer.m_130066_(WeaponAppearanceService.Action.class);
        this.instanceId = buffer.readBoolean() ? buffer.m_130259_() : null;
        this.slot = buffer.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130070_(entryId);
        buffer.m_130068_(action);
        buffer.writeBoolean(instanceId != null);
        if (instanceId != null) {
            buffer.m_130077_(instanceId);
        }
        buffer.m_130130_(slot);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                ModMessages.sendToPlayer(WeaponAppearanceService.perform(sender, entryId, action, instanceId, slot), sender);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
