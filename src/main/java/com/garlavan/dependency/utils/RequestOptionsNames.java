package com.garlavan.dependency.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 4.12's RequestOptions members under the obfuscated names AppRequestOptions overrides.
 */
public class RequestOptionsNames extends RequestOptions {
    public RequestOptions h(int timeout) { return super.timeout(timeout); }
    public RequestOptions Q() { return super.centerCrop(); }
    public RequestOptions R() { return super.centerInside(); }
    public RequestOptions S() { return super.circleCrop(); }
    public RequestOptions W(int resourceId) { return super.error(resourceId); }
    public RequestOptions Y(Drawable drawable) { return super.placeholder(drawable); }
    public RequestOptions e0(f_2 key) { return super.signature(key); }
    public RequestOptions g0(boolean skip) { return super.skipMemoryCache(skip); }
    public RequestOptions h0(Transformation<Bitmap> transformation) { return super.transform(transformation); }
    public RequestOptions l0(boolean flag) { return super.useUnlimitedSourceGeneratorsPool(flag); }
    public RequestOptions b() { return super.autoClone(); }
    public RequestOptions P() { return super.lock(); }
}
