// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: the renderer of one kind of entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
}
