// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with a target and navigation; the host runs no AI.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** createMobAttributes: every entity here has every attribute at its default, so the mob's own set starts empty. */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder();
    }

    /** setNoAi. */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    /** getNavigation. */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getTarget. */
    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }
}
