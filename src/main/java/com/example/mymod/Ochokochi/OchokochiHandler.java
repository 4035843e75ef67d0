/*
 * Runs a timed War Stomp ability whose state lives in the player's persistent NBT under the
 * mymod.ochokochi_* keys. beginWarStomp stores a start tick and resets the counters. onPlayerTick
 * then calls applyChargeEffects every server tick until totalDurationTicks has elapsed, and at
 * that point startDotSettlement and cleanupChargeEffects end the ability. While it is active,
 * onLivingDamage cancels incoming damage into a pool and onLivingDeath counts kills as rage;
 * afterwards onTickDOT pays the pool back in ten-tick hits, reduced by rage. Shockwaves damage
 * nearby entities and stack a timed armor debuff on them, which onLivingTick expires, and
 * ochokochi.hasAttunement levels 1 to 6 switch extra effects on.
 */
package com.example.mymod.Ochokochi;

import com.example.mymod.ModDamageSources;
import com.example.mymod.MyMod;
import com.example.mymod.Ochokochi.appearance.OchokochiAppearanceResolver;
import com.example.mymod.YingJie.ascension.YingJieAscensionManager;
import com.example.mymod.doria.DoriaSanctuaryRules;
import com.example.mymod.event.StepHeightHandler;
import com.example.mymod.kingarmor.boss.training.TrainingDamageContext;
import com.example.mymod.kingarmor.boss.training.TrainingGroundManager;
import com.example.mymod.kingarmor.legion.LegionRelations;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.OchokochiShockwaveVisualPacket;
import com.example.mymod.networking.OchokochiWarStompStartPacket;
import com.example.mymod.networking.SyncDotToClientPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons")
public class OchokochiHandler {
    /**
     * The presence of this key is what marks War Stomp as active; its value is the game time at
     * which the ability started.
     */
    private static final String KEY_START = "mymod.ochokochi_start";
    private static final String KEY_DOT = "mymod.ochokochi_dot"; // accumulated dot damage (pre-mitigation)
    private static final String KEY_DOT_PENDING = "mymod.ochokochi_dot_pending"; // pending dot pool after charge ends
    private static final String KEY_DOT_TICKS = "mymod.ochokochi_dot_ticks"; // ticks remaining to apply DOT
    /**
     * The rage reduction is frozen here when settlement begins, so the DOT keeps the reduction
     * that was earned during the stomp.
     */
    private static final String KEY_DOT_RAGE_REDUCTION = "mymod.ochokochi_dot_rage_reduction";
    private static final String KEY_RAGE = "mymod.ochokochi_rage"; // number of kills (rage stacks)
    private static final String KEY_HUD_STYLE = "mymod.ochokochi_hud_style";
    private static final String KEY_SHOCKWAVE_STYLE = "mymod.ochokochi_shockwave_style";
    private static final String KEY_KILLED = "mymod.ochokochi_killed"; // tracks if a kill occurred during charge
    /**
     * Extra ticks earned by kills for each phase; extendWarStomp adds 20 per kill, and readers
     * clamp the value to the phase's maximum.
     */
    private static final String KEY_CHARGE_EXTENSION = "mymod.ochokochi_charge_extension";
    private static final String KEY_STOMP_EXTENSION = "mymod.ochokochi_stomp_extension";
    /**
     * Lets applyRageDispersal turn the fractional cooldown it reads back into ticks.
     */
    private static final String KEY_COOLDOWN_TICKS = "mymod.ochokochi_cooldown_ticks"; // total cooldown applied at start
    private static final String KEY_ARMOR_REDUCED = "mymod.ochokochi_armor_reduced"; // flag to remember if we applied -6 armor
    /**
     * Marks that the Absorption effect came from this ability and when it should run out, so
     * removeTidalAbsorption only strips that instance.
     */
    private static final String KEY_TIDAL_ABSORPTION = "mymod.ochokochi_tidal_absorption";
    private static final String KEY_TIDAL_ABSORPTION_EXPIRES = "mymod.ochokochi_tidal_absorption_expires";
    /**
     * These two keys are written on the hit target, not on the player.
     */
    private static final String KEY_TARGET_ARMOR_STACKS = "mymod.ochokochi_armor_break_stacks";
    private static final String KEY_TARGET_ARMOR_EXPIRES = "mymod.ochokochi_armor_break_expires";
    /**
     * Fixed UUIDs let each modifier be looked up and removed by id rather than stacking copies.
     */
    private static final UUID ARMOR_REDUCTION_MODIFIER_ID = UUID.fromString("a8a2d7a8-1b4a-4b2e-a141-3b7c8e9b9c1d");
    private static final UUID KNOCKBACK_RESISTANCE_MODIFIER_ID = UUID.fromString("bed89b79-b120-4f18-97b7-7adf0a84ac75");
    private static final UUID TARGET_ARMOR_BREAK_MODIFIER_ID = UUID.fromString("e4b8c97a-38ed-4579-a13e-14365bc2fc27");
    // Total charge phase before stomp sounds/power appear: 6s. Stomp power lasts 4s. Total War Stomp = 10s.
    private static final int CHARGE_PHASE_TICKS = 120; // 6s
    private static final int STOMP_PHASE_TICKS = 80; // 4s
    /**
     * Phase caps that include kill extensions; extensions are clamped to the max minus the base,
     * which gives 120 extra charge ticks and 80 extra stomp ticks.
     */
    private static final int MAX_CHARGE_PHASE_TICKS = 240; // 12s
    private static final int MAX_STOMP_PHASE_TICKS = 160; // 8s
    private static final int BASE_COOLDOWN_TICKS = 400; // fallback 20s
    private static final int TARGET_ARMOR_BREAK_DURATION_TICKS = 200; // 10s
    private static final int DOT_DURATION_TICKS = 120; // 6s

