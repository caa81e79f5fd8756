package com.wellaren.helper;

import android.util.Log;

/** Logs exceptions that the app catches and carries on from. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Exception ex) {
        Log.e("ErrorReporter", String.valueOf(ex.getMessage()), ex);
    }
}
