/*
 * Binds the views of the head browser layout, forwards button presses to HeadBrowserController and
 * switches the screen in and out of delete mode. afterViewSet must run after the layout from
 * getLayoutResID is on screen, because it looks up every view by id. A long click enters delete
 * mode, showing the delete and cancel buttons and hiding back; cancel reverses this. The grid or
 * list choice is stored in shared preferences under the same name the controller writes, and
 * setLayoutChange reads it back to pick the layout manager and icon tints.
 */
package com.talterel.android.facecameraapp.headbrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class HeadBrowserDisplayer implements
    HeadBrowserAdapter.OnItemClickListener,
    HeadBrowserAdapter.OnItemLongClickListener,
    View.OnClickListener
{

    private ImageButton backButton, delete, cancel, imageIcon, textIcon;
    private RecyclerView headDataRecyclerView;
    private HeadBrowserController controller;
    private HeadBrowserData data;
    private HeadBrowserAdapter adapter;
    private RelativeLayout browserHeaderLayout;
    /**
     * Must equal the controller's PREFS_NAME so the saved "thumbnailChecked" flag is shared.
     */
    private static final String PREFS_NAME = "MyPrefsFile";

    HeadBrowserDisplayer(HeadBrowserController controller, HeadBrowserData headBrowserData) {
        this.controller = controller;
        this.data = headBrowserData;
    }

    @SuppressWarnings({"ConstantConditions", "SameReturnValue"})
    public int getLayoutResID(){
        return R.layout.headbrowser;
    }

    @SuppressWarnings("Convert2Lambda")
    public void afterViewSet() {
        browserHeaderLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.browseFaceHeaderLayout);
        backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.viewerBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.backButtonPressed();
            }
        });
        setBackButtonArea();

        headDataRecyclerView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.dataRecyclerView);
        // Starts as a list; setLayoutChange below replaces this with the grid if that choice was
        // saved.
        headDataRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.globalResources.activityWrapperService.getContext(), LinearLayoutManager.VERTICAL, false));

        // This displayer serves as both the item click and the long-click listener.
        adapter = new HeadBrowserAdapter(this, this);
        adapter.addHeadDatas(data.headDatas);
        // Keeps up to 32 off-screen item views ready without rebinding them.
        headDataRecyclerView.setItemViewCacheSize(32);
        headDataRecyclerView.setDrawingCacheEnabled(true);
        headDataRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        headDataRecyclerView.setAdapter(adapter);

        delete = MainActivity.globalResources.activityWrapperService.findViewById(R.id.deleteButton);
        delete.setOnClickListener(this);
        cancel = MainActivity.globalResources.activityWrapperService.findViewById(R.id.cancel_delete_button);
        cancel.setOnClickListener(this);
        imageIcon = MainActivity.globalResources.activityWrapperService.findViewById(R.id.image_icon);
        imageIcon.setOnClickListener(this);
        textIcon = MainActivity.globalResources.activityWrapperService.findViewById(R.id.text_icon);
        textIcon.setOnClickListener(this);

        setLayoutChange();
        updateMarginForRingLight();
    }

    private void setBackButtonArea() {
        final View parent = (View) backButton.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Post in the parent's message queue to make sure the parent
                // lays out its children before we call getHitRect()
                Rect delegateArea = new Rect();
                HeadBrowserDisplayer.this.backButton.getHitRect(delegateArea);
                // Measured in pixels and not scaled by density. A 100×100 hit rect grows to
                // 700×700.
                int cushionSize = 300;
                delegateArea.top -= cushionSize;
                delegateArea.left -= cushionSize;
                delegateArea.bottom += cushionSize;
                delegateArea.right += cushionSize;
                // A view holds one TouchDelegate, so this replaces any delegate the parent had
                // before.
                parent.setTouchDelegate(new TouchDelegate(delegateArea, HeadBrowserDisplayer.this.backButton));
            }
        });
    }

    /**
     * Sets the header's top margin to 36 dp, or 95 dp with a ring light attached, converted to
     * pixels. At density 2.0 these are 72 and 190 px; the cast drops any fraction.
     */
    private void updateMarginForRingLight () {
        int margin = 36;
        if (MainActivity.globalResources.settingService.getRingLightAttached()) {
            margin = 95;
        }
        float density = MainActivity.globalResources.activityWrapperService.getDisplayMetricsDensity();
        int marginInPx = (int)(margin * density);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) browserHeaderLayout.getLayoutParams();
        lp.topMargin = marginInPx;
        browserHeaderLayout.setLayoutParams(lp);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.viewerBackButton:
                controller.backButtonPressed();
                break;
            case R.id.cancel_delete_button:
                // A static flag on HeadBrowserAdapter, shared by every adapter instance.
                HeadBrowserAdapter.isDelete = false;
                setUIOnCancelPressed();

                // Clears the checked flags and the adapter's selection after the buttons are
                // hidden.
                controller.removeCheckedOnCancel(adapter);

                break;
            case R.id.deleteButton:
                controller.deleteDataSetsPressed(adapter);
                break;
            case R.id.image_icon:
                // The controller saves the flag and swaps the layout manager; setLayoutChange then
                // reads the flag back to retint the icons, setting the same layout again.
                controller.thumbnailPressed(adapter, headDataRecyclerView);
                setLayoutChange();
                break;
            case R.id.text_icon:
                controller.textPressed(adapter, headDataRecyclerView);
                setLayoutChange();
                break;
            default:
                break;
        }
    }

    /**
     * The active mode's icon gets the dark tint and the other gets the light one. With no saved
     * flag, the list layout is used.
     */
    private void setLayoutChange(){
        SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean checked = settings.getBoolean("thumbnailChecked", false);
        if(checked){
            imageIcon.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink));
            textIcon.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink));

            headDataRecyclerView.setLayoutManager(new GridLayoutManager(MainActivity.globalResources.activityWrapperService.getContext(), 4));
            adapter.setIsThumbnail(true);
        }else{
            imageIcon.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink));
            textIcon.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink));

            headDataRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.globalResources.activityWrapperService.getContext(), LinearLayoutManager.VERTICAL, false));
            adapter.setIsThumbnail(false);
        }
    }

    private void setUIOnCancelPressed() {
        runOnUiThread(new Runnable(){
            @Override
            public void run () {
                delete.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onItemClick(int pos) {
        adapter.toggleSelection(pos);
    }

    @Override
    public void onItemLongClick(HeadBrowserData.HeadData data, int pos) {
        adapter.toggleSelection(pos);
        data.setChecked(true);
        setUIonLongClick();
        adapter.notifyDataSetChanged();
    }

    private void setUIonLongClick(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                delete.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                backButton.setEnabled(false);
            }
        });
    }

    /**
     * Sends UI changes through the activity wrapper so the view updates run on the UI thread.
     */
    private void runOnUiThread (Runnable run){
        MainActivity.globalResources.activityWrapperService.runOnUiThread(run);
    }
}
