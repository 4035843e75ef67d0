/*
 * Exercises the ochokochi war stomp on the server through the test host: a right click starts a
 * charge phase that fires shockwaves and pushes the player forward, followed by a stomp phase that
 * slows the player and fires a shockwave every 5 ticks. Damage taken during the stomp is cancelled
 * and banked, kills add rage and heal, and after the stomp the bank is paid back as a toll of
 * twelve hits that rage reduces. Helpers write the appearance NBT and the attunement bitmask
 * before the cast, and the tests also cover packet range, the attunement levels, entities and
 * blocks the shockwaves must spare, and hunger.
 */
package com.example.mymod.Ochokochi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.YingJie.ascension.YingJieAscensionManager;
import com.example.mymod.doria.DoriaSanctuaryRules;
import com.example.mymod.kingarmor.boss.training.TrainingGroundManager;
import com.example.mymod.kingarmor.legion.LegionUnit;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.OchokochiShockwaveVisualPacket;

import host.ExampleHost;
import host.Output;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import org.junit.jupiter.api.Test;

class OchokochiHandlerTest {
    private static final String SHOCKWAVE_PACKET = "S->C OchokochiShockwaveVisualPacket";

    /** The weapon in the main hand, wearing the given appearance options ("slot:option"). */
    private static ItemStack give(ExampleHost host, String... worn) {
        ItemStack stack = host.give("ochokochi", "mainhand");
        CompoundTag appearance = new CompoundTag();
        CompoundTag slots = new CompoundTag();
        for (String entry : worn) {
            CompoundTag slot = new CompoundTag();
            // Each entry is read as a one-character slot key, a separator, then the option, so
            // "1:dust_ring" puts option "dust_ring" under slot "1"; only single-character slot
            // keys parse.
            slot.m_128359_("option", entry.substring(2));
            slots.m_128365_(entry.substring(0, 1), slot);
        }
        appearance.m_128405_("unlocked", 5);
        appearance.m_128365_("slots", slots);
        stack.m_41784_().m_128365_("fantasyweapons:appearance", appearance);
        return stack;
    }

    private static void attune(ExampleHost host, int... levels) {
        int mask = 0;
        for (int level : levels) {
            // Level n sets bit n-1, so levels 3, 4 and 5 give 0b11100 = 28.
            mask |= 1 << (level - 1);
        }
        CompoundTag attunements = new CompoundTag();
        attunements.m_128405_(ochokochi.ENTRY_ID, mask);
        host.serverPlayer.getPersistentData().m_128365_("fantasyweapons:attunements", attunements);
    }

    private static CompoundTag data(ExampleHost host) {
        return host.serverPlayer.getPersistentData();
    }

    private static boolean active(ExampleHost host) {
        return OchokochiHandler.isWarStompActive(host.serverPlayer);
    }

