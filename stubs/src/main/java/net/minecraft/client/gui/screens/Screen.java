// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a titled screen sized to the GUI.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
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
        m_232761_();
    }

    /** init: a screen adds its widgets here. */
    protected void m_7856_() {
    }

    /** render. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** mouseClicked. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : widgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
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

    /** The widgets added by init, in the order they were added: drawn in that order, clicked first-come. */
    private final List<AbstractWidget> widgets = new ArrayList<>();

    /** addRenderableWidget. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** rebuildWidgets: the widgets go and init adds them again. */
    protected void m_232761_() {
        widgets.clear();
        m_7856_();
    }

    /** renderBackground: the dimmed backdrop. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    /** mouseScrolled(x, y, delta). */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }
}
