/*
 * State object whose type is always OPEN.
 */
package com.talterel.android.library;

public class DepthCameraOpenState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.OPEN;
    }
}
