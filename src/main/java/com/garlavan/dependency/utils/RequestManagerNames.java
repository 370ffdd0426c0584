package com.garlavan.dependency.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 4.12's RequestManager members under the obfuscated names AppRequestManager overrides and
 * reads: Glide's setRequestOptions goes through w.
 */
public class RequestManagerNames extends RequestManager {
    protected final Glide g;
    protected final Context h;

    RequestManagerNames(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
        g = glide;
        h = context;
    }

    public synchronized RequestManager d(RequestOptions requestOptions) { return super.applyDefaultRequestOptions(requestOptions); }
    public RequestBuilder<Bitmap> g() { return super.asBitmap(); }
    public RequestBuilder<Drawable> l() { return super.asDrawable(); }

    @Override
    protected synchronized void setRequestOptions(RequestOptions requestOptions) { w(requestOptions); }

    protected void w(RequestOptions requestOptions) { super.setRequestOptions(requestOptions); }
}
