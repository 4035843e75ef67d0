// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a rectangle on a screen that notes the cursor and takes clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    /** active: takes clicks. */
    public boolean f_93623_ = true;
    /** visible: drawn and takes clicks. */
    public boolean f_93624_ = true;
    protected float alpha = 1.0F;
    protected final Component message;
    private final int x, y, width, height;
    private boolean hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX. */
    public int m_252754_() {
        return x;
    }

    /** getY. */
    public int m_252907_() {
        return y;
    }

    /** getWidth. */
    public int m_5711_() {
        return width;
    }

    /** getHeight. */
    public int m_93694_() {
        return height;
    }

    /** isHovered: the cursor was over it at its last render. */
    public boolean m_274382_() {
        return hovered;
    }

    /** setAlpha. */
    public void m_93650_(float alpha) {
        this.alpha = alpha;
    }

    /** Notes whether the cursor is over it, then draws it if it is visible. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hovered = f_93624_ && isOver(mouseX, mouseY);
        if (f_93624_) {
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** A left click inside an active, visible widget runs it and is consumed. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !isOver(mouseX, mouseY)) {
            return false;
        }
        onClick(mouseX, mouseY);
        return true;
    }

    protected abstract void onClick(double mouseX, double mouseY);

    private boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
