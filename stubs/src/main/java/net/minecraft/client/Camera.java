// Stand-in for Minecraft's net.minecraft.client.Camera: the position and angles the host sets each frame.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();

    /**
     * Host-facing: places the camera. yRot and xRot are degrees as on an entity (yaw 0 looks
     * towards +Z, positive pitch looks down).
     */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        // Turns view space (looking along -Z, +Y up) into world space, so a quad in the local
        // X-Y plane faces the camera.
        rotation.rotationY((float) Math.toRadians(180.0F - yRot)).rotateX((float) Math.toRadians(-xRot));
    }

    /** getPosition(). */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation(): live, as the game hands it out. */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** The pitch in degrees (the mod reads it as the camera's pitch). */
    public float m_90589_() {
        return xRot;
    }

    /** The yaw in degrees (the mod reads it as the camera's yaw). */
    public float m_90590_() {
        return yRot;
    }
}
