/*
 * Carries one string payload handed to a container when switching screens.
 */
package com.talterel.android.facecameraapp;

public interface ContainerMessage
{
    String getContainerMessage();

    void setContainerMessage(String message);
}
