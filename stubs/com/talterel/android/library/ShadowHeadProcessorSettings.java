// Stand-in for the native SDK library b3dJNI: keeps HeadProcessorSettings' values in Java.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HeadProcessorSettings.class)
public class ShadowHeadProcessorSettings {
    private boolean autoOutput = true;
    private int meshSmoothness = 10;
    private HeadProcessorSettings.TextureSource textureSource = HeadProcessorSettings.TextureSource.TEXTURE_FROM_DEVICE_CAMERA;
    private HeadProcessorSettings.MeshEnhancement meshEnhancement = HeadProcessorSettings.MeshEnhancement.ENHANCE_NONE;
    private boolean recalibration;
    private boolean removeRawImages;
    private HeadProcessorSettings.MeshResolution meshResolution = HeadProcessorSettings.MeshResolution.SD;
    private String rootOutputDirectory = "";

    @Implementation
    protected boolean HeadProcessorSettingsJNI() { return true; }

    @Implementation
    protected B3DSettingsError loadSettingsFromFile() { return new B3DSettingsError(); }

    @Implementation
    protected void enableAutoOutput(boolean enabled) { autoOutput = enabled; }

    @Implementation
    protected void setMeshSmoothness(int setting) { meshSmoothness = setting; }

    @Implementation
    protected int getMeshSmoothness() { return meshSmoothness; }

    @Implementation
    protected void setTextureSource(HeadProcessorSettings.TextureSource setting) { textureSource = setting; }

    @Implementation
    protected HeadProcessorSettings.TextureSource getTextureSource() { return textureSource; }

    @Implementation
    protected void setMeshEnhancement(HeadProcessorSettings.MeshEnhancement setting) { meshEnhancement = setting; }

    @Implementation
    protected HeadProcessorSettings.MeshEnhancement getMeshEnhancement() { return meshEnhancement; }

    @Implementation
    protected boolean enableRecalibration(boolean enable) {
        recalibration = enable;
        return true;
    }

    public boolean getRecalibration() { return recalibration; }

    @Implementation
    protected boolean setRemoveRawImages(boolean remove) {
        removeRawImages = remove;
        return true;
    }

    @Implementation
    protected void setMeshResolution(HeadProcessorSettings.MeshResolution setting) { meshResolution = setting; }

    @Implementation
    protected HeadProcessorSettings.MeshResolution getMeshResolution() { return meshResolution; }

    @Implementation
    protected String getRootOutputDirectory() { return rootOutputDirectory; }

    @Implementation
    protected void setRootOutputDirectory(String dir) { rootOutputDirectory = dir; }
}
