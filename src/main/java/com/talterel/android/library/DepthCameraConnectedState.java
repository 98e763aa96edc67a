/*
 * State object whose type is always CONNECTED.
 */
package com.talterel.android.library;

public class DepthCameraConnectedState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.CONNECTED;
    }
}
