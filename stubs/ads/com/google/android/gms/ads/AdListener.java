// Stand-in for play-services-ads: the ad event callbacks (19.x: both failure forms, the rest under the names the app calls).
package com.google.android.gms.ads;

public abstract class AdListener {
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError adError) {}

    /** onAdLoaded, under the name the app calls (never called: the stand-in loads nothing). */
    public void k() {}

    /** onAdClosed, under the name the app calls (never called). */
    public void f() {}

    /** The other ad events (clicked, opened, left the app), under the names the app calls; never called. */
    public void j() {}

    public void l() {}

    public void y() {}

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
