/*
 * Checks the leyline footfall flower on the client: a spawn gives three dust particles, the
 * flower's lightning quads stay through its 38th frame and are gone at 40 ticks, and one owner
 * keeps at most sixteen flowers while another owner's flower still draws beside them.
 */
package com.example.mymod.Divine.DivineBoots.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.ExampleHost;
import host.Output;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class LeylineFootfallRendererTest {
    @Test
    void aFlowerBloomsUntilItExpiresAndEachOwnerKeepsSixteen() {
        ExampleHost host = ExampleHost.start();
        UUID owner = new UUID(1L, 2L);
        LeylineFootfallRenderer.spawn(owner, 2.0, 64.0, 2.0, 42L, false);
        assertEquals(3, Output.particles.get("minecraft:dust"), "pollen");
        host.tick();
        // The quad count of one flower, the unit the last assertion multiplies.
        int flower = Output.quads.get("lightning");
        // With the tick above and the one below this makes 1 + 36 + 1 = 38 ticks, the frame the
        // next assertion names.
        host.run("tick 36");
        Output.clear();
        host.tick();
        assertEquals(flower, Output.quads.get("lightning"), "still there on its 38th frame");
        Output.clear();
        host.tick();
        assertEquals(0, Output.quads.getOrDefault("lightning", 0), "gone at 40 ticks");

        // Seventeen spawns for the same owner; with the cap of sixteen one is dropped, so the
        // final frame draws 16 of this owner's flowers plus 1 of the second owner's, 17 in all.
        for (int i = 0; i < 17; i++) {
            LeylineFootfallRenderer.spawn(owner, i, 64.0, 2.0, 42L, false);
        }
        LeylineFootfallRenderer.spawn(new UUID(3L, 4L), 0.0, 64.0, 0.0, 42L, false);
        Output.clear();
        host.tick();
        assertEquals(17 * flower, Output.quads.get("lightning"));
    }
}
