package com.talterel.android.library;

/**
 * HeadScanner settings wrapper provides an interface to scanning configuration and settings.
 *
 * ScanningMode enum is used to introduce 180 and 270 scanning modes to {@link HeadScanner}.
 */
public class HeadScannerSettings {

    /**
     * SCANNING_270_EXT is a third mode alongside 180 and 270.
     */
    public enum ScanningMode{ SCANNING_180, SCANNING_270, SCANNING_270_EXT };

    private long nativeHandle;
    private static final String TAG = "HeadScannerSettings";

    /**
     * Must run before any other native call on this object, which is why the constructor calls it
     * first.
     */
    private native boolean HeadScannerSettingsJNI();

    /**
     * Native construction happens first, then the countdown is enabled, so new settings always
     * start with the countdown on.
     */
    public HeadScannerSettings(){
        HeadScannerSettingsJNI();
        setScanningCountdown(true);
    }

    /**
     * Gets a copy of the scan parameters.
     *
     * @return scan parameter values
     */
    public native double[] getScanParameters();

    /**
     * Loads a new set of Head Scanner settings using the already existing configuration file.
     */
    public native B3DSettingsError loadSettingsFromFile();

    /**
     * Sets scanning mode
     *
     * @param scanningMode set scanning mode
     */
    public native void setScanningMode(ScanningMode scanningMode);

    /**
     * Gets scanning mode
     *
     * @return {@link ScanningMode} Scanning mode
     */
    public native ScanningMode getScanningMode();

    /**
     * Sets scanning countdown. The constructor enables it.
     *
     * @param scanningCountdown
     */
    public native void setScanningCountdown(boolean scanningCountdown);

    /**
     * Get scanning countdown
     *
     * @return boolean whether if scan countdown is on or not
     */
    public native boolean getScanningCountdown();

    /**
     * Sets whether {@link HeadScanner} captures in memory rather than writing to disk.
     * @param capturePreference
     */
    public native void setCaptureInMemory(boolean capturePreference);

    /**
     * Returns a value indicating if capture in memory is enabled or not.
     *
     * @return boolean whether if captured in memory or not
     */
    public native boolean getCaptureInMemory();

}
