// Stand-in for Minecraft's net.minecraft.core.Holder: a registry entry with its key and tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(ResourceKey<T> key, T m_203334_, Set<String> tags) {
    public boolean is(ResourceKey<T> other) {
        return key.equals(other);
    }
}
