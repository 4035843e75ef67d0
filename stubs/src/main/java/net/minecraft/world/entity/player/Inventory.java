// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots (0..8 the hotbar), 4 armor, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items. */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    /** armor, FEET first. */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand. */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    /** selected: the hotbar slot in the main hand. */
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return f_35974_.get(f_35977_);
    }

    /** getContainerSize. */
    public int m_6643_() {
        return 41;
    }

    /** getItem: 0..35 main, 36..39 armor, 40 offhand. */
    public ItemStack m_8020_(int slot) {
        return listFor(slot).get(indexIn(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        listFor(slot).set(indexIn(slot), stack);
    }

    /** add: into the first empty main slot. */
    public boolean add(ItemStack stack) {
        // Unlike the game, it never merges into a matching partial stack first.
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                f_35974_.set(slot, stack);
                return true;
            }
        }
        return false;
    }

    private List<ItemStack> listFor(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    public void tick() {
        for (int slot = 0; slot < m_6643_(); slot++) {
            // Passes the index over all 41 slots; the game passes each stack's index within its
            // own list.
            m_8020_(slot).inventoryTick(player.m_9236_(), player, slot, slot == f_35977_);
        }
    }

    public final NonNullList<ItemStack> items = f_35974_;
    public final NonNullList<ItemStack> offhand = f_35976_;
}
