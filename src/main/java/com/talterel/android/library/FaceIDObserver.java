/*
 * Callback pair that FaceID.reportUpdateToAllObservers and reportErrorToAllObservers call for each
 * registered observer.
 */
package com.talterel.android.library;

interface FaceIDObserver
{
    void onUpdate(FaceIDState currentState);
    void onError(FaceIDError b3dError);
}
