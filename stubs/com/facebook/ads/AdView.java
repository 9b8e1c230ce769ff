/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here). No ad service is
 * reached: every load reports an error to its listener and no ad is ever filled.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner slot: an empty view that never fills. */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    /** Never filled, so it takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void destroy() {
        listener = null;
    }
}
