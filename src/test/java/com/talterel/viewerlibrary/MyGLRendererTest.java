/*
 * Uses a Robolectric shadow of MyGLRenderer to check that a model whose indices fall outside its
 * vertices loads nothing, and that a valid model loads even with a null third argument.
 */
package com.talterel.viewerlibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MyGLRendererTest {
    @Test
    public void indicesOutsideTheVerticesAreNotLoadedAndNoListenerIsNeeded() {
        MyGLRenderer renderer = new MyGLRenderer();
        ShadowMyGLRenderer gl = Shadow.extract(renderer);
        for (int wrong : new int[] {2, -1}) {
            // The 16 floats hold two vertices of 8 floats each, so index 2 is one past the end and
            // -1 is before the start.
            renderer.initializeModelInMemory(new float[16], new int[] {0, 1, wrong}, null, new float[3]);
            renderer.onSurfaceCreated(null, null);
            assertEquals(0, gl.vertexCount);
        }
        renderer.initializeModelInMemory(new float[16], new int[] {0, 1, 1}, null, new float[3]);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 10, 20);
        // Indices 0, 1, 1 are all in range, and the vertex count is 2.
        assertEquals(2, gl.vertexCount);
        assertEquals(20, gl.height);
    }
}
