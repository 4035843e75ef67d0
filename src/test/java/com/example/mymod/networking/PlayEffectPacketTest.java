/*
 * Drives each PlayEffectPacket effect from server to client through the example host and measures
 * what the client produces in Output: sounds, particle counts by type, and quads drawn under
 * "lightning". send delivers one packet and leaves Output holding only its delivery tick.
 * ticksUntilQuiet then counts how long the effect keeps emitting. particles and quads wrap both
 * steps, so an effect is measured and then fully drained, which keeps several sends in one test
 * from overlapping. The last test posts a logout event and shows that all running effects stop at
 * once.
 */
package com.example.mymod.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.networking.PlayEffectPacket.EffectType;

import host.ExampleHost;
import host.Output;

import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class PlayEffectPacketTest {
    private static final Vec3 AT = new Vec3(3.0, 64.0, 3.0);
    private static final Vec3 EAST = new Vec3(1.0, 0.0, 0.0);

    /** Sends the packet as the server would; Output then holds the tick that delivers it, with its frame. */
    private static void send(ExampleHost host, PlayEffectPacket packet) {
        // The packet is only queued here; the assert after the tick shows it reaches the client
        // during that tick.
        ModMessages.sendToPlayer(packet, host.serverPlayer);
        // Clearing after sending and before ticking leaves Output with the delivery tick alone, so
        // the asserts that follow see only this effect's first frame.
        Output.clear();
        host.tick();
        // Exactly one packet must arrive, so a stray packet from an earlier step fails here
        // instead of skewing the counts.
        assertEquals(List.of("S->C PlayEffectPacket"), Output.packets);
    }

    /** The further ticks in which something is still spawned or drawn; the tick after them is quiet. */
    private static int ticksUntilQuiet(ExampleHost host) {
        // The loop index equals the number of busy ticks seen so far, so the first quiet tick
        // returns how many ticks still emitted before it; 40 is returned when the effect never
        // goes quiet within the cap.
        for (int ticks = 0; ticks < 40; ticks++) {
            Output.clear();
            host.tick();
            if (Output.particles.isEmpty() && Output.quads.isEmpty()) {
                return ticks;
            }
        }
        return 40;
    }

    private static int particles(ExampleHost host, PlayEffectPacket packet) {
        send(host, packet);
        // Sums every particle type spawned on the delivery tick; the effect is then run until
        // quiet so the next send starts with nothing active.
        int count = Output.particles.values().stream().mapToInt(Integer::intValue).sum();
        ticksUntilQuiet(host);
        return count;
    }

    private static int quads(ExampleHost host, PlayEffectPacket packet) {
        send(host, packet);
        // Only quads recorded under the "lightning" key count, and a frame without them gives 0.
        int count = Output.quads.getOrDefault("lightning", 0);
        ticksUntilQuiet(host);
        return count;
    }

    @Test
    void teleportImpactPlaysItsSoundsAndSparksForEightTicks() {
        ExampleHost host = ExampleHost.start();
        send(host, new PlayEffectPacket(EffectType.SUPERLIGHT_TELEPORT_IMPACT, AT));
        assertEquals(List.of("minecraft:entity.generic.explode", "minecraft:block.amethyst_block.chime"), Output.sounds);
        // Both counts are for the delivery tick alone: more than 20 electric sparks and exactly 10
        // clouds.
        assertTrue(Output.particles.get("minecraft:electric_spark") > 20 && Output.particles.get("minecraft:cloud") == 10);
        assertEquals(6, ticksUntilQuiet(host));
    }

    @Test
    void chainLightningSparksAlongItsLengthAndFlickersOut() {
        ExampleHost host = ExampleHost.start();
        send(host, new PlayEffectPacket(EffectType.CHAIN_LIGHTNING, AT, AT.m_82520_(2.0, 0.0, 0.0)));
        assertEquals(List.of("minecraft:entity.generic.explode"), Output.sounds);
        // Spark count for a 2-block chain; the 10-block chain below must give exactly five times
        // this, so sparks scale linearly with length.
        int shortChain = Output.particles.get("minecraft:electric_spark");
        // Running to quiet here keeps the first chain's sparks out of the second measurement.
        assertEquals(3, ticksUntilQuiet(host));
        send(host, new PlayEffectPacket(EffectType.CHAIN_LIGHTNING, AT, AT.m_82520_(10.0, 0.0, 0.0)));
        assertEquals(5 * shortChain, Output.particles.get("minecraft:electric_spark"), "two bends a block");
    }

    @Test
    void sonicBoomRingsGrowWithTheScale() {
        ExampleHost host = ExampleHost.start();
        send(host, PlayEffectPacket.createSonicBoom(AT, EAST, 1.0F));
        assertEquals(List.of("minecraft:entity.generic.explode"), Output.sounds);
        assertTrue(Output.particles.containsKey("minecraft:cloud") && Output.particles.containsKey("minecraft:poof"));
        assertEquals(8, ticksUntilQuiet(host));
        int single = particles(host, PlayEffectPacket.createSonicBoom(AT, EAST, 1.0F));
        // Scale 2 with direction Vec3.f_82478_ must spawn exactly twice the particles of scale 1
        // facing east.
        assertEquals(2 * single, particles(host, PlayEffectPacket.createSonicBoom(AT, Vec3.f_82478_, 2.0F)));
    }

    @Test
    void judgmentfallLandsInFlameAndRunsItsFissureForTwelveTicks() {
        ExampleHost host = ExampleHost.start();
        send(host, PlayEffectPacket.createJudgmentfallImpact(AT, new Vec3(0.0, -1.0, 0.0)));
        assertEquals(List.of("minecraft:entity.generic.explode"), Output.sounds);
        // At least 16 flames and exactly 16 smoke particles on the impact tick; the fissure then
        // emits for 11 more ticks.
        assertTrue(Output.particles.get("minecraft:flame") >= 16 && Output.particles.get("minecraft:smoke") == 16);
        assertEquals(11, ticksUntilQuiet(host));
    }

    @Test
    void moonRiteSlashDrawsForItsTicksWithTheIndexClampedToTheThreeSlashes() {
        ExampleHost host = ExampleHost.start();
        send(host, PlayEffectPacket.createMoonRiteSlash(AT, EAST, 0, 2));
        // Quad count for the first of two slashes, the baseline that the other indices are
        // compared with.
        int first = Output.quads.get("lightning");
        assertEquals(6, ticksUntilQuiet(host), "7.5 ticks from a start on the frame's partial tick");
        int last = quads(host, PlayEffectPacket.createMoonRiteSlash(AT, EAST, 2, 2));
        assertTrue(last > first, "the third slash has its extra arc");
        // Index 7 of 9 draws like index 2 and index -3 like index 0, so the index is held within 0
        // to 2.
        assertEquals(last, quads(host, PlayEffectPacket.createMoonRiteSlash(AT, EAST, 7, 9)));
        assertEquals(first, quads(host, PlayEffectPacket.createMoonRiteSlash(AT, EAST, -3, 0)));
    }

    @Test
    void moonRiteChargeAccentHasACrescentPerTierTakenFromTheSize() {
        ExampleHost host = ExampleHost.start();
        send(host, new PlayEffectPacket(EffectType.MOON_RITE_CHARGE, AT, Vec3.f_82478_, EAST, 1.0F));
        // Size 1.0 gives the tier-one quad count used as the baseline below.
        int tierOne = Output.quads.get("lightning");
        assertTrue(Output.particles.containsKey("minecraft:dust"), "moon motes");
        assertEquals(12, ticksUntilQuiet(host));
        int tierThree = quads(host, new PlayEffectPacket(EffectType.MOON_RITE_CHARGE, AT, Vec3.f_82478_, EAST, 3.0F));
        // Size 3 adds 48 quads over size 1, that is 24 for each of the two extra crescents.
        assertEquals(tierOne + 48, tierThree, "two more crescents");
        // Size 9.5 draws like size 3 and size 0 like size 1, so the tier stays between one and
        // three.
        assertEquals(tierThree, quads(host, new PlayEffectPacket(EffectType.MOON_RITE_CHARGE, AT, Vec3.f_82478_, EAST, 9.5F)));
        assertEquals(tierOne, quads(host, new PlayEffectPacket(EffectType.MOON_RITE_CHARGE, AT, Vec3.f_82478_, EAST, 0.0F)));
    }

    @Test
    void spiritFoxStrikeRunsToItsTargetWithItsTailsAndBurstsThere() {
        ExampleHost host = ExampleHost.start();
        Vec3 target = AT.m_82520_(0.0, 0.0, 6.0);
        send(host, new PlayEffectPacket(EffectType.SPIRIT_FOX_STRIKE, AT, target, new Vec3(3.0, 0.0, 0.0), 1.0F));
        // Eight lightning quads on the delivery tick: two for the body and two for each of three
        // tails.
        assertEquals(2 + 3 * 2, Output.quads.get("lightning"), "the body and three tails, two quads each");
        // Three more ticks and one recorded tick bring the strike to its target, where flame
        // particles appear.
        host.run("tick 3");
        Output.clear();
        host.tick();
        assertTrue(Output.particles.containsKey("minecraft:flame"), "foxfire on arrival");
        assertEquals(3, ticksUntilQuiet(host));
    }

    @Test
    void aLogoutClearsEveryEffect() {
        ExampleHost host = ExampleHost.start();
        // Three effects are queued together and delivered by one tick, so all are active when the
        // logout event is posted.
        ModMessages.sendToPlayer(PlayEffectPacket.createSonicBoom(AT, EAST, 1.0F), host.serverPlayer);
        ModMessages.sendToPlayer(new PlayEffectPacket(EffectType.MOON_RITE_CHARGE, AT, Vec3.f_82478_, EAST, 2.0F), host.serverPlayer);
        ModMessages.sendToPlayer(new PlayEffectPacket(EffectType.SPIRIT_FOX_STRIKE, AT, AT.m_82520_(4.0, 0.0, 0.0)), host.serverPlayer);
        host.tick();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Output.clear();
        host.tick();
        // One tick after logout nothing is spawned or drawn, so every active effect was dropped
        // rather than left to finish.
        assertTrue(Output.particles.isEmpty() && Output.quads.isEmpty());
    }
}
