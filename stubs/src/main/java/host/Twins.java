// Part of the stand-in host: what the game's entity packets carry from a server entity to its twin in the client level.
package host;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class Twins {
    /** The server's last synced no-gravity flag per entity id: the flag is sent only when it changes. */
    private static final Map<Integer, Boolean> NO_GRAVITY = new HashMap<>();
    /** The server's last synced glowing flag per entity id. */
    private static final Map<Integer, Boolean> GLOWING = new HashMap<>();

    private Twins() {
    }

    /**
     * Copies the server entity's state to its client twin. The local player keeps the position it
     * moved to itself and takes its velocity only when the server marks it hurt.
     */
    static void copy(Entity from, Entity to, boolean local) {
        if (!local) {
            to.f_19854_ = to.f_19790_ = to.m_20185_();
            to.f_19855_ = to.f_19791_ = to.m_20186_();
            to.f_19856_ = to.f_19792_ = to.m_20189_();
            to.setPos(from.m_20185_(), from.m_20186_(), from.m_20189_());
            to.m_146922_(from.m_146908_());
            to.setXRot(from.m_146909_());
            to.m_20256_(from.m_20184_());
            to.setOnGround(from.m_20096_());
            to.f_19797_ = to.tickCount = from.f_19797_;
        } else if (from.f_19864_) {
            to.m_20256_(from.m_20184_());
            from.f_19864_ = false;
        }
        Boolean lastNoGravity = NO_GRAVITY.put(from.m_19879_(), from.m_20068_());
        if (lastNoGravity == null || lastNoGravity != from.m_20068_()) {
            to.m_20242_(from.m_20068_());
        }
        // The glowing flag too is entity data, sent only when it changes on the server.
        Boolean lastGlowing = GLOWING.put(from.m_19879_(), from.isCurrentlyGlowing());
        if (lastGlowing == null || lastGlowing != from.isCurrentlyGlowing()) {
            to.m_146915_(from.isCurrentlyGlowing());
        }
        if (from instanceof LivingEntity living && to instanceof LivingEntity twin) {
            living.attributes().forEach((attribute, instance) -> twin.m_21051_(attribute).replaceFrom(instance));
            twin.setHealth(living.m_21223_());
            twin.setAbsorptionAmount(living.getAbsorptionAmount());
            twin.replaceEffects(living.getActiveEffects());
            if (from instanceof Player player && to instanceof Player twinPlayer) {
                twinPlayer.setGameMode(player.gameMode());
                twinPlayer.m_150110_().f_35935_ = player.m_150110_().f_35935_;
                twinPlayer.m_36335_().copyFrom(player.m_36335_());
                twinPlayer.getPersistentData().copyFrom(player.getPersistentData());
                Inventory source = player.m_150109_(), target = twinPlayer.m_150109_();
                for (int slot = 0; slot < source.m_6643_(); slot++) {
                    if (!same(source.m_8020_(slot), target.m_8020_(slot))) {
                        target.setItem(slot, source.m_8020_(slot).m_41777_());
                    }
                }
                target.f_35977_ = source.f_35977_;
            } else {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (!same(living.m_6844_(slot), twin.m_6844_(slot))) {
                        twin.setItemSlot(slot, living.m_6844_(slot).m_41777_());
                    }
                }
            }
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.m_41619_() ? b.m_41619_() : !b.m_41619_() && a.m_41720_() == b.m_41720_() && a.getCount() == b.getCount()
                && a.getDamageValue() == b.getDamageValue() && java.util.Objects.equals(a.m_41783_(), b.m_41783_());
    }
}
