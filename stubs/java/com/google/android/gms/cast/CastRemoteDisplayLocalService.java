/*
 * Stand-in for the Google Cast remote display service (play-services-cast), which no served package
 * holds with the members that zzaa calls. It only logs, holds a display, and hands zzaa the task of
 * a stop; it casts nothing.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.tasks.Task;

public class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    Display display;

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void access$5300(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }

    /** Stops the remote display: zzaa reports the task's outcome and lets the display go. */
    public void stop(Task<Void> task) {
        task.addOnCompleteListener(new zzaa(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
