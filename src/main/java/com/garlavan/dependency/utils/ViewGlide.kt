/*
 * Shorthand for GlideWith.withView on this view.
 */
package com.garlavan.dependency.utils

import android.view.View

fun View.glide() = GlideWith.withView(this)
