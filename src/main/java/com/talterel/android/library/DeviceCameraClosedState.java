/*
 * Device-camera state object whose type is always CLOSED.
 */
package com.talterel.android.library;

public class DeviceCameraClosedState extends DeviceCameraState {
    @Override
    public StateType getStateType() {
        return StateType.CLOSED;
    }
}
