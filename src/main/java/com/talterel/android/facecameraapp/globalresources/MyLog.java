package com.talterel.android.facecameraapp.globalresources;

import android.util.Log;

import com.talterel.android.facecameraapp.MainActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * This class is used for writing logs/exceptions and crashes to log file on the device
 */
public class MyLog {

    /**
     * With this false, log and error go straight to logcat and the buffer is never filled.
     * logCrash writes to file regardless of this flag.
     */
    private static final boolean WRITE_TO_FILE = false; // to log statements to file (true) or to logcat (false)
    private static final boolean WRITE_TIMESTAMP = true; // add time stamp to log file entries
    private static final boolean WRITE_CRASHES_TO_FILE = true; // for crashes we always write to file
    private static final boolean WRITE_IMMEDIATELY = false; // for WRITE_TO_FILE option. Flush messages immediately (for debug only!)

    /**
     * setLogFile prefixes this name: "crash" turns "logInfo.txt" into "crash_logInfo.txt", and a
     * second call adds another prefix.
     */
    private static String LOG_FILE = "logInfo.txt"; //  default filename that will be used for Crashes logging
    private static ArrayList<String> logInfo = new ArrayList<>(); // Arraylist to store info for writing to text file
    private static boolean createNewTextFile = true;
    private static long timestamp = System.currentTimeMillis(); // system time in milliseconds

    static File appFolder = GlobalResources.appFolder;
    /**
     * Built once at class load with the default name, so it does not follow later setLogFile
     * calls.
     */
    static File userFile = new File(appFolder, LOG_FILE);

    public static void setCreateNewTextFile(boolean createNewTextFile) {
        MyLog.createNewTextFile = createNewTextFile;
    }

    public static void setLogFile(String LOG_FILE) {
        MyLog.LOG_FILE = LOG_FILE + "_" + MyLog.LOG_FILE;
    }

    //============================ private methods =========================

    private static boolean isCreateNewTextFile() {
        return createNewTextFile;
    }

    //============================ public methods ==========================

    /**
     * Update log file with a list of current log info
     */
    public static void updateLogFile() {
        if (WRITE_TO_FILE) {
            checkTimeStamp();
            checkTextFile();
            // Appends every buffered message, in order, to the current log file, then empties the
            // buffer.
            for (String logMessage : logInfo) {
                MainActivity.globalResources.diskService.appendToExistingFile(appFolder.getAbsolutePath(), LOG_FILE, logMessage);
            }
            logInfo.clear();
        }
    }

    /**
     * Main message logging method
     */
    public static void log(String logMessage) {
        String tag = getCallerTag();
        if (WRITE_TO_FILE) {
            String message = tag + " " + logMessage + "\n";
            logInfo.add(message);
            if (WRITE_IMMEDIATELY)
                updateLogFile();
        } else {
            Log.d(tag, logMessage);
        }
    }

    /**
     * Logging crashes separately, always to file
     */
    public static void logCrash(String logMessage){
        // Independent of WRITE_TO_FILE, the message always goes to logcat and to the file. The
        // file line carries no caller tag.
        String tag = getCallerTag();
        Log.d(tag, logMessage); // log crashes to logcat also
        MainActivity.globalResources.diskService.appendToExistingFile(appFolder.getAbsolutePath(), LOG_FILE, logMessage);
    }

    /**
     * Logging major errors
     */
    public static void error(String errorMessage) {
        String tag = getCallerTag();
        if (WRITE_TO_FILE) {
            String message = "ERROR: " + tag + " " + errorMessage + "\n";
            logInfo.add(message);
            if (WRITE_IMMEDIATELY)
                updateLogFile();
        } else {
            Log.e(tag, errorMessage);
        }
    }

    /**
     * Each frame becomes its own debug-level entry.
     */
    public static void logStackTrace(StackTraceElement[] stes) {
        for (StackTraceElement ste : stes) {
            log(ste.toString());
        }
    }

    //============================ private methods =======================

    /**
     * Get current tag info. Extracts the name of the class and the name/num of function that has
     * called the current log/error function
     */
    private static String getCallerTag() {
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        // Index 0 is the stack query itself. Frames from MyLog and java.lang.Thread are skipped so
        // the tag names the first outside caller, e.g. "MainActivity|42|onCreate|<time>|".
        for (int i = 1; i < stElements.length; i++) {
            StackTraceElement ste = stElements[i];
            if (!ste.getClassName().equals(MyLog.class.getName()) && ste.getClassName().indexOf("java.lang.Thread") != 0) {
                String tag = ste.getFileName().replace(".java", "") + "|" + ste.getLineNumber() + "|" + ste.getMethodName() + "|" + getCurrentTimeStamp() + "|";
                return tag;
            }
        }
        // Reached only if every frame is MyLog or Thread; callers then log with a null tag.
        return null;
    }

    private static String getCurrentTimeStamp() {
        return DateFormat.getDateTimeInstance().format(System.currentTimeMillis());
    }

    private static void checkTimeStamp() {
        long currentTimestamp = System.currentTimeMillis();
        if (WRITE_TIMESTAMP && currentTimestamp - timestamp >= 5000) {
            updateLogFile();
            timestamp = currentTimestamp;
        }
    }

    private static void checkTextFile() {
        // Deletes an existing file once per process so the first write starts fresh. The flag
        // stays set while no file exists.
        if(isCreateNewTextFile()) {
            if (userFile.exists()) {
                File file = new File(appFolder.getAbsolutePath(),LOG_FILE);
                MainActivity.globalResources.diskService.deleteFileOrDirectory(file);
                setCreateNewTextFile(false);
            }
        }
    }
}
