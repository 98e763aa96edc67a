/*
 * Java handle to a native head mesh. Each public method forwards straight to a native counterpart
 * on the caller's thread, with no queuing and no Java-side state apart from nativeHandle. File
 * operations report problems through a returned HeadProcessorSessionDataError rather than by
 * throwing. Native memory is released either by dispose or by the finalizer when the object is
 * garbage-collected.
 */
package com.talterel.android.library;

import android.graphics.Bitmap;

public class HeadMesh {
    /**
     * Not assigned anywhere in the Java code shown.
     */
    private long nativeHandle;

    private native boolean HeadMeshJNI();
    private native void disposeJNI();

    /**
     * Call this to release native memory without waiting for garbage collection.
     */
    public void dispose() {
        disposeJNI();
    }

    private native void setCoordinateUnitJNI(HeadProcessorSettings.MeshCoordinateUnit coordUnit);

    public void setCoordinateUnit(HeadProcessorSettings.MeshCoordinateUnit coordUnit) {
        setCoordinateUnitJNI(coordUnit);
    }

    private native HeadProcessorSettings.MeshCoordinateUnit getCoordinateUnitJNI();

    public HeadProcessorSettings.MeshCoordinateUnit getCoordinateUnit() {
        return getCoordinateUnitJNI();
    }

    private native void setMeshResolutionJNI(HeadProcessorSettings.MeshResolution res);

    public void setMeshResolution(HeadProcessorSettings.MeshResolution res) {
        setMeshResolutionJNI(res);
    }

    private native HeadProcessorSettings.MeshResolution getMeshResolutionJNI();

    public HeadProcessorSettings.MeshResolution getMeshResolution() {
        return getMeshResolutionJNI();
    }

    private native HeadProcessorSessionDataError readJNI(String inputFile);

    /**
     * Failure shows up only in the returned error's errorCode, so callers must inspect it.
     */
    public HeadProcessorSessionDataError read(String inputFile) {
        return readJNI(inputFile);
    }

    private native HeadProcessorSessionDataError writeJNI(String outputFile);

    public HeadProcessorSessionDataError write(String outputFile) {
        return writeJNI(outputFile);
    }

    private native Polygons getMeshPolysJNI();

    public Polygons getMeshPolys() {
        return getMeshPolysJNI();
    }


    private native Bitmap getFrontalImageJNI();

    public Bitmap getFrontalImage() {
        return getFrontalImageJNI();
    }

    /**
     * Public, unlike the other native methods here, so callers can skip the wrapper below.
     */
    public native Bitmap[] getProfileImagesJNI();

    public Bitmap[] getProfileImages() {
        return getProfileImagesJNI();
    }

    private native Bitmap getTextureMapJNI();

    public Bitmap getTextureMap() {
        return getTextureMapJNI();
    }


    private native Landmarks getLandmarksJNI();

    public Landmarks getLandmarks() {
        return getLandmarksJNI();
    }


    private native HeadProcessorSessionDataError exportMeshJNI(String outputDir,String fileName);

    public HeadProcessorSessionDataError exportMesh(String outputDir, String fileName) {
        return exportMeshJNI(outputDir, fileName);
    }

    private native HeadProcessorSessionDataError writeLandmarksJNI(String outputDir, String landmarkFileName, boolean objSpace, String objFileName);

    /**
     * objSpace and objFileName are passed to native code together with the landmark file name and
     * directory.
     */
    public HeadProcessorSessionDataError writeLandmarks(String outputDir, String landmarkFileName, boolean objSpace, String objFileName) {
        return writeLandmarksJNI(outputDir,landmarkFileName, objSpace,objFileName);
    }

    private native boolean isEmptyJNI();

    public boolean isEmpty() {
        return isEmptyJNI();
    }


    /**
     * The boolean result of native construction is ignored, so a failure is not signalled here.
     */
    public HeadMesh() {
        HeadMeshJNI();
    }

    /**
     * Runs disposeJNI when the garbage collector finalizes the object.
     */
    protected void finalize() throws Throwable {
        disposeJNI();
    }


}
