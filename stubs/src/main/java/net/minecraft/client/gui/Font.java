// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed 6 px per character, nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width of every character, in GUI pixels. */
    private static final int CHAR_WIDTH = 6;

    /** width(text). */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width(text). */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** split(text, maxWidth): word-wrapped lines no wider than maxWidth where words allow. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), Math.max(1, maxWidth / CHAR_WIDTH))) {
            lines.add(FormattedCharSequence.of(line));
        }
        return lines;
    }

    /** Greedy wrapping at spaces; a word longer than a line is cut; '\n' always breaks. */
    static List<String> wrap(String text, int maxChars) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" +")) {
                if (word.isEmpty()) {
                    continue;
                }
                if (line.length() > 0 && line.length() + 1 + word.length() <= maxChars) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                while (word.length() > maxChars) {
                    lines.add(word.substring(0, maxChars));
                    word = word.substring(maxChars);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
