/* Stand-in for Google's ads SDK: a banner that loads at once and shows a plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Fetches nothing here and always reports a load, unlike the SDK, which can fail.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }
}
