/*
 * Holder for an error code and debug text, delivered to HeadProcessorObserver.onError. The codes
 * cover file, state, session-data, recalibration, authentication and mesh-building failures.
 */
package com.talterel.android.library;

public class HeadProcessorError {
    public enum ErrorCode
    {
        B3D_NO_ERROR,
        FILE_IO_ERROR,
        FILE_MISSING,
        INVALID_STATE_ERROR,
        INVALID_SESSION_DATA_ERROR,
        INTERNAL_LIBRARY_ERROR,
        RECALIBRATION_ERROR,
        BUILDMESH_ERROR,
        AUTHENTICATION_ERROR,
        BUILDMESH_CANCELED,
        BUILDMESH_INPUT_ERROR,
        BUILDMESH_FACE_DETECTION_ERROR,
        BUILDMESH_SCAN_RANGE_ERROR,
        BUILDMESH_TRACKING_ERROR,
        BUILDMESH_OUTPUT_ERROR,
        BUILDMESH_UNKNOWN_ERROR
    }

    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * Default instance: B3D_NO_ERROR with an empty message.
     */
    HeadProcessorError()
    {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    }

    /**
     * Stores both arguments exactly as given, without checks.
     */
    HeadProcessorError(ErrorCode error, String message)
    {
        errorCode = error;
        debugMessage = message;
    }
}
