package com.example.mymod.networking;

import com.example.mymod.MyMod;
import com.example.mymod.Superlight.SuperlightClientInputHandler;
import com.example.mymod.Superlight.appearance.SuperlightAppearanceResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the Superlight's release with locks. Each locked entity id comes with its lock
 * count; the server hits each valid target that many times, reports the impacts and ends the
 * sender's lock session.
 */
public final class SuperlightFireVolleyPacket {
    /** The client's scan range: a target further away was not lockable. */
    private static final double LOCK_RANGE = 50.0D;

    private final Map<Integer, Integer> targets;

    public SuperlightFireVolleyPacket(Map<Integer, Integer> targets) {
        this.targets = targets;
    }

    /** Read order matches toBytes: the entry count, then each entity id and its lock count. */
    public SuperlightFireVolleyPacket(FriendlyByteBuf buffer) {
        this.targets = new HashMap<>();
        int size = buffer.m_130242_();
        for (int i = 0; i < size; i++) {
            targets.put(buffer.m_130242_(), buffer.m_130242_());
        }
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(targets.size());
        for (Map.Entry<Integer, Integer> entry : targets.entrySet()) {
            buffer.m_130130_(entry.getKey());
            buffer.m_130130_(entry.getValue());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // The volley ends the session whether or not it is accepted.
            if (sender == null || !SuperlightLockPacket.end(sender)
                    || !sender.m_21205_().m_150930_(MyMod.SUPER_LIGHT.get())) {
                return;
            }
            int profile = SuperlightAppearanceResolver.traceProfile(sender.m_21205_());
            float damage = (float) sender.m_21133_(Attributes.f_22281_);
            // At most MAX_ARROWS hits in all, however many locks the client claims.
            int fired = 0;
            for (Map.Entry<Integer, Integer> entry : targets.entrySet()) {
                Entity entity = sender.m_9236_().m_6815_(entry.getKey());
                if (!(entity instanceof LivingEntity target) || !target.m_6084_() || target.m_20270_(sender) > LOCK_RANGE) {
                    continue;
                }
                int hits = Math.min(entry.getValue(), SuperlightClientInputHandler.MAX_ARROWS - fired);
                if (hits <= 0) {
                    continue;
                }
                fired += hits;
                for (int i = 0; i < hits; i++) {
                    // Each lock is its own hit, so the hurt cooldown of the previous one is skipped.
                    target.f_19802_ = 0;
                    target.m_6469_(sender.m_269291_().m_269075_(sender), damage);
                }
                Vec3 impact = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                ModMessages.sendToTrackingAndSelf(new SuperlightVisualPacket(SuperlightVisualPacket.IMPACT, sender.m_20148_(),
                        target.m_19879_(), sender.m_146892_(), impact, profile,
                        sender.m_9236_().m_46467_() * 31L + target.m_19879_()), sender);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
