// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: a model with a head, body, arms and legs. The host draws no models.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public HumanoidModel(ModelPart root) {
    }
}
