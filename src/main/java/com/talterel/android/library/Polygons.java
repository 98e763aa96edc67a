/*
 * Mesh data holder: vertex floats plus either one face index array or separate vertex, normal and
 * UV index arrays, depending on which private constructor builds it.
 */
package com.talterel.android.library;

public class Polygons {
    public float[] vertices;
    public int[] vertexIndices;
    public int[] normalIndices;
    public int[] uvIndices;
    public int[] faces;

    /**
     * Face-list form, which leaves vertexIndices, normalIndices and uvIndices null. A null or
     * zero-length input also leaves its own field null, so readers must null-check rather than
     * test the length.
     */
    private Polygons(float[] _vertices, int[] _faces) {
        if (_vertices != null && _vertices.length != 0) {
            vertices = new float[_vertices.length];
            System.arraycopy(_vertices, 0, vertices, 0, _vertices.length);
        }
        if (_faces != null && _faces.length != 0) {
            faces = new int[_faces.length];
            System.arraycopy(_faces, 0, faces, 0, _faces.length);
        }
    }

    /**
     * Indexed form, which leaves faces null. Each index array is copied separately, so later
     * changes to the input arrays do not reach this object.
     */
    private Polygons(float[] _vertices, int[] vertex_indices, int[] normal_indices, int[] uv_indices) {
        if (_vertices != null && _vertices.length != 0) {
            vertices = new float[_vertices.length];
            System.arraycopy(_vertices, 0, vertices, 0, _vertices.length);
        }
        if (vertex_indices != null && vertex_indices.length != 0) {
            vertexIndices = new int[vertex_indices.length];
            System.arraycopy(vertex_indices, 0, vertexIndices, 0, vertex_indices.length);
        }
        if (normal_indices != null && normal_indices.length != 0) {
            normalIndices = new int[normal_indices.length];
            System.arraycopy(normal_indices, 0, normalIndices, 0, normal_indices.length);
        }
        if (uv_indices != null && uv_indices.length != 0) {
            uvIndices = new int[uv_indices.length];
            System.arraycopy(uv_indices, 0, uvIndices, 0, uv_indices.length);
        }
    }
}
