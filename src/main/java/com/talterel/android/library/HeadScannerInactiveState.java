/*
 * State reported while the scanner is idle, with a flag telling whether session data is completed.
 */
package com.talterel.android.library;

public class HeadScannerInactiveState extends HeadScannerState {
    public boolean sessionDataCompleted;

    @Override
    public StateType getStateType() {
        return StateType.INACTIVE;
    }
}
