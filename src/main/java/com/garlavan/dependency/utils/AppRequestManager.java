package com.garlavan.dependency.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * All builders made here are AppRequestBuilder, which the narrowing casts below depend on.
 */
public class AppRequestManager extends RequestManagerNames {

    public AppRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public synchronized AppRequestManager d(com.bumptech.glide.request.RequestOptions requestOptions) {
        super.d(requestOptions);
        return (AppRequestManager) this;
    }

    /**
     * Every builder this manager creates passes through here, so it is always an
     * AppRequestBuilder.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(g, this, resourceClass, h);
    }

    @Override
    public AppRequestBuilder<Bitmap> g() {
        return (AppRequestBuilder<Bitmap>) super.g();
    }

    @Override
    public AppRequestBuilder<Drawable> l() {
        return (AppRequestBuilder<Drawable>) super.l();
    }

    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    /**
     * A separate name, not an override of load(String). The cast relies on as() above.
     */
    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    // Plain options are wrapped so that requests keep the app's own options type.
    @Override
    protected void w(com.bumptech.glide.request.RequestOptions requestOptions) {
        // An AppRequestOptions is passed on unchanged. Other options are copied into a new
        // instance, leaving the caller's object as it was.
        if (requestOptions instanceof AppRequestOptions) {
            super.w(requestOptions);
        } else {
            super.w(new AppRequestOptions().apply(requestOptions));
        }
    }

    // applyDefaultRequestOptions under its own name and the names the screens call.
    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        return d(requestOptions);
    }

    public AppRequestManager applyOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        return d(requestOptions);
    }

    public AppRequestManager apply(com.bumptech.glide.request.RequestOptions requestOptions) {
        return d(requestOptions);
    }
}
