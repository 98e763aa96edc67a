/*
 * State object whose type is always STARTING.
 */
package com.talterel.android.library;

public class DepthCameraStartingState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.STARTING;
    }
}
