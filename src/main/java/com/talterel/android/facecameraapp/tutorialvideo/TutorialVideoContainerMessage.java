/*
 * Holds one replaceable string behind the ContainerMessage interface, which the tutorial video
 * displayer matches against fixed keys to choose where playback starts.
 */
package com.talterel.android.facecameraapp.tutorialvideo;

import com.talterel.android.facecameraapp.ContainerMessage;

public class TutorialVideoContainerMessage implements ContainerMessage
{
    String functionName;
    public TutorialVideoContainerMessage(String fn)
    {
        functionName = fn;
    }

    @Override
    public String getContainerMessage() {
        return functionName;
    }

    @Override
    public void setContainerMessage(String m)
    {
        functionName = m;
    }

}