    /** Zombies with the given health beside the player, where its next shockwave lands. */
    private static List<LivingEntity> zombies(ExampleHost host, int count, float health) {
        List<LivingEntity> spawned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LivingEntity zombie = (LivingEntity) host.spawn("zombie", host.serverPlayer.m_20185_() + 1.0, 64, host.serverPlayer.m_20189_());
            // Max health is raised first because setHealth clamps to the max, so a 1000-health
            // target would otherwise stay at the default.
            zombie.m_21051_(Attributes.f_22276_).setBaseValue(health);
            zombie.setHealth(health);
            spawned.add(zombie);
        }
        return spawned;
    }

    /**
     * Counts exact matches, so a packet type sent several times in one window is counted each
     * time.
     */
    private static long count(List<String> entries, String entry) {
        return entries.stream().filter(entry::equals).count();
    }

    @Test
    void rightClickCastsAChargeThenAStompOfShockwaves() {
        ExampleHost host = ExampleHost.start();
        Item item = give(host, "1:dust_ring").m_41720_();
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", 0.5, 64, 3.5);
        host.run("mouse right press");
        assertTrue(active(host));
        assertTrue(host.serverPlayer.m_36335_().m_41519_(item));
        assertEquals(1, data(host).m_128469_(TrainingGroundManager.TAG).m_128469_("casts").m_128451_("ochokochi.war_stomp"));
        assertFalse(Output.packets.contains("S->C OchokochiWarStompStartPacket"), "no apparition without the aspect");

        // The first charge shockwave lands on the tenth tick after the cast, the same timing the
        // later tests wait for with "tick 9" plus one tick.
        Output.clear();
        host.run("tick 10");
        assertTrue(zombie.m_21223_() < 20.0F, "the first charge shockwave hits");
        assertTrue(zombie.m_20189_() < 3.5, "and knocks the zombie back");
        assertTrue(host.player.m_20184_().f_82481_ > 0.5, "the charge drives the player forward");
        assertEquals(1, count(Output.packets, SHOCKWAVE_PACKET));
        assertTrue(Output.quads.getOrDefault("lightning", 0) > 0, "the client draws the dust ring");
        assertEquals(1, host.serverPlayer.m_21051_(Attributes.f_22284_).getModifiers().size(), "the armor penalty");
        // Step height is 2.0 during the stomp and drops back to 0.6 once it ends, checked below.
        assertEquals(2.0, host.serverPlayer.maxUpStep(), 1.0E-6);
        assertTrue(data(host).m_128469_(TrainingGroundManager.TAG).m_128469_("damage").m_128457_("ochokochi.shockwave") > 0.0F);

        // Ten plus 110 ticks puts the player at 120 ticks after the cast, where slowness marks the
        // start of the stomp.
        host.run("tick 110");
        assertTrue(host.serverPlayer.m_21023_(MobEffects.f_19597_), "the stomp slows the player");
        Output.clear();
        // Twenty ticks of stomp yield four shockwave packets, one every 5 ticks.
        host.run("tick 20");
        assertEquals(4, count(Output.packets, SHOCKWAVE_PACKET), "a stomp shockwave every 5 ticks");
        host.run("tick 60");
        assertFalse(active(host));
        assertEquals(0.6, host.serverPlayer.maxUpStep(), 1.0E-6);
        assertTrue(host.serverPlayer.m_21051_(Attributes.f_22284_).getModifiers().isEmpty());
    }

    @Test
    void shockwavesAreSentToPlayersWithinSixtyFourBlocksOnly() {
        ExampleHost host = ExampleHost.start();
        Output.clear();
        // One centre lies 63 blocks away and one 65, against the 64-block radius, so exactly one
        // packet reaches the player.
        for (double away : new double[] {63.0, 65.0}) {
            Vec3 center = host.serverPlayer.m_20182_().m_82520_(away, 0.0, 0.0);
            ModMessages.sendToAllAround(OchokochiShockwaveVisualPacket.create(center, 3.5F, 0, false, 1L),
                    host.serverPlayer.m_9236_().m_46472_(), center.f_82479_, center.f_82480_, center.f_82481_, 64.0D);
        }
        host.tick();
        assertEquals(1, count(Output.packets, SHOCKWAVE_PACKET));
    }

    @Test
    void aSecondRightClickDuringTheStompOrOnCooldownDoesNothing() {
        ExampleHost host = ExampleHost.start();
        Item item = give(host).m_41720_();
        host.run("mouse right press");
        // The stored start time identifies this stomp; an unchanged value after the second press
        // shows it was not restarted.
        long start = data(host).m_128454_("mymod.ochokochi_start");
        host.run("tick 5");
        // The cooldown is removed so the second press is refused by the running stomp, not by the
        // cooldown, and is shown not to set the cooldown again.
        host.serverPlayer.m_36335_().m_41527_(item);
        host.run("mouse right press");
        assertEquals(start, data(host).m_128454_("mymod.ochokochi_start"), "a stomp is not restarted");
        assertFalse(host.serverPlayer.m_36335_().m_41519_(item));

        // A fresh 400-tick cooldown still has time left 200 ticks later, so that press must not
        // cast.
        host.serverPlayer.m_36335_().m_41524_(item, 400);
        host.run("tick 200");
        host.run("mouse right press");
        assertFalse(active(host), "no cast on cooldown");
    }

    @Test
    void damageDuringTheStompIsBankedAndKillsAddRage() {
        ExampleHost host = ExampleHost.start();
        give(host);
        host.run("mouse right press");
        host.serverPlayer.setHealth(10.0F);
        host.run("tick 2");
        Output.clear();
        // 3.6 damage leaves health at 10 and is banked rounded up to 4.
        host.run("hurt 3.6");
        assertEquals(10.0F, host.serverPlayer.m_21223_(), "the hit is cancelled");
        assertEquals(4, data(host).m_128451_("mymod.ochokochi_dot"), "and banked, rounded");
        assertTrue(Output.packets.contains("S->C SyncDotToClientPacket"));
        host.tick();
        assertTrue(Output.fills > 0, "the HUD shows the bank");

        // 2 + 1 + 6 ticks put the next tick at the tenth after the cast, where a shockwave kills
        // both 1-health zombies: rage 2 and health 10 + 2 = 12.
        host.run("tick 6");
        List<LivingEntity> weak = zombies(host, 2, 1.0F);
        host.tick();
        assertFalse(weak.get(0).m_6084_() || weak.get(1).m_6084_());
        assertEquals(2, data(host).m_128451_("mymod.ochokochi_rage"));
        assertEquals(12.0F, host.serverPlayer.m_21223_(), 1.0E-6, "each kill heals 1");
    }

    /** Ticks until the toll is over, returning each hit the player took. */
    private static List<Float> toll(ExampleHost host) {
        List<Float> hits = new ArrayList<>();
        // 420 ticks are enough for the whole toll; each drop in health counts as one hit.
        for (int tick = 0; tick < 420; tick++) {
            float before = host.serverPlayer.m_21223_();
            host.tick();
            if (host.serverPlayer.m_21223_() < before) {
                hits.add(before - host.serverPlayer.m_21223_());
            }
        }
        return hits;
    }

    @Test
    void theBankIsPaidBackAsTwelveHitsAndTheHudClears() {
        ExampleHost host = ExampleHost.start();
        give(host);
        host.run("mouse right press");
        // Banks 12, so the toll pays 12 / 12 = 1 per hit, reduced by 10% to 0.9.
        host.run("hurt 12");
        host.run("tick 199");
        assertTrue(active(host));
        Output.clear();
        host.run("tick 5");
        assertTrue(Output.sounds.contains("minecraft:f_215762_"), "the settlement sound");
        assertEquals(20.0F - 0.9F, host.serverPlayer.m_21223_(), 1.0E-4, "the first hit: 12 / 12 less 10%");
        // While the Daluo flag is set, 30 ticks pass with no toll hit; removing it lets the toll
        // resume.
        data(host).m_128379_(YingJieAscensionManager.DALUO_TAG, true);
        host.run("tick 30");
        assertEquals(20.0F - 0.9F, host.serverPlayer.m_21223_(), 1.0E-4, "Daluo pauses the toll");
        data(host).m_128473_(YingJieAscensionManager.DALUO_TAG);

        List<Float> hits = toll(host);
        // Eleven more hits after the first make twelve, leaving 20 - 12 × 0.9 = 9.2 health.
        assertEquals(11, hits.size());
        assertEquals(20.0F - 12 * 0.9F, host.serverPlayer.m_21223_(), 1.0E-4);
        Output.clear();
        host.tick();
        assertEquals(0, Output.fills, "the HUD is cleared once the toll ends");
    }

    /** The first toll hit after banking 120 with 110 kills at once. */
    private static float firstHitAfterRage(int... levels) {
        ExampleHost host = ExampleHost.start();
        give(host);
        attune(host, levels);
        host.run("mouse right press");
        // Nine ticks plus the next put the 110 zombies under the tenth-tick shockwave, so all die
        // at once and rage is 110.
        host.run("tick 9");
        zombies(host, 110, 1.0F);
        host.tick();
        assertEquals(110, data(host).m_128451_("mymod.ochokochi_rage"));
        host.run("hurt 120");
        return toll(host).get(0);
    }

    /**
     * Level 1: 120 / 12 = 10 a hit, times 0.2 and 0.7, is 1.4. Level 4: 112 / 12 ≈ 9.33 a hit,
     * times 0.1 and 0.9, is about 0.84.
     */
    @Test
    void rageCutsEachTollHitUpToItsCap() {
        // 110 stacks: 0.0075 each would be 0.825, capped at 0.8; attunement 1 cuts 30% instead of 10%.
        assertEquals(10.0F * 0.2F * 0.7F, firstHitAfterRage(1), 1.0E-4);
        // Attunement 4: 0.02 each, capped at 0.9; its Tidal Absorption soaked 8 of the 120.
        assertEquals(112.0F / 12.0F * 0.1F * 0.9F, firstHitAfterRage(4), 1.0E-4);
    }

    @Test
    void attunementsThreeAndFiveShortenTheCooldownAndFourGrantsTidalAbsorption() {
        ExampleHost host = ExampleHost.start();
        give(host);
        // The mask 0b11100 sets levels 3, 4 and 5 together; the stored cooldown comes out at 380
        // ticks and Absorption II (amplifier 1) lasts 200 ticks.
        attune(host, 3, 4, 5);
        host.run("mouse right press");
        assertEquals(380, data(host).m_128451_("mymod.ochokochi_cooldown_ticks"));
        MobEffectInstance absorption = host.serverPlayer.m_21124_(MobEffects.f_19617_);
        assertEquals(1, absorption.m_19564_());
        assertEquals(200, absorption.m_19557_());
    }

    @Test
    void levelSixDropsTheArmorPenaltyAndKillsExtendEachPhaseUpToItsCap() {
        ExampleHost host = ExampleHost.start();
        give(host);
        attune(host, 6);
        host.run("mouse right press");
        // Eight kills on the tenth tick extend the charge; 10 + 229 = 239 ticks still has no
        // slowness, and the 240th tick starts the stomp.
        host.run("tick 9");
        zombies(host, 8, 1.0F);
        host.tick();
        assertTrue(host.serverPlayer.m_21051_(Attributes.f_22284_).getModifiers().isEmpty());
        host.run("tick 229");
        assertFalse(host.serverPlayer.m_21023_(MobEffects.f_19597_), "the charge runs 240 ticks at most");
        host.tick();
        assertTrue(host.serverPlayer.m_21023_(MobEffects.f_19597_));
        // Eight more kills push the stomp to its cap: active after 159 ticks, over on the 160th.
        zombies(host, 8, 1.0F);
        host.run("tick 159");
        assertTrue(active(host), "the stomp runs 160 ticks at most");
        host.tick();
        assertFalse(active(host));
    }

    @Test
    void levelTwoBreaksArmorUpToFiveAndAKillDispersesTheCooldown() {
        ExampleHost host = ExampleHost.start();
        Item item = give(host).m_41720_();
        attune(host, 2);
        LivingEntity tank = zombies(host, 1, 1000.0F).get(0);
        AttributeInstance armor = tank.m_21051_(Attributes.f_22284_);
        armor.setBaseValue(10.0);
        host.run("mouse right press");
        // Each wave is 9 + 1 = 10 ticks; the tank is moved back beside the player first because
        // each shockwave knocks it away.
        for (int wave = 0; wave < 6; wave++) {
            host.run("tick 9");
            tank.m_7678_(host.serverPlayer.m_20185_() + 1.0, 64, host.serverPlayer.m_20189_(), 0.0F, 0.0F);
            host.tick();
        }
        // Six hits on 10 armour leave 5, one point a stack with at most five stacks.
        assertEquals(5.0, armor.getValue(), 1.0E-6, "one stack a hit, five at most");
        // Removing the break modifier by its UUID tests that the next tick puts it back while
        // stacks remain.
        armor.m_22120_(UUID.fromString("e4b8c97a-38ed-4579-a13e-14365bc2fc27"));
        host.tick();
        assertEquals(5.0, armor.getValue(), 1.0E-6, "a lost modifier is restored");
        // With the tick above, 200 ticks after the last hit the stacks expire and armour returns
        // to 10.
        host.run("tick 199");
        assertEquals(10.0, armor.getValue(), 1.0E-6, "the stacks expire 200 ticks after the last hit");

        ExampleHost second = ExampleHost.start();
        give(second);
        attune(second, 2);
        second.run("mouse right press");
        second.run("tick 9");
        zombies(second, 1, 1.0F);
        // Nine ticks, the kill on the tenth, then 191 more end the stomp at 200 ticks after the
        // cast.
        second.run("tick 191");
        assertFalse(active(second));
        assertEquals(1, second.serverPlayer.m_21124_(MobEffects.f_19617_).m_19564_(), "Absorption II");
        // The kill cut the 400-tick cooldown to 140, so it is gone 150 ticks after the stomp ends.
        second.run("tick 150");
        assertFalse(second.serverPlayer.m_36335_().m_41519_(item), "half of 400 left, less 60, is 140 ticks");
    }

    @Test
    void shockwavesSpareLegionMembersAndSanctuariesAndClearLeaves() {
        ExampleHost host = ExampleHost.start();
        give(host);
        host.run("mouse right press");
        host.run("tick 9");
        double x = host.serverPlayer.m_20185_();
        double z = host.serverPlayer.m_20189_();
        BlockPos at = host.serverPlayer.m_20183_();
        LivingEntity plain = (LivingEntity) host.spawn("zombie", x + 2.0, 64, z);
        // A legion unit owned by the casting player, placed where the shockwave reaches, must keep
        // full health.
        LivingEntity legion = LegionUnit.spawn(host, host.serverPlayer.m_20148_(), x, 64, z + 2.0);
        LivingEntity sheltered = (LivingEntity) host.spawn("zombie", x - 2.0, 64, z);
        // A second player holds a sanctuary of radius 2 centred at x - 2, covering the zombie and
        // the leaves on that side.
        ServerPlayer doria = new ServerPlayer(host.serverLevel);
        doria.m_7678_(40.5, 64, 0.5, 0.0F, 0.0F);
        host.serverLevel.m_7967_(doria);
        CompoundTag sanctuary = new CompoundTag();
        sanctuary.m_128347_("x", x - 2.0);
        sanctuary.m_128347_("y", 64.0);
        sanctuary.m_128347_("z", z);
        sanctuary.m_128347_("radius", 2.0);
        doria.getPersistentData().m_128365_(DoriaSanctuaryRules.SANCTUARY_TAG, sanctuary);
        // Leaves at +2 are cleared by the shockwave; those at -2 sit inside the sanctuary and
        // stay.
        host.serverLevel.setBlock(at.m_7918_(2, 1, 1), Blocks.OAK_LEAVES.defaultBlockState());
        host.serverLevel.setBlock(at.m_7918_(-2, 1, 0), Blocks.OAK_LEAVES.defaultBlockState());
        host.tick();
        assertTrue(plain.m_21223_() < 20.0F);
        assertEquals(20.0F, legion.m_21223_());
        assertEquals(20.0F, sheltered.m_21223_());
        assertTrue(host.serverLevel.m_8055_(at.m_7918_(2, 1, 1)).isAir(), "leaves are cleared");
        assertTrue(host.serverLevel.m_8055_(at.m_7918_(-2, 1, 0)).is(Blocks.OAK_LEAVES), "but not in a sanctuary");
    }

    @Test
    void hungerIsRefusedWhileCarriedAndRawMeatCuresIt() {
        ExampleHost host = ExampleHost.start();
        host.give("bread", "mainhand");
        // Hunger is accepted before the weapon is carried; once it is in the inventory a second
        // hunger effect is refused.
        assertTrue(host.serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 600)));
        host.give("ochokochi", "inventory");
        assertFalse(host.serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 600)), "refused while carried");
        // Right-clicking with bread for 33 ticks leaves hunger in place; the same with beef in
        // hand removes it and leaves the other effect running over 1900 ticks.
        host.run("mouse right press");
        host.run("tick 33");
        assertTrue(host.serverPlayer.m_21023_(MobEffects.f_19612_), "bread is no raw meat");
        host.give("beef", "mainhand");
        host.run("mouse right press");
        host.run("tick 33");
        assertFalse(host.serverPlayer.m_21023_(MobEffects.f_19612_));
        assertTrue(host.serverPlayer.m_21124_(MobEffects.f_19596_).m_19557_() > 1900);
    }
}
