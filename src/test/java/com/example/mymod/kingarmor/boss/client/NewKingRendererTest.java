/*
 * Checks that the client's renderer for the NEW_KING entity type, built from the provider the host
 * registered, gives a texture location that resolves to a resource on the test classpath.
 */
package com.example.mymod.kingarmor.boss.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.example.mymod.MyMod;

import host.ExampleHost;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class NewKingRendererTest {
    @Test
    void theClientRegistersARendererForTheBossWithAShippedTexture() {
        ExampleHost.start();
        EntityRendererProvider<?> provider = ExampleHost.ENTITY_RENDERERS.get(MyMod.NEW_KING.get());
        NewKingRenderer renderer = (NewKingRenderer) provider.m_174009_(new EntityRendererProvider.Context());
        // Passing null shows the renderer yields its texture without any entity instance.
        ResourceLocation texture = renderer.m_5478_(null);
        assertNotNull(getClass().getResource("/assets/" + texture.m_135827_() + "/" + texture.m_135815_()));
    }
}
