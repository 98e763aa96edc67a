// Stand-in for the native SDK library b3dJNI: keeps HeadScannerSettings' values in Java.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HeadScannerSettings.class)
public class ShadowHeadScannerSettings {
    private HeadScannerSettings.ScanningMode scanningMode = HeadScannerSettings.ScanningMode.SCANNING_270;
    private boolean scanningCountdown;
    private boolean captureInMemory;

    @Implementation
    protected boolean HeadScannerSettingsJNI() { return true; }

    @Implementation
    protected B3DSettingsError loadSettingsFromFile() { return new B3DSettingsError(); }

    /**
     * Seconds of each scan step: countdown, then the turns of the head (two more for the neck).
     */
    @Implementation
    protected double[] getScanParameters() {
        return scanningMode == HeadScannerSettings.ScanningMode.SCANNING_270_EXT
                ? new double[] {3, 2, 2, 2, 2, 2, 2} : new double[] {3, 2, 2, 2, 2};
    }

    @Implementation
    protected void setScanningMode(HeadScannerSettings.ScanningMode mode) { scanningMode = mode; }

    @Implementation
    protected HeadScannerSettings.ScanningMode getScanningMode() { return scanningMode; }

    @Implementation
    protected void setScanningCountdown(boolean countdown) { scanningCountdown = countdown; }

    @Implementation
    protected boolean getScanningCountdown() { return scanningCountdown; }

    @Implementation
    protected void setCaptureInMemory(boolean inMemory) { captureInMemory = inMemory; }

    @Implementation
    protected boolean getCaptureInMemory() { return captureInMemory; }
}
