// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a line of text ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The text of the line. */
    String getString();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
