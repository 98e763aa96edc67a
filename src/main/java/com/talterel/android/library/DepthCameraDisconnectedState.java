/*
 * State object whose type is always DISCONNECTED.
 */
package com.talterel.android.library;

public class DepthCameraDisconnectedState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.DISCONNECTED;
    }
}
