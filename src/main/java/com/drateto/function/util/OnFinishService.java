package com.drateto.function.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started as the app exits; it has nothing left to keep alive and stops at once. */
public class OnFinishService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
