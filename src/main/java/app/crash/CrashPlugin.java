/*
 * Records caught throwables on a background thread through a process-wide singleton. getInstance
 * creates the one instance lazily; init must run first, storing the config and starting the
 * HandlerThread whose handler later runs each report. logHandledThrowable drops null input and
 * calls made before init. Static helpers build a per-process tombstone directory from the storage
 * path.
 */
package app.crash;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.CoreContext;
import app.core.Logger;
import app.model.CrashConfig;
import app.model.CrashListener;
import app.report.ExceptionReporter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class CrashPlugin {

    public static volatile CrashPlugin instance;

    public volatile boolean initialized = false;

    public long timestamp = -1L;
    public Set<CrashListener> listeners = new HashSet<>();

    public Handler handler;
    public static long getStartTime() {
        return CoreContext.getInstance().getEnvironment().getStartTime();
    }
    public CrashConfig config;

    public static String tombstonePath;

    public CrashPlugin() {
        CoreContext.getInstance().getEnvironment();
    }
    public static String getShortProcessName() {
        String processName = CoreContext.getInstance().getProcessName();
        if (processName == null) {
            Logger.log("Papm.Crash.Plugin", "getProcessName null.");
            return "main";
        }
        // For "com.example:push" the result is "push"; a name with no colon maps to "main".
        return processName.contains(":") ?
                processName.substring(processName.lastIndexOf(":") + 1) : "main";
    }

    public static String getTombstonePath() {
        // Computed on the first call, then cached in the static field.
        if (TextUtils.isEmpty(tombstonePath)) {
            String processName = getShortProcessName();
            tombstonePath = CoreContext.getInstance().getStoragePath() + File.separator + "tombstone" + File.separator +
                    processName + File.separator;
        }
        return tombstonePath;
    }

    public static CrashPlugin getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (CrashPlugin.class) {
            // Rechecked under the lock so two threads that both saw null don't each create an
            // instance.
            if (instance != null) {
                return instance;
            }
            instance = new CrashPlugin();
            return instance;
        }
    }

    @NonNull
    public CrashConfig getConfig() {
        return config;
    }

    public void init(CrashConfig config) {
        this.config = config;
        HandlerThread thread = new HandlerThread("Papm.Crash");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Set after handler is assigned, so a caller that reads this volatile flag as true also
        // sees the handler.
        initialized = true;
    }

    public void logHandledThrowable(Throwable throwable) {
        if (throwable == null) {
            Logger.log("Papm.Crash.Plugin", "logHandledThrowable, e is null, return.");
            return;
        }
        if (!initialized) {
            Logger.log("Papm.Crash.Plugin", "logAopThrowable, CrashPlugin not init, return.");
            return;
        }
        // Captured here because run executes on the background thread, where currentThread would
        // be the worker.
        final Thread thread = Thread.currentThread();
        Logger.log("Papm.Crash.Plugin", "logHandledThrowable: " + throwable.getMessage());
        handler.post(new Runnable() {

            @Override
            public void run() {
                ExceptionReporter.report(throwable, thread, "handled");
            }
        });
    }

}
