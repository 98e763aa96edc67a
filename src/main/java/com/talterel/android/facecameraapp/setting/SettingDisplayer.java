/*
 * Binds the setting screen's controls to the shared settingService. afterViewSet first reloads the
 * settings file through the controller. Then for most controls it looks up the view, shows the
 * stored value, and attaches a listener that writes user changes back through the controller. Some
 * controls interact: the front and back camera boxes act as a pair with the checked one disabled,
 * the ring light box moves the header margin, and the smoothing label moves with the bar. View
 * fields are filled only in afterViewSet, so setLogoutEnabled and the helpers need it to have run
 * first.
 */
package com.talterel.android.facecameraapp.setting;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.globalresources.SettingService;

public class SettingDisplayer {

    /**
     * Receives every user change; this class only reads settingService, through getters, and never
     * writes to it directly.
     */
    private SettingController controller;

    private CheckBox nameCheckbox;
    private CheckBox emailCheckbox;
    private RadioGroup processResolutionRadioGroup;
    private RadioButton ldRadioButton;
    private RadioButton sdRadioButton;
    private RadioButton hdRadioButton;
    /**
     * The two camera boxes stand in for a two-way choice. Their listeners clear the other box when
     * one becomes checked and disable the chosen one, so it cannot be cleared by tapping it.
     */
    private CheckBox frontCameraCheckbox;
    private CheckBox backCameraCheckbox;
    private RelativeLayout settingHeaderLayout;
    private CheckBox calibrationCheckBox;
    private Button calibrationRestoreButton;
    private CheckBox ringLightCheckbox;
    private ImageButton backButton;

    private CheckBox screenLightCheckBox;

    private CheckBox byColorCheckbox;
    private CheckBox byLandmarksCheckbox;
    /**
     * The label is repositioned along the bar whenever the smoothing value changes.
     */
    private TextView smoothingBarTextView;
    private SeekBar smoothingSeekBar;

    /**
     * Only the logout button's state is ever changed, through setLogoutEnabled; the login button
     * keeps its layout state.
     */
    private Button sketchfabLogin;
    private Button sketchfabLogout;

    public SettingDisplayer(SettingController controller) {
        this.controller = controller;
    }

    public int getLayoutResID() {
        return R.layout.setting;
    }

