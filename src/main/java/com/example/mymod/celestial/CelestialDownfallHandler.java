package com.example.mymod.celestial;

import com.example.mymod.networking.CelestialDownfallMarkPacket;
import com.example.mymod.networking.ModMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The bow's mark and obliteration on the server. An arrow fired by the bow marks the living target
 * it hits for its owner; while the mark lasts, the bow strikes that target instead of firing. The
 * owner's client is told of each mark and of its end.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CelestialDownfallHandler {
    public static final String ARROW_FLAG = "mymod:from_celestial_downfall";
    /** The HUD counts its seals down over the same 200 ticks. */
    public static final int MARK_DURATION_TICKS = 200;
    public static final float OBLITERATION_DAMAGE = 20.0F;

    private record Mark(UUID target, long expiresAt) {
    }

    /** Each owner's mark, by the owner's UUID. */
    private static final Map<UUID, Mark> MARKS = new HashMap<>();

    private CelestialDownfallHandler() {
    }

    /** The living target the player marked, while the mark lasts; otherwise null. */
    @Nullable
    public static LivingEntity getMarkedTarget(Player player) {
        Mark mark = MARKS.get(player.m_20148_());
        if (mark == null) {
            return null;
        }
        if (player.m_9236_().m_46467_() >= mark.expiresAt()) {
            MARKS.remove(player.m_20148_());
            return null;
        }
        Entity entity = player.m_9236_() instanceof ServerLevel level ? level.m_8791_(mark.target()) : null;
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /** The strike on the marked target; the mark is used up. */
    public static void executeObliteration(Player shooter, LivingEntity target, ItemStack bow) {
        MARKS.remove(shooter.m_20148_());
        tell(shooter, target, 0);
        target.m_6469_(shooter.m_269291_().m_269075_(shooter), OBLITERATION_DAMAGE);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().getDirectEntity() instanceof AbstractArrow arrow)
                || !arrow.getPersistentData().m_128471_(ARROW_FLAG)
                || !(arrow.m_19749_() instanceof ServerPlayer owner)) {
            return;
        }
        LivingEntity target = event.getEntity();
        MARKS.put(owner.m_20148_(), new Mark(target.m_20148_(), owner.m_9236_().m_46467_() + MARK_DURATION_TICKS));
        tell(owner, target, MARK_DURATION_TICKS);
    }

    /** A target that dies is no longer marked, and its owner's HUD drops it. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        MARKS.entrySet().removeIf(entry -> {
            if (!entry.getValue().target().equals(dead.m_20148_())) {
                return false;
            }
            Player owner = dead.m_9236_().m_46003_(entry.getKey());
            if (owner != null) {
                tell(owner, dead, 0);
            }
            return true;
        });
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        MARKS.remove(event.getEntity().m_20148_());
    }

    private static void tell(Player owner, LivingEntity target, int durationTicks) {
        if (owner instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new CelestialDownfallMarkPacket(target.m_19879_(), target.m_20148_(), durationTicks),
                    serverPlayer);
        }
    }
}
