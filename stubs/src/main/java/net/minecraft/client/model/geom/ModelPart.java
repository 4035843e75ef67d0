// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a baked part of an entity model. The host bakes no geometry.
package net.minecraft.client.model.geom;

public final class ModelPart {
}
