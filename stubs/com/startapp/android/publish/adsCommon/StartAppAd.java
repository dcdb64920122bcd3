// Stand-in for StartApp's full-screen ad: there is no ad server here, so there is nothing to show.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
