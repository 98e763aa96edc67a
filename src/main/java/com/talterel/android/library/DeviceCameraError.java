/*
 * A mutable pair of an error code and a debug message. The no-argument form means success:
 * B3D_NO_ERROR with an empty message. Both constructors are package-private.
 */
package com.talterel.android.library;

public class DeviceCameraError {
    public ErrorCode errorCode;
    public String debugMessage;

    DeviceCameraError() {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    }

    DeviceCameraError(ErrorCode errorCode, String debugMessage) {
        this.errorCode = errorCode;
        this.debugMessage = debugMessage;
    }

    public enum ErrorCode {
        B3D_NO_ERROR,
        FILE_IO_ERROR,
        INVALID_STATE_ERROR,
        INVALID_INPUT,
        PERMISSION_ERROR,
        CAMERA_PREVIEW_ERROR,
        CAMERA_OPENING_ERROR,
        CAMERA_CLOSING_ERROR
    }

}
