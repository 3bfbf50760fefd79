package com.galnotra.sdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends each uncaught exception, with its time and stack trace, to dk_crash.log in the app's
 * files directory.
 */
public final class CrashReporter {
    public static void report(Throwable error) {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(new File(LilithSdk.getContext().getFilesDir(), "dk_crash.log"), true));
            out.println(DeviceUtils.formatUtc(new java.util.Date()));
            error.printStackTrace(out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
