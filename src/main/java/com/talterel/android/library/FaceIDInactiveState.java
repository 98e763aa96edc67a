/*
 * State whose getStateType always reports INACTIVE.
 */
package com.talterel.android.library;

class FaceIDInactiveState extends FaceIDState {
    FaceIDInactiveState() { super(); }
    public StateType getStateType()
    {
        return StateType.INACTIVE;
    }
}
