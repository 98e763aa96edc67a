/*
 * Drives the SDK head processor on a finished scanner session. initialize creates the processor,
 * creates the output folder, points the shared processor settings at that folder with automatic
 * file output turned off, and registers this object as observer. startFaceProcessing then copies
 * the user's enhancement, smoothness and calibration choices, plus the requested resolution, into
 * those settings before starting. Processor updates are cached as the current state and, like
 * errors, passed on to an optional listener. GlobalResources.initialize and then initialize must
 * run before the other methods, since both the settings and the processor are dereferenced.
 */
package com.talterel.android.facecameraapp.globalresources;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.HeadProcessor;
import com.talterel.android.library.HeadProcessorError;
import com.talterel.android.library.HeadProcessorInactiveState;
import com.talterel.android.library.HeadProcessorObserver;
import com.talterel.android.library.HeadProcessorSessionData;
import com.talterel.android.library.HeadProcessorSettings;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.HeadScannerSessionData;

public class HeadProcessorService implements HeadProcessorObserver{

    private HeadProcessor headProcessor;
    /**
     * Holds the last state reported by the processor. It starts inactive, and
     * resetHeadProcessorInactiveState can set it back to inactive without any processor callback.
     */
    private HeadProcessorState processorState = new HeadProcessorInactiveState();
    private HeadProcessorServiceListener headProcessorServiceListener;

    public void setHeadProcessorServiceListener(HeadProcessorServiceListener headProcessorServiceListener){ this.headProcessorServiceListener = headProcessorServiceListener; }

    public HeadProcessorState getHeadProcessorState(){ return this.processorState; }

    public void resetHeadProcessorInactiveState(){ this.processorState = new HeadProcessorInactiveState(); }

    /**
     * Requires initialize first; it returns whatever session data the processor currently holds.
     */
    public HeadProcessorSessionData getHeadProcessorSessionData(){ return headProcessor.getSessionData(); }

    public void initialize(){

        headProcessor = new HeadProcessor();

        // create output directory
        MainActivity.globalResources.diskService.createDirectory(GlobalResources.outputFolder);
        // used for storing processor output files
        MainActivity.globalResources.headProcessorSettings.setRootOutputDirectory(GlobalResources.outputFolder.getAbsolutePath());
        // output files are not written automatically by the processor
        MainActivity.globalResources.headProcessorSettings.enableAutoOutput(false);
        // Settings are applied here and again in each startFaceProcessing call, which reapplies
        // them after its own changes.
        headProcessor.setHeadProcessorSettings(MainActivity.globalResources.headProcessorSettings);

        headProcessor.registerObserver(this);
    }

    public void cancelFaceProcessing(){ headProcessor.cancelProcessing();}

    public void startFaceProcessing(HeadScannerSessionData headScannerSessionData, HeadProcessorSettings.MeshResolution meshResolution){

        MainActivity.globalResources.headProcessorSettings.setMeshEnhancement(MainActivity.globalResources.settingService.getEnhancement());
        MainActivity.globalResources.headProcessorSettings.setMeshSmoothness(MainActivity.globalResources.settingService.getSmoothness());
        MainActivity.globalResources.headProcessorSettings.setMeshResolution(meshResolution);

        // Recalibration is set from the calibration setting on every run, so a value from a
        // previous run never carries over.
        if(MainActivity.globalResources.settingService.getCalibrationOn()) MainActivity.globalResources.headProcessorSettings.enableRecalibration(true);
        else MainActivity.globalResources.headProcessorSettings.enableRecalibration(false);

        headProcessor.setHeadProcessorSettings(MainActivity.globalResources.headProcessorSettings);

        // Progress and failures come back through the onUpdate and onError callbacks registered in
        // initialize.
        headProcessor.startProcessing(headScannerSessionData);
    }

    //==================================== helpers ===========================================

    private void reportUpdate(HeadProcessorState headProcessorState){ if(headProcessorServiceListener != null) headProcessorServiceListener.onUpdate(headProcessorState); }

    private void reportError(HeadProcessorError headProcessorError){ if(headProcessorServiceListener != null) headProcessorServiceListener.onError(headProcessorError); }

    //==================================== overrides (HeadProcessorObserver) ==================

    @Override
    public void onUpdate(HeadProcessorState headProcessorState) {

        // Stored before notifying, so the listener already sees the new value through
        // getHeadProcessorState.
        processorState = headProcessorState;
        reportUpdate(headProcessorState);
    }

    /**
     * Errors leave processorState unchanged; they are only forwarded, and are dropped when no
     * listener is set.
     */
    @Override
    public void onError(HeadProcessorError headProcessorError) { reportError(headProcessorError); }

    //==================================== nested classes/interfaces ==========================

    public interface HeadProcessorServiceListener{
        void onUpdate(HeadProcessorState headProcessorState);
        void onError(HeadProcessorError headProcessorError);
    }
}
