// Stand-in for the APK expansion downloader library's DownloaderClientMarshaller: no download ever
// starts, so no download is ever required and the stub does nothing.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return null;
            }

            @Override
            public void connect(Context context) {
            }

            @Override
            public void disconnect(Context context) {
            }
        };
    }

    /** Returns 0: no download needed. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return 0;
    }
}
