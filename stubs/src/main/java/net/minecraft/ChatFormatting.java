// Stand-in for Minecraft's net.minecraft.ChatFormatting: only the constants this mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    GRAY,
    GOLD,
    YELLOW
}
