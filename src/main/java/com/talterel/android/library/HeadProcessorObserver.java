/*
 * Callbacks that HeadProcessor's report methods invoke for each registered observer.
 */
package com.talterel.android.library;

public interface HeadProcessorObserver
{
    void onUpdate(HeadProcessorState currentState);
    void onError(HeadProcessorError b3dError);
}
