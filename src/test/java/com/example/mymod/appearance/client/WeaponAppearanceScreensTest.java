/*
 * Runs both appearance screens through the host the way a player would. open presses and releases
 * the keybinding, and click sends a left press at fixed GUI coordinates and then ticks once. The
 * assertions read the screens, text, fills and packets that Output records, together with the
 * server-side slot data and player balances. The coordinates assume the 960x540 window set in
 * open, so a layout change moves the buttons these tests hit. Each screen is reached from the one
 * before it, so the click order matters.
 */
package com.example.mymod.appearance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.appearance.WeaponAppearanceData;
import com.example.mymod.appearance.WeaponAppearanceService;

import host.ExampleHost;
import host.Output;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** The two screens driven through the host at a 960x540 GUI: the key, clicks, and the server's answers. */
class WeaponAppearanceScreensTest {
    private static final String KEY = "key.fantasyweapons.weapon_appearance";
    /**
     * Prefix for data commands that write under the held weapon's appearance tag; each setup line
     * appends a path and a value to it.
     */
    private static final String DATA = "data mainhand fantasyweapons:appearance/";

    /** A world holding a Victory with the given setup, the key pressed. */
    private static ExampleHost open(String... setup) {
        ExampleHost host = ExampleHost.start();
        host.run("window 960 540");
        host.run("give victory");
        for (String line : setup) {
            host.run(line);
        }
        // The setup commands run before the key press, so the list reflects the configured
        // weapons. The key is then held across two ticks before it is released.
        host.run("key " + KEY + " down");
        host.run("tick 2");
        host.run("key " + KEY + " up");
        return host;
    }

    /** A left click at (x, y), then a tick with its frame; Output holds what both did. */
    private static void click(ExampleHost host, int x, int y) {
        // Clearing first means that afterwards Output holds only what this click and its tick
        // produced. An empty packet list therefore means the click sent nothing.
        Output.clear();
        host.run("mouse left press " + x + " " + y);
        host.tick();
    }

    private static CompoundTag slot(ExampleHost host, int slot) {
        // Slot compounds are keyed by the slot number written as a string, matching the slots/N
        // paths used by the data commands.
        return host.serverPlayer.m_21205_().m_41783_().m_128469_(WeaponAppearanceData.TAG).m_128469_("slots")
                .m_128469_(Integer.toString(slot));
    }

    private static int currency(ExampleHost host) {
        return host.serverPlayer.getPersistentData().m_128451_(WeaponAppearanceService.CURRENCY);
    }

    @Test
    void theKeyListsEachVictoryWithItsLocationAndProgressAndIgnoresOtherItems() {
        ExampleHost host = ExampleHost.start();
        host.run("give minecraft:beef");
        host.run("key " + KEY + " down");
        host.run("tick 2");
        host.run("key " + KEY + " up");
        assertTrue(Output.packets.isEmpty(), "no appearance, no request: " + Output.packets);

        // The second Victory goes to the offhand, so the list shows one row for hotbar slot 1 and
        // one for the offhand. The 2 of 5 slots and the 40% progress come from the data lines.
        host = open("give victory offhand", DATA + "unlocked 2", DATA + "progress 40");
        host.tick();
        assertEquals(List.of("WeaponAppearanceSelectionScreen"), Output.screens);
        assertTrue(Output.text.containsAll(List.of("Hotbar 1", "Offhand", "Slots 2/5 · 40%")), Output.text.toString());
    }

    @Test
    void clickingARowOpensTheReforgeScreenWithSlotsPityCostAndBalances() {
        ExampleHost host = open(DATA + "unlocked 5", DATA + "slots/2/option myriad_victory", DATA + "slots/2/ji_misses 3",
                "data player " + WeaponAppearanceService.CURRENCY + " 25", "data player " + WeaponAppearanceService.LOOT_TOKENS + " 1");
        // At 960x540, the point (400, 200) lies on the first list row and opens the reforge screen
        // for that Victory.
        click(host, 400, 200);
        assertInstanceOf(WeaponAppearanceScreen.class, host.minecraft.f_91080_);
        // "Cost: 10" is the price with no slot locked. The pity line shows the 3 ji_misses written
        // to slot 2.
        assertTrue(Output.text.containsAll(List.of("Core Tint", "Divine Aspect", "Ji · Myriad Victory", "Pity: 3", "Cost: 10",
                "Currency: 25", "Loot tokens: 1")), Output.text.toString());
    }

