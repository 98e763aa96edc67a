// Stand-in for the native viewer library viewerJNI's scene object.
package com.talterel.viewerlibrary;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AssimpActivity.class)
public class ShadowAssimpActivity {
    public boolean created;
    public float cameraZPositionScaleFactor;

    /**
     * The class's static block loads viewerJNI, which cannot be had here.
     */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected void CreateObjectNative(AssetManager assetManager, String cacheDir, float cameraZPositionScaleFactor) {
        created = true;
        this.cameraZPositionScaleFactor = cameraZPositionScaleFactor;
    }

    @Implementation
    protected void DeleteObjectNative() { created = false; }
}
