package com.example.mymod.kingarmor.boss;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** How the New King picks whom to fight. */
final class NewKingCombatAi {
    private NewKingCombatAi() {
    }

    /** The preferred target when it is valid and within range, else the nearest valid one, else null. */
    @Nullable
    static LivingEntity selectTarget(NewKingEncounter encounter, Vec3 origin, double range, @Nullable LivingEntity preferred) {
        LivingEntity nearest = null;
        for (LivingEntity candidate : encounter.validTargets(origin, range)) {
            if (candidate == preferred) {
                return preferred;
            }
            if (nearest == null || candidate.m_20238_(origin) < nearest.m_20238_(origin)) {
                nearest = candidate;
            }
        }
        return nearest;
    }
}
