/*
 * Shows alert dialogs, layout-based dialogs and toasts for MainActivity. Each one is posted
 * through runOnUiThread, so callers on background threads can use it. Each create method keeps the
 * dialog it built in its own field, which the matching getter returns. The dialog is assigned
 * inside the posted Runnable, so a background caller reading the getter right away may get the
 * previous dialog or null. A call made on the UI thread runs the Runnable at once.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class PopupService {
    MainActivity activity;
    AlertDialog alertDialog;
    AlertDialog customizedDialog;
    AlertDialog sketchfabDialog;
    AlertDialog dropDownMenuDialog;

    public PopupService(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * When negativeButtonClick is null, the negative button gets a listener that cancels the
     * dialog. The builder is made not cancelable, but the dialog is later set to close on an
     * outside touch.
     */
    public void createPopup(String message, String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonClick,
                            String positiveButtonTitle, DialogInterface.OnClickListener positiveButtonClick) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setMessage(message);

        if (negativeButtonClick == null) {
            alertDialogBuilder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            alertDialogBuilder.setNegativeButton(negativeButtonTitle, negativeButtonClick);
        }

        alertDialogBuilder.setPositiveButton(positiveButtonTitle, positiveButtonClick);
        alertDialogBuilder.setCancelable(false);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Overwrites any earlier alertDialog reference, so getAlertDialog only ever
                // returns the most recent popup.
                alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                // The buttons exist only once the dialog is shown, so colouring and layout changes
                // wait for onShow. Both buttons get the same colour. The positive button is pushed
                // left and the negative right. The casts assume the button bar lays its buttons
                // out in a LinearLayout.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                        int color = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink);

                        negativeButton.setTextColor(color);
                        positiveButton.setTextColor(color);

                        LinearLayout.LayoutParams positiveButtonLP = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                        positiveButtonLP.gravity = Gravity.LEFT;

                        LinearLayout.LayoutParams negativeButtonLP = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                        negativeButtonLP.gravity = Gravity.RIGHT;

                        positiveButton.setLayoutParams(positiveButtonLP);
                        negativeButton.setLayoutParams(negativeButtonLP);
                    }
                });
                alertDialog.show();
            }
        });
    }

    public AlertDialog getAlertDialog() {
        return this.alertDialog;
    }

    /**
     * Inflates the dialog body from a layout resource ID with no buttons or message. The sketchfab
     * and drop-down variants below do the same, differing only in which field stores the result.
     */
    public void createCustomizedDialogueBox(int layoutID) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setView(layoutID);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customizedDialog = alertDialogBuilder.create();
                customizedDialog.show();
            }
        });
    }

    public AlertDialog getCustomizedDialog() {
        return this.customizedDialog;
    }


    public void createSketchfabDialogueBox(int layoutID) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setView(layoutID);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sketchfabDialog = alertDialogBuilder.create();
                sketchfabDialog.show();
            }
        });
    }

    public AlertDialog getSketchfabDialog() {
        return this.sketchfabDialog;
    }
    
    public void createDropDownMenuDialogueBox(int layoutID) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setView(layoutID);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dropDownMenuDialog = alertDialogBuilder.create();
                dropDownMenuDialog.show();
            }
        });
    }

    public AlertDialog getDropDownMenuDialog() {
        return this.dropDownMenuDialog;
    }

    /**
     * Uses the long toast duration. message is final so the Runnable can capture it.
     */
    public void createToast(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });

    }
}
