/*
 * Checks that stopping a CastRemoteDisplayLocalService clears its display whether the stop task
 * succeeds or fails. It also checks that the last debug message logged under the service's tag
 * reports which of the two happened. Each stop call builds a fresh service, so the two outcomes
 * share no service state. ShadowLog keeps the earlier entries, which is why only the last entry is
 * read.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.ps.speedo_driver.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class CastRemoteDisplayStopTest {

    /** Stops a service that holds a display with a task of the given outcome; gives what it logged last. */
    private static String stop(boolean succeeds) {
        CastRemoteDisplayLocalService service = Robolectric.buildService(CastRemoteDisplayLocalService.class).create().get();
        // Called with the service and the first display the DisplayManager reports, so stop has a
        // display to clear.
        CastRemoteDisplayLocalService.access$5300(service,
                RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplays()[0]);
        service.stop(succeeds ? Tasks.forResult(null) : Tasks.forException(new IllegalStateException("not connected")));
        // Drains the main looper so work queued by stop has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.display);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CastRemoteDisplayLocalService");
        assertEquals(Log.DEBUG, logs.get(logs.size() - 1).type);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void stopReportsItsOutcomeAndLetsTheDisplayGo() {
        assertEquals("remote display stopped", stop(true));
        assertEquals("Unable to stop the remote display, result unsuccessful", stop(false));
    }
}
