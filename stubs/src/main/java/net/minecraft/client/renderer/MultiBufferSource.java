// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: buffers that count vertices per RenderType.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;
import host.Output;

public interface MultiBufferSource {
    /** getBuffer(type). */
    VertexConsumer m_6299_(RenderType type);

    /** Counts the vertices given per RenderType; endBatch records them as quads in host.Output. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> pending = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, Counter::new);
        }

        /** endBatch(): flushes every type. */
        public void m_109911_() {
            for (Counter counter : pending.values()) {
                counter.flush();
            }
        }

        /** endBatch(type). */
        public void m_109912_(RenderType type) {
            Counter counter = pending.get(type);
            if (counter != null) {
                counter.flush();
            }
        }

        /** A VertexConsumer that only counts its finished vertices. */
        private static final class Counter implements VertexConsumer {
            private final RenderType type;
            private int vertices;

            private Counter(RenderType type) {
                this.type = type;
            }

            private void flush() {
                int quads = vertices / type.verticesPerQuad();
                vertices = 0;
                if (quads > 0) {
                    Output.quads(type.name(), quads);
                }
            }

            @Override
            public void m_5752_() {
                vertices++;
            }
        }
    }
}
