/*
 * State object whose type is always CLOSING.
 */
package com.talterel.android.library;

public class DepthCameraClosingState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.CLOSING;
    }
}
