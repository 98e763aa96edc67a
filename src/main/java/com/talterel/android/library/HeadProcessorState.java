/*
 * Base for HeadProcessor states; each subclass returns a fixed StateType.
 */
package com.talterel.android.library;

public abstract class HeadProcessorState {
    public enum StateType {
        INACTIVE,
        PROCESSING
    }

    public abstract StateType getStateType();
}
