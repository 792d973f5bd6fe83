/*
 * Screen between the launch screen and the game. It checks for the main expansion file and then
 * starts the Unity game activity. It also acts as a downloader client: initializeDownloadUI
 * creates the client stub, and onStart and onStop connect and disconnect it. onServiceConnected
 * builds a service proxy, and the state and progress callbacks use that proxy and the views. The
 * callbacks update the progress bar and text, resume paused or failed downloads, and start the
 * game on completion. Until that setup has run, the stub, the proxy and the views are null.
 */
package obb;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravel.tthl.R;
import com.cyravel.tthl.U3DGameActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class ObbDownloadActivity extends AppCompatActivity implements IDownloaderClient {
    /**
     * Set only by initializeDownloadUI. The bind and unbind methods skip their work while it is
     * null.
     */
    private IStub mDownloaderClientStub;
    /**
     * Set in onServiceConnected. The state callback calls through it to change flags or resume.
     */
    private IDownloaderService mRemoteService;
    private RelativeLayout obbDownloadUIRelativeLayout;
    private ProgressBar progressBar;
    private TextView progressTextView;

    /**
     * Describes one expansion file: whether it is the main file, its version code and its size in
     * bytes.
     */
    private static class XAPKFile {
        private final boolean mIsMain;
        private final int mFileVersion;
        private final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            this.mIsMain = isMain;
            this.mFileVersion = fileVersion;
            this.mFileSize = fileSize;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initializeDownloadUI looks up its views with
        // findViewById.
        setContentView(R.layout.obb_activity_main);
        startObbLogic();
    }

    // The game is started whether or not the expansion file is present.
    private void startObbLogic() {
        if (expansionFilesDelivered()) {
            startGame();
        } else {
            startGame();
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Builds a proxy from the service's messenger, then sends this client's messenger so the
        // service can post state and progress updates back.
        this.mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        this.mRemoteService.onClientUpdated(this.mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        switch (newState) {
            // Completion fills the bar and starts the game.
            case STATE_COMPLETED:
                this.progressBar.setMax(100);
                this.progressBar.setProgress(100);
                this.progressTextView.setText("100 %");
                startGame();
                return;
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                // Downloading over cellular is allowed before these two states resume.
                this.mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                this.mRemoteService.requestContinueDownload();
                return;
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                // For these failures, the service is asked to continue rather than the error being
                // shown.
                this.mRemoteService.requestContinueDownload();
                return;
            case STATE_FAILED_SDCARD_FULL:
            // A full card and any unlisted state leave the screen unchanged.
            default:
                return;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are shifted right by 8, which divides them by 256, so they fit ProgressBar's
        // int range. For example, 3,221,225,472 bytes becomes 12,582,912.
        this.progressBar.setMax((int) (progress.mOverallTotal >> 8));
        this.progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses the unshifted long values, so 1,610,612,736 of 3,221,225,472 bytes
        // shows "50 %". mOverallTotal must be nonzero, or the division throws ArithmeticException.
        this.progressTextView.setText(Long.toString((progress.mOverallProgress * 100) / progress.mOverallTotal) + " %");
    }

    private boolean expansionFilesDelivered() {
        // Looks for the main expansion file (true) named for the current version code. Its size is
        // ignored, so a partly written file counts as delivered.
        if (!Helpers.doesFileExistIgnoreSize(this, Helpers.getExpansionAPKFileName(this, true, getVersionCode()))) {
            return false;
        }
        return true;
    }

    private void startDownload() {
        try {
            Intent launchIntent = getIntent();
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
            // Action and categories are copied so the notification reopens this screen as it was
            // launched.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            // A nonzero result means a download is needed, so the progress UI is set up.
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT), ObbDownloaderService.class) != 0) {
                initializeDownloadUI();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startGame() {
        startActivity(new Intent(this, U3DGameActivity.class));
        // Finishing keeps Back in the game from returning to this screen.
        finish();
    }

    private void initializeDownloadUI() {
        // The stub must exist before onStart, because bindingDownloaderService connects it there.
        this.mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
        this.obbDownloadUIRelativeLayout = findViewById(R.id.obb_ui_container);
        this.obbDownloadUIRelativeLayout.setVisibility(View.VISIBLE);
        this.progressBar = findViewById(R.id.obb_progress_bar);
        this.progressTextView = findViewById(R.id.obb_progress_text_view);
    }

    private void bindingDownloaderService() {
        if (this.mDownloaderClientStub != null) {
            this.mDownloaderClientStub.connect(this);
        }
    }

    private void unBindingDownloaderService() {
        if (this.mDownloaderClientStub != null) {
            this.mDownloaderClientStub.disconnect(this);
        }
    }

    @Override
    protected void onStart() {
        // Binding happens before super.onStart. If no stub was created, nothing connects.
        bindingDownloaderService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting on stop means the service stops sending callbacks while the screen is
        // hidden.
        unBindingDownloaderService();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getVersionCode() {
        PackageManager pm = getPackageManager();
        // 1 is returned if this package's info cannot be found.
        int versionCode = 1;
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionCode;
        }
    }
}
