package obb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service class handed to the expansion downloader. Nothing starts or binds it.
 */
public class ObbDownloaderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
