/*
 * State object whose type is always STOPPING.
 */
package com.talterel.android.library;

public class DepthCameraStoppingState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.STOPPING;
    }
}
