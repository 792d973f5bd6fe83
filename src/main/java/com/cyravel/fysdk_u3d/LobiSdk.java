package com.cyravel.fysdk_u3d;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LobiSdk {
    public static void openOfficialCommunity(Context context) {
        String lobiAppUrl = GameConfig.LOBI_URL_STR;

        // The app's URL scheme is used only when the Lobi app has a launch intent; otherwise the
        // web page opens.
        if( context.getPackageManager().getLaunchIntentForPackage(GameConfig.LOBI_PACKAGE_NAME) != null) {
            lobiAppUrl = GameConfig.LOBI_APP_URL;
        }
        // Both URL templates hold one %s, which is filled with the game page id.
        lobiAppUrl = String.format(lobiAppUrl,GameConfig.LOBI_GAMEPAGE_ID);
        context.startActivity(new Intent (Intent.ACTION_VIEW,Uri.parse(lobiAppUrl)));
    }
}
