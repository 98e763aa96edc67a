package com.talterel.android.facecameraapp.globalresources;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves the crash stack trace through MyLog, then hands the exception to the previous default
 * handler, so normal crash handling still follows.
 */
public class AndroidExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    public AndroidExceptionHandler() {
        // Captured at construction. MainActivity builds this before installing it, so this is the
        // handler it replaces.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_hhmmss");
        String format = s.format(new Date());

        String fileName = format + ".stacktrace";
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        MyLog.logCrash(stacktrace);

        defaultUEH.uncaughtException(t, e);
    }
}
