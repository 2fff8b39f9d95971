package com.talririx.imangadjiev.fortressofthemuslim.reminder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started, with no extras, each time a reminder is switched on. The alarm does not depend on it:
 * the alarm's PendingIntent targets broadcastReceiver directly. So it does no work and stops at
 * once. Nothing binds to it.
 */
public class serviceReminder extends Service {

    public serviceReminder() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
