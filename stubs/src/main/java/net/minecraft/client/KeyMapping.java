// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key and whether it is held.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** isDown. */
    public boolean m_90857_() {
        return down;
    }

    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** consumeClick: true once for each press. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** A mod's key: its name, default key code and category. */
    public KeyMapping(String name, int keyCode, String category) {
        this(name);
    }
}
