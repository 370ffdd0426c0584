package com.garlavan.dependency.utils;

import com.bumptech.glide.load.Key;

/** Glide's Key under its obfuscated name (AppRequestBuilder/AppRequestOptions.e0). */
public interface f_2 extends Key {
}
