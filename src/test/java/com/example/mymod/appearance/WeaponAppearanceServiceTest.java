/*
 * Drives WeaponAppearanceService.perform on the server side with a Victory whose appearance tag is
 * written by host data commands. Results are read from the returned snapshot packet and from the
 * stored appearance data. start builds the world and takes the instance id from an OPEN; later
 * SELECT, REFORGE and TOGGLE_LOCK calls pass that id back. host and id are static and are replaced
 * by each start. The cases cover the lock-based cost, reforging with locks, the pity counter and
 * each refusal message.
 */
package com.example.mymod.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.appearance.WeaponAppearanceService.Action;
import com.example.mymod.networking.WeaponAppearanceSnapshotPacket;

import host.ExampleHost;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class WeaponAppearanceServiceTest {
    private static final String VICTORY = "fantasyweapons:victory";
    private static final String MESSAGE = "appearance.fantasyweapons.message.";

    private static ExampleHost host;
    private static UUID id;

    /** A world holding a Victory set up by the data commands; its instance id from OPEN. */
    private static void start(String... data) {
        host = ExampleHost.start();
        host.run("give victory");
        for (String line : data) {
            // A line starting with "player " becomes a data command on the player, such as the
            // currency balance. Any other line is taken as a path and value under the held
            // weapon's appearance tag.
            host.run(line.startsWith("player ") ? "data " + line : "data mainhand fantasyweapons:appearance/" + line);
        }
        // OPEN needs no instance or slot, so null and -1 are passed. The first candidate is the
        // Victory given above.
        id = perform(Action.OPEN, null, -1).candidates().get(0).instanceId();
    }

    private static WeaponAppearanceSnapshotPacket perform(Action action, UUID instance, int slot) {
        return WeaponAppearanceService.perform(host.serverPlayer, VICTORY, action, instance, slot);
    }

    private static WeaponAppearanceData data() {
        // Both orElseThrow calls fail the test if the registry has no Victory or if the weapon
        // carries no appearance data.
        return WeaponAppearanceData.read(host.serverPlayer.m_21205_(), WeaponAppearanceRegistry.get(VICTORY).orElseThrow()).orElseThrow();
    }

    @Test
    void theCostDoublesWithEachLock() {
        // The cost is 10 doubled once per lock: 10 × 2^0 = 10, 10 × 2^1 = 20 and 10 × 2^3 = 80.
        assertEquals(10, WeaponAppearanceService.costForLocks(0));
        assertEquals(20, WeaponAppearanceService.costForLocks(1));
        assertEquals(80, WeaponAppearanceService.costForLocks(3));
    }

    @Test
    void selectGivesTheWeaponEmptyDataAndItsListKeepsTheSameId() {
        start();
        WeaponAppearanceSnapshotPacket selected = perform(Action.SELECT, id, -1);
        assertEquals(id, selected.instanceId());
        assertEquals(0, data().unlockedCount());
        assertEquals(id, perform(Action.OPEN, null, -1).candidates().get(0).instanceId(), "the id is kept in the stack");
    }

    @Test
    void lockedSlotsKeepTheirOptionAndTheRestAreRolledForTheCost() {
        // Five slots are unlocked and two are locked, with 45 currency. Two locks cost 10 × 2^2 =
        // 40, which leaves 45 − 40 = 5. Only slots 2, 3 and 4 may change, which gives the mask
        // 0b11100.
        start("unlocked 5", "slots/0/option royal", "slots/0/locked true", "slots/1/option heavy_edge", "slots/1/locked true",
                "player " + WeaponAppearanceService.CURRENCY + " 45");
        WeaponAppearanceSnapshotPacket result = perform(Action.REFORGE, id, -1);
        assertEquals("royal", data().optionId(0));
        assertEquals("heavy_edge", data().optionId(1));
        assertEquals(0b11100, result.changedMask());
        assertEquals(5, result.currencyCount());
    }

    @Test
    void pityMakesTheTwentiethRollWithoutJiAJiAndResetsTheCount() {
        // Slot 2 already has 19 misses recorded, so this reforge is its twentieth roll and must
        // come out JI. The 10 currency pays the no-lock cost exactly.
        start("unlocked 3", "slots/2/option afterglow", "slots/2/ji_misses 19", "player " + WeaponAppearanceService.CURRENCY + " 10");
        WeaponAppearanceSnapshotPacket result = perform(Action.REFORGE, id, -1);
        assertEquals(AppearanceRarity.JI, data().rarity(2));
        assertEquals(0, data().jiMisses(2));
        assertTrue(result.critical());
        assertEquals(0, data().jiMisses(0), "a slot with no JI option counts no misses");
    }

    @Test
    void refusalsSayWhyAndChangeNothing() {
        start("unlocked 2", "player " + WeaponAppearanceService.CURRENCY + " 5");
        // Each refusal is checked before any lock is set, so every message comes from a single
        // failed precondition: an unknown weapon id, an instance id not on the player, slot 2
        // beyond the two unlocked slots, 5 currency under the cost of 10, and no loot token for
        // TOP_UP.
        assertEquals(MESSAGE + "unknown_weapon",
                WeaponAppearanceService.perform(host.serverPlayer, "fantasyweapons:tianshu_edict_sword", Action.OPEN, null, -1).messageKey());
        WeaponAppearanceSnapshotPacket missing = perform(Action.SELECT, UUID.randomUUID(), -1);
        assertEquals(MESSAGE + "missing_weapon", missing.messageKey());
        assertNull(missing.instanceId());
        assertEquals(MESSAGE + "slot_unavailable", perform(Action.TOGGLE_LOCK, id, 2).messageKey());
        assertEquals(MESSAGE + "not_enough_currency", perform(Action.REFORGE_CONFIRMED, id, -1).messageKey());
        assertEquals(MESSAGE + "no_loot_token", perform(Action.TOP_UP, id, -1).messageKey());
        perform(Action.TOGGLE_LOCK, id, 0);
        perform(Action.TOGGLE_LOCK, id, 1);
        // Both unlocked slots are now locked, so there is nothing left to roll. This refusal wins
        // even though the two-lock cost of 40 also exceeds the 5 currency.
        assertEquals(MESSAGE + "nothing_to_reforge", perform(Action.REFORGE_CONFIRMED, id, -1).messageKey());
        // None of the refusals spent currency or wrote an option to slot 0.
        assertEquals(5, perform(Action.OPEN, null, -1).currencyCount());
        assertEquals("", data().optionId(0));

        host.run("give ochokochi");
        // The Ochokochi gets four unlocked slots. Slot 3 lies inside that range yet is still
        // refused, and its stored locked flag stays false.
        host.run("data mainhand fantasyweapons:appearance/unlocked 4");
        UUID ochokochi = WeaponAppearanceService.perform(host.serverPlayer, "fantasyweapons:ochokochi", Action.OPEN, null, -1)
                .candidates().get(0).instanceId();
        assertEquals(MESSAGE + "slot_unavailable",
                WeaponAppearanceService.perform(host.serverPlayer, "fantasyweapons:ochokochi", Action.TOGGLE_LOCK, ochokochi, 3).messageKey(),
                "the fixed divine aspect has no lock");
        assertFalse(host.serverPlayer.m_21205_().m_41783_().m_128469_(WeaponAppearanceData.TAG).m_128469_("slots")
                .m_128469_("3").m_128471_("locked"));
    }
}
