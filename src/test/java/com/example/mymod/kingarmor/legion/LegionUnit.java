package com.example.mymod.kingarmor.legion;

import host.ExampleHost;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** A hostile legion unit that one player owns; the legion system that would summon it is not in the mod. */
public final class LegionUnit extends Mob implements Enemy, OwnableEntity {
    private final UUID owner;

    private LegionUnit(EntityType<LegionUnit> type, Level level, UUID owner) {
        super(type, level);
        this.owner = owner;
    }

    @Override
    public UUID m_21805_() {
        return owner;
    }

    /** Spawns a unit of that owner on the host's server; its client copy has the same owner, as the entity data brings it. */
    public static LegionUnit spawn(ExampleHost host, UUID owner, double x, double y, double z) {
        LegionUnit unit = new EntityType<LegionUnit>((type, level) -> new LegionUnit(type, level, owner), 0.6F, 1.95F).create(host.serverLevel);
        unit.m_7678_(x, y, z, 0.0F, 0.0F);
        host.serverLevel.m_7967_(unit);
        return unit;
    }
}
