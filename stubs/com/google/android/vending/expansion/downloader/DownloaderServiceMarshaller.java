// Stand-in for the APK expansion downloader library's DownloaderServiceMarshaller: a proxy that does nothing.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }

            @Override
            public void setDownloadFlags(int flags) {
            }

            @Override
            public void requestContinueDownload() {
            }
        };
    }
}
