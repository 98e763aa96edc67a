/*
 * State object whose type is always DISCONNECTING.
 */
package com.talterel.android.library;

public class DepthCameraDisconnectingState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.DISCONNECTING;
    }
}
