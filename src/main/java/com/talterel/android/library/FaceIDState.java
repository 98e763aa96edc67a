/*
 * Base for FaceID states; each subclass returns a fixed StateType.
 */
package com.talterel.android.library;

abstract class FaceIDState {
    public enum StateType
    {
        INACTIVE,
        VERIFYING,
        STOPPING;
    }

    public abstract StateType getStateType();
}
