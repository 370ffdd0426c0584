/*
 * Language picker with Persian and English rows: tapping a row restyles both rows, applies the
 * locale through setLanguage and passes the code to accountViewModel.changeLanguage at once, and
 * submit moves on to the splash screen. The IS_FIRST extra separates a first-launch visit, which
 * is skipped when a language is already known, from a later visit that shows a back arrow.
 */
package com.garlavan.app.ui.language

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.splash.SplashScreenActivity

class LanguageActivity : BaseActivity(R.layout.activity_language), View.OnClickListener {

    companion object {
        /**
         * Pass false to open the picker as a later visit; an intent without the extra is read as a
         * first launch.
         */
        fun start(isFirst: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean("IS_FIRST", isFirst)
            ActivityUtils.startActivity(bundle, LanguageActivity::class.java)
        }
    }

    private var isFirst = true

    private fun bindClicks(){
        findViewById<LinearLayout>(R.id.ll_fa).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_en).setOnClickListener(this)
        findViewById<Button>(R.id.bt_submit).setOnClickListener(this)
    }

    /**
     * Both rows are reset to the off background and grayDark text before one is highlighted, so
     * exactly one row ends up selected. Only "en" picks English; null or any other code, such as
     * "de", applies fa/IR and passes "fa" to changeLanguage.
     */
    private fun selectLanguage(language: String?) {
        findViewById<LinearLayout>(R.id.ll_fa).background =
            getDrawable(R.drawable.bg_btn_following_off)
        findViewById<LinearLayout>(R.id.ll_en).background =
            getDrawable(R.drawable.bg_btn_following_off)
        findViewById<TextView>(R.id.tv_fa).setTextColor(
            ContextCompat.getColor(
                this, R.color.grayDark
            )
        )
        findViewById<TextView>(R.id.tv_en).setTextColor(
            ContextCompat.getColor(
                this, R.color.grayDark
            )
        )
        if (language?.equals("en") == true) {
            setLanguage("en", "US")
            accountViewModel.changeLanguage("en")
            findViewById<LinearLayout>(R.id.ll_en).background =
                getDrawable(R.drawable.bg_btn_following_on)
            findViewById<TextView>(R.id.tv_en).setTextColor(
                ContextCompat.getColor(
                    this, R.color.white
                )
            )
        } else {
            setLanguage("fa", "IR")
            accountViewModel.changeLanguage("fa")
            findViewById<LinearLayout>(R.id.ll_fa).background =
                getDrawable(R.drawable.bg_btn_following_on)
            findViewById<TextView>(R.id.tv_fa).setTextColor(
                ContextCompat.getColor(
                    this, R.color.white
                )
            )
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        isFirst = intent.getBooleanExtra("IS_FIRST", true)
        // A first-launch visit with a language already set goes straight to the splash screen
        // without showing the picker.
        if (isFirst && accountViewModel.getLanguage() != null) {
            SplashScreenActivity.launch()
            finish()
            return
        }
        if (!isFirst) {
            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        }
        // Rewriting the extra means a later initViews run on this same intent reads false,
        // skipping the shortcut above and showing the back arrow.
        intent.putExtra("IS_FIRST", false)
        // Re-applies the current language on every open; with none set, getLanguage() is null and
        // Persian is applied and passed to changeLanguage before any tap.
        selectLanguage(accountViewModel.getLanguage())

        bindClicks()
    }

    override fun onClick(view: View?) {
        when (view) {
            findViewById<AppCompatImageView>(R.id.iv_back) -> finish()
            findViewById<LinearLayout>(R.id.ll_fa) -> {
                selectLanguage("fa")
            }
            findViewById<LinearLayout>(R.id.ll_en) -> {
                selectLanguage("en")
            }
            // The choice was already applied when its row was tapped, so submit only launches the
            // splash screen; the back arrow likewise leaves with the last tapped language in
            // effect.
            findViewById<Button>(R.id.bt_submit) -> {
                SplashScreenActivity.launch()
                finish()
            }
        }
    }
}
