/*
 * Lifecycle contract that every screen container follows under the activity.
 */
package com.talterel.android.facecameraapp;

public interface Container
{
    int getLayoutResID();

    void afterViewSet();

    void onResume();

    void onPause();

    void onExit();
}
