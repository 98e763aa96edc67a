/*
 * INACTIVE state with a processingCompleted flag, false by default.
 */
package com.talterel.android.library;

public class HeadProcessorInactiveState extends HeadProcessorState {

    public boolean processingCompleted;

    public StateType getStateType() {
        return StateType.INACTIVE;
    }
}
