// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText: only the members this mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, translated. */
    String getString();
}
