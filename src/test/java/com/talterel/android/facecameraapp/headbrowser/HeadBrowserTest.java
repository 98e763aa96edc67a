/*
 * Drives the saved-heads browser of MainActivity under Robolectric and checks what it lists, how
 * it switches between list and grid, deleting and opening a head. Setup clears the adapter's
 * static delete flag and starts the activity through Host. It then writes two more head folders
 * beside the sample folder through DiskService and switches to the browser container, so each test
 * starts from the same listing. The helpers list, row and text read views from the browser's
 * RecyclerView. Tests act through clicks and the shared popup service, then check files,
 * preferences and views.
 */
package com.talterel.android.facecameraapp.headbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The browser of saved heads: listing, list or grid, deleting, opening.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadBrowserTest {
    /**
     * Folder the tests expect to be in the output folder before setup runs; the part after the
     * underscore is what the browser shows as the name.
     */
    static final String SAMPLE = "2017.01.23.12.37.39_TalteRel";
    /**
     * Folder written by setup; the part before the underscore carries the date and time the
     * browser shows, and the part after it is the name.
     */
    static final String MADE = "2018.05.01.21.05.09_Ann";

    private MainActivity activity;

    @Before
    public void openBrowser() {
        // The flag is static, so a value left by an earlier test would carry into this one; it is
        // cleared before the activity starts.
        HeadBrowserAdapter.isDelete = false;
        activity = Host.start();
        DiskService disk = new DiskService();
        // An HD mesh plus Info.yml makes this head list with its name and email, with HD marked
        // pink and SD gray.
        disk.writeToFile(GlobalResources.outputFolder + "/" + MADE + "/Output_hd", "head3d.obj", "# Vertices: 0\n");
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Ann");
        info.put("email", "ann@example.org");
        disk.writeYmlFile(GlobalResources.outputFolder + "/" + MADE, "Info.yml", info);
        // This folder name lacks the six-part timestamp and holds only an empty SD mesh; the
        // two-row count expected below means it is not listed.
        disk.writeToFile(GlobalResources.outputFolder + "/2018.05.02_short/Output_sd", "head3d.obj", "");
        // The switch comes after the files are written, so the listing reads all of them.
        activity.switchContainers(MainActivity.ContainerType.headBrowser);
        Host.pass(100);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.dataRecyclerView);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this helper then throws a NullPointerException instead of failing an assertion.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachSavedHeadWithItsDetails() {
        // Two rows, the made head and the sample; row 0 holds the 2018 head and row 1 the 2017
        // sample.
        assertEquals(2, list().getAdapter().getItemCount());
        View made = row(0);
        assertEquals("Ann", text(made, R.id.nameTextView));
        assertEquals("ann@example.org", text(made, R.id.emailTextView));
        // The date and time come from the folder name: 2018.05.01.21.05.09 gives 2018/05/01 and,
        // in 12-hour form, 21:05:09 becomes 09:05:09 PM.
        assertEquals("2018/05/01", text(made, R.id.dateTextView));
        assertEquals("09:05:09 PM", text(made, R.id.timeTextView));
        int pink = activity.getColor(R.color.bellus_pink);
        int gray = activity.getColor(R.color.bellus_gray);
        assertEquals(pink, ((TextView) made.findViewById(R.id.hdTextView)).getCurrentTextColor());
        assertEquals(gray, ((TextView) made.findViewById(R.id.sdTextView)).getCurrentTextColor());

        View sample = row(1);
        assertEquals("TalteRel", text(sample, R.id.nameTextView));
        assertEquals("12:37:39 PM", text(sample, R.id.timeTextView));
        // The reverse colors mean the sample holds an SD mesh but no HD one at this point.
        assertEquals(pink, ((TextView) sample.findViewById(R.id.sdTextView)).getCurrentTextColor());
        assertEquals(gray, ((TextView) sample.findViewById(R.id.hdTextView)).getCurrentTextColor());
    }

    @Test
    public void gridChoiceSurvivesReopeningAndShowsPictures() {
        activity.findViewById(R.id.image_icon).performClick();
        Host.pass(100);
        // The grid choice is stored as thumbnailChecked in the MyPrefsFile preferences, which lets
        // it outlast leaving the browser.
        assertTrue(activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("thumbnailChecked", false));

        // Back goes to the menu and the browser button reopens the browser, so the layout manager
        // is built again from the stored choice.
        activity.findViewById(R.id.viewerBackButton).performClick();
        activity.findViewById(R.id.headBrowserButton).performClick();
        Host.pass(500);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        // In grid mode rows use the thumbnail views, with the name in thumbnail_name_item.
        assertNotNull(row(1).findViewById(R.id.thumbnail_image_item));
        assertEquals("TalteRel", text(row(1), R.id.thumbnail_name_item));

        activity.findViewById(R.id.text_icon).performClick();
        Host.pass(100);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void deleteAsksAndRemovesTheChosenHeadAndItsRememberedName() {
        // The remembered name and email live in the activity's own preferences; commit writes them
        // before the delete runs, so the later null check shows that deleting the head named Ann
        // cleared them.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("Name", "Ann").putString("Email", "ann@example.org").commit();
        // A long click on row 0 selects the made head and reveals the delete button.
        row(0).performLongClick();
        Host.pass(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteButton).getVisibility());

        activity.findViewById(R.id.deleteButton).performClick();
        // Deletion only goes ahead once the positive button of the popup service's confirmation
        // dialog is pressed.
        MainActivity.globalResources.popupService.getAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pass(100);

        // Only the chosen folder is removed; the sample stays and the list drops from two rows to
        // one.
        assertFalse(new File(GlobalResources.outputFolder, MADE).exists());
        assertTrue(new File(GlobalResources.outputFolder, SAMPLE).exists());
        assertNull(activity.getPreferences(Context.MODE_PRIVATE).getString("Name", null));
        assertEquals(1, list().getAdapter().getItemCount());

        // Leaving delete mode hides the delete button and brings back the viewer back button.
        activity.findViewById(R.id.cancel_delete_button).performClick();
        Host.pass(100);
        assertEquals(View.GONE, activity.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewerBackButton).getVisibility());
    }

    @Test
    public void tapOpensTheViewerAndBackReturnsToTheMenu() {
        row(1).performClick();
        assertNotNull(activity.findViewById(R.id.gl_surface_view));

        // Goes straight back to the browser, whose back button must then reach the main menu,
        // found by its head browser button.
        activity.switchContainers(MainActivity.ContainerType.headBrowser);
        activity.findViewById(R.id.viewerBackButton).performClick();
        assertNotNull(activity.findViewById(R.id.headBrowserButton));
    }
}
