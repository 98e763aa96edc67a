// Stand-in for the native SDK library b3dJNI's head scanner.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HeadScanner.class)
public class ShadowHeadScanner {
    private HeadScannerSettings settings;
    private HeadScannerState.StateType stateType = HeadScannerState.StateType.INACTIVE;

    @Implementation
    protected boolean HeadScannerJNI() { return true; }

    @Implementation
    protected void setHeadScannerSettingsJNI(HeadScannerSettings headScannerSettings) { settings = headScannerSettings; }

    @Implementation
    protected HeadScannerSettings getHeadScannerSettingsJNI() { return settings; }

    @Implementation
    protected HeadScannerState.StateType getCurrentStateTypeJNI() { return stateType; }
}
