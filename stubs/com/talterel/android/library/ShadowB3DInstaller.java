// Stand-in for the native SDK library b3dJNI (B3DInstaller's natives), which cannot be had here.
package com.talterel.android.library;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(B3DInstaller.class)
public class ShadowB3DInstaller {
    @Implementation
    protected static void printVersionInfoJNI() {
        Log.i("B3DInstaller", "SDK " + B3DInstaller.getSDKVersion() + " (native stand-in)");
    }

    /**
     * The stand-in holds no licence, so it counts as expired.
     */
    @Implementation
    protected static boolean isExpiredJNI() {
        return true;
    }
}
