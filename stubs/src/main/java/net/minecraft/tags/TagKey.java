// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag of one registry, read from data/<ns>/tags/<items|blocks>/<path>.json.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import host.Data;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /** The vanilla tags the host's own blocks and items belong to, as the game's data defines them. */
    private static final Map<String, Set<String>> VANILLA = Map.of("blocks/minecraft:leaves", Set.of("minecraft:oak_leaves"));

    /** Whether the entry with that id is one of the tag's values. */
    public boolean contains(ResourceLocation id) {
        String folder = registry.m_135782_().m_135815_() + "s";
        Set<String> vanilla = VANILLA.get(folder + "/" + location);
        if (vanilla != null && vanilla.contains(id.toString())) {
            return true;
        }
        JsonObject json = Data.read("tags/" + folder, location);
        if (json == null) {
            return false;
        }
        for (JsonElement value : json.getAsJsonArray("values")) {
            if (value.getAsString().equals(id.toString())) {
                return true;
            }
        }
        return false;
    }
}
