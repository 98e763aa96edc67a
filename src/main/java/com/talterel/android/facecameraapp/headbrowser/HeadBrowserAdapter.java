/*
 * Lists saved head datasets in a RecyclerView using one of three row layouts, chosen from two
 * static flags: isDelete for selection mode and isThumbnail for an image grid. The dataset list
 * and both listeners are static so the static nested holders can reach them. In normal mode,
 * tapping a row opens the model viewer on that dataset's folder. A long press turns on delete mode
 * and notifies the long-click listener. In delete mode, taps flip each HeadData's checked flag and
 * report the position to the click listener. A separate SparseBooleanArray, driven by
 * toggleSelection, keeps its own set of selected positions.
 */
package com.talterel.android.facecameraapp.headbrowser;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.android.facecameraapp.ContainerMessage;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.headbrowser.HeadBrowserData.HeadData;
import com.talterel.android.facecameraapp.modelviewer.ModelViewerContainerMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class HeadBrowserAdapter extends RecyclerView.Adapter{
    /**
     * Static, so every adapter instance shares one list. addHeadDatas stores the caller's list
     * itself rather than a copy, so later remove and set calls act on that list.
     */
    private static List<HeadData> headDatas;
    /**
     * Static so the static holders can call them. The constructor's this.clickListener assignment
     * writes to this shared field.
     */
    private static OnItemClickListener clickListener;
    private static OnItemLongClickListener longClickListener;

	/**
	 * Keys are adapter positions. Only true values are stored, so size() equals the number of
	 * selected positions.
	 */
	private SparseBooleanArray selectedItemsIds;

    /**
     * Each value equals the constant's declaration index, because onCreateViewHolder maps a view
     * type back with values()[viewType]. Keep that match when reordering or adding constants.
     */
    private enum RecyclerViewLayout{
        DELETE_LAYOUT(0),
        SELECT_LAYOUT(1),
        IMAGE_LAYOUT(2);

        private int value;

        RecyclerViewLayout(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

	/**
	 * Starts with an empty list, so getItemCount returns 0 until addHeadDatas is called.
	 */
	HeadBrowserAdapter(OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        headDatas = new ArrayList<>();
		selectedItemsIds = new SparseBooleanArray();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces the whole list rather than appending, then redraws every row.
     */
    void addHeadDatas(List<HeadData> headDataList) {
        headDatas = headDataList;
        notifyDataSetChanged();
    }

	/**
	 * Deletes the folder at outputFolder + "/" + folderName through the disk service. It then
	 * removes the entry with List.remove(Object), which matches by equals, and refreshes the rows.
	 */
	void deleteHeadData(HeadData headData){
        String fullPath = GlobalResources.outputFolder.getAbsolutePath() +"/" + headData.folderName;
        File fileToDelete = new File(fullPath);
        MainActivity.globalResources.diskService.deleteFileOrDirectory(fileToDelete);
        MyLog.log("File Deleted: " + headData.folderName);
		headDatas.remove(headData);
		notifyDataSetChanged();
    }

	/**
	 * Every row's view type depends on this flag, so notifyDataSetChanged is needed for
	 * RecyclerView to create holders of the new class.
	 */
	void setIsThumbnail(boolean isThumbnail){
		this.isThumbnail = isThumbnail;
		notifyDataSetChanged();
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType. For example, 2 selects IMAGE_LAYOUT and 0 selects
        // DELETE_LAYOUT.
        RecyclerViewLayout viewLayout = RecyclerViewLayout.values()[viewType];

        switch (viewLayout) {
            case DELETE_LAYOUT:
                View deleteView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dataset_item_delete, parent, false);
                viewHolder = new HeadDataDeleteViewHolder(deleteView);
                break;
            case SELECT_LAYOUT:
                View selectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dataset_item_select, parent, false);
                viewHolder = new HeadDataSelectViewHolder(selectView);
                break;
		    case IMAGE_LAYOUT:
                View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dataset_item_image, parent, false);
                viewHolder = new HeadDataImageViewHolder(imageView);
                break;
        }

        return viewHolder;
    }

	/**
	 * Package-visible static flag. The holders' long-click handlers set it to true, and it is read
	 * by getItemViewType, onBindViewHolder and the image holder.
	 */
	static boolean isDelete = false;
	/**
	 * Static, so setIsThumbnail's this.isThumbnail assignment changes it for every instance.
	 */
	private static boolean isThumbnail = false;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(isDelete) {
			if(isThumbnail){
				final HeadDataImageViewHolder viewHolder = (HeadDataImageViewHolder) holder;
				viewHolder.bindViews(viewHolder, position);
			}else{
				final HeadDataDeleteViewHolder viewHolder = (HeadDataDeleteViewHolder) holder;
				viewHolder.bindViews(viewHolder, position);
			}
        } else {
			if(isThumbnail){
				final HeadDataImageViewHolder viewHolder = (HeadDataImageViewHolder) holder;
				viewHolder.bindViews(viewHolder, position);
			}else{
				final HeadDataSelectViewHolder viewHolder = (HeadDataSelectViewHolder) holder;
				viewHolder.bindViews(viewHolder, position);
			}
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isDelete){
            return isThumbnail ? RecyclerViewLayout.IMAGE_LAYOUT.getValue() : RecyclerViewLayout.DELETE_LAYOUT.getValue();
        } else {
			return isThumbnail ? RecyclerViewLayout.IMAGE_LAYOUT.getValue() : RecyclerViewLayout.SELECT_LAYOUT.getValue();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared static list, so passing null to addHeadDatas makes this throw.
        return headDatas.size();
    }

	/***
	 * Methods required for do selections, remove selections, etc.
	 */

	//Toggle selection methods
	void toggleSelection(int position) {
		// get returns false for a missing key. The first toggle of position 3 therefore stores
		// true, and the second removes the key.
		selectView(position, !selectedItemsIds.get(position));
	}

	//Put or delete selected position into SparseBooleanArray
	private void selectView(int position, boolean value) {
		// Deleting instead of storing false keeps size() equal to the selected count.
		if (value)
			selectedItemsIds.put(position, value);
		else
			selectedItemsIds.delete(position);

	}

	//Remove selected selections
	void removeSelection() {
		// Replaces the array instead of clearing it, so any array already returned by
		// getSelectedItemsIds keeps its old contents.
		selectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	//Get total selected count
	int getSelectedCount() {
		// Every stored entry is true because selectView deletes on false.
		return selectedItemsIds.size();
	}

	//Return all selected ids
	SparseBooleanArray getSelectedItemsIds() {
		// Returns the live array, so later toggles are visible through it until removeSelection
		// swaps in a new one.
		return selectedItemsIds;
	}

    HeadData getItem(int item){
        // Indexes the shared list by position and throws IndexOutOfBoundsException for positions
        // outside it.
        return headDatas.get(item);
    }

    /**
     * List row shown in delete mode: text fields, a checkbox and three quality indicators. The
     * whole row is the click target.
     */
    private static class HeadDataDeleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameTextView;
        private TextView dateTextView;
        private TextView timeTextView;
        private TextView emailTextView;
        private CheckBox deleteCheckBox;
        private TextView ldTextView;
        private TextView sdTextView;
        private TextView hdTextView;

        private HeadDataDeleteViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameTextView);
            dateTextView = v.findViewById(R.id.dateTextView);
            timeTextView = v.findViewById(R.id.timeTextView);
            emailTextView = v.findViewById(R.id.emailTextView);
            deleteCheckBox = v.findViewById(R.id.deleteCheckBox);
            ldTextView = v.findViewById(R.id.ldTextView);
            sdTextView = v.findViewById(R.id.sdTextView);
            hdTextView = v.findViewById(R.id.hdTextView);

            v.setOnClickListener(this);
        }

        /**
         * Reads the item and resolves both colors on the calling thread, then posts the text and
         * checkbox update to the UI thread. A second posted Runnable sets the text again and
         * colors each indicator gray when its file is missing and pink when present.
         */
        private void bindViews(final HeadDataDeleteViewHolder v, final int pos) {
            final HeadData data = headDatas.get(pos);
            final int grayColor = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray);
            final int pinkColor = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.nameTextView.setText(data.name);
                    v.dateTextView.setText(data.date);
                    v.timeTextView.setText(data.time);
                    v.emailTextView.setText(data.email);
                    // Mirrors the HeadData checked flag, so a recycled row shows this item's state
                    // and not the previous one's.
                    v.deleteCheckBox.setChecked(data.isChecked());
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            v.nameTextView.setText(data.name);
                            v.dateTextView.setText(data.date);
                            v.timeTextView.setText(data.time);
                            v.emailTextView.setText(data.email);
                            // headDatas.get(pos) runs when the Runnable executes, not at bind
                            // time, so it reads the list as it is then. The indicator fields used
                            // are this holder's own, which are the same as v's when
                            // onBindViewHolder passes the holder to itself.
                            if (!headDatas.get(pos).ldExists) {
                                ldTextView.setTextColor(grayColor);
                            } else {
                                ldTextView.setTextColor(pinkColor);
                            }
                            if (!headDatas.get(pos).sdExists) {
                                sdTextView.setTextColor(grayColor);
                            } else {
                                sdTextView.setTextColor(pinkColor);
                            }
                            if (!headDatas.get(pos).hdExists) {
                                hdTextView.setTextColor(grayColor);
                            } else {
                                hdTextView.setTextColor(pinkColor);
                            }

                        }
                    });
                }
            });
        }

        /**
         * Every view update in this holder is posted through the activity wrapper service.
         */
        private void runOnUiThread(Runnable runnable){
            MainActivity.globalResources.activityWrapperService.runOnUiThread(runnable);
        }

        @Override
        public void onClick(View view) {
            HeadData headData = headDatas.get(getAdapterPosition());
            // The checkbox's current state decides the direction. The box is flipped on the UI
            // thread, and the listener is called before setChecked, so it still sees the old flag.
            if(deleteCheckBox.isChecked()) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        deleteCheckBox.setChecked(false);
                    }
                });
                clickListener.onItemClick(getAdapterPosition());
                headData.setChecked(false);
                // Writes the same object back at its position, so the list keeps that item.
                headDatas.set(getAdapterPosition(), headData);
            }
            else {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        deleteCheckBox.setChecked(true);
                    }
                });
                clickListener.onItemClick(getAdapterPosition());
                headData.setChecked(true);
                headDatas.set(getAdapterPosition(), headData);
            }
        }
    }

    /**
     * List row shown in normal mode. A click opens the model viewer, and a long click enters
     * delete mode.
     */
    private static class HeadDataSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView nameTextView;
        private TextView dateTextView;
        private TextView timeTextView;
        private TextView emailTextView;
        private TextView ldTextView;
        private TextView sdTextView;
        private TextView hdTextView;

        private HeadDataSelectViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameTextView);
            dateTextView = v.findViewById(R.id.dateTextView);
            timeTextView = v.findViewById(R.id.timeTextView);
            emailTextView = v.findViewById(R.id.emailTextView);
            ldTextView = v.findViewById(R.id.ldTextView);
            sdTextView = v.findViewById(R.id.sdTextView);
            hdTextView = v.findViewById(R.id.hdTextView);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        /**
         * Works like the delete holder's binding but without the checkbox and with a single posted
         * Runnable. Indicators are gray when missing and pink when present.
         */
        private void bindViews(final HeadDataSelectViewHolder v, final int pos) {
            final HeadData data = headDatas.get(pos);
            final int grayColor = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray);
            final int pinkColor = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.nameTextView.setText(data.name);
                    v.dateTextView.setText(data.date);
                    v.timeTextView.setText(data.time);
                    v.emailTextView.setText(data.email);
                    if (!headDatas.get(pos).ldExists) {
                        ldTextView.setTextColor(grayColor);
                    } else {
                        ldTextView.setTextColor(pinkColor);
                    }
                    if (!headDatas.get(pos).sdExists) {
                        sdTextView.setTextColor(grayColor);
                    } else {
                        sdTextView.setTextColor(pinkColor);
                    }
                    if (!headDatas.get(pos).hdExists) {
                        hdTextView.setTextColor(grayColor);
                    } else {
                        hdTextView.setTextColor(pinkColor);
                    }
                }
            });
        }

        private void runOnUiThread(Runnable runnable){
            MainActivity.globalResources.activityWrapperService.runOnUiThread(runnable);
        }

        @Override
        public void onClick(View view) {
            HeadData headData = headDatas.get(getAdapterPosition());
            MyLog.log(headData.toString());
            // Builds the same folder path pattern as deleteHeadData and hands it to the model
            // viewer through a ModelViewerContainerMessage.
            String fullPath = GlobalResources.outputFolder.getAbsolutePath() +"/" + headData.folderName;
            MyLog.log(fullPath);
            ContainerMessage message = new ModelViewerContainerMessage(fullPath);
            MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.modelViewer, message);
        }

        @Override
        public boolean onLongClick(View view) {
            // The flag is set before the listener runs, so any refresh the listener triggers
            // already picks delete layouts. Returning true consumes the long press, so no click
            // follows it.
            isDelete = true;
            longClickListener.onItemLongClick(headDatas.get(getAdapterPosition()), getAdapterPosition());
            return true;
        }
    }

    /**
     * Grid tile used in both modes. It shows the name and an image, plus a white border on checked
     * items in delete mode.
     */
    private static class HeadDataImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        private ImageView userImageView;
        private TextView usernameTextView;
        private FrameLayout border;
        /**
         * Item from the last bindViews call. onClick reads the list by position instead.
         */
        private HeadData data;

        private HeadDataImageViewHolder(View v){
            super(v);
            userImageView = v.findViewById(R.id.thumbnail_image_item);
            usernameTextView = v.findViewById(R.id.thumbnail_name_item);
            border = v.findViewById(R.id.border_high_light);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        /**
         * Unlike the other holders, this binds directly on the calling thread with no posted
         * Runnable.
         */
        private void bindViews(final HeadDataImageViewHolder v, final int position){
            data = headDatas.get(position);
            // Holders are recycled, so the image and border are reset first. Without this, a tile
            // with no image would keep the previous item's picture or border, and an unfinished
            // load for the previous item is cancelled.
            Picasso.get().cancelRequest(userImageView);
            userImageView.setImageDrawable(MainActivity.globalResources.activityWrapperService.getContext().getDrawable(R.drawable.contact_outline));
            v.usernameTextView.setText(data.name);
            border.setBackground(MainActivity.globalResources.activityWrapperService.getContext().getDrawable(R.drawable.image_no_border));
            // The white border is applied only when delete mode is on and the item is checked.
            // Otherwise the no-border drawable set just above stays.
            if(isDelete && data.isChecked()){
                border.setBackground(MainActivity.globalResources.activityWrapperService.getContext().getDrawable(R.drawable.image_border_white));
            }
            // If a head-processing session is active and its id equals this folder name, the tile
            // shows that session's in-memory frontal image. Otherwise a stored image is loaded
            // through Picasso, scaled to fit 300x400 with centerInside. noPlaceholder leaves the
            // outline drawable in place while loading, and it also stays when there is no image.
            if(MainActivity.globalResources.sessionManagerService.sessionManagerData != null && MainActivity.globalResources.sessionManagerService.sessionManagerData.headProcessorSessionData != null && data.getFolderName().equals(MainActivity.globalResources.sessionManagerService.sessionManagerData.headProcessorSessionData.getSessionId())){
                    userImageView.setImageBitmap(MainActivity.globalResources.sessionManagerService.sessionManagerData.headProcessorSessionData.getHeadMesh().getFrontalImage());
            } else if(data.getImage() != null){
                Picasso.get().load(data.getImage()).resize(300, 400).centerInside().noPlaceholder().into(userImageView);
            }
        }

        @Override
        public void onClick(View view) {
            // Delete mode updates the border at once instead of waiting for a rebind. As in the
            // list row, the listener is called before the flag changes.
            if(isDelete){
                HeadData headData = headDatas.get(getAdapterPosition());
                if(headDatas.get(getAdapterPosition()).isChecked()) {
                    clickListener.onItemClick(getAdapterPosition());
                    headData.setChecked(false);
                    headDatas.set(getAdapterPosition(), headData);
                    border.setBackground(MainActivity.globalResources.activityWrapperService.getContext().getDrawable(R.drawable.image_no_border));
                }else{
                    clickListener.onItemClick(getAdapterPosition());
                    headData.setChecked(true);
                    headDatas.set(getAdapterPosition(), headData);
                    border.setBackground(MainActivity.globalResources.activityWrapperService.getContext().getDrawable(R.drawable.image_border_white));
                }
            }else {
                // Normal mode opens the model viewer with the dataset's folder path, built as in
                // deleteHeadData.
                HeadData headData = headDatas.get(getAdapterPosition());
                String fullPath = GlobalResources.outputFolder.getAbsolutePath() + "/" + headData.folderName;
                MyLog.log(fullPath);
                ContainerMessage message = new ModelViewerContainerMessage(fullPath);
                MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.modelViewer, message);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Same as the list row: the flag is set before the listener is called, and the event
            // is consumed.
            isDelete = true;
            longClickListener.onItemLongClick(headDatas.get(getAdapterPosition()), getAdapterPosition());
            return true;
        }
    }

	//Long Press
	interface OnItemLongClickListener {
		/**
		 * Receives the pressed item and its adapter position.
		 */
		void onItemLongClick(HeadData headData, int position);
	}

	//Click
	interface OnItemClickListener {
		/**
		 * Receives only the adapter position.
		 */
		void onItemClick(int position);
	}
}
