/*
 * Carries the outcome of a camera call as an error code plus a free-text message; the no-argument
 * constructor is the success value that DeviceCamera returns.
 */
package com.talterel.android.library;

public class DepthCameraError {
    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * The default means success: B3D_NO_ERROR with an empty, non-null message.
     */
    DepthCameraError() {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    }

    /**
     * Used on failure paths; the message goes to logs and observers.
     */
    DepthCameraError(ErrorCode errorCode, String debugMessage) {
        this.errorCode = errorCode;
        this.debugMessage = debugMessage;
    }

    public enum ErrorCode {
        B3D_NO_ERROR,
        INVALID_STATE_ERROR,
        INTERNAL_LIBRARY_ERROR,
        INVALID_INPUT,
        PERMISSION_ERROR,
        CONNECTION_LOST,
        SERVICE_NOT_RUNNING
    }

}
