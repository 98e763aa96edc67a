/*
 * PROCESSING state that reports the current stage and a progress value.
 */
package com.talterel.android.library;

public class HeadProcessorProcessingState extends HeadProcessorState {

    public enum ProcessingStage
    {
        RECALIBRATE_CAMERA,
        BUILD_MESH;
    }

    /**
     * Defaults to BUILD_MESH; progress defaults to 0.0 until assigned.
     */
    public ProcessingStage processingStage = ProcessingStage.BUILD_MESH;
    public float progress;

    public StateType getStateType() {
        return StateType.PROCESSING;
    }
}
