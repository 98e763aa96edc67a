/*
 * Robolectric tests of how B3DMesh reads OBJ files. A one-triangle file must yield the right
 * buffer sizes and flat arrays, and repeated header reads must not leave file descriptors open.
 */
package com.talterel.viewerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class B3DMeshTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void objIsReadIntoFlatBuffers() throws Exception {
        File obj = folder.newFile("head3d.obj");
        Files.writeString(obj.toPath(), "# Vertices: 3\n# Faces: 1\n"
                + "v 0 0 0\nv 1 0 0\nv 0 1 0\n"
                + "vn 0 0 1\nvn 0 0 1\nvn 0 0 1\n"
                + "vt 0 0\nvt 1 0.25\nvt 0 1\n"
                + "f 1/1/1 2/2/2 3/3/3\n");

        int[] sizes = B3DMesh.getVertexNumber(obj.getPath());
        // 24 is 3 vertices times 8 floats, and 3 is the single face's index count.
        assertArrayEquals(new int[] {24, 3}, sizes);

        B3DMesh mesh = new B3DMesh(sizes[0], sizes[1]);
        mesh.obj2B3DMeshJava(obj.getPath());
        // The buffer holds all positions, then all normals, then all texture coordinates. Each v
        // is stored as 1 - v, so vt 1 0.25 becomes 1, 0.75.
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0.75f, 0, 0}, mesh._vertices, 0f);
        // OBJ's 1-based face indices become 0-based shorts.
        assertArrayEquals(new short[] {0, 1, 2}, mesh._indices);
    }

    @Test
    public void readingTheHeaderLeavesNoFileOpen() throws Exception {
        File obj = folder.newFile("head3d.obj");
        Files.writeString(obj.toPath(), "# Vertices: 3\n");
        // Counts the process's open descriptors. Where /proc/self/fd is missing, list() returns
        // null and the test throws.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++)
            B3DMesh.getVertexNumber(obj.getPath());
        // One leaked descriptor per read over 100 reads would exceed the margin of 50.
        assertTrue(new File("/proc/self/fd").list().length - open < 50);
    }
}
