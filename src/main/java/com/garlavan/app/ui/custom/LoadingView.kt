/*
 * A layout that shows either a progress spinner or an error state with a description, an icon and
 * a retry button. It inflates custom_loading into itself and starts hidden. showError sets each
 * child's visibility from its own argument, and showLoading is the spinner-only case of it.
 * setLoading maps a boolean onto showLoading or hideAllViews.
 */
package com.garlavan.app.ui.custom

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.garlavan.app.R
import com.garlavan.app.ViewIds

class LoadingView(context: Context) : ConstraintLayout(context) {

   init {
        initView()
    }

    private fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is set only on API 21 and up.
            setElevation(8.0f)
        }
        inflate(
            getContext(),
            R.layout.custom_loading,
            this
        )
        // Hiding right after inflation makes a new LoadingView start GONE, with every child
        // hidden.
        hideAllViews()
    }

    fun setBack(color: Int) {
        setBackgroundColor(color)
    }

    fun hideAllViews() {
        visibility = GONE
        findViewById<ContentLoadingProgressBar>(ViewIds.pb_loading).visibility = GONE
        findViewById<TextView>(ViewIds.tv_description).visibility = GONE
        findViewById<AppCompatImageView>(ViewIds.iv_image).visibility = GONE
        findViewById<Button>(ViewIds.btn).visibility = GONE
    }

    fun showLoading() {
        // All-null arguments with loading true leave only the spinner visible: no listener hides
        // the button, a null desc hides the text and icon 0 hides the image.
        showError(null, null, null, 0, true)
    }

    fun showError(
        onClick: OnClickListener? = null,
        btnText: String? = null,
        desc: String? = null,
        icon: Int = 0,
        loading: Boolean = false
    ) {
        visibility = View.VISIBLE
        findViewById<ContentLoadingProgressBar>(ViewIds.pb_loading).visibility = if(loading) VISIBLE else GONE
        // The button shows only when a listener is given, and its text falls back to
        // R.string.try_again when btnText is null.
        findViewById<Button>(ViewIds.btn).visibility = if(onClick != null) VISIBLE else GONE
        findViewById<TextView>(ViewIds.tv_description).visibility = if(desc.isNullOrEmpty()) GONE else VISIBLE
        findViewById<AppCompatImageView>(ViewIds.iv_image).visibility = if(icon == 0) GONE else VISIBLE
        findViewById<Button>(ViewIds.btn).text = btnText ?: context.getText(R.string.try_again)
        // Passing null also clears any listener left from an earlier call.
        findViewById<Button>(ViewIds.btn).setOnClickListener(onClick)
        findViewById<TextView>(ViewIds.tv_description).text = desc
        // Zero means no icon, so the image keeps its last drawable but stays hidden.
        if (icon != 0)
            findViewById<AppCompatImageView>(ViewIds.iv_image).setImageResource(icon)
    }

    fun setLoading(loading: Boolean) {
        when (loading) {
            true -> showLoading()
            false -> hideAllViews()
        }
    }
}
