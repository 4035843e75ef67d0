// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records fills, text and blits into host.Output.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import host.Output;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    /** pose(). */
    public PoseStack m_280168_() {
        return pose;
    }

    /** flush(): nothing is pending. */
    public void m_280262_() {
    }

    /** fill(x1, y1, x2, y2, argb). */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Output.fills++;
        Output.fillColors.add(color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }

    /** fillGradient(x1, y1, x2, y2, topArgb, bottomArgb). */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Output.fills++;
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        m_280024_(x1, y1, x2, y2, colorFrom, colorTo);
    }

    /** renderOutline(x, y, width, height, argb): four one-pixel fills. */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        m_280637_(x, y, width, height, color);
    }

    /** drawString(font, text, x, y, argb, shadow): returns the x where the text ends. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        Output.text.add(text);
        return x + font.m_92895_(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    /** drawString(font, component, x, y, argb, shadow). */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280614_(font, text, x, y, color, shadow);
    }

    /** drawCenteredString(font, text, centreX, y, argb). */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(font, component, centreX, y, argb). */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** drawCenteredString(font, line, centreX, y, argb). */
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        Output.blits.add(texture.toString());
    }

    /** renderItem(stack, x, y). */
    public void m_280480_(ItemStack stack, int x, int y) {
        Output.blits.add("item:" + stack);
    }

    /** renderItem(stack, x, y, seed). */
    public void m_280256_(ItemStack stack, int x, int y, int seed) {
        m_280480_(stack, x, y);
    }

    /** renderComponentTooltip(font, lines, x, y): each line is recorded as text. */
    public void renderComponentTooltip(Font font, java.util.List<Component> lines, int x, int y) {
        for (Component line : lines) {
            Output.text.add(line.getString());
        }
    }
}
