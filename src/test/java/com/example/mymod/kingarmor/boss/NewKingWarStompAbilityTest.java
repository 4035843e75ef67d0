/*
 * Follows one New King boss through its War Stomp cycle. Spawning opens an encounter looked up by
 * the boss's encounter id. A cast begins when getWarning turns 1 and ends 210 ticks later when it
 * returns to 0, and the time of the next cast is kept in the boss's persistent data under
 * NEXT_CAST. Damage taken while the warning is up is deferred, paid back over 120 ticks and
 * reduced by rage from kills. At half health the encounter enters LONE_KING. The tests advance the
 * host by exact tick counts, so those counts set the expected timings.
 */
package com.example.mymod.kingarmor.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import host.ExampleHost;
import host.Output;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class NewKingWarStompAbilityTest {
    /**
     * Persistent-data key holding the game time at which the next cast may start. The tests read
     * it and sometimes overwrite it to bring a cast forward.
     */
    private static final String NEXT_CAST = "fantasyweapons:new_king_ochokochi_ready_at";

    private static NewKingBossEntity spawn(ExampleHost host, double x) {
        return (NewKingBossEntity) host.spawn("new_king", x, 64.0, 0.5);
    }

    /** Ticks until the condition holds; returns the game time then. */
    private static long tickUntil(ExampleHost host, BooleanSupplier condition, int limit) {
        for (int tick = 0; tick < limit; tick++) {
            host.tick();
            if (condition.getAsBoolean()) {
                return host.serverLevel.m_46467_();
            }
        }
        // fail throws, so no value is ever returned here; its generic return type lets the call
        // end the method.
        return fail("not within " + limit + " ticks");
    }

    private static long nextCast(NewKingBossEntity boss) {
        return boss.getPersistentData().m_128454_(NEXT_CAST);
    }

    @Test
    void aSpawnedBossOpensItsEncounterAndCastsAfterTheFirstWait() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity boss = spawn(host, 10.5);
        // The encounter center is the spawn position floored to a block: (10.5, 64, 0.5) becomes
        // (10, 64, 0).
        NewKingEncounter encounter = NewKingEncounterManager.encounter(boss.getEncounterId()).orElseThrow();
        assertEquals(NewKingEncounterPhase.THRONE_UNSTEADY, encounter.phase());
        assertEquals(new BlockPos(10, 64, 0), encounter.center());

        host.run("tick 600");
        assertEquals(0, boss.getWarning(), "no cast during the first 600 ticks");
        // The first cast starts between ticks 601 and 610, and on that tick the next cast is
        // scheduled 600 ticks later.
        long cast = tickUntil(host, () -> boss.getWarning() == 1, 10);
        assertEquals(cast + 600, nextCast(boss));

        Output.clear();
        // The first thirty ticks of the cast are the charge: sounds and dust telegraphs play while
        // the boss holds x = 10.5. Ten more ticks bring the explosion and the rush toward the
        // player, who stands at a smaller x and is pushed toward negative x.
        host.run("tick 30");
        assertEquals(2, Output.sounds.stream().filter("minecraft:f_215762_"::equals).count());
        assertTrue(Output.sounds.contains("minecraft:f_12376_"));
        assertTrue(Output.particles.get("minecraft:dust") > 0, "the rail and ring telegraphs");
        assertEquals(10.5, boss.m_20185_(), 1.0E-6, "the boss stands during the charge");

        host.run("tick 10");
        assertTrue(Output.sounds.contains("minecraft:entity.generic.explode"));
        assertTrue(boss.m_20185_() < 10.5, "the boss rushes toward the player");
        assertTrue(host.serverPlayer.m_21223_() < 20.0F);
        assertTrue(host.player.m_20184_().f_82479_ < 0.0, "the player is knocked away from the boss");

        tickUntil(host, () -> boss.getWarning() == 0, 171);
        // The cast lasts 210 ticks, counted from the tick the warning turned 1.
        assertEquals(cast + 210, host.serverLevel.m_46467_());
        assertFalse(boss.isNoAi());
    }

    @Test
    void damageDuringTheCastIsPaidBackOverTime() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity boss = spawn(host, 10.5);
        tickUntil(host, () -> boss.getWarning() == 1, 620);
        // The 100 damage lands while the warning is up, so the boss's health stays at 300.
        host.attack(boss.m_19879_(), 100.0F);
        assertEquals(300.0F, boss.m_21223_(), "deferred");

        tickUntil(host, () -> boss.getWarning() == 0, 210);
        assertTrue(host.serverPlayer.m_21223_() <= 0.0F, "the first wave killed the player: one kill");
        host.run("tick 60");
        // This is sampled at the midpoint of the 120-tick payback, where half of the total has
        // already been repaid.
        float half = 300.0F - boss.m_21223_();
        host.run("tick 60");
        // 100 * 0.9, less 0.75% for the one kill, over 120 ticks.
        assertEquals(89.325F, 300.0F - boss.m_21223_(), 0.01F);
        assertEquals(89.325F / 2, half, 0.01F);
        host.run("tick 10");
        assertEquals(89.325F, 300.0F - boss.m_21223_(), 0.01F, "nothing more after 120 ticks");
    }

    @Test
    void blocksThePlayerPlacedInTheRushAreDestroyed() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity boss = spawn(host, 10.5);
        // inPath and the block above it are placed by the player in the rush line at z = 0.
        // farAway is 12 blocks off that line. world is set directly on the level rather than
        // placed by a player.
        BlockPos inPath = new BlockPos(5, 64, 0), farAway = new BlockPos(5, 64, 12), world = new BlockPos(5, 64, 3);
        host.place(inPath);
        host.place(inPath.m_7918_(0, 1, 0));
        host.place(farAway);
        host.serverLevel.setBlock(world, Blocks.STONE.defaultBlockState());
        tickUntil(host, () -> boss.getWarning() == 1, 620);
        tickUntil(host, () -> boss.getWarning() == 0, 210);

        assertTrue(host.serverLevel.m_8055_(inPath).isAir());
        assertTrue(host.serverLevel.m_8055_(inPath.m_7918_(0, 1, 0)).isAir());
        assertTrue(boss.m_20185_() < 0.0, "the boss went through");
        assertFalse(host.serverLevel.m_8055_(farAway).isAir(), "out of reach");
        assertFalse(host.serverLevel.m_8055_(world).isAir(), "not placed by a player");
    }

    @Test
    void atHalfHealthTheLoneKingCastsWithin400TicksAndEvery400() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity boss = spawn(host, 10.5);
        host.tick();
        assertEquals(host.serverLevel.m_46467_() + 600, nextCast(boss));
        // 160 damage leaves 140 of 300 health, below half. On the next tick the encounter enters
        // LONE_KING, and the wait shortens to 400 ticks from that tick.
        host.attack(boss.m_19879_(), 160.0F);
        host.tick();
        long now = host.serverLevel.m_46467_();
        NewKingEncounter encounter = NewKingEncounterManager.encounter(boss.getEncounterId()).orElseThrow();
        assertEquals(NewKingEncounterPhase.LONE_KING, encounter.phase());
        assertEquals(now + 400, nextCast(boss));

        long cast = tickUntil(host, () -> boss.getWarning() == 1, 410);
        assertEquals(cast + 400, nextCast(boss));

        // Entering LONE_KING never puts a nearer cast off.
        boss.getPersistentData().m_128356_(NEXT_CAST, now + 100);
        NewKingWarStompAbility.enterLoneKing(boss, now);
        assertEquals(now + 100, nextCast(boss));
    }

    @Test
    void removingOrKillingTheBossClosesItsEncounterAndEndsItsCast() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity removed = spawn(host, 10.5);
        UUID removedId = removed.getEncounterId();
        tickUntil(host, () -> removed.getWarning() == 1, 620);
        // The boss is removed 35 ticks into a cast. Its warning and no-AI state must still be
        // cleared, and the encounter is gone after the next tick.
        host.run("tick 35");
        removed.discard();
        host.tick();
        assertTrue(NewKingEncounterManager.encounter(removedId).isEmpty());
        assertEquals(0, removed.getWarning());
        assertFalse(removed.isNoAi());

        NewKingBossEntity boss = spawn(host, 10.5);
        UUID id = boss.getEncounterId();
        // Setting NEXT_CAST one tick ahead skips the 600-tick first wait.
        boss.getPersistentData().m_128356_(NEXT_CAST, host.serverLevel.m_46467_() + 1);
        tickUntil(host, () -> boss.getWarning() == 1, 10);
        host.attack(boss.m_19879_(), 100.0F);
        tickUntil(host, () -> boss.getWarning() == 0, 210);
        host.tick();
        // 400 damage is more than the boss's full 300 health, so this hit kills it whatever
        // payback is still pending.
        host.attack(boss.m_19879_(), 400.0F);
        assertFalse(boss.m_6084_());
        assertTrue(NewKingEncounterManager.encounter(id).isEmpty());
    }

    @Test
    void theCastNeedsATargetFourTo28BlocksAway() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity boss = spawn(host, 3.5);
        // The boss at x = 3.5 is 3 blocks from the player, so no cast starts by tick 620. Once the
        // player is moved to x = −24.5 the distance is 28 blocks, the upper limit, and a cast
        // starts within 10 ticks.
        host.run("tick 620");
        assertEquals(0, boss.getWarning(), "3 blocks away is too near");
        host.teleport(-24.5, 64, 0.5);
        tickUntil(host, () -> boss.getWarning() == 1, 10);
    }

    @Test
    void rageStacksReduceTheDeferredDamageByAtMost80Percent() {
        ExampleHost host = ExampleHost.start();
        NewKingBossEntity boss = spawn(host, 10.5);
        tickUntil(host, () -> boss.getWarning() == 1, 620);
        // The 200 onKill calls push rage past its cap, so only the capped 80% reduction applies to
        // the deferred 100.
        host.teleport(40.5, 64, 0.5);
        host.attack(boss.m_19879_(), 100.0F);
        for (int kill = 0; kill < 200; kill++) {
            NewKingWarStompAbility.onKill(boss);
        }
        tickUntil(host, () -> boss.getWarning() == 0, 210);
        // This hit comes after the warning has ended and lands at once, taking the boss from 300
        // to 290. The 130 ticks that follow cover the whole 120-tick payback.
        host.attack(boss.m_19879_(), 10.0F);
        assertEquals(290.0F, boss.m_21223_(), 0.01F, "damage after the active cast is not deferred");
        host.run("tick 130");
        assertEquals(290.0F - 18.0F, boss.m_21223_(), 0.01F, "100 * 0.9 * (1 - 0.8)");
    }
}
