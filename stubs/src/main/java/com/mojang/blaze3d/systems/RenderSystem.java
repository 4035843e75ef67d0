// Stand-in for Blaze3D's com.mojang.blaze3d.systems.RenderSystem: the render-state calls do nothing and nothing is drawn; the projection is fixed.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public final class RenderSystem {
    /** A 70° perspective for the host's 427×240 GUI. */
    private static final Matrix4f projectionMatrix =
            new Matrix4f().perspective((float) Math.toRadians(70.0D), 427.0F / 240.0F, 0.05F, 1024.0F);

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static Matrix4f getProjectionMatrix() {
        // This one fixed matrix object is returned on every call, while the real RenderSystem
        // returns whatever projection the renderer last set.
        return projectionMatrix;
    }
}
