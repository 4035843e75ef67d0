// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: enchantment levels read from a stack's
// NBT, kept here as an "Enchantments" compound of enchantment id to level.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static final String TAG = "Enchantments";

    /** Forge's getTagEnchantmentLevel: the level on the stack, 0 if it has none. */
    public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128469_(TAG).m_128451_(enchantment.id());
    }

    /** getItemEnchantmentLevel: the level on the stack, as Forge reads it from the tag. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return getTagEnchantmentLevel(enchantment, stack);
    }
}
