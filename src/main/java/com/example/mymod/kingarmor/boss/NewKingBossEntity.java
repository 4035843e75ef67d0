package com.example.mymod.kingarmor.boss;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** The New King: the boss of its encounter. Its abilities drive it; it has no AI of its own here. */
public class NewKingBossEntity extends Mob implements Enemy {
    // The warning is synced so that clients can show the boss winding up an ability.
    private static final EntityDataAccessor<Integer> WARNING = SynchedEntityData.defineId(NewKingBossEntity.class,
        EntityDataSerializers.INT);

    private UUID encounterId;

    public NewKingBossEntity(EntityType<? extends NewKingBossEntity> type, Level level) {
        super(type, level);
        getEntityData().define(WARNING, 0);
    }

    public static AttributeSupplier createAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 300.0).add(Attributes.f_22278_, 1.0).build();
    }

    public int getWarning() {
        return getEntityData().get(WARNING);
    }

    void setWarning(int warning) {
        getEntityData().set(WARNING, warning);
    }

    /** The encounter this boss opened when it joined a server level; null before that. */
    UUID getEncounterId() {
        return encounterId;
    }

    void setEncounterId(UUID encounterId) {
        this.encounterId = encounterId;
    }
}
