// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions: coloured dust.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private static final ParticleType DUST = new ParticleType("minecraft:dust");

    /**
     * Discards both arguments, unlike the game.
     */
    public DustParticleOptions(Vector3f color, float scale) {
    }

    @Override
    public ParticleType getType() {
        return DUST;
    }
}
