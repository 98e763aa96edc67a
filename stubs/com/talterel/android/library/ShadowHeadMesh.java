// Stand-in for the native SDK library b3dJNI's head mesh: a small triangle mesh kept in Java. It
// reads and writes head3d.b3d (its own text format) and exports real OBJ, STL, PLY and zip files,
// coarser for a lower resolution.
package com.talterel.android.library;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Implements(HeadMesh.class)
public class ShadowHeadMesh {
    private static final String FORMAT = "b3d-stand-in 1";

    private HeadProcessorSettings.MeshResolution resolution = HeadProcessorSettings.MeshResolution.SD;
    private HeadProcessorSettings.MeshCoordinateUnit unit = HeadProcessorSettings.MeshCoordinateUnit.MM;
    /** x, y, z, u, v of each vertex. */
    private float[] vertices = new float[0];
    private int[] faces = new int[0];
    private float[] landmarks = new float[0];
    private int skinColor = Color.rgb(224, 172, 140);

    @Implementation
    protected boolean HeadMeshJNI() { return true; }

    /**
     * The mesh stays readable after dispose, as the app reads it once more afterwards.
     */
    @Implementation
    protected void disposeJNI() {}

    @Implementation
    protected void setCoordinateUnitJNI(HeadProcessorSettings.MeshCoordinateUnit coordUnit) { unit = coordUnit; }

    @Implementation
    protected HeadProcessorSettings.MeshCoordinateUnit getCoordinateUnitJNI() { return unit; }

    @Implementation
    protected void setMeshResolutionJNI(HeadProcessorSettings.MeshResolution res) { resolution = res; }

    @Implementation
    protected HeadProcessorSettings.MeshResolution getMeshResolutionJNI() { return resolution; }

    @Implementation
    protected boolean isEmptyJNI() { return faces.length == 0; }

    /**
     * Builds an ellipsoid head with a nose, finer for a higher resolution; smoothness damps its
     * roughness, and the enhancements sharpen the nose (landmarks) or warm the skin (colour).
     */
    void build(HeadProcessorSettings.MeshResolution res, HeadProcessorSettings.MeshEnhancement enhancement, int smoothness) {
        resolution = res;
        int rings = res == HeadProcessorSettings.MeshResolution.LD ? 6 : res == HeadProcessorSettings.MeshResolution.SD ? 12 : 24;
        int segments = rings * 4 / 3;
        boolean byLandmarks = enhancement == HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_LANDMARKS || enhancement == HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_COLOR_AND_LANDMARKS;
        boolean byColor = enhancement == HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_COLOR || enhancement == HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_COLOR_AND_LANDMARKS;
        float roughness = 4f / (1 + smoothness);
        float nose = byLandmarks ? 25f : 15f;

        vertices = new float[(rings + 1) * (segments + 1) * 5];
        int v = 0;
        for (int r = 0; r <= rings; r++) {
            double theta = Math.PI * r / rings;
            for (int s = 0; s <= segments; s++) {
                double phi = 2 * Math.PI * s / segments;
                double bump = roughness * Math.sin(7 * theta) * Math.sin(5 * phi);
                double front = Math.max(0, Math.cos(phi)) * Math.exp(-Math.pow((theta - Math.PI / 2) * 4, 2));
                double radius = 1 + bump / 100 + nose / 100 * Math.pow(front, 8);
                vertices[v++] = (float) (80 * radius * Math.sin(theta) * Math.sin(phi));
                vertices[v++] = (float) (120 * radius * Math.cos(theta));
                vertices[v++] = (float) (90 * radius * Math.sin(theta) * Math.cos(phi));
                vertices[v++] = (float) s / segments;
                vertices[v++] = (float) r / rings;
            }
        }
        faces = new int[rings * segments * 6];
        int f = 0;
        for (int r = 0; r < rings; r++) {
            for (int s = 0; s < segments; s++) {
                int a = r * (segments + 1) + s, b = a + segments + 1;
                faces[f++] = a; faces[f++] = b; faces[f++] = a + 1;
                faces[f++] = a + 1; faces[f++] = b; faces[f++] = b + 1;
            }
        }
        // Eyes, nose tip and mouth corners on the front of the head.
        landmarks = new float[] {-30, 35, 80, 30, 35, 80, 0, 0, 90 + nose * 0.9f, -25, -45, 75, 25, -45, 75};
        skinColor = byColor ? Color.rgb(236, 170, 130) : Color.rgb(224, 172, 140);
    }

