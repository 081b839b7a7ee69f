/*
 * Service that does no work of its own: onBind returns null, so binding is refused, and
 * START_NOT_STICKY means the system won't restart it once killed.
 */
package wearable.android.breel.com.thehundreds.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WatchFaceBackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_NOT_STICKY;
    }
}
