// Stand-in for Minecraft's net.minecraft.core.Registry: entries by key, loaded from the game's data files on first use.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Function<ResourceKey<T>, Holder<T>> loader;
    private final Map<ResourceKey<T>, Holder<T>> holders = new HashMap<>();

    public Registry(Function<ResourceKey<T>, Holder<T>> loader) {
        this.loader = loader;
    }

    /** getHolderOrThrow: fails like the game does when no data file defines the key. */
    public Holder<T> m_246971_(ResourceKey<T> key) {
        Holder<T> holder = holders.computeIfAbsent(key, loader);
        if (holder == null) {
            throw new IllegalStateException("Missing key in registry: " + key);
        }
        return holder;
    }
}
