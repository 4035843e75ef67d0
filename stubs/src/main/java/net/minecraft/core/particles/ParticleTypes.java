// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the vanilla particles the mod spawns. Where the
// particle is not known from its use, its id is its field name.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = of("flame");
    public static final SimpleParticleType f_123759_ = of("poof");
    public static final SimpleParticleType f_123762_ = of("smoke");
    public static final SimpleParticleType f_123777_ = of("campfire_cosy_smoke");
    public static final SimpleParticleType f_123783_ = of("ash");
    public static final SimpleParticleType f_123796_ = of("cloud");
    public static final SimpleParticleType f_123810_ = of("f_123810_");
    public static final SimpleParticleType f_175830_ = of("electric_spark");

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType("minecraft:" + name);
    }
}
