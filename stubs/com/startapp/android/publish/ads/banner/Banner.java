// Stand-in for StartApp's banner: there is no ad server here, so it is a blank placeholder that
// reports its ad received.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setBannerListener(BannerListener bannerListener) {
        bannerListener.onReceiveAd(this);
    }
}
