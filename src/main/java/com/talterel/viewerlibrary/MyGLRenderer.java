package com.talterel.viewerlibrary;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a model by forwarding GLSurfaceView callbacks to native code, with the model taken
 * either from a file path or from arrays handed over in memory. Setters store display flags and
 * model data, which the GL thread reads in onSurfaceCreated and onDrawFrame. The three display
 * flags are volatile, so the next frame sees changes made from another thread. loadObj, modelPath
 * and the arrays are read in onSurfaceCreated, so they take effect only at the next surface
 * creation. When loadObj is false, the arrays are checked and then passed with vertex, face and
 * landmark counts derived from their lengths.
 */
class MyGLRenderer implements GLSurfaceView.Renderer  {

    private float[] vertices;
    private int[] indices;
    private Bitmap textureMap;
    private float[] landmarks;
    private String modelPath;
    private volatile boolean showTexture;
    private volatile boolean showLandmarks;
    private volatile boolean moveLight;
    private boolean loadObj;
    /**
     * Invoked from onSurfaceChanged, so it runs on the GL thread and not on the UI thread.
     */
    private MyGLSurfaceView.LoadModelListener loadModelListener;


    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public void setShowTexture(boolean showTexture){
        this.showTexture = showTexture;
    }
    public boolean getShowTexture(){return this.showTexture;}

    public void setShowLandmarks(boolean showLandmarks){
        this.showLandmarks = showLandmarks;
    }
    public boolean getShowLandmarks(){return this.showLandmarks;}

    public void setMoveLight(boolean moveLight){
        this.moveLight = moveLight;
    }
    public boolean getMoveLight(){return this.moveLight;}


    public void setLoadObj(boolean loadObj) {
        this.loadObj = loadObj;
    }
    public boolean getLoadObj(){return this.loadObj;}

    /**
     * These call native code directly on the caller's thread; they are not queued to the GL
     * thread.
     */
    public void resetModel(){resetModelNative();}

    public void setScreenOffsetY(float screenOffsetY){setScreenOffsetYNative(screenOffsetY);}

    public void setLightDirection(float x, float y){setLightDirectionNative(x,y);}

    private native void setScreenOffsetYNative(float screenOffsetY);

    private native void setLightDirectionNative(float x, float y);

    private native void resetModelNative();

    public void initializeModelInMemory(float[] vertices, int[] indices, Bitmap texture, float[] landmarks){
        this.vertices = vertices;
        this.indices = indices;
        this.textureMap = texture;
        this.landmarks = landmarks;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        Log.d("MyGLRenderer", "onSurfaceCreated: load model is " + Boolean.toString(loadObj));
        // Texture display is switched back on at each surface creation, overriding an earlier
        // setShowTexture(false).
        this.showTexture = true;
        if (loadObj) {
            SurfaceCreatedNative(modelPath);
        }else {
            if ((vertices == null) || (indices == null) || (landmarks == null)){
                Log.e("MyGLRenderer", "onSurfaceCreated: vertices array is null!");
                return;
            }
            // The vertex count is vertices.length / 8, so 800 floats give 100 vertices. Any index
            // outside 0..99 then stops the load.
            for (int ind : indices) {
                if (ind < 0 || ind >= vertices.length / 8) {
                    Log.e("MyGLRenderer", "onSurfaceCreated: index exceeded vertices length!");
                    return;
                }
            }
            // Example: 800 vertex floats, 300 indices and 30 landmark floats give 100 vertices,
            // 100 faces and 10 landmarks, at eight floats per vertex, three indices per face and
            // three floats per landmark.
            SurfaceCreatedInMemoryNative(vertices, indices, landmarks, vertices.length / 8,
                                        indices.length / 3, landmarks.length / 3, textureMap);
        }

    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Called once per frame, so a flag change shows on the next frame drawn.
        DrawFrameNative(showTexture, showLandmarks, moveLight);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.d("MyGLRenderer", "onSurfaceChanged width:"+Integer.toString(width) + "  height:"+Integer.toString(height));
        // Runs on every surface size change, before SurfaceChangedNative, when a listener is set.
        if (loadModelListener != null) loadModelListener.onModelLoaded();
        SurfaceChangedNative(width, height);
    }


    private native void SurfaceCreatedInMemoryNative(float[] vertices, int[] indices,
                                                     float[] landmarks, int vertexCount,
                                                     int faceCount, int landmarkCount,
                                                     Bitmap textureMap);

    private native void SurfaceCreatedNative(String path);

    private native void DrawFrameNative(boolean showTexture, boolean showLandmarks, boolean moveLight);

    private native void SurfaceChangedNative(int width, int height);

    public void setLoadModelListener( MyGLSurfaceView.LoadModelListener listener ) {
        this.loadModelListener = listener;
    }

}
