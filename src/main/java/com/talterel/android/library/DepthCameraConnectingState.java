/*
 * State object whose type is always CONNECTING.
 */
package com.talterel.android.library;

public class DepthCameraConnectingState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.CONNECTING;
    }
}
