/*
 * Manages the form where the user enters a name and email after a scan. Its views are looked up
 * from the activity, and each box can be hidden when the form is built. As with the progress bar,
 * setVisibility records a wanted state and updateVisibility applies it to the layout.
 * getPreviousInfo fills the boxes from saved preferences, or else from the Info.yml of a session
 * folder. clearEditText saves the entered values to preferences, empties the boxes and returns
 * them.
 */
package com.talterel.android.facecameraapp.headscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class UserInfoForm {

    private LinearLayout userInfoLayout;

    private LinearLayout emailBoxLayout;
    private EditText emailAddressBox;
    private LinearLayout nameBoxLayout;
    private EditText nameBox;
    private Button cancelInfoButton;
    private Button saveButton;
    private CheckBox usePreviousCheckbox;
    /**
     * Root output folder; each session is a subfolder, and getPreviousInfo lists it to find an
     * earlier Info.yml.
     */
    private final String path;
    private boolean visibility;
    private boolean isNameVisible;    // whether the name box is shown
    private boolean isEmailVisible;   // whether the email box is shown


    /**
     * The views are found through the activity wrapper, so the layout holding these ids must
     * already be set when the form is built.
     */
    public UserInfoForm(boolean nameIsVisible, boolean emailIsVisible){

        // Path information

        path = GlobalResources.outputFolder.getAbsolutePath();

        visibility = false;

        // Which view are used?
        isNameVisible = nameIsVisible;
        isEmailVisible = emailIsVisible;

        // Get resources
        userInfoLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.emailLayout);
        emailBoxLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.emailBoxLayout);
        emailAddressBox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.email_address);
        nameBoxLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.nameBoxLayout);
        nameBox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.nameEditText);
        cancelInfoButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.cancelInfoButton);
        saveButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.saveButton);
        usePreviousCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.usePreviousCheckbox);
    }

    public boolean getVisibility(){
        return visibility;
    }

    void updateVisibility(){
        // Box visibility is applied only when the layout goes from GONE to VISIBLE, so changing
        // the flags later has no effect while it is showing.
        if(userInfoLayout.getVisibility()==View.GONE && visibility){
            userInfoLayout.setVisibility(View.VISIBLE);

            // make a decision on whether to keep some invisible

            if(isNameVisible){
                nameBoxLayout.setVisibility(View.VISIBLE);
            }
            else{
               nameBoxLayout.setVisibility(View.GONE);
            }

            if(isEmailVisible){
                emailBoxLayout.setVisibility(View.VISIBLE);
            }
            else{
                emailBoxLayout.setVisibility(View.GONE);
            }

        }
        else if(userInfoLayout.getVisibility()==View.VISIBLE && visibility==false){
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    void setVisibility(int v){
        // Asking to show a form whose two boxes are both hidden leaves it hidden; values other
        // than VISIBLE and GONE leave the flag unchanged.
        if(v==View.VISIBLE)
            if(!isEmailVisible && !isNameVisible)
                visibility = false;
            else
                visibility = true;
        else if(v==View.GONE)
            visibility = false;
    }

    // Register callback from container
    void setCancelInfoButtonOnClickListener(View.OnClickListener listener){
        cancelInfoButton.setOnClickListener(listener);
    }

    void setSaveButtonOnClickListener(View.OnClickListener listener){
        saveButton.setOnClickListener(listener);
    }

    void setCheckboxOnClickListener(View.OnClickListener listener){
        usePreviousCheckbox.setOnClickListener(listener);
    }

    // Get the last used email and name
    void getPreviousInfo(){
        // Gets content from the preferences first
        SharedPreferences preferences = MainActivity.globalResources.activityWrapperService.getActivity().getPreferences(Context.MODE_PRIVATE);
        // Missing keys default to the empty string, so a stored empty value and a missing one are
        // handled the same.
        String name = preferences.getString("Name", "");
        String email = preferences.getString("Email", "");

        // read from disk if preference is empty
        if (email.isEmpty() && name.isEmpty()){
            // List the content of the output folder
            ArrayList<File> paths = MainActivity.globalResources.diskService.readDirectory(path, true, false);
            // Entry 1 is taken as the most recent session; with none, the boxes stay as they are
            if (paths.size() < 2)
                return;
            // Entry 1 is used, so at least two entries are needed. With fewer, the method returns
            // early and the boxes keep their text.
            String previousPath = paths.get(1).getAbsolutePath();

            // get the most recent session location to extract the info data
            File file = new File(previousPath + "/Info.yml");
            // Stays null when the session has no Info.yml, and then no box is changed.
            Map<String, Object> savedInfo = null;
            if (file.exists()) {
                // Read the yaml data
                savedInfo = MainActivity.globalResources.diskService.readYmlFile(file);
            }
            // Fill the boxes from the saved info
            if (savedInfo != null)
                for (String item : savedInfo.keySet())
                    if (item.equals("name"))
                        nameBox.setText((String) savedInfo.get(item));
                    else if (item.equals("email"))
                        emailAddressBox.setText((String) savedInfo.get(item));
                    else
                        MyLog.error("unrecognized key: " + item);

        }
        else{
            // The disk is read only when both stored values are empty. If only one is stored, the
            // other box is set to the empty string.
            nameBox.setText(name);
            emailAddressBox.setText(email);
        }
    }


    // Stores the entered values in the preferences, clears the boxes
    // and returns {name, email}
    String[] clearEditText(){
        // A hidden box is neither read nor saved, and its preference keeps any old value.
        SharedPreferences preferences = MainActivity.globalResources.activityWrapperService.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String nameStr = "";
        String emailAddrStr = "";

        if(isNameVisible) {
            nameStr = nameBox.getText().toString();

            editor.putString("Name",nameStr );
            // apply is called after each put; the Name value is saved even if the email box is
            // hidden.
            editor.apply();

            nameBox.getText().clear();
        }

        if(isEmailVisible) {
            emailAddrStr = emailAddressBox.getText().toString();

            editor.putString("Email", emailAddrStr);
            editor.apply();

            emailAddressBox.getText().clear();
        }

        // Returned as {name, email}. For example, with only the name box shown, the result is
        // {typed name, ""}.
        return new String[]{nameStr, emailAddrStr};
    }

}