    public static void beginWarStomp(Player player, ItemStack stack) {
        Item item = stack.m_41720_();
        if (player instanceof ServerPlayer serverPlayer) {
            TrainingGroundManager.recordCast(
                    serverPlayer,
                    "ochokochi.war_stomp");
        }
        CompoundTag data = player.getPersistentData();
        // Starts at 400 and loses 10 for each of attunement levels 3 and 5, so a player with both
        // gets 380.
        int cooldownTicks = cooldownTicks(player);
        player.m_36335_().m_41524_(item, cooldownTicks);
        data.m_128356_(KEY_START, player.m_9236_().m_46467_());
        data.m_128405_(KEY_DOT, 0);
        data.m_128405_(KEY_RAGE, 0);
        data.m_128405_(KEY_HUD_STYLE, OchokochiAppearanceResolver.hudVariant(stack));
        data.m_128405_(KEY_SHOCKWAVE_STYLE, OchokochiAppearanceResolver.shockwaveVariant(stack));
        // Extensions must be zeroed before totalDurationTicks is read below, so Tidal Absorption
        // covers exactly the base 120 + 80 = 200 ticks.
        data.m_128405_(KEY_CHARGE_EXTENSION, 0);
        data.m_128405_(KEY_STOMP_EXTENSION, 0);
        // The applied total is kept so that rage dispersal can scale the remaining cooldown
        // fraction back to ticks.
        data.m_128405_(KEY_COOLDOWN_TICKS, cooldownTicks);
        data.m_128473_(KEY_KILLED); // Reset kill flag when starting War Stomp
        if (player instanceof ServerPlayer serverPlayer
                && OchokochiAppearanceResolver.hasBeastGodAspect(stack)) {
            ModMessages.sendToAllAround(
                    OchokochiWarStompStartPacket.create(
                            serverPlayer.m_19879_(),
                            serverPlayer.m_217043_().m_188505_()),
                    player.m_9236_().m_46472_(),
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    64.0D);
        }

        // Level 4: Tidal Absorption
        if (ochokochi.hasAttunement(player, 4)) {
            // true refreshes an existing Absorption of amplifier 1 or lower; a stronger effect
            // already on the player blocks this call.
            applyTidalAbsorption(player, totalDurationTicks(data), true);
        }
    }

    public static boolean isWarStompActive(Player player) {
        // Only checks that the key exists; the timer in onPlayerTick is what removes it once time
        // runs out.
        return player.getPersistentData().m_128441_(KEY_START);
    }

