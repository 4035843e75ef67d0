// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.VertexFormat: a named vertex layout, nothing is uploaded.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    /** The layout's name, e.g. "position_color". */
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        QUADS(4);

        /** Vertices that make one primitive. */
        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
