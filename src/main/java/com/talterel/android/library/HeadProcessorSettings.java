/*
 * Java handle to native processing settings. Every accessor is a native method that reads or
 * writes the native object directly on the caller's thread. The enums below are passed to native
 * code as Java enum objects. HeadProcessor.setHeadProcessorSettings hands an instance to the
 * processor.
 */
package com.talterel.android.library;

public class HeadProcessorSettings {
    private long nativeHandle;
    private static final String TAG = "HeadProcessorSettings";

    private native boolean HeadProcessorSettingsJNI();
    /**
     * Reports the outcome through the returned B3DSettingsError rather than by throwing.
     */
    public native B3DSettingsError loadSettingsFromFile();
    public native void enableAutoOutput(boolean enabled);
    public native void setMeshSmoothness(int setting);
    public native int getMeshSmoothness();
    public native void setTextureSource(TextureSource setting);
    public native TextureSource getTextureSource();
    public native void setMeshEnhancement(MeshEnhancement setting);
    public native MeshEnhancement getMeshEnhancement();
    /**
     * Unlike the void setters, this and setRemoveRawImages return a boolean from native code.
     */
    public native boolean enableRecalibration(boolean enable);
    public native boolean setRemoveRawImages(boolean remove);
    public native boolean getRemoveRawImages();
    public native void setMeshResolution(MeshResolution setting);
    public native MeshResolution getMeshResolution();
    public native String getRootOutputDirectory();
    public native void setRootOutputDirectory(String dir);

    /**
     * Native construction result is ignored.
     */
    public HeadProcessorSettings() { HeadProcessorSettingsJNI(); }

    public enum MeshCoordinateUnit {
        CM,
        MM
    }

    /**
     * The declared order is SD, HD, LD; ordinal() follows that order.
     */
    public enum MeshResolution {
        SD,
        HD,
        LD
    }

    public enum TextureSource{
        TEXTURE_NONE,
        TEXTURE_FROM_DEVICE_CAMERA,
        TEXTURE_FROM_B3D_CAMERA
    }

    public enum MeshEnhancement {
        ENHANCE_NONE,
        ENHANCE_BY_COLOR,
        ENHANCE_BY_LANDMARKS,
        ENHANCE_BY_COLOR_AND_LANDMARKS
    }

}
