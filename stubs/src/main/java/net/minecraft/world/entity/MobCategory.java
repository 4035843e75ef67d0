// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: the kind of mob an entity type is.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER
}
