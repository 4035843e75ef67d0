// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count, damage and NBT.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Damage is kept in its own field, not in the NBT as in Minecraft, so a stack's tag never holds
 * it.
 */
public final class ItemStack {
    /** EMPTY. */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() {
        // An empty stack gives null here, while Minecraft gives Items.AIR.
        return m_41619_() ? null : item;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /** is(Item). */
    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128431_().isEmpty();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** copy: a new stack with a copy of the NBT. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return m_41619_() ? 0 : item.getMaxDamage();
    }

    /** hurtAndBreak: wears the stack; at its durability it breaks and onBroken runs. */
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        if (m_41619_() || getMaxDamage() <= 0 || user instanceof Player player && player.m_7500_()) {
            return;
        }
        // Every point of wear counts, and a client-side level wears stacks too, while Minecraft
        // lets Unbreaking skip points, does nothing on the client and spares stacks tagged
        // Unbreakable.
        damage += amount;
        if (damage >= getMaxDamage()) {
            onBroken.accept(user);
            shrink(1);
            damage = 0;
        }
    }

    /** getUseDuration. */
    public int m_41779_() {
        return m_41619_() ? 0 : item.m_8105_(this);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return item.m_7203_(level, player, hand);
    }

    public void releaseUsing(Level level, LivingEntity user, int timeLeft) {
        item.m_5551_(this, level, user, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity user, int remaining) {
        item.onUseTick(level, user, this, remaining);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity user) {
        return item.finishUsingItem(this, level, user);
    }

    public void inventoryTick(Level level, Entity holder, int slot, boolean selected) {
        if (!m_41619_()) {
            item.m_6883_(this, level, holder, slot, selected);
        }
    }

    @Override
    public String toString() {
        return m_41619_() ? "0 air" : count + " " + item;
    }

    public static final ItemStack EMPTY = f_41583_;

    public boolean isEmpty() {
        return m_41619_();
    }

    public Item getItem() {
        return m_41720_();
    }

    public boolean isBarVisible() {
        return !m_41619_() && item.m_142522_(this);
    }

    public int getBarWidth() {
        return item.m_142158_(this);
    }

    /** The tooltip: the item's name, then the lines the item adds. */
    public java.util.List<net.minecraft.network.chat.Component> getTooltipLines(Player player, TooltipFlag flag) {
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        if (!m_41619_()) {
            lines.add(net.minecraft.network.chat.Component.m_237115_(item.getDescriptionId()));
            item.m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        }
        return lines;
    }

    /** getHoverName: the item's translated name. */
    public net.minecraft.network.chat.Component m_41786_() {
        // A custom name set in the stack's display NBT is ignored here, unlike Minecraft.
        return net.minecraft.network.chat.Component.m_237115_(m_41619_() ? "block.minecraft.air" : item.getDescriptionId());
    }

    /** is(TagKey): the item is in the tag. */
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) {
        return !m_41619_() && item.registryName() != null && tag.contains(item.registryName());
    }
}
