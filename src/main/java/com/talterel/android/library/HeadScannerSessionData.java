package com.talterel.android.library;

/**
 * Wrapper to hold scan (session) data.
 */
public class HeadScannerSessionData {
    /**
     * Not read or written by Java code in this class.
     */
    private long nativeHandle;

    private native boolean HeadScannerSessionDataJNI();
    private native HeadScannerSessionDataError loadJNI(String directory);
    private native boolean isEmptyJNI();
    private native HeadScannerSessionDataError clearJNI();
    private native String getSessionIdJNI();
    private native String getSessionDirectoryJNI();


    /**
     * Creates an instance of this class.
     */
    public HeadScannerSessionData() {
        // The boolean result from native construction is ignored, so a failure does not throw
        // here.
        HeadScannerSessionDataJNI();
    }


    /**
     * Session data is reloaded with the given directory.
     * @param directory String
     * @return HeadScannerSessionDataError
     */
    public HeadScannerSessionDataError load(String directory) {
        // Failures come back in the returned error object rather than as exceptions.
        return loadJNI(directory);
    }


    /**
     * Checks if a session directory is loaded
     */
    public boolean isEmpty() {
        return isEmptyJNI();
    }


    /**
     * Clear session data, resets the internal directory.
     */
    public void clear() {
        // The returned error object is discarded, so callers cannot see a failed clear.
        clearJNI();
    }


    /**
     * Returns the session ID as string
     *
     * @return String
     */
    public String getSessionId() {
        return getSessionIdJNI();
    }


    /**
     * Returns the directory loaded as string
     *
     * @return String
     */
    public String getSessionDirectory() {
        return getSessionDirectoryJNI();
    }

    /**
     * Has no body and releases nothing.
     */
    public void dispose() {
    }
}
