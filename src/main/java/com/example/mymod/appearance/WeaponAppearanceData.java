package com.example.mymod.appearance;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The appearance kept on one weapon stack, in its NBT under {@link #TAG}, so that every client that
 * sees the stack sees its look:
 * <pre>
 * "fantasyweapons:appearance": {
 *     "unlocked": int,   slots 0..unlocked-1 are unlocked (0..5)
 *     "progress": int,   percent toward the next unlock (0..100)
 *     "slots": { "0": { "option": string, "locked": boolean, "ji_misses": int }, ... "4": {...} }
 * }
 * </pre>
 * A missing key reads as 0, false or "". A slot's rarity is its option's rarity in the definition.
 */
public final class WeaponAppearanceData {
    public static final String TAG = "fantasyweapons:appearance";
    private static final String UNLOCKED = "unlocked";
    private static final String PROGRESS = "progress";
    private static final String SLOTS = "slots";
    private static final String OPTION = "option";
    private static final String LOCKED = "locked";
    private static final String JI_MISSES = "ji_misses";

    private final WeaponAppearanceDefinition definition;
    private final int unlocked;
    private final int progress;
    private final String[] options;
    private final boolean[] locked;
    private final int[] jiMisses;

    private WeaponAppearanceData(final WeaponAppearanceDefinition definition, final CompoundTag data) {
        int size = definition.slots().size();
        this.definition = definition;
        this.unlocked = Math.max(0, Math.min(size, data.m_128451_(UNLOCKED)));
        this.progress = Math.max(0, Math.min(100, data.m_128451_(PROGRESS)));
        this.options = new String[size];
        this.locked = new boolean[size];
        this.jiMisses = new int[size];
        CompoundTag slots = data.m_128469_(SLOTS);
        for (int slot = 0; slot < size; slot++) {
            CompoundTag entry = slots.m_128469_(Integer.toString(slot));
            options[slot] = entry.m_128461_(OPTION);
            locked[slot] = entry.m_128471_(LOCKED);
            jiMisses[slot] = Math.max(0, entry.m_128451_(JI_MISSES));
        }
    }

    /** Empty when the stack holds no appearance data. */
    public static Optional<WeaponAppearanceData> read(final ItemStack stack, final WeaponAppearanceDefinition definition) {
        CompoundTag tag = stack.m_41619_() ? null : stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG)) {
            return Optional.empty();
        }
        return Optional.of(new WeaponAppearanceData(definition, tag.m_128469_(TAG)));
    }

    /**
     * The option id worn in a slot: "" when the stack has no data or the slot is not unlocked. The
     * resolvers call this for every player every frame, so it reads that one slot and nothing else.
     */
    public static String wornOption(final ItemStack stack, final int slot) {
        CompoundTag tag = stack.m_41619_() ? null : stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG)) {
            return "";
        }
        CompoundTag data = tag.m_128469_(TAG);
        return slot < data.m_128451_(UNLOCKED)
                ? data.m_128469_(SLOTS).m_128469_(Integer.toString(slot)).m_128461_(OPTION) : "";
    }

    public boolean allSlotsUnlocked() {
        return unlocked >= options.length;
    }

    public int unlockedCount() {
        return unlocked;
    }

    public int progress() {
        return progress;
    }

    public int lockedCount() {
        int count = 0;
        for (boolean slotLocked : locked) {
            count += slotLocked ? 1 : 0;
        }
        return count;
    }

    public boolean isLocked(final int slot) {
        return locked[slot];
    }

    public String optionId(final int slot) {
        return options[slot];
    }

    public int jiMisses(final int slot) {
        return jiMisses[slot];
    }

    /** The rarity of the slot's option; MING when the slot holds none the definition knows. */
    public AppearanceRarity rarity(final int slot) {
        return definition.slot(slot).option(options[slot]).map(AppearanceOption::rarity).orElse(AppearanceRarity.MING);
    }

    /** Gives the stack empty appearance data (nothing unlocked) when it has none. */
    public static void ensure(final ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG)) {
            tag.m_128365_(TAG, new CompoundTag());
        }
    }

    /** Locks or unlocks a slot on a stack that has appearance data. */
    public static void setLocked(final ItemStack stack, final int slot, final boolean locked) {
        slotTag(stack, slot).m_128379_(LOCKED, locked);
    }

    /** Stores a slot's rolled option and its pity count on a stack that has appearance data. */
    public static void setRoll(final ItemStack stack, final int slot, final String optionId, final int jiMisses) {
        CompoundTag entry = slotTag(stack, slot);
        entry.m_128359_(OPTION, optionId);
        entry.m_128405_(JI_MISSES, jiMisses);
    }

    private static CompoundTag slotTag(final ItemStack stack, final int slot) {
        CompoundTag data = stack.m_41783_().m_128469_(TAG);
        if (!data.m_128441_(SLOTS)) {
            data.m_128365_(SLOTS, new CompoundTag());
        }
        CompoundTag slots = data.m_128469_(SLOTS);
        String key = Integer.toString(slot);
        if (!slots.m_128441_(key)) {
            slots.m_128365_(key, new CompoundTag());
        }
        return slots.m_128469_(key);
    }
}
