// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantments the mod reads.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    /** POWER_ARROWS. */
    public static final Enchantment f_44988_ = new Enchantment("minecraft:power");
    /** PUNCH_ARROWS. */
    public static final Enchantment f_44989_ = new Enchantment("minecraft:punch");
    /** FLAMING_ARROWS. */
    public static final Enchantment f_44990_ = new Enchantment("minecraft:flame");
}
