/*
 * Base for depth-camera state objects; each subclass reports one fixed value from the ten
 * StateType constants below.
 */
package com.talterel.android.library;

public abstract class DepthCameraState {
    public abstract StateType getStateType();

    public enum StateType {
        DISCONNECTED,
        CONNECTING,
        DISCONNECTING,
        CONNECTED,
        OPENING,
        CLOSING,
        OPEN,
        STARTING,
        STOPPING,
        STREAMING
    }
}
