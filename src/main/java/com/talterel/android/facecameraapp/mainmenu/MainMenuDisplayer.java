/*
 * Supplies the main menu layout and, once that layout is on screen, looks up the four menu buttons
 * and forwards each click to the matching MainMenuController method. MainMenuContainer builds it
 * with the controller, asks getLayoutResID for the layout first, and calls afterViewSet only after
 * the view is set, because the button lookups need the inflated layout.
 */
package com.talterel.android.facecameraapp.mainmenu;

import android.view.View;
import android.widget.Button;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class MainMenuDisplayer {
    Button headBrowserButton;
    Button headScannerButton;
    Button settingButton;
    Button helpButton;

    MainMenuController controller;
    public MainMenuDisplayer(MainMenuController controller) {
        this.controller = controller;
    }
    public int getLayoutResID() {
        return R.layout.mainmenu;
    }


    public void afterViewSet() {
        // User settings are read here, before any button is wired, each time the view is set.
        controller.readSettingPressed();

        headBrowserButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.headBrowserButton);

        // Each anonymous listener only delegates; what a button actually does lives in the
        // controller.
        headBrowserButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.headBrowserButtonPressed();
            }
        });
        headScannerButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.headScannerButton);
        headScannerButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.headScannerButtonPressed();
            }
        });
        settingButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.settingButton);
        settingButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.settingButtonPressed();
            }
        });
        helpButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.helpButton);
        helpButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.helpButtonPressed();
            }
        });
    }
}
