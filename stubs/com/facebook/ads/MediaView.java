// Stand-in for the Facebook Audience Network SDK (ad service, not rebuilt): shows a native ad's
// image.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setImageResource(android.R.drawable.star_big_on);
    }
}
