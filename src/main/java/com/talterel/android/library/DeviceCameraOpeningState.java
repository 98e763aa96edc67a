/*
 * Device-camera state object whose type is always OPENING.
 */
package com.talterel.android.library;

public class DeviceCameraOpeningState extends DeviceCameraState {
    @Override
    public StateType getStateType() {
        return StateType.OPENING;
    }
}
