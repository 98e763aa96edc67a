/*
 * Holder for a code and debug text returned by HeadMesh file operations.
 */
package com.talterel.android.library;

public class HeadProcessorSessionDataError {
    public enum ErrorCode
    {
        B3D_NO_ERROR,
        FILE_IO_ERROR,
        FILE_MISSING,
        INVALID_OUTPUT_ERROR,
        INTERNAL_LIBRARY_ERROR
    }

    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * Default instance: B3D_NO_ERROR with an empty message.
     */
    HeadProcessorSessionDataError()
    {
        errorCode = ErrorCode.B3D_NO_ERROR;
        debugMessage = "";
    }

    HeadProcessorSessionDataError(ErrorCode error, String message)
    {
        errorCode = error;
        debugMessage = message;
    }
}
