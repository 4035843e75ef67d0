// Stand-in for Minecraft's net.minecraft.client.Options: the keys and view settings the mod reads.
package net.minecraft.client;

public class Options {
    /** keyJump. */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump");
    public final KeyMapping keyShift = new KeyMapping("key.sneak");
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    /** keyUse. */
    public final KeyMapping f_92095_ = new KeyMapping("key.use");
    /** hideGui, under both its names; setHideGui keeps them equal. */
    public boolean f_92062_;
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public void setHideGui(boolean hide) {
        f_92062_ = hide;
        hideGui = hide;
    }

    /** getCameraType. */
    public CameraType m_92176_() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
