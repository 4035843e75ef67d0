/*
 * A bow whose shots draw on a per-stack ammo counter kept by CelestialAmmoHandler, not on arrow
 * items. On each server-side inventory tick held by a player, the stack gets a Unique tag, a UUID
 * instance id, refreshed capacity, full ammo the first time, and a recovery tick. Releasing the
 * draw either spends one ammo on CelestialDownfallHandler.executeObliteration against a living
 * marked target, or fires a plain arrow built here. Static helpers find a stack by instance id and
 * refresh capacity across a whole inventory. The item bar shows current ammo over maximum.
 */
package com.example.mymod.celestial;

import com.example.mymod.client.ClientTooltipContext;
import com.example.mymod.codex.concept.ConceptDeconstructionService;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class CelestialDownfallBowItem extends BowItem {
    /**
     * Passed to ConceptDeconstructionService.active by hasAttunement.
     */
    public static final String CONCEPT_ENTRY_ID = "fantasyweapons:celestial_downfall_bow";
    /**
     * Key for the stack's UUID. ensureInstanceId writes it and findOwnedStack matches on it.
     */
    public static final String INSTANCE_ID_KEY =
            "fantasyweapons:celestial_downfall_bow_id";

    public CelestialDownfallBowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean shouldCauseReequipAnimation(
            ItemStack oldStack,
            ItemStack newStack,
            boolean slotChanged
    ) {
        // The re-equip animation plays only on a slot change or a change of item, so the per-tick
        // NBT writes below do not retrigger it.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public void m_6883_(
            ItemStack stack,
            Level level,
            Entity entity,
            int slot,
            boolean selected
    ) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Returns early when level.f_46443_ is set or the holder is not a Player.
        if (level.f_46443_ || !(entity instanceof Player player)) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        // Written only when absent, so an existing Unique value is kept.
        if (!tag.m_128441_("Unique")) {
            tag.m_128359_("Unique", "celestial_downfall_bow");
        }
        ensureInstanceId(stack);
        // Runs before the fill below, so a new stack is filled to the refreshed maximum.
        CelestialAmmoHandler.refreshCapacity(stack, player);
        // Filled only when the ammo key is missing. An existing value of 0 stays at 0.
        if (!tag.m_128441_("mymod:celestial_ammo")) {
            CelestialAmmoHandler.setAmmo(
                    stack,
                    CelestialAmmoHandler.getMaxAmmo(stack)
            );
        }
        CelestialAmmoHandler.tickRecovery(stack, player);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> components,
            TooltipFlag flag
    ) {
        super.m_7373_(stack, level, components, flag);
        // With shift held, the whole list is replaced, including lines added by super.
        if (ClientTooltipContext.hasShiftDown()) {
            components.clear();
            components.add(Component.m_237115_(
                    "tooltip.fantasyweapons.celestial_downfall_bow.godform_title"
            ).m_130940_(ChatFormatting.GOLD));
            components.add(Component.m_237115_(
                    "tooltip.fantasyweapons.celestial_downfall_bow.godform_line1"
            ).m_130940_(ChatFormatting.YELLOW));
            return;
        }
        components.add(Component.m_237115_(
                "tooltip.fantasyweapons.celestial_downfall_bow.effect"
        ).m_130940_(ChatFormatting.AQUA));
        components.add(Component.m_237115_(
                "tooltip.fantasyweapons.shift_for_ochokochi"
        ).m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);
        // At zero or less ammo, returns without calling m_6672_.
        if (CelestialAmmoHandler.getAmmo(stack) <= 0) {
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(
            ItemStack stack,
            Level level,
            LivingEntity shooter,
            int timeLeft
    ) {
        if (level.f_46443_ || !(shooter instanceof Player player)) {
            return;
        }
        // Held time is m_8105_ minus timeLeft, clamped to the range 0 to m_8105_.
        int heldTicks = Math.max(
                0,
                Math.min(
                        this.m_8105_(stack),
                        this.m_8105_(stack) - timeLeft
                )
        );
        serverReleaseUsing(stack, level, player, heldTicks);
    }

    /**
     * Takes held ticks directly, so callers can pass a draw time without going through m_5551_.
     */
    public void serverReleaseUsing(
            ItemStack stack,
            Level level,
            Player player,
            int heldTicks
    ) {
        float power = m_40661_(heldTicks);
        // Checked again at release because ammo may have changed during the draw.
        if (CelestialAmmoHandler.getAmmo(stack) <= 0) {
            return;
        }
        LivingEntity target =
                CelestialDownfallHandler.getMarkedTarget(player);
        // A null or dead target falls through to the plain shot. The marked-target path needs
        // power of at least 0.5 and the plain shot at least 0.1; below those, nothing is consumed.
        if (target != null && target.m_6084_()) {
            if (power < 0.5F) {
                return;
            }
            // Ammo is spent before the effect runs.
            CelestialAmmoHandler.consumeAmmo(stack);
            CelestialDownfallHandler.executeObliteration(
                    player,
                    target,
                    stack
            );
            level.m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_12558_,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.2F
            );
            return;
        }
        if (power < 0.1F) {
            return;
        }
        CelestialAmmoHandler.consumeAmmo(stack);
        fireNormalArrow(level, player, stack, power);
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12520_,
                SoundSource.PLAYERS,
                1.0F,
                0.8F
        );
    }

    private void fireNormalArrow(
            Level level,
            Player player,
            ItemStack bow,
            float power
    ) {
        if (level.f_46443_) {
            return;
        }
        // Built from a new Items.f_42412_ stack, so no inventory item is used. The cast assumes
        // that item is an ArrowItem.
        ArrowItem arrowItem = (ArrowItem) Items.f_42412_;
        AbstractArrow arrow =
                arrowItem.m_6394_(
                        level,
                        new ItemStack(Items.f_42412_),
                        player
                );
        // Records in the arrow's persistent data that this bow fired it.
        arrow.getPersistentData().m_128379_(
                "mymod:from_celestial_downfall",
                true
        );
        // Speed is power * 6: a full draw gives 6.0 and a half draw 3.0, with inaccuracy 1.0.
        arrow.m_37251_(
                player,
                player.m_146909_(),
                player.m_146908_(),
                0.0F,
                power * 6.0F,
                1.0F
        );
        // Exact equality, so only a power of exactly 1.0 sets the flag.
        if (power == 1.0F) {
            arrow.m_36762_(true);
        }
        // The arrow can only be picked up in creative.
        arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        int power_enchantment = EnchantmentHelper.getTagEnchantmentLevel(
                Enchantments.f_44988_,
                bow
        );
        // Base damage rises by 0.5 per level plus 0.5, so level 3 adds 2.0.
        if (power_enchantment > 0) {
            arrow.m_36781_(
                    arrow.m_36789_() + power_enchantment * 0.5 + 0.5
            );
        }
        int punch_enchantment = EnchantmentHelper.getTagEnchantmentLevel(
                Enchantments.f_44989_,
                bow
        );
        if (punch_enchantment > 0) {
            arrow.m_36735_(punch_enchantment);
        }
        if (EnchantmentHelper.getTagEnchantmentLevel(
                Enchantments.f_44990_,
                bow
        ) > 0) {
            arrow.m_20254_(100);
        }
        // Costs one durability per plain shot. The callback receives the player's m_7655_ hand.
        bow.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
        level.m_7967_(arrow);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar shows only while ammo is below maximum.
        return CelestialAmmoHandler.getAmmo(stack)
                < CelestialAmmoHandler.getMaxAmmo(stack);
    }

    @Override
    public int m_142158_(ItemStack stack) {
        int current = CelestialAmmoHandler.getAmmo(stack);
        int maximum = CelestialAmmoHandler.getMaxAmmo(stack);
        if (maximum == 0) {
            return 0;
        }
        // Scaled to 0..13 and rounded: 7 of 10 gives 9.1, which becomes 9. The check above
        // prevents division by zero when the maximum is 0.
        return Math.round(13.0F * current / maximum);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0x00_FF_FF;
    }

    public static UUID ensureInstanceId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Created once, then kept, so later calls return the same UUID.
        if (!tag.m_128403_(INSTANCE_ID_KEY)) {
            tag.m_128362_(INSTANCE_ID_KEY, UUID.randomUUID());
        }
        return tag.m_128342_(INSTANCE_ID_KEY);
    }

    public static ItemStack findOwnedStack(
            Player player,
            UUID instanceId
    ) {
        // Scans every slot, skipping other items and stacks with no tag or id. Returns the first
        // match, or ItemStack.f_41583_ if none matches.
        for (int slot = 0;
             slot < player.m_150109_().m_6643_();
             slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!(stack.m_41720_()
                    instanceof CelestialDownfallBowItem)
                    || !stack.m_41782_()
                    || !stack.m_41783_().m_128403_(INSTANCE_ID_KEY)) {
                continue;
            }
            UUID stored = stack.m_41783_().m_128342_(INSTANCE_ID_KEY);
            if (instanceId.equals(stored)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    public static boolean hasAttunement(
            Player player,
            int requiredAttunement
    ) {
        return ConceptDeconstructionService.active(
                player,
                CONCEPT_ENTRY_ID,
                requiredAttunement
        );
    }

    public static void refreshAttunement(
            ServerPlayer player
    ) {
        // The OR assignment calls refreshCapacity on every bow, and m_38946_ runs once only if at
        // least one changed.
        boolean changed = false;
        for (int slot = 0;
             slot < player.m_150109_().m_6643_();
             slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41720_()
                    instanceof CelestialDownfallBowItem) {
                changed |= CelestialAmmoHandler.refreshCapacity(
                        stack,
                        player
                );
            }
        }
        if (changed) {
            player.f_36095_.m_38946_();
        }
    }
}
