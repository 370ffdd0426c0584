package com.garlavan.dependency.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Narrows every chained call to this builder type so callers keep the app's builder through the
 * whole chain.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilderNames<TranscodeType> implements Cloneable {

    /**
     * Package-private, so outside this package builders come from AppRequestManager.as, not direct
     * construction.
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    /**
     * Returns the parent's result, which is a clone when the options auto-clone, so the chain
     * continues on the builder that holds the listener.
     */
    @Override
    public AppRequestBuilder<TranscodeType> m0(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.m0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * The cast holds as long as the parent's clone keeps the runtime class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }


    @Override
    public AppRequestBuilder<TranscodeType> h(int timeout) {
        return (AppRequestBuilder<TranscodeType>) super.h(timeout);
    }


    /**
     * Not an override: calls super.C0 under a separate name with the narrowed return type.
     */
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.C0(listener);
    }


    /**
     * Java picks among the three load overloads at compile time. A String held in an Object
     * variable goes to load(Object), not load(String). Each returns the parent's result, which is a
     * clone when the options auto-clone.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }


    @Override
    public AppRequestBuilder<TranscodeType> load(String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Q() {
        return (AppRequestBuilder<TranscodeType>) super.Q();
    }


    @Override
    public AppRequestBuilder<TranscodeType> R() {
        return (AppRequestBuilder<TranscodeType>) super.R();
    }


    @Override
    public AppRequestBuilder<TranscodeType> S() {
        return (AppRequestBuilder<TranscodeType>) super.S();
    }


    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }


    @Override
    public AppRequestBuilder<TranscodeType> W(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.W(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.Y(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }


    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(f_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.e0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(boolean value) {
        return (AppRequestBuilder<TranscodeType>) super.g0(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.h0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(boolean value) {
        return (AppRequestBuilder<TranscodeType>) super.l0(value);
    }
}
