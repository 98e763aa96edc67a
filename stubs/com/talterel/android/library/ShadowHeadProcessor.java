// Stand-in for the native SDK library b3dJNI's head processor: after a recalibration when asked,
// it builds the session's head mesh in steps, as the settings say (resolution, enhancement,
// smoothness), and ends with the result in its session data.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

@Implements(HeadProcessor.class)
public class ShadowHeadProcessor {
    @RealObject
    private HeadProcessor realProcessor;

    private HeadProcessorSettings settings;
    private volatile HeadProcessorState.StateType stateType = HeadProcessorState.StateType.INACTIVE;
    private HeadProcessorSessionData result;
    /** Each command starts a new run; an older run stops at its next step. */
    private volatile int run;

    @Implementation
    protected boolean HeadProcessorJNI() { return true; }

    @Implementation
    protected void disposeJNI() { run++; }

    @Implementation
    protected void setHeadProcessorSettingsJNI(HeadProcessorSettings headProcessorSettings) { settings = headProcessorSettings; }

    @Implementation
    protected HeadProcessorSettings getHeadProcessorSettingsJNI() { return settings; }

    @Implementation
    protected HeadProcessorState.StateType getCurrentStateTypeJNI() { return stateType; }

    @Implementation
    protected HeadProcessorSessionData getSessionDataJNI() { return result; }

    @Implementation
    protected void clearProcessingCompletedJNI() {}

    @Implementation
    protected void startProcessingJNI(final HeadScannerSessionData sessionData) {
        final int thisRun = ++run;
        stateType = HeadProcessorState.StateType.PROCESSING;
        final ShadowHeadProcessorSettings chosen = Shadow.extract(settings);
        // The session's folder under the root output directory holds what processing makes.
        new File(chosen.getRootOutputDirectory(), sessionData.getSessionId()).mkdirs();
        Thread worker = new Thread(() -> {
            if (sessionData.isEmpty() || !new File(sessionData.getSessionDirectory()).isDirectory()) {
                stateType = HeadProcessorState.StateType.INACTIVE;
                realProcessor.reportErrorToAllObservers(new HeadProcessorError(HeadProcessorError.ErrorCode.BUILDMESH_ERROR, "no captured session"));
                return;
            }
            if (chosen.getRecalibration() && !report(thisRun, HeadProcessorProcessingState.ProcessingStage.RECALIBRATE_CAMERA, 0))
                return;
            for (int progress = 0; progress <= 100; progress += 10) {
                if (!report(thisRun, HeadProcessorProcessingState.ProcessingStage.BUILD_MESH, progress))
                    return;
            }
            HeadMesh mesh = new HeadMesh();
            ((ShadowHeadMesh) Shadow.extract(mesh)).build(chosen.getMeshResolution(), chosen.getMeshEnhancement(), chosen.getMeshSmoothness());
            HeadProcessorSessionData data = new HeadProcessorSessionData();
            ((ShadowHeadProcessorSessionData) Shadow.extract(data)).set(sessionData.getSessionId(), mesh);
            result = data;
            finish(true);
        }, "ProcessorStandIn");
        worker.setDaemon(true);
        worker.start();
    }

    @Implementation
    protected void cancelProcessingJNI() {
        run++;
        finish(false);
    }

    private boolean report(int thisRun, HeadProcessorProcessingState.ProcessingStage stage, float progress) {
        try {
            Thread.sleep(ShadowHeadScanner.STEP_MS);
        } catch (InterruptedException e) {
            return false;
        }
        if (run != thisRun)
            return false;
        HeadProcessorProcessingState state = new HeadProcessorProcessingState();
        state.processingStage = stage;
        state.progress = progress;
        realProcessor.reportUpdateToAllObservers(state);
        return true;
    }

    private void finish(boolean completed) {
        stateType = HeadProcessorState.StateType.INACTIVE;
        HeadProcessorInactiveState state = new HeadProcessorInactiveState();
        state.processingCompleted = completed;
        realProcessor.reportUpdateToAllObservers(state);
    }
}
