package com.example.mymod.networking;

import com.example.mymod.YingJie.ascension.client.ClientYingJieAscensionState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one player's Ying Jie ascension state, kept on the client as that player's
 * snapshot. flowerMask bits 0..2 are essence, qi and spirit; collectedQiMask bits 0..4 are the
 * FiveQiDomain.QiColor ids; daluoPhase 0 is none, 1 the traverse, 2 and up the daluo form;
 * appearanceProfile is the style number.
 */
public record SyncYingJieAscensionPacket(UUID playerId, boolean sealed, int daluoPhase, int appearanceProfile,
                                         boolean threeFlowers, int flowerMask, boolean fiveQiDomain,
                                         int collectedQiMask, boolean qingyun, List<SpearSnapshot> spears) {
    /**
     * A spear of the five-qi domain; qiColor is a QiColor id, negative for none.
     */
    public record SpearSnapshot(Vec3 position, int qiColor) {
    }

    public SyncYingJieAscensionPacket {
        spears = List.copyOf(spears);
    }

    /**
     * Read order matches toBytes: the fields in declaration order, the spears as a count and then
     * each position and colour.
     */
    public SyncYingJieAscensionPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.readBoolean(), buffer.m_130242_(), buffer.readBoolean(), buffer.m_130242_(),
                buffer.readBoolean(), readSpears(buffer));
    }

    private static List<SpearSnapshot> readSpears(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<SpearSnapshot> spears = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            spears.add(new SpearSnapshot(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.m_130242_()));
        }
        return spears;
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130077_(playerId);
        buffer.writeBoolean(sealed);
        buffer.m_130130_(daluoPhase);
        buffer.m_130130_(appearanceProfile);
        buffer.writeBoolean(threeFlowers);
        buffer.m_130130_(flowerMask);
        buffer.writeBoolean(fiveQiDomain);
        buffer.m_130130_(collectedQiMask);
        buffer.writeBoolean(qingyun);
        buffer.m_130130_(spears.size());
        for (SpearSnapshot spear : spears) {
            buffer.writeDouble(spear.position().f_82479_);
            buffer.writeDouble(spear.position().f_82480_);
            buffer.writeDouble(spear.position().f_82481_);
            buffer.m_130130_(spear.qiColor());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientYingJieAscensionState.accept(this)));
        context.setPacketHandled(true);
        return true;
    }
}
