// Stand-in for Minecraft's net.minecraft.core.Holder: a registry entry with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(ResourceKey<T> key, T m_203334_) {
    public boolean is(ResourceKey<T> other) {
        return key.equals(other);
    }
}
