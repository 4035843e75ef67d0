// Stand-in for Blaze3D's com.mojang.blaze3d.platform.Window: a GUI-scaled size the host sets, no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiWidth;
    private int guiHeight;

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

    /** The window was resized: its new GUI-scaled size. */
    public void setGuiSize(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }
}
