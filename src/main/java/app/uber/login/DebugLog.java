/*
 * Every call goes to logcat first, and the file is written only while the static logFile is
 * non-null, so setting or clearing that field turns file output on or off for all callers.
 */
package app.uber.login;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once logFile is set, appends a timestamped line to that file.
 */
public final class DebugLog {
    public static final DebugLog INSTANCE = new DebugLog();
    public static File logFile;

    public final void log(String tag, String msg) {
        Log.d(tag, msg);
        // Reading logFile once into a local means the null check and the write always use the same
        // file.
        File file = logFile;
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        // Append mode adds to the file's end. The writer is closed even when write throws, and an
        // IOException becomes only a logcat warning.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(tag, "DebugLog: " + e.getMessage());
        }
    }
}