    @Test
    void clickingAnUnlockedSlotLocksItAndRaisesTheCostWhileALockedSlotIgnoresClicks() {
        ExampleHost host = open(DATA + "unlocked 2");
        click(host, 400, 200);
        // (600, 186) hits slot 1. Locking one slot doubles the cost from 10 to 20.
        click(host, 600, 186);
        assertTrue(slot(host, 1).m_128471_("locked"));
        assertTrue(Output.text.contains("Cost: 20"), Output.text.toString());
        // (600, 308) hits slot 3, which lies beyond the two unlocked slots, so the click produces
        // no packet.
        click(host, 600, 308);
        assertTrue(Output.packets.isEmpty(), "slot 3 is not unlocked: " + Output.packets);
    }

    @Test
    void reforgeRerollsTheFreeSlotsSpendsTheCostAndFlashesThenTooLittleCurrencyTurnsItOff() {
        ExampleHost host = open(DATA + "unlocked 5", DATA + "slots/0/option royal", "data player " + WeaponAppearanceService.CURRENCY + " 25");
        click(host, 400, 200);
        // This click locks slot 0, and (800, 460) then presses Reforge. The 25 currency, less the
        // one-lock cost of 20, leaves 5.
        click(host, 600, 125);
        click(host, 800, 460);
        assertEquals("royal", slot(host, 0).m_128461_("option"), "the locked slot keeps its option");
        for (int index = 1; index < 5; index++) {
            assertFalse(slot(host, index).m_128461_("option").isEmpty(), "slot " + index + " rerolled");
        }
        assertEquals(5, currency(host));
        assertTrue(Output.text.contains("Reforge complete"));
        // The flash is found as a fill of RGB 0xE7B94F whose alpha is between 1 and 74. The alpha
        // is the top byte, read unsigned by >>> 24, so a faded frame of the flash also counts.
        assertTrue(Output.fillColors.stream().anyMatch(color -> (color & 0xFFFFFF) == 0xE7B94F && color >>> 24 > 0 && color >>> 24 <= 74),
                "the result flash");

        click(host, 800, 460);
        assertTrue(Output.packets.isEmpty(), "5 does not cover 20: " + Output.packets);
    }

    @Test
    void reforgingAJiOptionAsksFirstCancelClosesAndAcceptReforges() {
        ExampleHost host = open(DATA + "unlocked 3", DATA + "slots/2/option royal_procession",
                "data player " + WeaponAppearanceService.CURRENCY + " 100");
        click(host, 400, 200);
        // Slot 2 holds a Ji option, so Reforge opens a confirmation instead of sending the action,
        // and the slot is unchanged so far.
        click(host, 800, 460);
        assertTrue(Output.text.contains("Replace a Ji option?"), Output.text.toString());
        assertEquals("royal_procession", slot(host, 2).m_128461_("option"));

        // (560, 305) is Cancel in the confirmation dialog.
        click(host, 560, 305);
        assertTrue(Output.packets.isEmpty());
        assertFalse(Output.text.contains("Replace a Ji option?"), "Cancel closes the dialog");
        assertEquals(100, currency(host));

        click(host, 800, 460);
        // This presses Reforge again, and (400, 305) then accepts. The single action packet spends
        // the no-lock cost, 100 − 10 = 90.
        click(host, 400, 305);
        assertEquals("C->S WeaponAppearanceActionPacket", Output.packets.get(0));
        assertNotEquals("royal_procession", slot(host, 2).m_128461_("option"));
        assertEquals(90, currency(host));
    }

    @Test
    void topUpTurnsATokenIntoCurrencyAndIsOffWithoutOne() {
        ExampleHost host = open("data player " + WeaponAppearanceService.LOOT_TOKENS + " 1");
        host.tick();
        // (480, 375) is the top-up button. One token becomes CURRENCY_PER_TOKEN currency and the
        // token count drops to 0, after which a second press sends nothing.
        click(host, 480, 375);
        assertEquals(WeaponAppearanceService.CURRENCY_PER_TOKEN, currency(host));
        assertTrue(Output.text.containsAll(List.of("Loot tokens: 0", "Top-up complete")), Output.text.toString());
        click(host, 480, 375);
        assertTrue(Output.packets.isEmpty(), "no token, nothing sent: " + Output.packets);
    }

    @Test
    void backReturnsToTheListAndRefreshListsItAgain() {
        ExampleHost host = open();
        click(host, 400, 200);
        // (100, 460) is Back on the reforge screen, which returns to the list.
        click(host, 100, 460);
        assertInstanceOf(WeaponAppearanceSelectionScreen.class, host.minecraft.f_91080_);
        host.run("give victory inventory");
        // After a second Victory enters the inventory, (640, 375) acts as Refresh. It sends one
        // action packet, and the list then shows both hotbar slots.
        click(host, 640, 375);
        assertEquals("C->S WeaponAppearanceActionPacket", Output.packets.get(0));
        assertTrue(Output.text.containsAll(List.of("Hotbar 1", "Hotbar 2")), Output.text.toString());
        click(host, 300, 375);
        assertEquals(null, host.minecraft.f_91080_, "Back on the list closes it");
    }
}
