package com.talterel.android.library;

/**
 Error object used to communicate whether the settings succeeded.
 */
public class B3DSettingsError {
    /**
     * All error codes for the class
     */
    public enum ErrorCode {
        B3D_NO_ERROR,
        FILE_IO_ERROR,
        FILE_MISSING,
        INVALID_INPUT
    }

    /**
     * Callers compare this with B3D_NO_ERROR to detect failure.
     */
    public ErrorCode errorCode;
    public String debugMessage;

    /**
     * Package-private; the default means success with an empty debugMessage.
     */
    B3DSettingsError () {
        this.errorCode = ErrorCode.B3D_NO_ERROR;
        this.debugMessage = "";
    }  // B3DSettingsError

    B3DSettingsError(ErrorCode code, String message) {
        this.errorCode = code;
        this.debugMessage = message;
    }  // B3DSettingsError (overloaded)

}  // class B3DSettingsError
