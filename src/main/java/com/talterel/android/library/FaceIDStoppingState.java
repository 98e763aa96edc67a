/*
 * State whose getStateType always reports STOPPING.
 */
package com.talterel.android.library;

class FaceIDStoppingState extends FaceIDState {
    FaceIDStoppingState() { super(); }
    public StateType getStateType()
    {
        return StateType.STOPPING;
    }
}
