/*
 * Shows an offer screen whose HTML description gets custom bullet spans. Back and "no" close it;
 * "yes" opens payment for a logged-in user and registration otherwise. The launcher starts it with
 * an IS_FIRST extra that defaults to true.
 */
package com.garlavan.app.ui.ads

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.auth.RegisterActivity
import com.garlavan.app.ui.payment.PaymentActivity

class AdsActivity : BaseActivity(R.layout.activity_ads), View.OnClickListener {

    /**
     * Read through on each access, so it always returns the base activity's current account view
     * model.
     */
    private val viewModel get() = accountViewModel

    override fun initViews(savedInstanceState: Bundle?) {
        // The flag-taking fromHtml overload exists only from Android N; older versions use the
        // single-argument form.
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.ads_description), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(getString(R.string.ads_description))
        }
        // A mutable copy is needed so the spans can be removed and replaced.
        val spannableString = SpannableStringBuilder(html)
        spannableString.getSpans(0, spannableString.length, BulletSpan::class.java).forEach {
            val start = spannableString.getSpanStart(it)
            val end = spannableString.getSpanEnd(it)
            spannableString.removeSpan(it)
            // Each bullet span gives way to a CircleBulletSpan over the same range, so every
            // bulleted paragraph keeps its extent and only the bullet drawing changes.
            spannableString.setSpan(CircleBulletSpan(5, 10), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        viewById<AppCompatTextView>(ViewIds.tv_description).setText(spannableString)
        viewById<AppCompatImageView>(ViewIds.iv_back).setOnClickListener(this)
        viewById<AppCompatButton>(ViewIds.bt_no).setOnClickListener(this)
        viewById<AppCompatButton>(ViewIds.bt_yes).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when {
            // Views are matched by identity against lookups by id, so a click from any other view
            // does nothing.
            v === viewById<AppCompatImageView>(ViewIds.iv_back) ||
            v === viewById<AppCompatButton>(ViewIds.bt_no) -> {
                finish()
            }
            v === viewById<AppCompatButton>(ViewIds.bt_yes) -> {
                if (viewModel.isLoggedIn()) {
                    PaymentActivity.launch(this)
                } else {
                    com.blankj.utilcode.util.ActivityUtils.startActivity(RegisterActivity::class.java)
                }
            }
        }
    }

    companion object Launcher {
        /**
         * Returns the companion itself, so launcher.launch and Launcher.launch are the same call.
         */
        val launcher get() = this

        fun launch(context: Context, isFirst: Boolean = true) = start(context, isFirst)

        fun start(context: Context, isFirst: Boolean = true) {
            context.startActivity(Intent(context, AdsActivity::class.java).apply {
                putExtra("IS_FIRST", isFirst)
            })
        }
    }
}
