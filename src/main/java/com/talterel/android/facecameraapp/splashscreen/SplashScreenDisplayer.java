/*
 * Shows the splash background layout and, when the saved setting asks for it, a connection-issue
 * popup over it. The popup's "how to solve" phrase becomes a colored, clickable span that opens a
 * help link through the controller. The OK button dismisses the popup, and the do-not-ask checkbox
 * flips the stored setting through the controller.
 */
package com.talterel.android.facecameraapp.splashscreen;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.MyLog;

public class SplashScreenDisplayer {

    SplashScreenController controller;

    public SplashScreenDisplayer(SplashScreenController controller) {
        this.controller = controller;
    }

    public void afterViewSet() {
        if (MainActivity.globalResources.settingService.getAlwaysShowDisconnectionDialogueBox()) {
            MyLog.error("AlwaysShowDisconnectionDialogueBox");
            MainActivity.globalResources.popupService.createCustomizedDialogueBox(R.layout.connection_issue_box);

            // The three views are looked up in the dialog returned here, not in the activity
            // layout, so connection_issue_box must contain those ids.
            final AlertDialog connectionIssueMenuDialog = MainActivity.globalResources.popupService.getCustomizedDialog();
            TextView connectionIssueTextView = connectionIssueMenuDialog.findViewById(R.id.connectionIssueTextView);
            Button okButton = connectionIssueMenuDialog.findViewById(R.id.okButton);
            final CheckBox donotAskCheckbox = connectionIssueMenuDialog.findViewById(R.id.donotAskCheckBox);

            // Outside touches do not cancel the popup; the OK button dismisses it.
            connectionIssueMenuDialog.setCanceledOnTouchOutside(false);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectionIssueMenuDialog.dismiss();
                }
            });

            // The checkbox shows the inverse of the flag: checked means "do not show again".
            donotAskCheckbox.setChecked(!MainActivity.globalResources.settingService.getAlwaysShowDisconnectionDialogueBox());

            // isChecked already reflects this click's toggle. Checked stores false, so the popup
            // is skipped on the next start; unchecked stores true.
            donotAskCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v;
                    if (checkBox.isChecked()) {
                        controller.alwaysShowDisconnectionDialogueBoxPressed(false);
                    } else {
                        controller.alwaysShowDisconnectionDialogueBoxPressed(true);
                    }
                }
            });

            String connectionIssueString = MainActivity.globalResources.activityWrapperService.getString(R.string.connection_issue);
            String linkString = MainActivity.globalResources.activityWrapperService.getString(R.string.how_to_solve);
            // The span runs from indexLink to indexLink plus the phrase length, end exclusive. For
            // example, a 12-character phrase found at 20 covers characters 20 to 31.
            final int indexLink = connectionIssueString.indexOf(linkString);

            SpannableString connectIssueSpannableString = new SpannableString(connectionIssueString);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    controller.howToSolveConnectionIssueClicked();
                }
            };
            connectIssueSpannableString.setSpan(clickableSpan, indexLink, indexLink +linkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            connectIssueSpannableString.setSpan(new ForegroundColorSpan(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink)), indexLink, indexLink+linkString.length(), 0);
            connectionIssueTextView.setText(connectIssueSpannableString);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span
            // is drawn but ignores touches. The transparent highlight avoids a colored box on
            // press.
            connectionIssueTextView.setMovementMethod(LinkMovementMethod.getInstance());
            connectionIssueTextView.setHighlightColor(Color.TRANSPARENT);

        }
    }

    public int getLayoutResID() {
        return R.layout.background;
    }

}
