/*
 * State object whose type is always OPENING.
 */
package com.talterel.android.library;

public class DepthCameraOpeningState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.OPENING;
    }
}
