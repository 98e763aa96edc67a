/*
 * Loads the viewerJNI library when the class is first used and forwards object creation and
 * deletion to native code. It passes along the asset manager, the cache directory and a camera Z
 * scale factor that is fixed when the object is constructed.
 */
package com.talterel.viewerlibrary;

import android.content.res.AssetManager;

public class AssimpActivity{

    static {
        System.loadLibrary("viewerJNI");
    }

    private float cameraZPositionScaleFactor;

    public AssimpActivity( float cameraZPositionScaleFactor ){
        this.cameraZPositionScaleFactor = cameraZPositionScaleFactor;
    }
    public void createObject(AssetManager assetManager, String cacheDir){
        CreateObjectNative(assetManager, cacheDir, cameraZPositionScaleFactor);
    }
    public void deleteObject(){
        DeleteObjectNative();
    }
        // Native methods are implemented by the 'viewerJNI' native library.
    private native void CreateObjectNative(AssetManager assetManager, String cacheDir, float cameraZPositionScaleFactor);
    private native void DeleteObjectNative();
}
