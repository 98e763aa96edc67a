/*
 * State object reporting OPEN; its constructor is package-private.
 */
package com.talterel.android.library;

public class DeviceCameraOpenState extends DeviceCameraState {
    DeviceCameraOpenState() {}

    @Override
    public StateType getStateType() {
        return StateType.OPEN;
    }
}
