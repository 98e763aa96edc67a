package com.talterel.android.library;

/**
 * Error report passed to HeadScannerObserver.onError. Both fields are public and mutable.
 */
public class HeadScannerError {

    /**
     * B3D_NO_ERROR means success. Every other value describes one failure category.
     */
    public enum ErrorCode {
        B3D_NO_ERROR,

        FILE_IO_ERROR, ///< Can not access required file or create a new file
        FILE_MISSING, ///< Required resource file missing

        INVALID_STATE_ERROR, ///< Invalid state transition request or command
        INVALID_DEPTHCAMERA_ERROR, ///< Invalid input for DepthCamera
        INVALID_DEVICECAMERA_ERROR, ///< Invalid input for DeviceCamera
        INVALID_SESSION_DATA_ERROR, ///< Session data is not set properly for a function call for example: trying to start scanning with an empty session data object
        DEPTHCAMERA_OPERATION_ERROR, ///< DepthCamera failed to start enumeration or streams
        DEPTHCAMERA_STREAMS_ERROR, ///< DepthCamera streamed frames are not sufficient to run tracking or scanning session
        DEPTHCAMERA_DISCONNECTED,

        FACE_TRACKING_TIMEOUT, ///< No valid face detected for tracking in given timeout duration
        FACE_DETECTION_ERROR, ///< Face is not detectable to start tracking

        SESSION_DATA_CREATION_ERROR, ///< Can not create a new session directory
        INTERNAL_LIBRARY_ERROR, ///< Library experienced an unexpected failure

        AUTHENTICATION_ERROR ///< Library experienced problems with authentication credentials
    }
    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * The package-private constructors mean only this package builds errors. The default one means
     * no error and has an empty message.
     */
    HeadScannerError() {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    };
    HeadScannerError(ErrorCode eCode, String dMessage) {
        errorCode = eCode;
        debugMessage = dMessage;
    }
}
