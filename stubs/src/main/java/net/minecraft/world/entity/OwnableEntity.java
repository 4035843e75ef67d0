// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: an entity that a player owns, by the owner's UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    /** getOwnerUUID. */
    @Nullable
    UUID m_21805_();
}
