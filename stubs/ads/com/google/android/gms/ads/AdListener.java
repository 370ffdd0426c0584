// Stand-in for play-services-ads: the ad event callbacks (19.x: both failure forms).
package com.google.android.gms.ads;

public abstract class AdListener {
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError adError) {}

    /** Never called: the stand-in loads nothing. */
    public void onAdLoaded() {}

    /** Never called, as are the other ad events below. */
    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdLeftApplication() {}

    /** Reports a failed load later on the main thread, as the service does, so a listener set after loadAd still hears it. */
    static void fail(final AdListenerHolder holder) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            AdListener l = holder.listener();
            if (l == null) return;
            LoadAdError e = LoadAdError.noFill();
            l.onAdFailedToLoad(e.getCode());
            l.onAdFailedToLoad(e);
        });
    }

    interface AdListenerHolder { AdListener listener(); }
}
