// Stand-in for the ad network's banner view: no ad is fetched; once an ad is loaded it shows a
// plain box with the word "Ad" in the size it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setLayoutParams(new ViewGroup.LayoutParams(adSize.width, adSize.height));
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Library throws here if size or unit id is unset.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }
}
