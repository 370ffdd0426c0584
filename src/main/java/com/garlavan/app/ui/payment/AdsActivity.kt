/*
 * Shows a promotional image and asks yes or no. No and back simply close the screen, while yes
 * routes to payment or registration depending on login state. Callers open it through launch,
 * which passes the flag that picks the image.
 */
package com.garlavan.app.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.auth.registerVas.RegisterVasActivity
import kotlinx.android.synthetic.main.activity_ads.*

class AdsActivity : BaseActivity(R.layout.activity_ads) {

    override fun initViews(savedInstanceState: Bundle?) {
        // A missing extra counts as true, so only launch(context, false) selects img_ads, and any
        // other launch shows img_ads_first.
        val isFirst = intent.getBooleanExtra("IS_FIRST", true)
        val idDrawable = if (isFirst) R.drawable.img_ads_first else R.drawable.img_ads
        iv_ads.setImageResource(idDrawable)

        iv_back.setOnClickListener {
            finish()
        }

        bt_no.setOnClickListener {
            finish()
        }

        bt_yes.setOnClickListener {
            // Logged-in users go to payment, others are sent to registration first
            if (accountViewModel.isLoggedIn()) {
                PaymentActivity.launch(this)
            } else {
                // This screen is not finished here, so it stays beneath the registration screen.
                ActivityUtils.startActivity(RegisterVasActivity::class.java)
            }
        }
    }

    companion object {
        fun launch(context: Context, isFirst: Boolean = true) {
            context.startActivity(Intent(context, AdsActivity::class.java).apply {
                putExtra("IS_FIRST", isFirst)
            })
        }
    }
}
