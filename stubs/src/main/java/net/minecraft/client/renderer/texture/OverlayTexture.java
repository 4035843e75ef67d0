// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** NO_OVERLAY. */
    public static final int f_118083_ = 655360;

    private OverlayTexture() {
    }
}