    /**
     * Called from the container's afterViewSet, after the layout from getLayoutResID is set, since
     * every lookup here goes through activityWrapperService.findViewById.
     */
    public void afterViewSet() {
        backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.settingsBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.backButtonPressed();
            }
        });
        // The enlarged touch area is applied later, after layout; see setBackButtonArea.
        setBackButtonArea();

        // The reload happens before any getter below, so every value shown here is read after it.
        controller.readSettingPressed();

        //ask for name
        nameCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.nameCheckBox);
        nameCheckbox.setChecked(MainActivity.globalResources.settingService.getAskForNameAfterScan());
        // A click listener is used rather than a checked-change one, so setChecked calls like the
        // one above never reach the controller.
        nameCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked)
                    controller.nameBoxPressed(true);
                else
                    controller.nameBoxPressed(false);
            }
        });

        //ask for email
        emailCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.emailCheckBox);
        emailCheckbox.setChecked(MainActivity.globalResources.settingService.getAskForEmailAfterScan());
        emailCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked)
                    controller.emailBoxPressed(true);
                else
                    controller.emailBoxPressed(false);
            }
        });

        //process resolution
        processResolutionRadioGroup = MainActivity.globalResources.activityWrapperService.findViewById(R.id.processResolutinRadioButtonGroup);
        ldRadioButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.ldRadioButton);
        sdRadioButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.sdRadioButton);
        hdRadioButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.hdRadioButton);

        // Only the first set flag in LD, SD, HD order is shown, and if none is set no button
        // starts checked. The group is checked before the listener below is attached, so this does
        // not write back.
        if (MainActivity.globalResources.settingService.getProcessLD()) {
            MyLog.error("LD");
            processResolutionRadioGroup.check(ldRadioButton.getId());
        } else if (MainActivity.globalResources.settingService.getProcessSD()) {
            MyLog.error("SD");
            processResolutionRadioGroup.check(sdRadioButton.getId());
        } else if (MainActivity.globalResources.settingService.getProcessHD()) {
            MyLog.error("HD");
            processResolutionRadioGroup.check(hdRadioButton.getId());
        }

        processResolutionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                                                   @Override
                                                                   public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                       // Maps the checked id to its position in the group,
                                                                       // so the cases depend on the layout order of the
                                                                       // buttons: index 0 is LD, 1 is SD, 2 is HD. An id
                                                                       // that is not a direct child gives -1 from
                                                                       // indexOfChild, matches no case, and saves nothing.
                                                                       RadioButton rb = MainActivity.globalResources.activityWrapperService.findViewById(checkedId);

                                                                       int index = processResolutionRadioGroup.indexOfChild(rb);
                                                                       switch (index) {
                                                                           case 0:
                                                                               // Each case sets its own flag and clears the other
                                                                               // two, so after any user choice exactly one process
                                                                               // flag is set.
                                                                               controller.processLDPressed(true);
                                                                               controller.processSDPressed(false);
                                                                               controller.processHDPressed(false);
                                                                               break;
                                                                           case 1:
                                                                               controller.processSDPressed(true);
                                                                               controller.processLDPressed(false);
                                                                               controller.processHDPressed(false);
                                                                               break;
                                                                           case 2:
                                                                               controller.processHDPressed(true);
                                                                               controller.processLDPressed(false);
                                                                               controller.processSDPressed(false);
                                                                               break;
                                                                       }
                                                                   }
                                                               }
        );


        //front camera
        frontCameraCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.frontCameraCheckBox);
        // The box matching the stored choice starts checked and disabled; otherwise this box only
        // starts unchecked, keeping its layout enabled state.
        if (MainActivity.globalResources.settingService.getCameraChoice().equals(SettingService.CameraChoice.FRONTCAMERA)) {
            frontCameraCheckbox.setChecked(true);
            frontCameraCheckbox.setEnabled(false);
        } else {
            frontCameraCheckbox.setChecked(false);
        }
        // Only a click that checks the box acts. It saves the front camera choice, disables this
        // box and re-enables the back box.
        frontCameraCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    controller.cameraChoiceChanged(SettingService.CameraChoice.FRONTCAMERA);
                    frontCameraCheckbox.setEnabled(false);
                    backCameraCheckbox.setEnabled(true);
                }
            }
        });

        // Fires on every check change, programmatic ones included, and clears the back box
        // whenever this box becomes checked. backCameraCheckbox is assigned further down; this
        // listener first fires on a later change of the front box.
        frontCameraCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    backCameraCheckbox.setChecked(false);
                }
            }
        });


        //back camera
        backCameraCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.backCameraCheckBox);
        if (MainActivity.globalResources.settingService.getCameraChoice().equals(SettingService.CameraChoice.BACKCAMERA)) {
            backCameraCheckbox.setChecked(true);
            backCameraCheckbox.setEnabled(false);
        } else {
            backCameraCheckbox.setChecked(false);
        }
        // By the time this runs, the click has already checked the box, and its checked-change
        // listener has cleared the front box. The confirmation only decides whether that state is
        // kept and saved.
        backCameraCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    // Ask for confirmation before switching to the back camera
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Confirming saves the back camera choice, also sets the scanning
                                // mode to DEGREE270EXT, then swaps which box is disabled.
                                controller.cameraChoiceChanged(SettingService.CameraChoice.BACKCAMERA);
                                controller.scanningModeChanged(SettingService.ScanningMode.DEGREE270EXT);
                                frontCameraCheckbox.setEnabled(true);
                                backCameraCheckbox.setEnabled(false);

                                dialog.cancel();
                            }
                        };

                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining restores the boxes to front-checked and
                                // back-unchecked. No setting is written, so the stored choice
                                // stays as it was.
                                frontCameraCheckbox.setChecked(true);
                                backCameraCheckbox.setChecked(false);
                                dialog.cancel();
                            }
                        };

                        MainActivity.globalResources.popupService.createPopup(MainActivity.globalResources.activityWrapperService.getString(R.string.switch_to_back_camera), MainActivity.globalResources.activityWrapperService.getString(R.string.no), negativeListener, MainActivity.globalResources.activityWrapperService.getString(R.string.yes), positiveListener);

                } else {
                    // Reached when the back box is unchecked by a click, which is only possible
                    // while it is enabled; the choice is set to the front camera.
                    controller.cameraChoiceChanged(SettingService.CameraChoice.FRONTCAMERA);
                }
            }
        });

        // Mirrors the front box's listener: checking the back box clears the front box.
        backCameraCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    frontCameraCheckbox.setChecked(false);
                }
            }
        });

        settingHeaderLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.settingsHeaderLayout);
        // The header's top margin starts from the stored ring light flag.
        updateMarginForRingLight();

        //camera calibration
        calibrationCheckBox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.cameraCalibrationCheckBox);
        calibrationCheckBox.setChecked(MainActivity.globalResources.settingService.getCalibrationOn());
        calibrationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked)
                    controller.calibrationOnChecked(true);
                else
                    controller.calibrationOnChecked(false);
            }
        });

        calibrationRestoreButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.calibrationRestoreButton);
        // ORs the underline flag into the existing paint flags, so any flags already set are kept.
        calibrationRestoreButton.setPaintFlags(calibrationRestoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        //Disable the restore button if the device Id is empty
        if (MainActivity.globalResources.depthCameraService.getDeviceId().equals("")) {
            disableRestoreButton();
        } else {
            enableRestoreButton();
        }

        calibrationRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        controller.restoreFactoryCalibData();

                        dialog.cancel();
                    }
                };

                // Only positiveListener calls restoreFactoryCalibData; the No choice gets null
                // instead of a listener.
                MainActivity.globalResources.popupService.createPopup(MainActivity.globalResources.activityWrapperService.getString(R.string.restore_calibration_to_factory), MainActivity.globalResources.activityWrapperService.getString(R.string.no), null, MainActivity.globalResources.activityWrapperService.getString(R.string.yes), positiveListener);

            }
        });


        //ringlight
        ringLightCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.ringLightCheckbox);
        ringLightCheckbox.setChecked(MainActivity.globalResources.settingService.getRingLightAttached());
        ringLightCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                // Both branches save the flag first and then recompute the margin.
                // updateMarginForRingLight reads the flag back from settingService, so the reverse
                // order would apply the old margin.
                if (checked) {
                    controller.ringLightAttachChecked(true);
                    updateMarginForRingLight();
                } else {
                    controller.ringLightAttachChecked(false);
                    updateMarginForRingLight();
                }
            }
        });

        //postprocessing options
        byColorCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.byColorCheckbox);
        byColorCheckbox.setChecked(MainActivity.globalResources.settingService.getEnhanceByColor());
        byColorCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked)
                    controller.byColorBoxPressed(true);
                else
                    controller.byColorBoxPressed(false);
            }
        });

        byLandmarksCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.byLandmarksCheckbox);
        byLandmarksCheckbox.setChecked(MainActivity.globalResources.settingService.getEnhanceByLandmarks());
        byLandmarksCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked)
                    controller.byLandmarksBoxPressed(true);
                else
                    controller.byLandmarksBoxPressed(false);
            }
        });

        smoothingBarTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.smoothingBarTextView);
        smoothingSeekBar = MainActivity.globalResources.activityWrapperService.findViewById(R.id.smoothingSeekBar);
        // The stored smoothness is applied before the change listener is attached below, so this
        // setProgress does not go through it.
        smoothingSeekBar.setProgress(MainActivity.globalResources.settingService.getSmoothness());
        // Zero is shown as the word None rather than a number, the same rule onProgressChanged
        // uses.
        if (MainActivity.globalResources.settingService.getSmoothness() == 0) {
            smoothingBarTextView.setText("None");
        } else {
            smoothingBarTextView.setText("" + MainActivity.globalResources.settingService.getSmoothness());
        }

        // Initial label position uses a fixed width of 1200
        int val = (MainActivity.globalResources.settingService.getSmoothness() * (1200 - (smoothingSeekBar.getThumbOffset() * 2))) / smoothingSeekBar.getMax();

        // thumbOffset / 2 is integer division, so an odd offset of 15 adds 7. Continuing the
        // example with getX() at 0, thumbOffset 20 adds 10 and x = 0 + 580 + 10 = 590.
        float x = smoothingSeekBar.getX() + val + (smoothingSeekBar.getThumbOffset() / 2);
        smoothingBarTextView.setX(x);

        smoothingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last value seen, starting at the stored one. Dragging only moves the label; the
            // setting is saved once, when the touch ends.
            int progress = smoothingSeekBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;

                // Same mapping as the initial placement, but using the bar's measured width. For
                // example, progress 25, width 800, thumbOffset 20 and max 100 give (25 * 760) /
                // 100 = 190 pixels along the track.
                int val = (progress * (seekBar.getWidth() - 2 * seekBar.getThumbOffset())) / seekBar.getMax();

                if (progress == 0) {
                    smoothingBarTextView.setText("None");
                } else {
                    smoothingBarTextView.setText("" + progressValue);
                }

                // The label's x is set absolutely from the bar's own x, so where the label was
                // before does not affect the result.
                float x = seekBar.getX() + val + seekBar.getThumbOffset() / 2;
                smoothingBarTextView.setX(x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the last value seen while dragging; changes that arrive without a touch
                // ending are not saved here.
                controller.smoothingChangedTo(progress);
            }
        });

        sketchfabLogin = MainActivity.globalResources.activityWrapperService.findViewById(R.id.sketchfabLoginButton);
        sketchfabLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout button state is refreshed before login is requested, so it reflects
                // the login status at that moment; SettingContainer.onResume refreshes it again.
                setLogoutEnabled();
                controller.loginPressed();
            }
        });

        sketchfabLogout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.sketchfabLogoutButton);
        sketchfabLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.logoutPressed();
            }
        });

        setLogoutEnabled(); // Disable the logout button if not logged in.
    };

    /**
     * Package-private so SettingContainer.onResume can call it. It queries
     * sketchfabService.checkLoggedIn on every call and pairs the enabled state with a matching
     * text color resource. It uses the sketchfabLogout field, so afterViewSet must have run.
     */
    void setLogoutEnabled() {
        if (!MainActivity.globalResources.sketchfabService.checkLoggedIn()) {
            sketchfabLogout.setEnabled(false);
            sketchfabLogout.setTextColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray));
        } else {
            sketchfabLogout.setEnabled(true);
            sketchfabLogout.setTextColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink));
        }
    }

    private boolean atLeastOneProcessTypeIsChecked() {
        boolean processLD = MainActivity.globalResources.settingService.getProcessLD();
        boolean processSD = MainActivity.globalResources.settingService.getProcessSD();
        boolean processHD = MainActivity.globalResources.settingService.getProcessHD();

        return processLD | processSD | processHD;
    }

    private void disableRadioButton(RadioButton radioButton) {
        radioButton.setEnabled(false);
        radioButton.setTextColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray));
    }

    private void enableRadioButton(RadioButton radioButton) {
        radioButton.setEnabled(true);
        radioButton.setTextColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink));
    }

    /**
     * Both restore helpers pass the change to activityWrapperService.runOnUiThread instead of
     * touching the button directly. They differ only in the enabled flag and the text color
     * resource.
     */
    private void disableRestoreButton() {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrationRestoreButton.setEnabled(false);
                calibrationRestoreButton.setTextColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray));
            }
        });
    }

    private void enableRestoreButton() {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrationRestoreButton.setEnabled(true);
                calibrationRestoreButton.setTextColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink));
            }
        });
    }

    private void setBackButtonArea() {
        final View parent = (View) backButton.getParent();
        // Posted to the parent's message queue, so getHitRect reads the button's bounds after
        // layout has given it a size.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                backButton.getHitRect(rect);
                // Grows the hit rect by 300 pixels on each side. A button at (20, 20, 120, 120)
                // becomes (-280, -280, 420, 420), and touches there on the parent go to the
                // button. A view holds one touch delegate, so this replaces any the parent had.
                rect.top -= 300;
                rect.left -= 300;
                rect.bottom += 300;
                rect.right += 300;
                parent.setTouchDelegate(new TouchDelegate(rect, backButton));
            }
        });
    }

    /**
     * Reads the ring light flag from settingService, not from the checkbox, so it follows the
     * stored state.
     */
    private void updateMarginForRingLight() {

        int dp;
        if (MainActivity.globalResources.settingService.getRingLightAttached()) {
            dp = 95;
        } else {
            dp = 36;
        }

        float density = MainActivity.globalResources.activityWrapperService.getDisplayMetricsDensity();
        // Converts dp to pixels by the display density and truncates. For example, 95 dp at
        // density 2.625 gives 249.375, so 249 pixels; 36 dp at density 2.0 gives 72.
        int margin = (int) (dp * density);

        // The cast needs the header's layout params to be RelativeLayout ones. setLayoutParams is
        // called again so the changed margin is applied.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) settingHeaderLayout.getLayoutParams();
        lp.topMargin = margin;
        settingHeaderLayout.setLayoutParams(lp);
    }
}
