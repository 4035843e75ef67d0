// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.VertexConsumer: the fluent vertex writer the mod calls; only
// finished vertices are counted, by endVertex.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** vertex(matrix, x, y, z): the position transformed by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** color(r, g, b, a) in 0..1. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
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

    /** normal(matrix, x, y, z): the normal transformed by the matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f normal = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(normal.x(), normal.y(), normal.z());
    }

    /** endVertex(): the vertex is complete. */
    void m_5752_();
}
