/*
 * Callback interface that HeadScanner invokes for each state update and each error.
 */
package com.talterel.android.library;

public interface HeadScannerObserver {
    void onUpdate(HeadScannerState state);
    void onError(HeadScannerError error);
}
