package com.example.mymod.appearance;

import com.example.mymod.networking.WeaponAppearanceSnapshotPacket;
import com.example.mymod.networking.WeaponAppearanceSnapshotPacket.Candidate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server side of the appearance screens: each action on a weapon entry, answered with a
 * snapshot. The reforge currency and the loot tokens are counts in the player's persistent data;
 * the unlocked slots and the progress are in the weapon's appearance data. Nothing in the mod
 * grants them yet.
 */
public final class WeaponAppearanceService {
    public static final String CURRENCY = "fantasyweapons:appearance_currency";
    public static final String LOOT_TOKENS = "fantasyweapons:appearance_loot_tokens";
    /** The stable id of a weapon instance, in its stack NBT. */
    public static final String INSTANCE_ID = "fantasyweapons:appearance_instance";
    public static final int CURRENCY_PER_TOKEN = 100;
    /** A slot that has JI options rolls JI at the latest on its JI_PITY-th roll in a row. */
    public static final int JI_PITY = 20;
    private static final float JI_CHANCE = 0.03F;
    private static final float YAO_CHANCE = 0.17F;
    private static final String MESSAGE = "appearance.fantasyweapons.message.";

    public enum Action {
        OPEN, SELECT, TOGGLE_LOCK, REFORGE, REFORGE_CONFIRMED, TOP_UP
    }

    private WeaponAppearanceService() {
    }

    /** The currency a reforge costs: 10, doubled for each locked slot. */
    public static int costForLocks(final int lockedCount) {
        return 10 << lockedCount;
    }

    /**
     * Runs the action for the player. OPEN lists the weapon's stacks; the other actions but TOP_UP
     * need the weapon instance, and the answer carries it with its appearance data.
     */
    public static WeaponAppearanceSnapshotPacket perform(final ServerPlayer player, final String entryId, final Action action,
            @Nullable final UUID instanceId, final int slot) {
        WeaponAppearanceDefinition definition = WeaponAppearanceRegistry.get(entryId).orElse(null);
        if (definition == null) {
            return new WeaponAppearanceSnapshotPacket(entryId, null, ItemStack.f_41583_, false, 0, count(player, CURRENCY),
                    count(player, LOOT_TOKENS), MESSAGE + "unknown_weapon", false, List.of());
        }
        ItemStack stack = instanceId == null ? ItemStack.f_41583_ : find(player, entryId, instanceId);
        if (!stack.m_41619_()) {
            WeaponAppearanceData.ensure(stack);
        }
        if (action == Action.OPEN) {
            return reply(player, entryId, ItemStack.f_41583_, null, false, 0, false, "");
        }
        if (action == Action.TOP_UP) {
            return reply(player, entryId, stack, instanceId, false, 0, false, topUp(player));
        }
        if (stack.m_41619_()) {
            return reply(player, entryId, stack, null, false, 0, false, MESSAGE + "missing_weapon");
        }
        WeaponAppearanceData data = WeaponAppearanceData.read(stack, definition).orElseThrow();
        return switch (action) {
            case TOGGLE_LOCK -> {
                if (slot < 0 || slot >= data.unlockedCount() || !definition.slot(slot).reforgeable()) {
                    yield reply(player, entryId, stack, instanceId, false, 0, false, MESSAGE + "slot_unavailable");
                }
                WeaponAppearanceData.setLocked(stack, slot, !data.isLocked(slot));
                yield reply(player, entryId, stack, instanceId, false, 0, false, "");
            }
            case REFORGE, REFORGE_CONFIRMED -> reforge(player, entryId, stack, instanceId, definition, data,
                    action == Action.REFORGE_CONFIRMED);
            // SELECT: the stack's appearance data was made above if it had none.
            default -> reply(player, entryId, stack, instanceId, false, 0, false, "");
        };
    }

