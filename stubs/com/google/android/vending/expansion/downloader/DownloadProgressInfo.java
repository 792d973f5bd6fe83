// Stand-in for the APK expansion downloader library's DownloadProgressInfo: overall byte counts.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
