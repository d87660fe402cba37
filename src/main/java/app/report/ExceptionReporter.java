/*
 * Writes each throwable to its own text file in the tombstone directory: type and thread name
 * first, then the stack trace.
 */
package app.report;

import app.core.Logger;
import app.crash.CrashPlugin;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class ExceptionReporter {

    public static void report(Throwable throwable, Thread thread, String type) {
        File dir = new File(CrashPlugin.getTombstonePath());
        dir.mkdirs();
        // createTempFile makes each name unique, so reports never overwrite one another.
        try (PrintWriter writer = new PrintWriter(File.createTempFile("crash-", ".txt", dir))) {
            writer.println("type: " + type + "\nthread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Logger.log("Papm.Crash.Report", "report failed: " + e);
        }
    }
}
