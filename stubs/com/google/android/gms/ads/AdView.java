// Stand-in for Google Mobile Ads' AdView (not served here): a banner that never fills; its listener
// hears that no ad came.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public static final int ERROR_CODE_NO_FILL = 3;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Never requests an ad. When a listener is set, it always hears no fill (code 3) on the next
     * frame.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
