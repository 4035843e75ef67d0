package com.example.mymod.networking;

import com.example.mymod.appearance.client.WeaponAppearanceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the state of one weapon entry after an appearance action. instanceId and
 * selectedStack are set (the stack with its appearance data) when the action was on one weapon
 * instance, else null and empty. changedMask has a bit per slot that a reforge changed; critical
 * means a reforge rolled a JI option. messageKey is "" or the lang key of the outcome. candidates
 * lists every stack of the weapon the player carries.
 */
public record WeaponAppearanceSnapshotPacket(String entryId, @Nullable UUID instanceId, ItemStack selectedStack,
                                             boolean confirmationRequired, int changedMask, int currencyCount,
                                             int lootTokenCount, String messageKey, boolean critical,
                                             List<Candidate> candidates) {

    /** A stack of the weapon in the player's inventory slot (0..35, 36..39 armour, 40 offhand). */
    public record Candidate(ItemStack stack, int inventorySlot, String entryId, UUID instanceId) {
    }

    /**
     * Read order matches toBytes, field by field in declaration order.
     */
    public WeaponAppearanceSnapshotPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130277_(), buffer.readBoolean() ? buffer.m_130259_() : null, buffer.m_130267_(), buffer.readBoolean(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130277_(), buffer.readBoolean(),
                readCandidates(buffer));
    }

    private static List<Candidate> readCandidates(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<Candidate> candidates = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            candidates.add(new Candidate(buffer.m_130267_(), buffer.m_130242_(), buffer.m_130277_(), buffer.m_130259_()));
        }
        return candidates;
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130070_(entryId);
        buffer.writeBoolean(instanceId != null);
        if (instanceId != null) {
            buffer.m_130077_(instanceId);
        }
        buffer.m_130055_(selectedStack);
        buffer.writeBoolean(confirmationRequired);
        buffer.m_130130_(changedMask);
        buffer.m_130130_(currencyCount);
        buffer.m_130130_(lootTokenCount);
        buffer.m_130070_(messageKey);
        buffer.writeBoolean(critical);
        buffer.m_130130_(candidates.size());
        for (Candidate candidate : candidates) {
            buffer.m_130055_(candidate.stack());
            buffer.m_130130_(candidate.inventorySlot());
            buffer.m_130070_(candidate.entryId());
            buffer.m_130077_(candidate.instanceId());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> WeaponAppearanceClient.accept(this)));
        context.setPacketHandled(true);
        return true;
    }
}
