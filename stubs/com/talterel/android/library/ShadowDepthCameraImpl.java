// Stand-in for the native SDK library b3dJNI's depth camera (a device that cannot be had here):
// a camera that connects, opens and streams on request, reporting each state change.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.WeakHashMap;

@Implements(DepthCameraImpl.class)
public class ShadowDepthCameraImpl {
    private static final Map<DepthCameraImpl, DepthCameraState.StateType> states = new WeakHashMap<>();
    private static final Map<DepthCameraImpl, Integer> calibrationRestores = new WeakHashMap<>();

    @Resetter
    public static void reset() {
        states.clear();
        calibrationRestores.clear();
    }

    @Implementation
    protected static void DepthCameraJNI(int deviceType, DepthCameraImpl obj) {
        states.put(obj, DepthCameraState.StateType.DISCONNECTED);
    }

    @Implementation
    protected static DepthCameraState.StateType getCurrentStateTypeJNI(DepthCameraImpl obj) {
        return states.get(obj);
    }

    @Implementation
    protected static String getDeviceNameJNI(DepthCameraImpl obj) {
        return obj instanceof DepthCamera_SPRD ? "SPRD" : "B3D3";
    }

    @Implementation
    protected static String getDeviceIDJNI(DepthCameraImpl obj) {
        return getDeviceNameJNI(obj) + "-" + Integer.toHexString(System.identityHashCode(obj));
    }

    @Implementation
    protected static DepthCameraError restoreFactoryCalibrationDataJNI(DepthCameraImpl obj) {
        calibrationRestores.merge(obj, 1, Integer::sum);
        return new DepthCameraError();
    }

    /**
     * How often the camera's factory calibration was restored.
     */
    public static int getCalibrationRestores(DepthCamera camera) {
        return calibrationRestores.getOrDefault(camera.impl, 0);
    }

    @Implementation
    protected static DepthCameraError connectSyncJNI(DepthCameraImpl obj) {
        return move(obj, DepthCameraState.StateType.DISCONNECTED, new DepthCameraConnectedState());
    }

    @Implementation
    protected static DepthCameraError openSyncJNI(DepthCameraImpl obj) {
        return move(obj, DepthCameraState.StateType.CONNECTED, new DepthCameraOpenState());
    }

    @Implementation
    protected static DepthCameraError closeSyncJNI(DepthCameraImpl obj) {
        return move(obj, DepthCameraState.StateType.OPEN, new DepthCameraConnectedState());
    }

    @Implementation
    protected static DepthCameraError startStreamSyncJNI(DepthCameraImpl obj) {
        return move(obj, DepthCameraState.StateType.OPEN, new DepthCameraStreamingState());
    }

    @Implementation
    protected static DepthCameraError stopStreamSyncJNI(DepthCameraImpl obj) {
        return move(obj, DepthCameraState.StateType.STREAMING, new DepthCameraOpenState());
    }

    @Implementation
    protected static void setCurrentStateTypeJNI(int stateType, DepthCameraImpl obj) {
        states.put(obj, DepthCameraState.StateType.values()[stateType]);
    }

    /**
     * Moves from the expected state to the next one and reports it; any other state is refused.
     */
    private static DepthCameraError move(DepthCameraImpl obj, DepthCameraState.StateType from, DepthCameraState to) {
        if (states.get(obj) != from)
            return new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, "depth camera is " + states.get(obj) + ", not " + from);

        states.put(obj, to.getStateType());
        obj.reportUpdateToAllObservers(to);
        return new DepthCameraError();
    }
}
