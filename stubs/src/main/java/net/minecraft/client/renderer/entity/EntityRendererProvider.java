// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: makes the renderer of one entity type.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create(context). */
    EntityRenderer<T> m_174009_(Context context);

    /** What a renderer is made from; the host bakes an empty part for each layer. */
    final class Context {
        /** bakeLayer(layer). */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return new ModelPart();
        }
    }
}