    /**
     * Rolls each unlocked, reforgeable slot that is not locked. A plain REFORGE that would replace a
     * JI option asks for confirmation first.
     */
    private static WeaponAppearanceSnapshotPacket reforge(final ServerPlayer player, final String entryId, final ItemStack stack,
            final UUID instanceId, final WeaponAppearanceDefinition definition, final WeaponAppearanceData data, final boolean confirmed) {
        List<Integer> slots = new ArrayList<>();
        boolean replacesJi = false;
        for (int slot = 0; slot < data.unlockedCount(); slot++) {
            if (definition.slot(slot).reforgeable() && !data.isLocked(slot)) {
                slots.add(slot);
                replacesJi |= data.rarity(slot) == AppearanceRarity.JI;
            }
        }
        int cost = costForLocks(data.lockedCount());
        if (slots.isEmpty()) {
            return reply(player, entryId, stack, instanceId, false, 0, false, MESSAGE + "nothing_to_reforge");
        }
        if (count(player, CURRENCY) < cost) {
            return reply(player, entryId, stack, instanceId, false, 0, false, MESSAGE + "not_enough_currency");
        }
        if (replacesJi && !confirmed) {
            return reply(player, entryId, stack, instanceId, true, 0, false, "");
        }
        player.getPersistentData().m_128405_(CURRENCY, count(player, CURRENCY) - cost);
        int changedMask = 0;
        boolean critical = false;
        for (int slot : slots) {
            AppearanceSlotDefinition slotDefinition = definition.slot(slot);
            AppearanceOption option = roll(slotDefinition, data.optionId(slot), data.jiMisses(slot), player.m_217043_());
            boolean canRollJi = slotDefinition.options().stream().anyMatch(candidate -> candidate.rarity() == AppearanceRarity.JI);
            boolean ji = option.rarity() == AppearanceRarity.JI;
            WeaponAppearanceData.setRoll(stack, slot, option.id(), !canRollJi ? data.jiMisses(slot) : ji ? 0 : data.jiMisses(slot) + 1);
            changedMask |= option.id().equals(data.optionId(slot)) ? 0 : 1 << slot;
            critical |= ji;
        }
        return reply(player, entryId, stack, instanceId, false, changedMask, critical, MESSAGE + "reforge_complete");
    }

    /**
     * A tier by chance (JI, else YAO, else MING), or JI when the pity count is due; then one of the
     * slot's options of that tier, or of the highest lower tier it has, other than the current one
     * where there is another.
     */
    static AppearanceOption roll(final AppearanceSlotDefinition slot, final String currentOptionId, final int jiMisses,
            final RandomSource random) {
        boolean canRollJi = slot.options().stream().anyMatch(option -> option.rarity() == AppearanceRarity.JI);
        float chance = random.m_188501_();
        AppearanceRarity tier = canRollJi && jiMisses + 1 >= JI_PITY || chance < JI_CHANCE ? AppearanceRarity.JI
                : chance < JI_CHANCE + YAO_CHANCE ? AppearanceRarity.YAO : AppearanceRarity.MING;
        List<AppearanceOption> pool = List.of();
        for (int ordinal = tier.ordinal(); ordinal >= 0 && pool.isEmpty(); ordinal--) {
            AppearanceRarity rarity = AppearanceRarity.values()[ordinal];
            pool = slot.options().stream().filter(option -> option.rarity() == rarity).toList();
        }
        if (pool.isEmpty()) {
            pool = slot.options();
        }
        List<AppearanceOption> fresh = pool.stream().filter(option -> !option.id().equals(currentOptionId)).toList();
        if (!fresh.isEmpty()) {
            pool = fresh;
        }
        return pool.get(random.m_188503_(pool.size()));
    }

    private static String topUp(final ServerPlayer player) {
        int tokens = count(player, LOOT_TOKENS);
        if (tokens <= 0) {
            return MESSAGE + "no_loot_token";
        }
        player.getPersistentData().m_128405_(LOOT_TOKENS, tokens - 1);
        player.getPersistentData().m_128405_(CURRENCY, count(player, CURRENCY) + CURRENCY_PER_TOKEN);
        return MESSAGE + "top_up_complete";
    }

    /** The answer: the weapon's stacks, and the selected instance when the stack was found. */
    private static WeaponAppearanceSnapshotPacket reply(final ServerPlayer player, final String entryId, final ItemStack stack,
            @Nullable final UUID instanceId, final boolean confirm, final int changedMask, final boolean critical, final String message) {
        List<Candidate> candidates = new ArrayList<>();
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack candidate = inventory.m_8020_(slot);
            if (is(candidate, entryId)) {
                UUID id = instanceId(candidate);
                candidates.add(new Candidate(candidate.m_41777_(), slot, entryId, id));
            }
        }
        return new WeaponAppearanceSnapshotPacket(entryId, stack.m_41619_() ? null : instanceId, stack.m_41777_(), confirm,
                changedMask, count(player, CURRENCY), count(player, LOOT_TOKENS), message, critical, candidates);
    }

    /** The stack's instance id, given to it the first time it is listed. */
    private static UUID instanceId(final ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_(INSTANCE_ID)) {
            tag.m_128362_(INSTANCE_ID, UUID.randomUUID());
        }
        return tag.m_128342_(INSTANCE_ID);
    }

    private static ItemStack find(final ServerPlayer player, final String entryId, final UUID instanceId) {
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (is(stack, entryId) && stack.m_41783_() != null && stack.m_41783_().m_128403_(INSTANCE_ID)
                    && stack.m_41783_().m_128342_(INSTANCE_ID).equals(instanceId)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static boolean is(final ItemStack stack, final String entryId) {
        ResourceLocation id = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.toString().equals(entryId);
    }

    private static int count(final ServerPlayer player, final String key) {
        return player.getPersistentData().m_128451_(key);
    }
}
