/*
 * Robolectric tests for CrashPlugin's tombstone path, start time, handled-throwable reports and
 * the guards that drop calls. Each test resets the plugin's static singleton and cached path and
 * then initializes CoreContext. As a result, the path is recomputed from the faked process list
 * and reports land under the app files directory.
 */
package app.crash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Process;
import app.core.CoreContext;
import app.model.CrashConfig;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashPluginTest {

    Application app = RuntimeEnvironment.getApplication();
    CrashPlugin plugin;

    @Before
    public void setUp() {
        // Clearing these statics keeps state from one test leaking into the next.
        CrashPlugin.instance = null;
        CrashPlugin.tombstonePath = null;
        CoreContext.getInstance().init(app);
        plugin = CrashPlugin.getInstance();
    }

    String tombstone(int pid) {
        // Fakes a single running process named com.app:push at the given pid; clearing the cached
        // path then forces a fresh lookup.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                List.of(new ActivityManager.RunningAppProcessInfo("com.app:push", pid, null)));
        CrashPlugin.tombstonePath = null;
        return CrashPlugin.getTombstonePath();
    }

    String log(int index) {
        return ShadowLog.getLogsForTag("Papm.Crash.Plugin").get(index).msg;
    }

    @Test
    public void tombstoneFolder() {
        String dir = app.getFilesDir() + "/tombstone/";
        assertEquals(dir + "main/", CrashPlugin.getTombstonePath());
        // With the pid matching, the text after the colon, push, names the folder.
        assertEquals(dir + "push/", tombstone(Process.myPid()));
        // With pid+1 nothing matches and getProcessName returns null, so the path falls back to
        // main and a log line records the null name.
        assertEquals(dir + "main/", tombstone(Process.myPid() + 1));
        assertEquals("getProcessName null.", log(0));
    }

    @Test
    public void startTime() throws Exception {
        long start = CrashPlugin.getStartTime();
        Thread.sleep(5);
        assertTrue(start > 0 && start == CrashPlugin.getStartTime());
    }

    @Test
    public void reportsHandled() throws Exception {
        CrashConfig config = new CrashConfig();
        plugin.init(config);
        plugin.logHandledThrowable(new Error("boom"));
        // The report is posted to the plugin handler, so its looper must idle before the file
        // exists.
        shadowOf(plugin.handler.getLooper()).idle();
        File[] reports = new File(CrashPlugin.getTombstonePath()).listFiles();
        assertEquals(1, reports.length);
        assertTrue(Files.readString(reports[0].toPath()).startsWith("type: handled\nthread: "
                + Thread.currentThread().getName() + "\njava.lang.Error: boom"));
        assertSame(config, plugin.getConfig());
    }

    @Test
    public void dropsNullOrEarly() {
        plugin.logHandledThrowable(new Error());
        assertEquals("logAopThrowable, CrashPlugin not init, return.", log(0));
        plugin.init(null);
        plugin.logHandledThrowable(null);
        assertEquals("logHandledThrowable, e is null, return.", log(1));
    }
}
