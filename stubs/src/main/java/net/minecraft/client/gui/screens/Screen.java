// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a titled screen sized to the GUI.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
    /** title. */
    protected final Component f_96539_;
    /** minecraft. */
    protected Minecraft f_96541_;
    /** width, height. */
    public int f_96543_, f_96544_;
    /** font. */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.setScreen with the GUI size. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    /** init: a screen adds its widgets here. */
    protected void m_7856_() {
    }

    /** render. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** mouseClicked. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    /** onClose: back to the game. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** hasShiftDown: the host's shift key is held. */
    public static boolean m_96638_() {
        return Minecraft.m_91087_().f_91066_.keyShift.m_90857_();
    }
}
