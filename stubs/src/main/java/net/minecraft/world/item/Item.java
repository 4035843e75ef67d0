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

/**
 * Food carries no nutrition here, so eating only uses up the item.
 */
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

    /** use: food starts being eaten; other items do nothing. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // There is no canEat check here, while Minecraft fails the use when the player is full.
        if (edible) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** getUseDuration. */
    public int m_8105_(ItemStack stack) {
        // Minecraft gives fast food 16 ticks.
        return edible ? 32 : 0;
    }

    /** releaseUsing. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
    }

    /** finishUsingItem: food is eaten. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Only the count drops, even for a creative player, while Minecraft's eating also feeds
        // the player and spares a creative player's stack.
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

    /** isEnchantable: a single item that wears out. */
    public boolean m_8120_(ItemStack stack) {
        return getMaxStackSize() == 1 && getMaxDamage() > 0;
    }

    /** Forge's shouldCauseReequipAnimation: the hand shows the equip again when the stack changes. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_()
                || !java.util.Objects.equals(oldStack.m_41783_(), newStack.m_41783_());
    }

    /** appendHoverText: the lines under the item's name in its tooltip. */
    public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level, java.util.List<net.minecraft.network.chat.Component> lines,
                        TooltipFlag flag) {
    }

    /** isBarVisible: a worn stack shows its durability bar. */
    public boolean m_142522_(ItemStack stack) {
        return stack.getDamageValue() > 0;
    }

    /** getBarWidth: 0..13 pixels, the durability left. */
    public int m_142158_(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / getMaxDamage());
    }

    /** getBarColor: from green when whole to red when nearly broken. */
    public int m_142159_(ItemStack stack) {
        float left = Math.max(0.0F, (getMaxDamage() - stack.getDamageValue()) / (float) getMaxDamage());
        // Red and green are mixed in a straight line, unlike Minecraft, which turns the share left
        // into a hue through Mth.hsvToRgb, so the colors between the two ends differ.
        return Math.round((1.0F - left) * 255.0F) << 16 | Math.round(left * 255.0F) << 8;
    }

    public String getDescriptionId() {
        ResourceLocation id = registryName();
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }
}
