/*
 * Base for device-camera state objects, each returning one of seven StateType values.
 */
package com.talterel.android.library;

public abstract class DeviceCameraState {
    public abstract StateType getStateType();

    public enum StateType {
        CLOSED,
        OPENING,
        CLOSING,
        OPEN,
        STARTING,
        STOPPING,
        STREAMING
    }
}
