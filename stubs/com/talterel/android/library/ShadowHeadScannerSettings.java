// Stand-in for the native SDK library b3dJNI: keeps HeadScannerSettings' values in Java.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

@Implements(HeadScannerSettings.class)
public class ShadowHeadScannerSettings {
    private HeadScannerSettings.ScanningMode scanningMode = HeadScannerSettings.ScanningMode.SCANNING_270;
    private boolean scanningCountdown;
    private boolean captureInMemory;
    private double[] scanParameters = new double[0];

    @Implementation
    protected boolean HeadScannerSettingsJNI() { return true; }

    /**
     * Reads the scan parameters from the SDK's settings file, which B3DInstaller.install deploys.
     */
    @Implementation
    protected B3DSettingsError loadSettingsFromFile() {
        File file = new File((String) ReflectionHelpers.getStaticField(B3DInstaller.class, "mSdkDirectory"), "B3DSettings.yml");
        try (FileReader reader = new FileReader(file)) {
            Map<String, List<Number>> settings = new Yaml().load(reader);
            List<Number> values = settings.get("scanParameters");
            scanParameters = new double[values.size()];
            for (int i = 0; i < scanParameters.length; i++)
                scanParameters[i] = values.get(i).doubleValue();
            return new B3DSettingsError();
        } catch (IOException | RuntimeException e) {
            return new B3DSettingsError(B3DSettingsError.ErrorCode.FILE_MISSING, file + ": " + e);
        }
    }

    @Implementation
    protected double[] getScanParameters() { return scanParameters.clone(); }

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
