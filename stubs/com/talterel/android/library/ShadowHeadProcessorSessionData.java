// Stand-in for the native SDK library b3dJNI's processing result: the session's id and its mesh.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HeadProcessorSessionData.class)
public class ShadowHeadProcessorSessionData {
    private String sessionId = "";
    private HeadMesh headMesh;

    @Implementation
    protected boolean HeadProcessorSessionDataJNI() { return true; }

    void set(String id, HeadMesh mesh) {
        sessionId = id;
        headMesh = mesh;
    }

    @Implementation
    protected boolean isEmptyJNI() { return headMesh == null; }

    @Implementation
    protected String getSessionIdJNI() { return sessionId; }

    @Implementation
    protected HeadMesh getHeadMeshJNI() { return headMesh; }

    @Implementation
    protected void disposeJNI() {}
}
