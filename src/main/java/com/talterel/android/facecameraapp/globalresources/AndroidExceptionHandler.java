/*
 * Writes an uncaught exception's full stack trace to the app log, then passes the exception on to
 * whichever default handler was installed when this one was constructed.
 */
package com.talterel.android.facecameraapp.globalresources;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AndroidExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    public AndroidExceptionHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        MyLog.logCrash(stacktrace);

        // Delegating keeps the platform's normal crash handling after logging.
        defaultUEH.uncaughtException(t, e);
    }
}
