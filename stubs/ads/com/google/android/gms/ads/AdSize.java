// Stand-in for play-services-ads: the banner sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Full width. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public final int width, height;

    public AdSize(int width, int height) { this.width = width; this.height = height; }
}
