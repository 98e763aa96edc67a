/*
 * State without fields that only reports the STOPPING type.
 */
package com.talterel.android.library;

public class HeadScannerStoppingState extends HeadScannerState {
    @Override
    public StateType getStateType() {
        return StateType.STOPPING;
    }
}
