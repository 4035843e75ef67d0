package com.example.mymod.kingarmor.boss;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** The New King: the boss of its encounter. Its abilities drive it; it has no AI of its own here. */
public class NewKingBossEntity extends Mob implements Enemy {
    // The warning NewKingWarStompAbility sets while the boss winds up and rushes; 0 when idle.
    private int warning;
    private UUID encounterId;

    public NewKingBossEntity(EntityType<? extends NewKingBossEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22278_, 1.0).m_22265_();
    }

    public int getWarning() {
        return warning;
    }

    void setWarning(int warning) {
        this.warning = warning;
    }

    /** The encounter this boss opened when it joined a server level; null before that. */
    UUID getEncounterId() {
        return encounterId;
    }

    void setEncounterId(UUID encounterId) {
        this.encounterId = encounterId;
    }
}
