// Stand-in for the native viewer library viewerJNI's renderer: it draws nothing, and keeps what it
// was last told so that a run can read it back.
package com.talterel.viewerlibrary;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each native renderer call's last arguments in fields and counts resets; it draws nothing,
 * and the in-memory call drops the vertex, index and landmark arrays.
 */
@Implements(MyGLRenderer.class)
public class ShadowMyGLRenderer {
    public String modelPath;
    public int vertexCount;
    public int faceCount;
    public int landmarkCount;
    public Bitmap textureMap;
    public boolean showTexture;
    public boolean showLandmarks;
    public boolean moveLight;
    public float lightX;
    public float lightY;
    public float screenOffsetY;
    public int resets;
    public int width;
    public int height;

    @Implementation
    protected void SurfaceCreatedNative(String path) { modelPath = path; }

    @Implementation
    protected void SurfaceCreatedInMemoryNative(float[] vertices, int[] indices, float[] landmarks, int vertexCount, int faceCount, int landmarkCount, Bitmap textureMap) {
        this.vertexCount = vertexCount;
        this.faceCount = faceCount;
        this.landmarkCount = landmarkCount;
        this.textureMap = textureMap;
    }

    @Implementation
    protected void DrawFrameNative(boolean showTexture, boolean showLandmarks, boolean moveLight) {
        this.showTexture = showTexture;
        this.showLandmarks = showLandmarks;
        this.moveLight = moveLight;
    }

    @Implementation
    protected void SurfaceChangedNative(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void setLightDirectionNative(float x, float y) {
        lightX = x;
        lightY = y;
    }

    @Implementation
    protected void setScreenOffsetYNative(float screenOffsetY) { this.screenOffsetY = screenOffsetY; }

    @Implementation
    protected void resetModelNative() { resets++; }
}
