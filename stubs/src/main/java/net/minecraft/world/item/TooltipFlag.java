// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: whether the tooltip is the advanced one.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
