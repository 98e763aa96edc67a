/*
 * State object whose type is always STREAMING.
 */
package com.talterel.android.library;

public class DepthCameraStreamingState extends DepthCameraState {
    @Override
    public StateType getStateType() {
        return StateType.STREAMING;
    }
}
