// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials: the vanilla armor materials the mod uses.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER
}
