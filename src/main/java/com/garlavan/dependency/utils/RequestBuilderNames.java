package com.garlavan.dependency.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;

/**
 * Glide 4.12's RequestBuilder members under the obfuscated names AppRequestBuilder overrides.
 */
public class RequestBuilderNames<T> extends RequestBuilder<T> {
    RequestBuilderNames(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public RequestBuilder<T> m0(RequestListener<T> listener) { return super.listener(listener); }
    public RequestBuilder<T> C0(RequestListener<T> listener) { return super.addListener(listener); }
    public RequestBuilder<T> h(int timeout) { return super.timeout(timeout); }
    public RequestBuilder<T> Q() { return super.centerCrop(); }
    public RequestBuilder<T> R() { return super.centerInside(); }
    public RequestBuilder<T> S() { return super.circleCrop(); }
    public RequestBuilder<T> W(int resourceId) { return super.error(resourceId); }
    public RequestBuilder<T> Y(Drawable drawable) { return super.placeholder(drawable); }
    public RequestBuilder<T> e0(f_2 key) { return super.signature(key); }
    public RequestBuilder<T> g0(boolean skip) { return super.skipMemoryCache(skip); }
    public RequestBuilder<T> h0(Transformation<Bitmap> transformation) { return super.transform(transformation); }
    public RequestBuilder<T> l0(boolean flag) { return super.useUnlimitedSourceGeneratorsPool(flag); }
}
