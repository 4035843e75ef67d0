// Stand-in for Blaze3D's com.mojang.blaze3d.platform.Window: a fixed GUI-scaled size, no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiWidth;
    private final int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** getGuiScaledWidth(). */
    public int m_85445_() {
        return guiWidth;
    }

    /** getGuiScaledHeight(). */
    public int m_85446_() {
        return guiHeight;
    }

    public int getGuiScaledHeight() {
        return m_85446_();
    }
}
