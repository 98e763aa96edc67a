package com.talterel.android.library;

/**
 * Error object for {@link HeadScannerSessionData}.
 */
public class HeadScannerSessionDataError {
    /**
     * B3D_NO_ERROR means success.
     */
    public enum ErrorCode {
        B3D_NO_ERROR,

        FILE_IO_ERROR, ///< File system error.
        FILE_MISSING, ///< Required resource file missing

        INVALID_INPUT_ERROR, ///< Invalid input.
        INTERNAL_LIBRARY_ERROR ///< Library experienced an unexpected failure.
    };
    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * Package-private defaults: no error and an empty message.
     */
    HeadScannerSessionDataError() {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    };
    HeadScannerSessionDataError(ErrorCode eCode, String dMessage) {
        errorCode = eCode;
        debugMessage = dMessage;
    }
}
