/*
 * A single shared instance becomes the process-wide default handler when initUEHandler runs, and
 * it keeps whichever default it replaced. Every crash is then logged first and passed on to that
 * kept handler.
 */
package com.brisanor.bcloud;

import android.content.Context;
import android.util.Log;

/**
 * The app's uncaught-exception handler. It logs the crash under the app's tag and hands it on to
 * the handler that was the default before it (crash reporting's), so that one still sees it.
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {
    private static final UEHandler INSTANCE = new UEHandler();
    /**
     * Set only when this handler is not already the default, so repeated calls keep the first
     * value.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    private UEHandler() {
    }

    public static UEHandler getInstance() {
        return INSTANCE;
    }

    public void initUEHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second call must not make this handler hand on to itself.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(CustomApplication.TAG, "Uncaught exception in " + thread.getName(), ex);
        // Null when no default existed before the first initUEHandler call, and then the crash is
        // only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
