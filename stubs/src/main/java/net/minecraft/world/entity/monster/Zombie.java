// Stand-in for Minecraft's zombie: a plain hostile mob that is an Enemy, for the host's "spawn zombie".
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<Zombie> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22284_).setBaseValue(2.0);
        m_21051_(Attributes.f_22281_).setBaseValue(3.0);
    }
}
