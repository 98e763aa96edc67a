package com.talterel.android.library;

/**
 Error class used to communicate whether the install was a success.
 */
public class B3DInstallerError {
    /**
     * All error codes for the class
     */
    public enum ErrorCode {
        B3D_NO_ERROR,
        FILE_IO_ERROR,
        FILE_MISSING,
        PERMISSION_NOT_GRANTED,
        ENVIRONMENT_VARIABLE_ERROR,
        SDK_EXPIRED
    }

    /**
     * Callers test success by comparing this with B3D_NO_ERROR; debugMessage explains the failure.
     */
    public ErrorCode errorCode;
    public String debugMessage;

    /**
     Default constructor, initializes as no error
     */
    B3DInstallerError () {
        this.errorCode = ErrorCode.B3D_NO_ERROR;
        this.debugMessage = "";
    }  // B3DInstallerError

    /**
     Constructor used to report an error
     @param code The error code
     @param message Description of the error
     */
    B3DInstallerError(ErrorCode code, String message) {
        this.errorCode = code;
        this.debugMessage = message;
    }  // B3DInstallerError (overloaded)

}  // class B3DInstallerError
