// Stand-in for the APK expansion downloader library's IDownloaderClient: the download screen's callbacks.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * This interface lacks the library's idle, connecting and downloading STATE_ constants.
 */
public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
    int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED_SDCARD_FULL = 17;
    int STATE_FAILED_CANCELED = 18;
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
