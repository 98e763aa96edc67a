/*
 * Device-camera state object whose type is always STOPPING.
 */
package com.talterel.android.library;

public class DeviceCameraStoppingState extends DeviceCameraState {
    @Override
    public StateType getStateType() {
        return StateType.STOPPING;
    }
}
