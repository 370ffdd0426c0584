// Stand-in for play-services-ads (19.x): a full-screen ad that loads nothing and reports the failure to its listener.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) { adListener = listener; }

    public AdListener getAdListener() { return adListener; }

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    public void loadAd(AdRequest request) { AdListener.fail(() -> adListener); }

    public void show() {}
}
