// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays. Where the sound is not
// known from its use, its id is its field name.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11871_ = of("entity.experience_orb.pickup");
    public static final SoundEvent f_11913_ = of("entity.generic.explode");
    public static final SoundEvent f_11937_ = of("f_11937_");
    public static final SoundEvent f_12011_ = of("f_12011_");
    public static final SoundEvent f_12317_ = of("f_12317_");
    public static final SoundEvent f_12346_ = of("f_12346_");
    public static final SoundEvent f_12376_ = of("f_12376_");
    public static final SoundEvent f_12520_ = of("item.trident.throw");
    public static final SoundEvent f_12558_ = of("entity.wither.shoot");
    public static final SoundEvent f_144052_ = of("f_144052_");
    public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");
    public static final SoundEvent f_144245_ = of("f_144245_");
    public static final SoundEvent f_215762_ = of("f_215762_");

    private static SoundEvent of(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
