/*
 * Returns Glide's request manager for a context, view or activity, cast to AppRequestManager. Each
 * cast throws ClassCastException unless Glide is set up to create AppRequestManager instances.
 */
package com.garlavan.dependency.utils;

import android.content.Context;
import android.view.View;

public final class GlideWith {
    public static AppRequestManager withContext(Context context) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static AppRequestManager withView(View view) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(view);
    }

    public static AppRequestManager withActivity(androidx.fragment.app.FragmentActivity activity) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(activity);
    }
}
