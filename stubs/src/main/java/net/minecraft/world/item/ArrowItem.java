// Stand-in for Minecraft's net.minecraft.world.item.ArrowItem: the item an arrow entity is made from.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }

    /** createArrow: a plain arrow at the shooter's eyes, owned by the shooter. */
    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        return new AbstractArrow(level, shooter);
    }
}
