/*
 * Holds the in-memory list of datasets shown by the head browser, in the order addDataset was
 * called. Each HeadData stores one folder's display text, which model files exist, its thumbnail
 * and a checked flag. The controller fills the list, and the displayer passes it to the adapter.
 */
package com.talterel.android.facecameraapp.headbrowser;

import java.io.File;
import java.util.ArrayList;

public class HeadBrowserData {

    /**
     * Package-private so the controller and displayer in this package reach it directly; never
     * null after construction.
     */
    ArrayList<HeadData> headDatas;

    HeadBrowserData() {
        headDatas = new ArrayList<>();
    }

    public void addDataset(String folderName, String date, String time, String name, String email, boolean ldExists, boolean sdExists, boolean hdExists, File image) {
        headDatas.add(new HeadData(folderName, date, time, name, email, ldExists, sdExists, hdExists, image));
    }

    /**
     * Joins name, email, date and time with "/". A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public String toString(int position) {
        return headDatas.get(position).name + "/" + headDatas.get(position).email + "/" + headDatas.get(position).date + "/" + headDatas.get(position).time;
    }

    /**
     * A non-static inner class, so each HeadData holds a reference to its enclosing
     * HeadBrowserData.
     */
    class HeadData {

        public String folderName;
        public String date;
        public String time;
        public String name;
        public String email;
        public File image;
        public boolean ldExists;
        public boolean sdExists;
        public boolean hdExists;
        /**
         * Selection mark used by the delete flow; every new entry starts unchecked.
         */
        public boolean isChecked;

        public HeadData(String folderName, String date, String time, String name, String email, boolean ldExists, boolean sdExists, boolean hdExists, File image) {
            this.folderName = folderName;
            this.date = date;
            this.time = time;
            this.name = name;
            this.email = email;
            this.image = image;
            this.ldExists = ldExists;
            this.sdExists = sdExists;
            this.hdExists = hdExists;
            this.isChecked = false;
        }

        /**
         * Returns "" for any key other than the four listed. A field that is null comes back as
         * null.
         */
        public String getData(String type) {
            String result = "";

            switch (type) {
                case "name":
                    result = name;
                    break;
                case "email":
                    result = email;
                    break;
                case "date":
                    result = date;
                    break;
                case "time":
                    result = time;
                    break;
            }

            return result;
        }

        public File getImage() {
            return image;
        }

        public String getFolderName() {
            return folderName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean val) {
            isChecked = val;
        }

        /**
         * Changes only the in-memory fields; nothing here writes to Info.yml.
         */
        public void changeInfo (String name, String email) {
            this.name = name;
            this.email = email;
        }

        @Override
        public String toString() {
            return folderName + "/" + name + "/" + email + "/" + date + "/" + time;
        }
    }
}
