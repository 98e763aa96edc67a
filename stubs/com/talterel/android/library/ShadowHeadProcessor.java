// Stand-in for the native SDK library b3dJNI's head processor.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HeadProcessor.class)
public class ShadowHeadProcessor {
    private HeadProcessorSettings settings;
    private HeadProcessorState.StateType stateType = HeadProcessorState.StateType.INACTIVE;

    @Implementation
    protected boolean HeadProcessorJNI() { return true; }

    @Implementation
    protected void setHeadProcessorSettingsJNI(HeadProcessorSettings headProcessorSettings) { settings = headProcessorSettings; }

    @Implementation
    protected HeadProcessorSettings getHeadProcessorSettingsJNI() { return settings; }

    @Implementation
    protected HeadProcessorState.StateType getCurrentStateTypeJNI() { return stateType; }
}
