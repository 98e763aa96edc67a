/*
 * Device-camera state object whose type is always CLOSING.
 */
package com.talterel.android.library;

public class DeviceCameraClosingState extends DeviceCameraState {
    @Override
    public StateType getStateType() {
        return StateType.CLOSING;
    }
}
