/*
 * Creates an OpenGL ES 2.0 context, attaches a MyGLRenderer and draws continuously, exposing the
 * renderer's settings through pass-through methods. Each setter and getter delegates to that
 * single renderer. The model path, the load mode and the in-memory data set here therefore reach
 * native code when the surface is created.
 */
package com.talterel.viewerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

// a custom GLSurfaceView that renders models through native code.
public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * Called from the renderer's onSurfaceChanged, so it runs on the GL thread and fires on every
     * surface size change, not once after loading.
     */
    public interface LoadModelListener {
        void onModelLoaded();
    }
    private MyGLRenderer mRenderer;


    public MyGLSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        try {
            // Create an OpenGL ES 2.0 context
            setEGLContextClientVersion(2);
            // GLSurfaceView requires the client version to be set before setRenderer, and
            // setRenderer may only be called once per view.
            mRenderer = new MyGLRenderer();

            // Set the Renderer for drawing on the GLSurfaceView
            setRenderer(mRenderer);
            // Render the view continuously
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        } catch (Exception e) {
            // If setup throws before the renderer is assigned, mRenderer stays null, and each
            // delegating method below then throws NullPointerException.
            Log.e(MyGLSurfaceView.class.getSimpleName(), "Unable to create GLES context!", e);
        }
    }

    public void setModelPath(String modelPath){
        this.mRenderer.setModelPath(modelPath);
    }

    public void setShowTexture(boolean showTexture){
        this.mRenderer.setShowTexture(showTexture);
    }
    public boolean getShowTexture(){
        return this.mRenderer.getShowTexture();
    }

    public void setShowLandmarks(boolean showLandmarks){
        this.mRenderer.setShowLandmarks(showLandmarks);
    }
    public boolean getShowLandmarks(){
        return this.mRenderer.getShowLandmarks();
    }

    public void setMoveLight(boolean moveLight){
        this.mRenderer.setMoveLight(moveLight);
    }
    public boolean getMoveLight(){
        return this.mRenderer.getMoveLight();
    }


    public void setLoadObj(boolean loadObj) {
        this.mRenderer.setLoadObj(loadObj);
    }
    public boolean getLoadObj(){return this.mRenderer.getLoadObj();}

    public void setScreenOffsetY(float screenOffsetY){this.mRenderer.setScreenOffsetY(screenOffsetY);}

    public void setLightDirection(float x, float y){this.mRenderer.setLightDirection(x,y);}

    public void setLoadModelListener(LoadModelListener listener){this.mRenderer.setLoadModelListener(listener);}

    public void resetModel(){ this.mRenderer.resetModel();}

    public void initializeModelInMemory(float[] vertices, int[] indices, Bitmap texture, float[] landmarks){
        this.mRenderer.initializeModelInMemory(vertices, indices, texture, landmarks);
    }
}
