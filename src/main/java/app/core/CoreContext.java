/*
 * Process-wide singleton that keeps the application context and answers environment queries from
 * it. The instance is created eagerly, so startTime is fixed when the class initializes.
 */
package app.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class CoreContext {

    private static final CoreContext instance = new CoreContext();
    private final long startTime = System.currentTimeMillis();
    private Context context;

    public static CoreContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Must run before getStoragePath or getProcessName, which both read this field; the
        // application context outlives any Activity or Service passed in.
        this.context = context.getApplicationContext();
    }

    public CoreContext getEnvironment() {
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStoragePath() {
        return context.getFilesDir().getPath();
    }

    public String getProcessName() {
        List<RunningAppProcessInfo> processes = context.getSystemService(ActivityManager.class).getRunningAppProcesses();
        if (processes != null) {
            for (RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // Reached when the process list is null or no entry carries this pid.
        return null;
    }
}
