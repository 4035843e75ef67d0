// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: how an item model is placed.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
