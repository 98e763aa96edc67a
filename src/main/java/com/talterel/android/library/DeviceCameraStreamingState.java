/*
 * Device-camera state object whose type is always STREAMING.
 */
package com.talterel.android.library;

public class DeviceCameraStreamingState extends DeviceCameraState {
    @Override
    public StateType getStateType() {
        return StateType.STREAMING;
    }
}
