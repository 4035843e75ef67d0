/*
 * Drives the Kersain HUD panel from server packets through the example host and reads back what it
 * draws. state and cue send KersainStatePacket and KersainVisualPacket to the local player, and
 * frame ticks once and snapshots the drawn text. now supplies the time passed to
 * KersainClientPresentation's static queries for visibility, health, cooldown and flash. The tests
 * cover how states are accepted and eased, which cue sounds play and flash, and when the panel
 * hides or clears.
 */
package com.example.mymod.shield.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.KersainStatePacket;
import com.example.mymod.networking.KersainVisualPacket;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.shield.KersainPresentationRules.Cue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.ExampleHost;
import host.Output;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class KersainClientPresentationTest {
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    private static void state(ExampleHost host, ResourceLocation dimension, int revision, float health, int flags, int remaining) {
        // Every state is for the local player's UUID with 1200 as the last argument; the asserts
        // below show that a lower revision than the current one is ignored.
        ModMessages.sendToPlayer(new KersainStatePacket(host.player.m_20148_(), dimension, revision, health, flags, remaining, 1200),
                host.serverPlayer);
    }

    private static void cue(ExampleHost host, UUID owner, Cue cue, double x) {
        ModMessages.sendToPlayer(new KersainVisualPacket(OVERWORLD, new Vec3(x, 64, 0.5), owner, cue), host.serverPlayer);
    }

    /** The text the panel draws in one tick and its frame. */
    private static List<String> frame(ExampleHost host) {
        Output.clear();
        host.tick();
        // Copied so the returned text stays fixed when a later frame clears Output.
        return List.copyOf(Output.text);
    }

    private static double now(ExampleHost host) {
        return KersainClientPresentation.now(host.minecraft.m_91296_());
    }

    @Test
    void aVisibleStateSlidesThePanelInAndLaterStatesAnimateIt() {
        ExampleHost host = ExampleHost.start();
        state(host, OVERWORLD, 1, 0.5F, 1 | 4, 600);
        List<String> text = frame(host);
        assertEquals("S->C KersainStatePacket", Output.packets.get(0));
        // Flags 1 | 4 show the Cooldown and Spare labels, and 600 remaining ticks read as 30s at
        // 20 ticks a second.
        assertEquals(List.of("Kersain", "Cooldown", "Spare", "30s"), text);
        double sliding = KersainClientPresentation.visibility(now(host));
        // One frame in, the panel is still sliding in; six more ticks bring visibility to exactly
        // 1.
        assertTrue(sliding > 0 && sliding < 1, "still sliding in");
        host.run("tick 6");
        assertEquals(1, KersainClientPresentation.visibility(now(host)), 1e-9);

        // The server counts 40 ticks less than the client: the shown count eases down without a jump.
        double shown = KersainClientPresentation.cooldown(now(host));
        // The new remaining count is 40 below what the client shows, yet the label still reads 30s
        // because the shown value eases toward it.
        state(host, OVERWORLD, 2, 0.2F, 1 | 2 | 8, (int) shown - 40);
        assertEquals(List.of("Kersain", "Returning", "30s", "Fourth"), frame(host));
        double health = KersainClientPresentation.health(now(host));
        assertTrue(health < 0.5 && health > 0.2, "the health bar moves toward .2: " + health);
        assertTrue(KersainClientPresentation.cooldown(now(host)) > shown - 40, "no jump to the server count");
        host.run("tick 6");
        assertEquals(0.2, KersainClientPresentation.health(now(host)), 1e-6);
        // Seven ticks have passed since that state, the frame's tick and six more, so the shown
        // cooldown has reached the server count and counted down one a tick.
        assertEquals(shown - 40 - 7, KersainClientPresentation.cooldown(now(host)), 1e-6);

        // An older revision and another dimension's state change nothing.
        state(host, OVERWORLD, 1, 0.9F, 1 | 0x10, 0);
        state(host, new ResourceLocation("minecraft", "the_nether"), 3, 0.9F, 1 | 0x10, 0);
        assertTrue(frame(host).contains("Returning"));
        assertEquals(0.2, KersainClientPresentation.health(now(host)), 1e-6);

        state(host, OVERWORLD, 3, 1F, 1 | 0x10, 0);
        host.run("tick 6");
        // Flags 1 | 0x10 show Ready once settled, and flag 1 alone shows Spare.
        assertEquals(List.of("Kersain", "Ready"), frame(host));
        state(host, OVERWORLD, 4, 1F, 1, 0);
        assertEquals(List.of("Kersain", "Spare"), frame(host));
    }

    @Test
    void cuesPlayTheirSoundNearbyOnceIn5TicksAndFlashTheOwnersPanel() throws Exception {
        ExampleHost host = ExampleHost.start();
        UUID self = host.player.m_20148_();
        state(host, OVERWORLD, 1, 1F, 1 | 0x10, 0);
        host.run("tick 6");
        frame(host);
        // Fill count of a settled panel with no flash, the baseline for the pulse ring check.
        int plain = Output.fills;

        // All four cues arrive in one tick; the player stands near x = 0.5, so the cue at x = 97
        // is out of earshot while the one at 40 is heard.
        cue(host, UUID.randomUUID(), Cue.FOURTH_BREAK, 40);
        cue(host, self, Cue.REWIND, 90);
        cue(host, self, Cue.RESET, 0.5);
        cue(host, self, Cue.COMPLETE, 97);
        frame(host);
        assertEquals(List.of("fantasyweapons:kersain.fracture", "fantasyweapons:kersain.rewind"), Output.sounds,
                "the reset comes within 5 ticks of the rewind; the complete is 96.5 blocks away");
        // A cue for another UUID plays its sound but leaves this panel's flash at 0.
        assertEquals(0, KersainClientPresentation.flash(Cue.FOURTH_BREAK, now(host)), "another player's cue");
        assertTrue(KersainClientPresentation.flash(Cue.REWIND, now(host)) > 0.5);
        assertTrue(Output.fills > plain, "the pulse ring");
        // EFFECTS holds three entries after these four cues.
        assertEquals(3, KersainClientPresentation.EFFECTS.size());

        cue(host, self, Cue.FOURTH_BREAK, 0.5);
        cue(host, self, Cue.FOURTH_BREAK, 0.5);
        cue(host, self, Cue.BEGIN, 0.5);
        cue(host, self, Cue.REWIND, 0.5);
        frame(host);
        // Two fractures and a begin in one tick all play, while the rewind sent with them plays no
        // sound.
        assertEquals(List.of("fantasyweapons:kersain.fracture", "fantasyweapons:kersain.fracture", "fantasyweapons:kersain.begin"),
                Output.sounds, "fracture and begin always play");
        // Four more ticks plus the frame's tick put the reset five ticks after the last sound,
        // which lets it play.
        host.run("tick 4");
        cue(host, self, Cue.RESET, 0.5);
        frame(host);
        assertEquals(List.of("fantasyweapons:kersain.reset"), Output.sounds, "5 ticks after the last sound");

        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/fantasyweapons/sounds.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // For each of the five kersain sounds, the first file name in sounds.json, with the
        // namespace cut at the colon, must exist as an .ogg under the mod's sounds folder.
        for (String sound : List.of("rewind", "begin", "fracture", "complete", "reset")) {
            String file = sounds.getAsJsonObject("kersain." + sound).getAsJsonArray("sounds").get(0).getAsString();
            assertNotNull(getClass().getResource("/assets/fantasyweapons/sounds/" + file.substring(file.indexOf(':') + 1) + ".ogg"), sound);
        }
    }

    @Test
    void thePanelFadesWithoutStateOrAfterDeathAndClearsOnLogoutAndANewLevel() {
        ExampleHost host = ExampleHost.start();
        state(host, OVERWORLD, 1, 1F, 1 | 0x10, 0);
        // After 99 ticks without a new state the panel still shows; 8 more pass the 100-tick limit
        // and let it fade out.
        host.run("tick 99");
        assertTrue(frame(host).contains("Kersain"));
        host.run("tick 8");
        assertFalse(frame(host).contains("Kersain"), "100 ticks without a state");

        state(host, OVERWORLD, 2, 1F, 1 | 0x10, 0);
        host.run("tick 8");
        // Damage of 1000 kills the player, and seven ticks later the panel is gone.
        host.run("hurt 1000");
        host.run("tick 7");
        assertFalse(frame(host).contains("Kersain"), "a dead player");

        // A fresh host for the logout and new-level checks.
        host = ExampleHost.start();
        state(host, OVERWORLD, 1, 1F, 1 | 0x10, 0);
        host.run("tick 8");
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(frame(host).contains("Kersain"), "logout");

        state(host, OVERWORLD, 2, 1F, 1 | 0x10, 0);
        host.run("tick 8");
        // Setting a new ClientLevel with the same player hides the panel as well.
        host.minecraft.setLevelAndPlayer(new ClientLevel(Level.OVERWORLD), host.player);
        assertFalse(frame(host).contains("Kersain"), "a new level");
    }
}
