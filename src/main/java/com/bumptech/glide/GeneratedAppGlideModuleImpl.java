package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.garlavan.dependency.utils.AppRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app module Glide looks up by name (as its annotation processor would write it): every
 * RequestManager is an AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
