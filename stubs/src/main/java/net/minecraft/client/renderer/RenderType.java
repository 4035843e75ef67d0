// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: a named batch of quads, nothing is drawn.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final Map<String, RenderType> ENTITY_TRANSLUCENT_EMISSIVE = new ConcurrentHashMap<>();

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /** lightning(): position-colour quads. */
    public static RenderType m_110502_() {
        return LIGHTNING;
    }

    /** entityTranslucentEmissive(texture), one per texture. */
    public static RenderType m_234338_(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT_EMISSIVE.computeIfAbsent(texture.toString(),
                id -> new RenderType("entity_translucent_emissive[" + id + "]"));
    }

    /** The name it is recorded under in Output.quads. */
    public String name() {
        return name;
    }

    /** Vertices that make one quad. */
    public int verticesPerQuad() {
        return 4;
    }

    @Override
    public String toString() {
        return name;
    }

    private static final Map<String, RenderType> RECORDED = new ConcurrentHashMap<>();

    /** Host-facing: the batch that a stand-in renderer records a model under, e.g. "item[...]". */
    public static RenderType recorded(String name) {
        return RECORDED.computeIfAbsent(name, RenderType::new);
    }
}
