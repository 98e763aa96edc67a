/*
 * Callbacks through which a backend reports state changes and operation errors.
 */
package com.talterel.android.library;

public interface DepthCameraObserver {
    void onUpdate(DepthCameraState state);
    void onError(DepthCameraError b3DError);
}
