// Stand-in for the native viewer library viewerJNI's OBJ reader: the class's own Java reader does the work.
package com.talterel.viewerlibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(B3DMesh.class)
public class ShadowB3DMesh {
    @Implementation
    protected static B3DMesh obj2B3DMesh(String path) {
        int[] sizes = B3DMesh.getVertexNumber(path);
        B3DMesh mesh = new B3DMesh(sizes[0], sizes[1]);
        mesh.obj2B3DMeshJava(path);
        return mesh;
    }
}
