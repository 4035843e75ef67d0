// Stand-in for Minecraft's net.minecraft.client.renderer.entity.HumanoidMobRenderer: draws a mob with a humanoid model.
// The host draws no entities.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends EntityRenderer<T> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
    }

    /** getTextureLocation(entity). */
    public abstract ResourceLocation m_5478_(T entity);
}
