// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the effects the mod names.
package net.minecraft.world.effect;

public class MobEffects {
    /** MOVEMENT_SPEED. */
    public static final MobEffect f_19596_ = new MobEffect("speed");
    /** MOVEMENT_SLOWDOWN. */
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    /** HUNGER. */
    public static final MobEffect f_19612_ = new MobEffect("hunger");
    /** ABSORPTION. */
    public static final MobEffect f_19617_ = new MobEffect("absorption");
}
