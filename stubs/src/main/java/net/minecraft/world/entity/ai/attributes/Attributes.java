// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /** MAX_HEALTH. */
    public static final Attribute f_22276_ = new Attribute(20.0, 1.0, 1024.0);
    /** KNOCKBACK_RESISTANCE. */
    public static final Attribute f_22278_ = new Attribute(0.0, 0.0, 1.0);
    /** ATTACK_DAMAGE. */
    public static final Attribute f_22281_ = new Attribute(2.0, 0.0, 2048.0);
    /** ARMOR. */
    public static final Attribute f_22284_ = new Attribute(0.0, 0.0, 30.0);
    /** ARMOR_TOUGHNESS. */
    public static final Attribute f_22285_ = new Attribute(0.0, 0.0, 20.0);
}