    //================================== files ========================================

    @Implementation
    protected HeadProcessorSessionDataError writeJNI(String outputFile) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println(FORMAT);
        out.println("resolution " + resolution);
        out.println("unit " + unit);
        out.println("skin " + Integer.toHexString(skinColor));
        for (int i = 0; i < vertices.length; i += 5)
            out.printf(Locale.US, "v %g %g %g %g %g%n", vertices[i], vertices[i + 1], vertices[i + 2], vertices[i + 3], vertices[i + 4]);
        for (int i = 0; i < faces.length; i += 3)
            out.printf("f %d %d %d%n", faces[i], faces[i + 1], faces[i + 2]);
        for (int i = 0; i < landmarks.length; i += 3)
            out.printf(Locale.US, "l %g %g %g%n", landmarks[i], landmarks[i + 1], landmarks[i + 2]);
        return writeFile(new File(outputFile), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected HeadProcessorSessionDataError readJNI(String inputFile) {
        try {
            List<String> lines = Files.readAllLines(new File(inputFile).toPath());
            if (lines.isEmpty() || !lines.get(0).equals(FORMAT))
                return new HeadProcessorSessionDataError(HeadProcessorSessionDataError.ErrorCode.FILE_IO_ERROR, inputFile + " is no mesh");
            int vertexCount = 0, faceCount = 0, landmarkCount = 0;
            for (String line : lines) {
                if (line.startsWith("v ")) vertexCount++;
                else if (line.startsWith("f ")) faceCount++;
                else if (line.startsWith("l ")) landmarkCount++;
            }
            vertices = new float[vertexCount * 5];
            faces = new int[faceCount * 3];
            landmarks = new float[landmarkCount * 3];
            int v = 0, f = 0, l = 0;
            for (String line : lines) {
                String[] field = line.split(" ");
                switch (field[0]) {
                    case "resolution": resolution = HeadProcessorSettings.MeshResolution.valueOf(field[1]); break;
                    case "unit": unit = HeadProcessorSettings.MeshCoordinateUnit.valueOf(field[1]); break;
                    case "skin": skinColor = (int) Long.parseLong(field[1], 16); break;
                    case "v": for (int i = 1; i <= 5; i++) vertices[v++] = Float.parseFloat(field[i]); break;
                    case "f": for (int i = 1; i <= 3; i++) faces[f++] = Integer.parseInt(field[i]); break;
                    case "l": for (int i = 1; i <= 3; i++) landmarks[l++] = Float.parseFloat(field[i]); break;
                    default: break;
                }
            }
            return new HeadProcessorSessionDataError();
        } catch (IOException | RuntimeException e) {
            return new HeadProcessorSessionDataError(HeadProcessorSessionDataError.ErrorCode.FILE_MISSING, inputFile + ": " + e);
        }
    }

    /**
     * Writes head3d.obj (with its .mtl and texture), .stl, .zip (the OBJ files) or .ply.zip.
     */
    @Implementation
    protected HeadProcessorSessionDataError exportMeshJNI(String outputDir, String fileName) {
        ShadowHeadMesh mesh = atResolution();
        File dir = new File(outputDir);
        dir.mkdirs();
        String base = fileName.substring(0, fileName.indexOf('.'));
        if (fileName.endsWith(".ply.zip"))
            return writeFile(new File(dir, fileName), zip(new String[] {base + ".ply"}, new byte[][] {mesh.ply()}));
        if (fileName.endsWith(".zip"))
            return writeFile(new File(dir, fileName), zip(new String[] {base + ".obj", base + ".mtl", base + ".jpg"}, new byte[][] {mesh.obj(base), mtl(base), jpeg(getTextureMapJNI())}));
        if (fileName.endsWith(".stl"))
            return writeFile(new File(dir, fileName), mesh.stl());
        if (fileName.endsWith(".obj")) {
            writeFile(new File(dir, base + ".mtl"), mtl(base));
            writeFile(new File(dir, base + ".jpg"), jpeg(getTextureMapJNI()));
            return writeFile(new File(dir, fileName), mesh.obj(base));
        }
        return new HeadProcessorSessionDataError(HeadProcessorSessionDataError.ErrorCode.INVALID_OUTPUT_ERROR, "unknown format " + fileName);
    }

    /**
     * The mesh at the resolution last set. HD keeps every face; SD and LD merge the vertices that
     * share a cell of a 10 or 20 mm grid (the head is about 240 mm tall) and drop the faces that
     * collapse.
     */
    private ShadowHeadMesh atResolution() {
        ShadowHeadMesh mesh = new ShadowHeadMesh();
        mesh.vertices = vertices;
        mesh.faces = faces;
        if (resolution == HeadProcessorSettings.MeshResolution.HD)
            return mesh;
        float cell = resolution == HeadProcessorSettings.MeshResolution.LD ? 20 : 10;
        Map<String, Integer> cells = new HashMap<>();
        int[] merged = new int[vertices.length / 5];
        mesh.vertices = new float[vertices.length];
        for (int i = 0; i < merged.length; i++) {
            String key = Math.round(vertices[i * 5] / cell) + " " + Math.round(vertices[i * 5 + 1] / cell) + " " + Math.round(vertices[i * 5 + 2] / cell);
            Integer index = cells.get(key);
            if (index == null) {
                index = cells.size();
                cells.put(key, index);
                System.arraycopy(vertices, i * 5, mesh.vertices, index * 5, 5);
            }
            merged[i] = index;
        }
        mesh.vertices = Arrays.copyOf(mesh.vertices, cells.size() * 5);
        mesh.faces = new int[faces.length];
        int f = 0;
        for (int i = 0; i < faces.length; i += 3) {
            int a = merged[faces[i]], b = merged[faces[i + 1]], c = merged[faces[i + 2]];
            if (a != b && b != c && a != c) {
                mesh.faces[f++] = a; mesh.faces[f++] = b; mesh.faces[f++] = c;
            }
        }
        mesh.faces = Arrays.copyOf(mesh.faces, f);
        return mesh;
    }

    /**
     * Writes the landmarks as YAML and as the vertices of an OBJ file.
     */
    @Implementation
    protected HeadProcessorSessionDataError writeLandmarksJNI(String outputDir, String landmarkFileName, boolean objSpace, String objFileName) {
        StringBuilder yml = new StringBuilder("objSpace: " + objSpace + "\nlandmarks:\n");
        StringBuilder obj = new StringBuilder();
        for (int i = 0; i < landmarks.length; i += 3) {
            yml.append(String.format(Locale.US, "  - [%g, %g, %g]%n", landmarks[i], landmarks[i + 1], landmarks[i + 2]));
            obj.append(String.format(Locale.US, "v %g %g %g%n", landmarks[i], landmarks[i + 1], landmarks[i + 2]));
        }
        new File(outputDir).mkdirs();
        writeFile(new File(outputDir, objFileName), obj.toString().getBytes(StandardCharsets.UTF_8));
        return writeFile(new File(outputDir, landmarkFileName), yml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private byte[] obj(String base) {
        StringBuilder out = new StringBuilder();
        out.append("# Vertices: ").append(vertices.length / 5).append("\n# Faces: ").append(faces.length / 3).append('\n');
        out.append("mtllib ").append(base).append(".mtl\nusemtl head\n");
        for (int i = 0; i < vertices.length; i += 5)
            out.append(String.format(Locale.US, "v %g %g %g%n", vertices[i], vertices[i + 1], vertices[i + 2]));
        float[] normals = normals();
        for (int i = 0; i < normals.length; i += 3)
            out.append(String.format(Locale.US, "vn %g %g %g%n", normals[i], normals[i + 1], normals[i + 2]));
        for (int i = 0; i < vertices.length; i += 5)
            out.append(String.format(Locale.US, "vt %g %g%n", vertices[i + 3], vertices[i + 4]));
        for (int i = 0; i < faces.length; i += 3) {
            out.append('f');
            for (int k = 0; k < 3; k++)
                out.append(' ').append(faces[i + k] + 1).append('/').append(faces[i + k] + 1).append('/').append(faces[i + k] + 1);
            out.append('\n');
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] mtl(String base) {
        return ("newmtl head\nKd 1.0 1.0 1.0\nmap_Kd " + base + ".jpg\n").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] stl() {
        StringBuilder out = new StringBuilder("solid head3d\n");
        for (int i = 0; i < faces.length; i += 3) {
            float[] n = faceNormal(faces[i], faces[i + 1], faces[i + 2]);
            out.append(String.format(Locale.US, " facet normal %g %g %g%n  outer loop%n", n[0], n[1], n[2]));
            for (int k = 0; k < 3; k++) {
                int p = faces[i + k] * 5;
                out.append(String.format(Locale.US, "   vertex %g %g %g%n", vertices[p], vertices[p + 1], vertices[p + 2]));
            }
            out.append("  endloop\n endfacet\n");
        }
        return out.append("endsolid head3d\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] ply() {
        StringBuilder out = new StringBuilder("ply\nformat ascii 1.0\n");
        out.append("element vertex ").append(vertices.length / 5).append("\nproperty float x\nproperty float y\nproperty float z\n");
        out.append("element face ").append(faces.length / 3).append("\nproperty list uchar int vertex_indices\nend_header\n");
        for (int i = 0; i < vertices.length; i += 5)
            out.append(String.format(Locale.US, "%g %g %g%n", vertices[i], vertices[i + 1], vertices[i + 2]));
        for (int i = 0; i < faces.length; i += 3)
            out.append("3 ").append(faces[i]).append(' ').append(faces[i + 1]).append(' ').append(faces[i + 2]).append('\n');
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private float[] faceNormal(int a, int b, int c) {
        float[] u = new float[3], w = new float[3];
        for (int k = 0; k < 3; k++) {
            u[k] = vertices[b * 5 + k] - vertices[a * 5 + k];
            w[k] = vertices[c * 5 + k] - vertices[a * 5 + k];
        }
        float[] n = {u[1] * w[2] - u[2] * w[1], u[2] * w[0] - u[0] * w[2], u[0] * w[1] - u[1] * w[0]};
        float length = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        for (int k = 0; k < 3 && length > 0; k++)
            n[k] /= length;
        return n;
    }

    /**
     * Each vertex's normal is the mean of the normals of the faces around it.
     */
    private float[] normals() {
        float[] normals = new float[vertices.length / 5 * 3];
        for (int i = 0; i < faces.length; i += 3) {
            float[] n = faceNormal(faces[i], faces[i + 1], faces[i + 2]);
            for (int k = 0; k < 3; k++)
                for (int j = 0; j < 3; j++)
                    normals[faces[i + k] * 3 + j] += n[j];
        }
        for (int i = 0; i < normals.length; i += 3) {
            float length = (float) Math.sqrt(normals[i] * normals[i] + normals[i + 1] * normals[i + 1] + normals[i + 2] * normals[i + 2]);
            for (int j = 0; j < 3 && length > 0; j++)
                normals[i + j] /= length;
        }
        return normals;
    }

    private static byte[] zip(String[] names, byte[][] contents) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i]);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private static HeadProcessorSessionDataError writeFile(File file, byte[] content) {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(content);
            return new HeadProcessorSessionDataError();
        } catch (IOException e) {
            return new HeadProcessorSessionDataError(HeadProcessorSessionDataError.ErrorCode.FILE_IO_ERROR, file + ": " + e);
        }
    }

    //================================== views of the mesh ========================================

    /**
     * Vertices as x, y, z, normal and u, v (8 floats each), and the triangles' vertex indices.
     */
    @Implementation
    protected Polygons getMeshPolysJNI() {
        float[] normals = normals();
        float[] flat = new float[vertices.length / 5 * 8];
        for (int i = 0, n = vertices.length / 5; i < n; i++) {
            System.arraycopy(vertices, i * 5, flat, i * 8, 3);
            System.arraycopy(normals, i * 3, flat, i * 8 + 3, 3);
            System.arraycopy(vertices, i * 5 + 3, flat, i * 8 + 6, 2);
        }
        return ReflectionHelpers.callConstructor(Polygons.class, ClassParameter.from(float[].class, flat), ClassParameter.from(int[].class, faces.clone()));
    }

    @Implementation
    protected Landmarks getLandmarksJNI() {
        if (landmarks.length == 0)
            return null;
        Point3f[] points = new Point3f[landmarks.length / 3];
        for (int i = 0; i < points.length; i++)
            points[i] = ReflectionHelpers.callConstructor(Point3f.class, ClassParameter.from(float.class, landmarks[i * 3]),
                    ClassParameter.from(float.class, landmarks[i * 3 + 1]), ClassParameter.from(float.class, landmarks[i * 3 + 2]));
        return ReflectionHelpers.callConstructor(Landmarks.class, ClassParameter.from(Point2f[].class, null), ClassParameter.from(Point3f[].class, points));
    }

    @Implementation
    protected Bitmap getTextureMapJNI() {
        Bitmap texture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        texture.eraseColor(skinColor);
        return texture;
    }

    @Implementation
    protected Bitmap getFrontalImageJNI() {
        Bitmap image = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(skinColor);
        return image;
    }
}
