// Stand-in for Google Play services Ads (not available here): a plain, empty banner-sized view that
// can be placed in XML layouts; loadAd only logs the request, no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    // height of a standard banner, in dp
    private static final int BANNER_HEIGHT_DP = 50;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content is one banner high, not all the room the parent offers
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + request + " (no ads in this build)");
    }
}
