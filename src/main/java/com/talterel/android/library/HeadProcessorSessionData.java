/*
 * Java handle to native session results, including an id and a HeadMesh. Release it with dispose,
 * or the finalizer releases it later.
 */
package com.talterel.android.library;

public class HeadProcessorSessionData {
    private long nativeHandle;
    private native boolean HeadProcessorSessionDataJNI();
    private native boolean isEmptyJNI();

    public boolean isEmpty() {
        return isEmptyJNI();
    }

    private native String getSessionIdJNI();

    public String getSessionId() {
        return getSessionIdJNI();
    }

    private native HeadMesh getHeadMeshJNI();

    public HeadMesh getHeadMesh() {
        // Returns whatever object native code builds. Its native memory is released through that
        // mesh's own dispose or finalizer.
        return getHeadMeshJNI();
    }

    private native void disposeJNI();

    public void dispose() {
        disposeJNI();
    }

    public HeadProcessorSessionData() {
        HeadProcessorSessionDataJNI();
    }

    /**
     * Runs disposeJNI when the garbage collector finalizes the object.
     */
    protected void finalize() throws Throwable {
        disposeJNI();
    }
}
