// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: finds each entity's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final PlayerRenderer playerRenderer = new PlayerRenderer();
    private final EntityRenderer<Entity> otherRenderer = new EntityRenderer<>();

    /** getRenderer(entity): players get the PlayerRenderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Every non-player entity shares one plain renderer, where Minecraft looks up a renderer
        // per entity type.
        return entity instanceof AbstractClientPlayer ? (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer : otherRenderer;
    }

    /** cameraOrientation(): the camera's rotation. */
    public Quaternionf m_253208_() {
        return Minecraft.m_91087_().f_91063_.m_109153_().m_253121_();
    }
}
