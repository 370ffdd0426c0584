/*
 * Hands out AppRequestBuilder instances in place of Glide's plain builders, and keeps the
 * manager's stored default options of type AppRequestOptions. Glide's asBitmap, asDrawable and
 * load methods reach the builder through as, so their results can be cast here.
 */
package com.garlavan.dependency.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        super.applyDefaultRequestOptions(requestOptions);
        return this;
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Builders are created only here, and the casts in the methods below succeed because the
        // parent methods call this.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    public AppRequestBuilder<Drawable> loadString(String string) {
        // Delegates to the parent's load(String), which starts from asDrawable and so returns the
        // builder made by as.
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    // Plain options are wrapped so that requests keep the app's own options type.
    @Override
    protected synchronized void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // apply copies the options set on the given object onto a fresh AppRequestOptions, so
            // the stored options always have the subclass type.
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }
}
