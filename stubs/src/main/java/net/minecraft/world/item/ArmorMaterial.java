// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterial: what a piece of armor is made of.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
