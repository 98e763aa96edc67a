/*
 * Builds the head browser from one HeadBrowserData shared by a controller and a displayer, and
 * forwards the layout id and afterViewSet to them. afterViewSet is the only lifecycle hook with
 * code.
 */
package com.talterel.android.facecameraapp.headbrowser;

import com.talterel.android.facecameraapp.Container;

public class HeadBrowserContainer implements Container{
    private HeadBrowserData data;
    private HeadBrowserController controller;
    private HeadBrowserDisplayer displayer;

    public HeadBrowserContainer(){
        data = new HeadBrowserData();
        controller = new HeadBrowserController(data);
        displayer = new HeadBrowserDisplayer(controller, data);
    }

    @Override
    public int getLayoutResID() {
        return displayer.getLayoutResID();
    }

    @Override
    public void afterViewSet() {
        // The controller reads the datasets before the displayer's view setup runs.
        controller.readDatasets();
        displayer.afterViewSet();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onResume() {

    }
}
