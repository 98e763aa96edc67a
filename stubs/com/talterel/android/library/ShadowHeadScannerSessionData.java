// Stand-in for the native SDK library b3dJNI's scan session: the id and folder of one capture.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(HeadScannerSessionData.class)
public class ShadowHeadScannerSessionData {
    private String sessionId = "";
    private String sessionDirectory = "";

    @Implementation
    protected boolean HeadScannerSessionDataJNI() { return true; }

    void set(String directory) {
        sessionDirectory = directory;
        sessionId = new File(directory).getName();
    }

    @Implementation
    protected HeadScannerSessionDataError loadJNI(String directory) {
        if (!new File(directory).isDirectory())
            return new HeadScannerSessionDataError(HeadScannerSessionDataError.ErrorCode.FILE_MISSING, directory + " is no session");
        set(directory);
        return new HeadScannerSessionDataError();
    }

    @Implementation
    protected boolean isEmptyJNI() { return sessionId.isEmpty(); }

    @Implementation
    protected HeadScannerSessionDataError clearJNI() {
        set("");
        return new HeadScannerSessionDataError();
    }

    @Implementation
    protected String getSessionIdJNI() { return sessionId; }

    @Implementation
    protected String getSessionDirectoryJNI() { return sessionDirectory; }
}
