// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.VertexConsumer: the fluent vertex writer the mod calls; only
// finished vertices are counted, by endVertex.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex(matrix, x, y, z). */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** color(r, g, b, a) in 0..1. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    /** color(r, g, b, a) in 0..255. */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    /** uv(u, v). */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** overlayCoords(packed). */
    default VertexConsumer m_86008_(int overlay) {
        return this;
    }

    /** uv2(packed light). */
    default VertexConsumer m_85969_(int light) {
        return this;
    }

    /** normal(x, y, z). */
    default VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    /** normal(matrix, x, y, z). */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        return this;
    }

    /** endVertex(): the vertex is complete. */
    void m_5752_();
}
