package com.example.mymod.doria;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Doria's sanctuaries: inside one, harm to entities and blocks is refused unless it comes from the
 * sanctuary's owner. A sanctuary is kept in its owner's persistent data under
 * {@link #SANCTUARY_TAG} as its centre (x, y, z) and radius.
 */
public final class DoriaSanctuaryRules {
    public static final String SANCTUARY_TAG = "fantasyweapons:doria_sanctuary";
    private static final Result ALLOWED = new Result(true);
    private static final Result DENIED = new Result(false);

    private DoriaSanctuaryRules() {
    }

    /** Whether the actor, acting for source, may harm the target. */
    public static Result checkEntities(Player actor, Player source, LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return ALLOWED;
        }
        return check(actor, source, level, target.m_20182_());
    }

    /** Whether the actor, acting for source, may break or harm the block at pos. */
    public static Result checkHarmfulBlock(Player actor, Player source, ServerLevel level, BlockPos pos) {
        return check(actor, source, level, Vec3.m_82512_(pos));
    }

    private static Result check(Player actor, Player source, ServerLevel level, Vec3 point) {
        for (ServerPlayer owner : level.m_6907_()) {
            CompoundTag sanctuary = owner.getPersistentData().m_128469_(SANCTUARY_TAG);
            if (!owner.getPersistentData().m_128441_(SANCTUARY_TAG) || isOwner(owner.m_20148_(), actor, source)) {
                continue;
            }
            double radius = sanctuary.m_128459_("radius");
            Vec3 center = new Vec3(sanctuary.m_128459_("x"), sanctuary.m_128459_("y"), sanctuary.m_128459_("z"));
            if (center.m_82557_(point) <= radius * radius) {
                return DENIED;
            }
        }
        return ALLOWED;
    }

    private static boolean isOwner(UUID owner, Player actor, Player source) {
        return owner.equals(actor.m_20148_()) || owner.equals(source.m_20148_());
    }

    public record Result(boolean allowed) {
    }
}
