package com.talterel.android.library;

public class HeadScannerTrackingState extends HeadScannerState {
    public enum FacePosition {
        /**
         * Scanning should wait until this value is reported.
         */
        READY_TO_SCAN, ///< In this state, tracking is completed and scanning function may be called
        FACE_NOT_FOUND, ///< Face detection has failed
        FACE_NOT_FRONTAL, ///< Face is not looking towards camera
        FACE_TOO_CLOSE, ///< Face is too close to the camera
        FACE_TOO_FAR, ///< Face is too far from the camera
        FACE_NOT_CENTERED, ///< Face is not centered
        NOT_AVAILABLE ///< Face position is not available
    }

    /**
     * These defaults hold until tracking supplies a face position and distance.
     */
    public FacePosition facePosition = FacePosition.NOT_AVAILABLE;
    public float faceDistance = 0.0f;

    @Override
    public StateType getStateType() {
        return StateType.TRACKING;
    }
}
