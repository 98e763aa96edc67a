/*
 * Turns user actions on the head browser screen into effects and fills the shared dataset list
 * from disk. readDatasets scans the output folder and appends one HeadBrowserData entry for each
 * folder with a model file; the displayer passes that same list to its adapter in afterViewSet.
 * The delete, cancel and layout methods act through the adapter the displayer hands in. The
 * "thumbnailChecked" flag written under PREFS_NAME is the value the displayer reads back to
 * restore the grid or list layout.
 */
package com.talterel.android.facecameraapp.headbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public class HeadBrowserController {

    // Shared with HeadBrowserDisplayer; readDatasets only appends to it.
    private HeadBrowserData data;
    // Must match the name HeadBrowserDisplayer uses, or the saved layout choice would not be read
    // back.
    private static final String PREFS_NAME = "MyPrefsFile";
    // Read once when the controller is built, so later changes to GlobalResources.outputFolder do
    // not affect this instance.
    private final String path = GlobalResources.outputFolder.getAbsolutePath();

    HeadBrowserController(HeadBrowserData headBrowserData)
    {
        data = headBrowserData;
    }

    public void backButtonPressed()
    {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
    }

    // Shows the confirmation popup only when at least one item is selected; with zero selected,
    // nothing happens. The listener below is passed to createPopup after the yes label, and the no
    // label gets a null listener.
    void deleteDataSetsPressed(final HeadBrowserAdapter adapter)
    {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SparseBooleanArray selected = adapter.getSelectedItemsIds();
                // Walks the sparse array from its highest key down. If deleteHeadData shifts later
                // positions down, the keys still to be visited are all lower and stay valid.
                for (int i = (selected.size() -1); i >= 0; --i) {
                    // A SparseBooleanArray can hold keys whose value is false, so only true
                    // entries count as selected.
                    if (selected.valueAt(i)) {
                        HeadBrowserData.HeadData selectedItem = adapter.getItem(selected.keyAt(i));

                        // Activity-scoped preferences, a different store from the "MyPrefsFile"
                        // used for the layout flag.
                        SharedPreferences pref = MainActivity.globalResources.activityWrapperService.getActivity().getPreferences(Context.MODE_PRIVATE);

                        // A match on either field clears both stored keys. For example, stored
                        // Name "Ann" with a different Email still removes both. A dataset without
                        // Info.yml has an empty name, which equals the "" default when no Name is
                        // stored; in that case only absent keys are removed.
                        if (Objects.equals(selectedItem.name, pref.getString("Name", "")) || Objects.equals(selectedItem.email, pref.getString("Email", ""))) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.remove("Name");
                            editor.remove("Email");
                            editor.apply();
                        }

                        adapter.deleteHeadData(selectedItem);
                    }
                }
                // Closes the dialog, then clears the adapter's selection so no deleted positions
                // stay marked.
                dialog.cancel();
                adapter.removeSelection();
            }
        };
        if (adapter.getSelectedCount() > 0){
            MainActivity.globalResources.popupService.createPopup(MainActivity.globalResources.activityWrapperService.getString(R.string.delete_model), MainActivity.globalResources.activityWrapperService.getString(R.string.no), null, MainActivity.globalResources.activityWrapperService.getString(R.string.yes), onClick);
        }
    }

    // Saves the grid choice so setLayoutChange and later visits to the screen restore it, then
    // switches to a four-column grid.
    void thumbnailPressed(HeadBrowserAdapter adapter, RecyclerView headDataRecyclerView){
        SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("thumbnailChecked", true);
        editor.apply();

        headDataRecyclerView.setLayoutManager(new GridLayoutManager(MainActivity.globalResources.activityWrapperService.getContext(), 4));
        adapter.setIsThumbnail(true);
    }

    // Saves the list choice and switches to a vertical, non-reversed list.
    void textPressed(HeadBrowserAdapter adapter, RecyclerView headDataRecyclerView){
        SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("thumbnailChecked", false);
        editor.apply();

        headDataRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.globalResources.activityWrapperService.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter.setIsThumbnail(false);
    }
    // Resets each selected HeadData's isChecked flag. This must run before removeSelection, which
    // clears the ids this loop reads.
    void removeCheckedOnCancel(HeadBrowserAdapter adapter) {
        SparseBooleanArray selected = adapter.getSelectedItemsIds();
        for (int i = (selected.size() - 1); i >= 0; --i) {
            if (selected.valueAt(i)) {
                HeadBrowserData.HeadData selectedItem = adapter.getItem(selected.keyAt(i));
                selectedItem.setChecked(false);
            }
        }
        adapter.removeSelection();
    }



    // Each entry returned by readDirectory is parsed by folder name. Names with fewer than six
    // dot-separated fields are skipped. A non-numeric fourth field makes parseInt throw
    // NumberFormatException out of this method, ending the scan.
    void readDatasets() {
        DiskService diskService = MainActivity.globalResources.diskService;
        ArrayList<File> paths = diskService.readDirectory(path, true, false);
        for (int i = 0; i < paths.size(); i++) {
            String folderName = paths.get(i).getName();
            String[] results = folderName.split("\\.");

            if (results.length >= 6) {
                // folder name holds date and time as dot-separated fields
                // Converts to a 12-hour clock. Example: "03.05.2019.14.07.09_abc" becomes
                // "03/05/2019" and "02:07:09 PM". Hour 12 stays "12 PM" and hour 0 gives "00 AM".
                // Minutes are used as written, without padding.
                int hour = Integer.parseInt(results[3]);
                if (hour > 12) {
                    hour = hour - 12;
                }
                String date = results[0] + "/" + results[1] + "/" + results[2];
                String sec = results[5].split("_")[0];
                String time = String.format("%02d", hour) + ":" + results[4] + ":" + sec;
                // Re-parses the hour because the local variable may already have been reduced by
                // 12. For example, 14 became 2 but must still give PM.
                if (Integer.parseInt(results[3]) < 12) {
                    time = time + " AM";
                } else {
                    time = time + " PM";
                }

                // Fixed file layout inside each dataset folder: a model and a picture in each of
                // Output_ld, Output_sd and Output_hd, plus a b3d file and Info.yml at the top
                // level.
                File ldFile = new File(paths.get(i).getAbsolutePath() + "/Output_ld/head3d.obj");
                File sdFile = new File(paths.get(i).getAbsolutePath() + "/Output_sd/head3d.obj");
                File hdFile = new File(paths.get(i).getAbsolutePath() + "/Output_hd/head3d.obj");
                File b3dFile = new File(paths.get(i).getAbsolutePath() + "/head3d.b3d");
                File infoFile = new File(paths.get(i).getAbsolutePath() + "/Info.yml");
                File ldPicture = new File(paths.get(i).getAbsolutePath() + "/Output_ld/C_00001.jpg");
                File sdPicture = new File(paths.get(i).getAbsolutePath() + "/Output_sd/C_00001.jpg");
                File hdPicture = new File(paths.get(i).getAbsolutePath() + "/Output_hd/C_00001.jpg");


                // Stays null when Info.yml is missing or the reader returns null; name and email
                // then stay empty strings.
                Map<String, Object> values = null;
                if(infoFile.exists()){
                    values = MainActivity.globalResources.diskService.readYmlFile(infoFile);
                }

                String name = "";
                String email = "";
                if (values != null) {
                    Set<String> keys = values.keySet();
                    // Only "name" and "email" are used; other keys are logged. A non-string YAML
                    // value under either key makes the cast throw ClassCastException.
                    for (String key: keys) {
                        if (key.equals("name")){
                            name = (String) values.get(key);
                        } else if (key.equals("email")){
                            email = (String) values.get(key);
                        } else {
                            MyLog.error("unrecognized key: " + key);
                        }
                    }
                }


                // A folder is listed only when at least one of the three obj files or the b3d file
                // exists. The b3d file's presence is not otherwise recorded.
                boolean datasetExists = (sdFile.exists() || hdFile.exists() || ldFile.exists() || b3dFile.exists());
                if(datasetExists){
                    // The thumbnail prefers the Output_hd picture, then Output_sd, then Output_ld,
                    // and is null if none exist. This choice does not depend on which models
                    // exist.
                    if(hdPicture.exists()){
                        data.addDataset(folderName, date, time, name, email, ldFile.exists(), sdFile.exists(), hdFile.exists(), hdPicture);
                    }else if(sdPicture.exists()){
                        data.addDataset(folderName, date, time, name, email, ldFile.exists(), sdFile.exists(), hdFile.exists(), sdPicture);
                    }else if(ldPicture.exists()){
                        data.addDataset(folderName, date, time, name, email, ldFile.exists(), sdFile.exists(), hdFile.exists(), ldPicture);
                    }else{
                        data.addDataset(folderName, date, time, name, email, ldFile.exists(), sdFile.exists(), hdFile.exists(), null);
                    }
                }
            }
        }
    }



}
