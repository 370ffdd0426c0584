package com.garlavan.dependency.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Re-declares inherited option setters with this type as the return, so chained calls stay
 * AppRequestOptions without casts at call sites.
 */
public final class AppRequestOptions extends RequestOptionsNames implements Cloneable {

    /**
     * Each cast below holds only while the parent returns this object or a copy of the same class.
     */
    @Override
    public AppRequestOptions Q() {
        return (AppRequestOptions) super.Q();
    }

    @Override
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions W(int resourceId) {
        return (AppRequestOptions) super.W(resourceId);
    }

    @Override
    public AppRequestOptions Y(Drawable drawable) {
        return (AppRequestOptions) super.Y(drawable);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions e0(f_2 key) {
        return (AppRequestOptions) super.e0(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions g0(boolean value) {
        return (AppRequestOptions) super.g0(value);
    }

    @Override
    public AppRequestOptions h0(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.h0(transformation);
    }

    @Override
    public AppRequestOptions l0(boolean value) {
        return (AppRequestOptions) super.l0(value);
    }

    /**
     * AppRequestManager.w uses this on a fresh instance to copy plain RequestOptions into this
     * type.
     */
    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * The cast holds as long as the parent's clone keeps the runtime class.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public AppRequestOptions h(int timeout) {
        return (AppRequestOptions) super.h(timeout);
    }

    /**
     * Returns this directly instead of casting the parent's result, so the caller always gets this
     * same instance.
     */
    @Override
    public AppRequestOptions P() {
        super.P();
        return this;
    }
}
