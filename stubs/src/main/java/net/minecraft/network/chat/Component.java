// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.ofKey(key, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    /** translatable with arguments for the translation's %s, %d or %1$s */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.ofKey(key, args);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.ofText(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.ofText("");
    }
}
