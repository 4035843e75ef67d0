// Stand-in for Minecraft's net.minecraft.world.item.Item: the item kind and the hooks its stacks call.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean edible;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.edible = properties.edible;
    }

    public ResourceLocation registryName() {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean isEdible() {
        return edible;
    }

    /** use: food starts being eaten; other items do nothing. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (edible) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** getUseDuration. */
    public int m_8105_(ItemStack stack) {
        return edible ? 32 : 0;
    }

    /** releaseUsing. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
    }

    /** finishUsingItem: food is eaten. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (edible) {
            stack.shrink(1);
        }
        return stack;
    }

    /** inventoryTick. */
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
    }

    @Override
    public String toString() {
        ResourceLocation id = registryName();
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private boolean edible;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food() {
            this.edible = true;
            return this;
        }
    }
}
