// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: holds the camera and names the shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();

    /** getPositionColorShader(). */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** getMainCamera(). */
    public Camera m_109153_() {
        return mainCamera;
    }
}
