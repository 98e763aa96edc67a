/*
 * Plain holder for an error code and debug text, delivered to FaceIDObserver.onError.
 */
package com.talterel.android.library;

class FaceIDError {
    public enum ErrorCode
    {
        B3D_NO_ERROR,
        FILE_IO_ERROR,
        FILE_MISSING,
        INVALID_STATE_ERROR,
        INVALID_DEPTHCAMERA_ERROR,
        INVALID_DEVICECAMERA_ERROR,
        DEPTHCAMERA_OPERATION_ERROR,
        DEPTHCAMERA_STREAMS_ERROR,
        DEPTHCAMERA_DISCONNECTED,
        FACE_TRACKING_TIMEOUT,
        FACE_DETECTION_ERROR,
        FACEID_EVENT_CANCELED,
        INTERNAL_LIBRARY_ERROR;
    }
    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * Default instance: B3D_NO_ERROR with an empty message.
     */
    FaceIDError()
    {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    }

    /**
     * Stores both arguments exactly as given, without checks, so either may be null.
     */
    FaceIDError(ErrorCode error, String message)
    {
        errorCode = error;
        debugMessage = message;
    }
}
