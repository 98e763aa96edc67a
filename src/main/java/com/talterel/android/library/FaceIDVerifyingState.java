/*
 * VERIFYING state that carries a progress status and match scores.
 */
package com.talterel.android.library;

class FaceIDVerifyingState extends FaceIDState {
    public enum VerifyingStatus
    {
        READY_TO_VERIFY,
        FRAMES_SYNCED,
        FACE_DETECTING,
        FACE_VERIFIED,
        NOT_AVAILABLE;
    }

    /**
     * Stays NOT_AVAILABLE until something assigns it.
     */
    public VerifyingStatus verifyingStatus=VerifyingStatus.NOT_AVAILABLE;
    /**
     * Null until assigned; no Java code here fills it.
     */
    public double[] matchPercentage;

    FaceIDVerifyingState() { super(); }
    public StateType getStateType()
    {
        return StateType.VERIFYING;
    }
}
