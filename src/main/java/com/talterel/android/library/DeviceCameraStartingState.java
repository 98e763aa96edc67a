/*
 * Device-camera state object whose type is always STARTING.
 */
package com.talterel.android.library;

public class DeviceCameraStartingState extends DeviceCameraState {
    @Override
    public StateType getStateType() {
        return StateType.STARTING;
    }
}
