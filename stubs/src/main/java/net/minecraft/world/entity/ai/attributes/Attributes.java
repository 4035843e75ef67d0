// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute(20.0, 1.0, 1024.0);
    /** KNOCKBACK_RESISTANCE. */
    public static final Attribute f_22278_ = new Attribute(0.0, 0.0, 1.0);
    /** ATTACK_DAMAGE. */
    public static final Attribute f_22281_ = new Attribute(2.0, 0.0, 2048.0);
    /** ARMOR. */
    public static final Attribute f_22284_ = new Attribute(0.0, 0.0, 30.0);
    public static final Attribute ARMOR_TOUGHNESS = new Attribute(0.0, 0.0, 20.0);
}
