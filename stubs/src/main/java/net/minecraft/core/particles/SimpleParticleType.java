// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle with no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType implements ParticleOptions {
    public SimpleParticleType(String id) {
        super(id);
    }

    @Override
    public ParticleType getType() {
        return this;
    }
}