    /**
     * Ends an active War Stomp early, using the same steps as the natural end in onPlayerTick, so
     * pending DOT, cleanup and rage dispersal all behave the same way.
     */
    public static void cancelWarStompForDaluo(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_START)) {
            return;
        }

        // The kill flag is read first because cleanupChargeEffects removes KEY_KILLED.
        // startDotSettlement must run before cleanup because it reads KEY_DOT, which cleanup also
        // deletes.
        boolean killed = data.m_128471_(KEY_KILLED);
        startDotSettlement(player);
        cleanupChargeEffects(player);
        if (killed && ochokochi.hasAttunement(player, 2)) {
            applyRageDispersal(player);
        } else {
            // Without both a kill and attunement level 2, only the stored total is dropped and the
            // item's cooldown keeps running at full length.
            data.m_128473_(KEY_COOLDOWN_TICKS);
        }
    }

    /**
     * Wipes the player's ability state, including any DOT that is still pending, and sends an
     * all-zero sync packet so the client HUD resets. Armor-break data on other entities is left to
     * expire on its own.
     */
    public static void clearEncounterRuntime(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128441_(KEY_START)) {
            cleanupChargeEffects(player);
        }
        data.m_128473_(KEY_DOT);
        data.m_128473_(KEY_DOT_PENDING);
        data.m_128473_(KEY_DOT_TICKS);
        data.m_128473_(KEY_DOT_RAGE_REDUCTION);
        data.m_128473_(KEY_RAGE);
        data.m_128473_(KEY_HUD_STYLE);
        data.m_128473_(KEY_SHOCKWAVE_STYLE);
        data.m_128473_(KEY_KILLED);
        data.m_128473_(KEY_CHARGE_EXTENSION);
        data.m_128473_(KEY_STOMP_EXTENSION);
        data.m_128473_(KEY_COOLDOWN_TICKS);
        ModMessages.sendToPlayer(new SyncDotToClientPacket(0, 0, 0.0f, 0), player);
    }

    private static int cooldownTicks(Player player) {
        int ticks = BASE_COOLDOWN_TICKS;
        // Level 3: cooldown reduction
        if (ochokochi.hasAttunement(player, 3))
            ticks -= 10;

        // Level 5: cooldown reduction
        if (ochokochi.hasAttunement(player, 5))
            ticks -= 10;

        return ticks;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and on the server, so the timer advances once per tick on the
        // authoritative side.
        if (event.phase != TickEvent.Phase.END)
            return;
        if (event.player.m_9236_().m_5776_())
            return;

        Player player = event.player;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_START)) {
            // Cleanup is handled inside the timer check, no need to check here
            return;
        }
        long start = data.m_128454_(KEY_START);
        long now = player.m_9236_().m_46467_();
        long elapsed = now - start;
        // The base total is 200 ticks; with a 40-tick charge extension and a 20-tick stomp
        // extension it becomes 160 + 80 + 20 = 260.
        if (elapsed >= totalDurationTicks(data)) {
            boolean killed = data.m_128471_(KEY_KILLED);
            startDotSettlement(player);
            cleanupChargeEffects(player);
            if (killed && ochokochi.hasAttunement(player, 2)) {
                applyRageDispersal(player);
            } else {
                data.m_128473_(KEY_COOLDOWN_TICKS);
            }
        } else {
            applyChargeEffects(player, elapsed);
        }
    }

    /**
     * Turns the damage pool gathered during the stomp into a pending DOT that lasts
     * DOT_DURATION_TICKS. KEY_RAGE and KEY_HUD_STYLE are left in place so the HUD can keep showing
     * them until the DOT ends.
     */
    private static void startDotSettlement(Player player) {
        CompoundTag data = player.getPersistentData();
        int totalDot = data.m_128451_(KEY_DOT);
        if (totalDot > 0) {
            // Keep dot active for 6 seconds (120 ticks)
            data.m_128405_(KEY_DOT_PENDING, totalDot);
            data.m_128405_(KEY_DOT_TICKS, DOT_DURATION_TICKS);
            // The reduction is frozen now so that a later War Stomp, which resets KEY_RAGE to 0,
            // cannot change what this settlement deals.
            data.m_128350_(KEY_DOT_RAGE_REDUCTION, rageReduction(player, data.m_128451_(KEY_RAGE)));
        } else {
            // No dot, clean up immediately
            data.m_128473_(KEY_RAGE);
            data.m_128473_(KEY_HUD_STYLE);
            // The zero packet clears the client HUD right away, because no DOT will follow.
            if (player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncDotToClientPacket(0, 0, 0.0f, 0), serverPlayer);
            }
        }
        // The end sound plays whether or not a DOT follows.
        if (!player.m_9236_().m_5776_()) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215762_,
                    SoundSource.PLAYERS, 0.7f, 1.0f);
        }
    }

    /**
     * Removing KEY_START here is what ends the active state. KEY_RAGE, KEY_HUD_STYLE and
     * KEY_COOLDOWN_TICKS survive for the DOT display and for rage dispersal, which run after this
     * call.
     */
    private static void cleanupChargeEffects(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(KEY_START);
        data.m_128473_(KEY_DOT);
        data.m_128473_(KEY_SHOCKWAVE_STYLE);
        data.m_128473_(KEY_KILLED); // Reset kill flag
        data.m_128473_(KEY_CHARGE_EXTENSION);
        data.m_128473_(KEY_STOMP_EXTENSION);

        // The -6 armor is only taken off when this ability recorded that it added it.
        if (data.m_128471_(KEY_ARMOR_REDUCED)) {
            applyArmorReduction(player, false);
            data.m_128473_(KEY_ARMOR_REDUCED);
        }

        removeTidalAbsorption(player);
        StepHeightHandler.clearForcedStepHeight(player);
        applyKnockbackResistance(player, false);
    }

    /**
     * Adds or removes the flat -6 armor modifier only when its presence needs to change, so
     * repeated calls never stack it or fail.
     */
    private static void applyArmorReduction(Player player, boolean add) {
        AttributeInstance armorAttr = player.m_21051_(Attributes.f_22284_);
        if (armorAttr == null) {
            return;
        }

        boolean hasModifier = armorAttr.m_22111_(ARMOR_REDUCTION_MODIFIER_ID) != null;
        if (add) {
            if (!hasModifier) {
                AttributeModifier armorReduction = new AttributeModifier(ARMOR_REDUCTION_MODIFIER_ID,
                        "Ochokochi Charge Armor Reduction", -6.0, AttributeModifier.Operation.ADDITION);
                armorAttr.m_22118_(armorReduction);
            }
        } else if (hasModifier) {
            armorAttr.m_22120_(ARMOR_REDUCTION_MODIFIER_ID);
        }
    }

    private static void applyKnockbackResistance(Player player, boolean add) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22278_);
        if (attribute == null) {
            return;
        }
        // Removing first and then re-adding means the +1.0 knockback resistance is never applied
        // twice.
        attribute.m_22120_(KNOCKBACK_RESISTANCE_MODIFIER_ID);
        if (add) {
            attribute.m_22118_(new AttributeModifier(KNOCKBACK_RESISTANCE_MODIFIER_ID,
                    "Ochokochi War Stomp Knockback Resistance", 1.0, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Cuts 60 ticks from the remaining item cooldown and grants Absorption. Example: with a stored
     * total of 390 and half of it left, 195 − 60 = 135 ticks remain.
     */
    private static void applyRageDispersal(Player player) {
        Item ochokochiItem = MyMod.Ochokochi.get();
        ItemCooldowns cooldowns = player.m_36335_();
        if (cooldowns.m_41519_(ochokochiItem)) {
            float remainingFraction = cooldowns.m_41521_(ochokochiItem, 0.0f);
            int total = player.getPersistentData().m_128451_(KEY_COOLDOWN_TICKS);
            if (total <= 0)
                total = BASE_COOLDOWN_TICKS;
            int remainingTicks = (int) (remainingFraction * total);
            int newTicks = Math.max(0, remainingTicks - 60);
            // Clears the current cooldown and restarts it with the shorter length only when ticks
            // remain; if none remain, the item is ready at once.
            cooldowns.m_41527_(ochokochiItem);
            if (newTicks > 0) {
                cooldowns.m_41524_(ochokochiItem, newTicks);
            }
        }

        // Level 2: Rage Dispersal grants Absorption II for 10 seconds on War Stomp end.
        refreshAbsorptionEffect(player, 1, 200);
        // Clear stored cooldown total
        player.getPersistentData().m_128473_(KEY_COOLDOWN_TICKS);
    }

    /**
     * Returns false and leaves the effect alone when a stronger amplifier is present. Otherwise it
     * replaces any equal or weaker Absorption, even one with a longer duration, so the player's
     * absorption hearts are refilled.
     */
    private static boolean refreshAbsorptionEffect(Player player, int amplifier, int durationTicks) {
        MobEffectInstance existing = player.m_21124_(MobEffects.f_19617_);
        if (existing != null && existing.m_19564_() > amplifier) {
            return false;
        }
        if (existing != null) {
            player.m_21195_(MobEffects.f_19617_);
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, durationTicks, amplifier, false, false, true));
        return true;
    }

    private static void applyTidalAbsorption(Player player, int durationTicks, boolean refreshHearts) {
        MobEffectInstance existing = player.m_21124_(MobEffects.f_19617_);
        // A stronger Absorption already on the player wins, and no Tidal Absorption flag is
        // recorded in that case.
        if (existing != null && existing.m_19564_() > 1) {
            return;
        }

        // A floor of 1 tick keeps the duration valid when the remaining stomp time has reached
        // zero.
        int duration = Math.max(1, durationTicks);
        if (refreshHearts) {
            if (!refreshAbsorptionEffect(player, 1, duration)) {
                return;
            }
        } else {
            // Used when extending the stomp: the effect is applied again without being removed
            // first, which keeps the existing amplifier-1 effect in place instead of refreshing
            // its hearts.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, duration, 1, false, false, true));
        }

        player.getPersistentData().m_128379_(KEY_TIDAL_ABSORPTION, true);
        // The expiry is stored as an absolute game time, so removeTidalAbsorption can work out how
        // many ticks this grant should still have.
        player.getPersistentData().m_128356_(KEY_TIDAL_ABSORPTION_EXPIRES, player.m_9236_().m_46467_() + duration);
    }

    private static void removeTidalAbsorption(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(KEY_TIDAL_ABSORPTION)) {
            return;
        }

        MobEffectInstance existing = player.m_21124_(MobEffects.f_19617_);
        // How many ticks this grant should have left, floored at 0 so that a passed expiry cannot
        // go negative.
        long expectedRemaining = Math.max(0L, data.m_128454_(KEY_TIDAL_ABSORPTION_EXPIRES) - player.m_9236_().m_46467_());
        // The effect is removed only if it still looks like this grant: amplifier 1 and no more
        // than 5 ticks longer than expected. Example: 40 ticks expected but 300 present means
        // another source has since applied it, so it stays.
        if (existing != null && existing.m_19564_() == 1 && existing.m_19557_() <= expectedRemaining + 5L) {
            player.m_21195_(MobEffects.f_19617_);
        }
        // The flags are cleared whether or not the effect was removed, so this grant is no longer
        // tracked.
        data.m_128473_(KEY_TIDAL_ABSORPTION);
        data.m_128473_(KEY_TIDAL_ABSORPTION_EXPIRES);
    }

    /**
     * While War Stomp is active, every damage event on the player is canceled and its rounded
     * amount is added to the pool instead; 3.4 adds 3, and 0.4 adds nothing.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player))
            return;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_START))
            return;
        float incoming = event.getAmount();
        event.setCanceled(true);
        int stored = data.m_128451_(KEY_DOT);
        data.m_128405_(KEY_DOT, stored + Math.round(incoming));
        if (player instanceof ServerPlayer serverPlayer) {
            int rage = data.m_128451_(KEY_RAGE);
            // Pushes the new pool, rage and reduction to the client after each hit that is
            // absorbed.
            ModMessages.sendToPlayer(new SyncDotToClientPacket(data.m_128451_(KEY_DOT), rage, rageReduction(player, rage), hudStyle(player)), serverPlayer);
        }
    }

    /**
     * Pays out the pending DOT after War Stomp ends. It runs on every server END tick for as long
     * as KEY_DOT_TICKS exists.
     */
    @SubscribeEvent
    public static void onTickDOT(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        if (event.player.m_9236_().m_5776_())
            return;
        Player player = event.player;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_DOT_TICKS))
            return;
        // Returns before the tick counter moves, so settlement pauses while isDaluoActive is true
        // and resumes afterwards.
        if (YingJieAscensionManager.isDaluoActive(player))
            return;

        int pending = data.m_128451_(KEY_DOT_PENDING);
        int ticks = data.m_128451_(KEY_DOT_TICKS);

        // The end of settlement: the DOT keys go, and the client is resynced.
        if (pending <= 0 || ticks <= 0) {
            data.m_128473_(KEY_DOT_PENDING);
            data.m_128473_(KEY_DOT_TICKS);
            data.m_128473_(KEY_DOT_RAGE_REDUCTION);

            // Handle state transition when DOT ends and War Stomp is no longer active
            if (!data.m_128441_(KEY_START)) {
                data.m_128473_(KEY_RAGE);
                data.m_128473_(KEY_HUD_STYLE);
            }

            // Force sync to update client state
            if (player instanceof ServerPlayer serverPlayer) {
                // When a new stomp is active, its live values are sent; otherwise every field is
                // zero, which hides the HUD.
                int activeDot = data.m_128441_(KEY_START) ? data.m_128451_(KEY_DOT) : 0;
                int activeRage = data.m_128441_(KEY_START) ? data.m_128451_(KEY_RAGE) : 0;
                ModMessages.sendToPlayer(
                        new SyncDotToClientPacket(
                                activeDot,
                                activeRage,
                                data.m_128441_(KEY_START) ? rageReduction(player, activeRage) : 0.0f,
                                data.m_128441_(KEY_START) ? hudStyle(player) : 0),
                        serverPlayer);
            }
            return;
        }
        // Hits land when ticks is 120, 110, …, 10, which gives 12 hits over the 120-tick window.
        if (ticks % 10 == 0) {
            int remainingHits = ticks / 10;
            if (remainingHits <= 0)
                remainingHits = 1;
            // Spreads what is left evenly over the hits that remain. Example: a pool of 60 at 120
            // ticks gives 60 / 12 = 5, leaving 55; at 110 ticks, 55 / 11 = 5 again.
            float damageThisTick = (float) pending / remainingHits;
            // The int cast truncates the pool, so any fractional leftover is dropped.
            data.m_128405_(KEY_DOT_PENDING, (int) (pending - damageThisTick));

            // Uses the value frozen at settlement, and recomputes from the current rage only when
            // that key is absent.
            float rageReduction = data.m_128441_(KEY_DOT_RAGE_REDUCTION)
                    ? data.m_128457_(KEY_DOT_RAGE_REDUCTION)
                    : rageReduction(player, data.m_128451_(KEY_RAGE));
            float chengJieReduction = ochokochi.hasAttunement(player, 1) ? 0.3f : 0.1f;
            // Example: a frozen 0.2 with attunement level 1 gives 0.8 × 0.7 = 0.56, so a 5-point
            // hit deals 2.8.
            float totalReductionMultiplier = (1.0f - rageReduction) * (1.0f - chengJieReduction);
            damageThisTick *= totalReductionMultiplier;
            // The floor is applied after the reductions, so every hit deals at least 0.1.
            damageThisTick = Math.max(0.1f, damageThisTick); // Minimum 0.1 damage per hit
            player.m_6469_(new DamageSource(
                    player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                            .m_246971_(ModDamageSources.OCHOKOCHI_TOLL)),
                    damageThisTick);
        }
        data.m_128405_(KEY_DOT_TICKS, ticks - 1);
    }

    /**
     * Example: 10 rage gives 0.075 without attunement level 4 and 0.2 with it. The 0.8 and 0.9
     * caps are reached at about 107 and 45 stacks.
     */
    private static float rageReduction(Player player, int rage) {
        boolean enhancedRage = ochokochi.hasAttunement(player, 4);
        float reductionPerStack = enhancedRage ? 0.02f : 0.0075f;
        float reductionCap = enhancedRage ? 0.9f : 0.8f;
        return Math.min(reductionCap, reductionPerStack * Math.max(0, rage));
    }

    private static int hudStyle(Player player) {
        // Clamping keeps a stored value that is missing or out of range within the four HUD
        // variants, 0 to 3.
        return Mth.m_14045_(player.getPersistentData().m_128451_(KEY_HUD_STYLE), 0, 3);
    }

    private static int shockwaveStyle(Player player) {
        return Mth.m_14045_(player.getPersistentData().m_128451_(KEY_SHOCKWAVE_STYLE), 0, 5);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Counts only deaths whose damage source resolves to a Player who has War Stomp active.
        if (!(event.getSource().m_7639_() instanceof Player player))
            return;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_START)) return;

        // Mark that a kill occurred during the War Stomp
        data.m_128379_(KEY_KILLED, true);

        // Rage has no cap here; only rageReduction limits its effect.
        int rage = data.m_128451_(KEY_RAGE) + 1;
        data.m_128405_(KEY_RAGE, rage);
        if (player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncDotToClientPacket(data.m_128451_(KEY_DOT), rage, rageReduction(player, rage), hudStyle(player)), serverPlayer);
        }
        player.m_5634_(1.0f); // 0.5 heart
    }

    /**
     * Hits every living entity inside the player's bounding box grown by 3.5 blocks, except the
     * player, dead entities and owned legion members. It then breaks tagged blocks nearby and
     * broadcasts the visual.
     */
    private static void doShockwave(Player player, boolean stompPhase) {
        Level level = player.m_9236_();
        AABB area = player.m_20191_().m_82400_(3.5);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                e -> e != player && e.m_6084_() && !LegionRelations.isOwnedLegionMember(player, e));
        // Example: with a value of 20 read through m_21223_, the bonus is 4, so a charge shockwave
        // deals 8 and a stomp shockwave deals 1 + 2 = 3.
        float bonus = player.m_21223_() * 0.2f;
        float damage;
        if (stompPhase) {
            damage = 1.0f + (bonus / 2.0f); // 1 base, plus half the scaling
        } else {
            damage = 4.0f + bonus; // 4 base
        }
        ServerPlayer trainingOwner = player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        for (LivingEntity target : targets) {
            // A target the sanctuary rules reject is skipped entirely: no damage, no armor break
            // and no knockback.
            if (!DoriaSanctuaryRules.checkEntities(player, player, target).allowed()) {
                continue;
            }

            // Captured before the hit, so only targets that this hit takes from alive to dead
            // count as kills.
            boolean wasAlive = target.m_6084_();
            boolean damaged;
            if (trainingOwner != null) {
                // Damage dealt inside this scope is tagged to the training owner as the shockwave;
                // try-with-resources closes the context even if the hit throws.
                try (var ignored = TrainingDamageContext.push(
                        trainingOwner,
                        "ochokochi.shockwave")) {
                    damaged = target.m_6469_(player.m_269291_().m_269075_(player), damage);
                }
            } else {
                damaged = target.m_6469_(player.m_269291_().m_269075_(player), damage);
            }

            if (damaged) {
                if (ochokochi.hasAttunement(player, 2)) {
                    applyArmorBreak(target);
                }
            }

            // Level 6: Check for kill and extend War Stomp
            if (wasAlive && !target.m_6084_()) {
                if (ochokochi.hasAttunement(player, 6)) {
                    extendWarStomp(player, stompPhase);
                }
            }

            // Pushes the target straight away from the player, scaled to 0.6, with a fixed 0.2
            // lift. It applies even when the damage was refused.
            Vec3 knock = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.6);
            target.m_5997_(knock.f_82479_, 0.2, knock.f_82481_);
        }
        BlockPos center = player.m_20183_();
        // Scans a 7 × 4 × 7 box of 196 positions around the player's block. Only blocks in the
        // BlockTags.f_13035_ tag that the sanctuary rules allow are destroyed, and only on a
        // ServerLevel.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-3, -1, -3), center.m_7918_(3, 2, 3))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13035_) && level instanceof ServerLevel serverLevel
                    && DoriaSanctuaryRules.checkHarmfulBlock(player, player, serverLevel, pos).allowed()) {
                level.m_46961_(pos, false);
            }
        }
        Vec3 effectPos = player.m_20182_();
        // The visual goes to players within 64 blocks, carrying the 3.5 radius, the clamped style,
        // the phase and a random value.
        ModMessages.sendToAllAround(
                OchokochiShockwaveVisualPacket.create(
                        effectPos,
                        3.5f,
                        shockwaveStyle(player),
                        stompPhase,
                        player.m_217043_().m_188505_()),
                level.m_46472_(),
                effectPos.f_82479_,
                effectPos.f_82480_,
                effectPos.f_82481_,
                64.0D);
    }

    /**
     * Adds one stack, capped at 5, and pushes the expiry 200 ticks past now on every hit. The
     * debuff lasts as long as the target keeps being hit within 10 seconds; a sixth hit stays at 5
     * but still refreshes the timer.
     */
    private static void applyArmorBreak(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        int stacks = Math.min(5, data.m_128451_(KEY_TARGET_ARMOR_STACKS) + 1);
        data.m_128405_(KEY_TARGET_ARMOR_STACKS, stacks);
        data.m_128356_(KEY_TARGET_ARMOR_EXPIRES, target.m_9236_().m_46467_() + TARGET_ARMOR_BREAK_DURATION_TICKS);
        updateArmorBreakModifier(target, stacks);
    }

    private static void updateArmorBreakModifier(LivingEntity target, int stacks) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        // Removes and then re-adds the modifier so its size always equals the stack count, -1
        // armor per stack; with 0 stacks it is only removed.
        armor.m_22120_(TARGET_ARMOR_BREAK_MODIFIER_ID);
        if (stacks > 0) {
            armor.m_22118_(new AttributeModifier(TARGET_ARMOR_BREAK_MODIFIER_ID,
                    "Ochokochi Shockwave Armor Break", -stacks, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Runs for every living entity on the server each tick, and leaves at once for those that have
     * no armor-break expiry.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        if (!data.m_128441_(KEY_TARGET_ARMOR_EXPIRES)) {
            return;
        }
        // Once expired, the modifier and both keys are removed together.
        if (target.m_9236_().m_46467_() >= data.m_128454_(KEY_TARGET_ARMOR_EXPIRES)) {
            updateArmorBreakModifier(target, 0);
            data.m_128473_(KEY_TARGET_ARMOR_STACKS);
            data.m_128473_(KEY_TARGET_ARMOR_EXPIRES);
            return;
        }
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        // Re-adds the modifier if something stripped it before expiry, using the stored stacks
        // clamped to 0 to 5.
        if (armor != null && armor.m_22111_(TARGET_ARMOR_BREAK_MODIFIER_ID) == null) {
            updateArmorBreakModifier(target, Mth.m_14045_(data.m_128451_(KEY_TARGET_ARMOR_STACKS), 0, 5));
        }
    }

    // Level 6: Extend War Stomp duration on kill
    private static void extendWarStomp(Player player, boolean stompPhase) {
        // Each qualifying kill adds 20 ticks to the phase it happened in. Example: a charge
        // extension of 110 becomes min(120, 130) = 120, and later kills return early.
        CompoundTag data = player.getPersistentData();
        String key = stompPhase ? KEY_STOMP_EXTENSION : KEY_CHARGE_EXTENSION;
        int baseTicks = stompPhase ? STOMP_PHASE_TICKS : CHARGE_PHASE_TICKS;
        int maxTicks = stompPhase ? MAX_STOMP_PHASE_TICKS : MAX_CHARGE_PHASE_TICKS;
        int extension = data.m_128451_(key);
        if (baseTicks + extension >= maxTicks) {
            return;
        }
        data.m_128405_(key, Math.min(maxTicks - baseTicks, extension + 20));

        // Stretches a running Tidal Absorption to cover the new end time; it passes false, so
        // existing hearts are not refilled.
        if (ochokochi.hasAttunement(player, 4) && data.m_128471_(KEY_TIDAL_ABSORPTION)) {
            long elapsed = player.m_9236_().m_46467_() - data.m_128454_(KEY_START);
            applyTidalAbsorption(player, (int) Math.max(1L, totalDurationTicks(data) - elapsed), false);
        }
    }

    private static int chargeDurationTicks(CompoundTag data) {
        // The clamp bounds a stored extension that is missing or too large to the 0 to 120 range.
        return CHARGE_PHASE_TICKS + Mth.m_14045_(data.m_128451_(KEY_CHARGE_EXTENSION), 0, MAX_CHARGE_PHASE_TICKS - CHARGE_PHASE_TICKS);
    }

    private static int totalDurationTicks(CompoundTag data) {
        int stompExtension = Mth.m_14045_(data.m_128451_(KEY_STOMP_EXTENSION), 0, MAX_STOMP_PHASE_TICKS - STOMP_PHASE_TICKS);
        // Gives 200 ticks with no extensions and at most 240 + 160 = 400.
        return chargeDurationTicks(data) + STOMP_PHASE_TICKS + stompExtension;
    }

    /**
     * Reapplies the level-dependent parts of an active War Stomp after the player's attunement
     * changes, and does nothing if no stomp is running.
     */
    public static void refreshAttunement(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_START)) return;

        // Attunement level 6 removes the -6 armor penalty; without it the penalty is put back and
        // flagged.
        boolean ignoresArmorPenalty = ochokochi.hasAttunement(player, 6);
        applyArmorReduction(player, !ignoresArmorPenalty);
        data.m_128379_(KEY_ARMOR_REDUCED, !ignoresArmorPenalty);
        if (ignoresArmorPenalty) {
            data.m_128473_(KEY_ARMOR_REDUCED);
        }

        if (ochokochi.hasAttunement(player, 4)) {
            long elapsed = player.m_9236_().m_46467_() - data.m_128454_(KEY_START);
            // Sizes the absorption to the stomp time that remains, with a minimum of 1 tick.
            applyTidalAbsorption(player, (int) Math.max(1L, totalDurationTicks(data) - elapsed), true);
        } else {
            removeTidalAbsorption(player);
        }
    }

    /**
     * Searches the main inventory list and the offhand list only; armor slots are not checked, and
     * a null player counts as not holding the item.
     */
    private static boolean hasItemInInventory(Player player, Item item) {
        if (player == null)
            return false;

        // Check hotbar and main inventory
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item))
                return true;
        }

        // Check offhand
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(item))
                return true;
        }

        return false;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player))
            return;

        // At HIGH priority, this effect is denied for any player carrying the item in the main
        // inventory or offhand — the same effect that onPlayerFinishEating removes.
        if (event.getEffectInstance().m_19544_() == MobEffects.f_19612_) {
            if (hasItemInInventory(player, MyMod.Ochokochi.get())) {
                event.setResult(Event.Result.DENY);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerFinishEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player))
            return;
        if (player.m_9236_().m_5776_())
            return;

        // The raw-meat bonus applies only while the item is carried.
        if (!hasItemInInventory(player, MyMod.Ochokochi.get()))
            return;

        ItemStack foodStack = event.getItem();
        ResourceLocation rawMeatsTag = new ResourceLocation(
                "fantasyweapons", "raw_meats");

        // Check if the eaten food is tagged as raw_meats
        TagKey<Item> rawMeatsTagKey = ItemTags
                .create(rawMeatsTag);

        // Only foods in the fantasyweapons:raw_meats item tag count; the tag key is built again on
        // every call.
        if (foodStack.m_204117_(rawMeatsTagKey)) {
            // Remove hunger effect
            if (player.m_21023_(MobEffects.f_19612_)) {
                player.m_21195_(MobEffects.f_19612_);
            }

            // Speed I for 2000 ticks (100 seconds)
            int duration = 2000;
            player.m_7292_(
                    new MobEffectInstance(MobEffects.f_19596_, duration, 0));
        }
    }

    /**
     * Applies the per-tick effects while War Stomp is active, choosing the charge or stomp phase
     * from the elapsed ticks.
     */
    private static void applyChargeEffects(Player player, long timeSinceStart) {
        CompoundTag data = player.getPersistentData();
        // Toggles the -6 armor penalty when attunement level 6 is gained or lost mid-stomp; the
        // flag prevents it from being re-added every tick.
        if (!ochokochi.hasAttunement(player, 6) && !data.m_128471_(KEY_ARMOR_REDUCED)) {
            applyArmorReduction(player, true);
            data.m_128379_(KEY_ARMOR_REDUCED, true);
        } else if (ochokochi.hasAttunement(player, 6) && data.m_128471_(KEY_ARMOR_REDUCED)) {
            applyArmorReduction(player, false);
            data.m_128473_(KEY_ARMOR_REDUCED);
        }

        // Force Step Height 2.0
        StepHeightHandler.forceStepHeight(player, 2.0f);
        AttributeInstance knockbackResistance = player.m_21051_(Attributes.f_22278_);
        // Added only when missing, so the modifier is not removed and re-added every tick.
        if (knockbackResistance != null && knockbackResistance.m_22111_(KNOCKBACK_RESISTANCE_MODIFIER_ID) == null) {
            applyKnockbackResistance(player, true);
        }

        int chargeDuration = chargeDurationTicks(data);
        // The phase boundary moves with the charge extension, so a kill during the charge delays
        // the stomp phase.
        if (timeSinceStart < chargeDuration) {
            // Charge phase
            // Force move forward
            Vec3 forward = player.m_20154_().m_82490_(0.6);
            // Horizontal speed is overwritten by the view direction scaled to 0.6, and vertical
            // speed is kept.
            player.m_20334_(forward.f_82479_, player.m_20184_().f_82480_, forward.f_82481_);
            player.f_19864_ = true;

            // Periodic shockwave every 0.5 sec (10 ticks)
            if (timeSinceStart > 0 && timeSinceStart % 10 == 0) {
                doShockwave(player, false);
            }
        } else {
            // Stomp phase: Slowness II
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 1, false, false));

            // Counted from the start of the stomp phase: with 80 stomp ticks the sound plays at
            // offsets 0, 20, 40 and 60.
            if ((timeSinceStart - chargeDuration) % 20 == 0) {
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_215762_, SoundSource.PLAYERS,
                        1.0f, 1.2f);
            }

            // Shockwave every 0.25s (5 ticks) during stomp
            if ((timeSinceStart - chargeDuration) % 5 == 0) {
                doShockwave(player, true);
            }
        }
    }
}
