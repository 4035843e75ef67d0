// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.BufferUploader: records each drawn batch into host.Output.
package com.mojang.blaze3d.vertex;

import host.Output;

public final class BufferUploader {
    private BufferUploader() {
    }

    /** drawWithShader(buffer): its primitives go to Output.quads as "tesselator/<format>". */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        int primitives = buffer.vertexCount() / buffer.mode().primitiveLength;
        if (primitives > 0) {
            Output.quads("tesselator/" + buffer.format().name(), primitives);
        }
    }
}
