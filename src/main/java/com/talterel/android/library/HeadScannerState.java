/*
 * Base for the scanner's states; each subclass reports a fixed StateType through getStateType.
 */
package com.talterel.android.library;

public abstract class HeadScannerState {
    public enum StateType {
        INACTIVE,
        TRACKING,
        SCANNING,
        STOPPING
    }
    public abstract StateType getStateType();
}
