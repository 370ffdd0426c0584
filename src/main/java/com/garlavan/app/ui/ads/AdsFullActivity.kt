/*
 * Shows one ad image full screen from an AdsDataEntity passed in the intent. Tapping the image
 * runs the ad's action and closes the screen; the back icon just closes it. Each launcher method
 * turns an AdsDataModel into that entity and starts the screen.
 */
package com.garlavan.app.ui.ads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.media.openUrl
import coil.load
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.dependency.data.model.AdsModel.AdsDataModel
import com.garlavan.dependency.data.model.AdsModel.AdsType

class AdsFullActivity : BaseActivity(R.layout.activity_ads_full), View.OnClickListener {

    private lateinit var ads: AdsDataEntity

    override fun initViews(savedInstanceState: Bundle?) {
        // The extra is required; starting this screen without ADS_ENTITY throws here.
        ads = intent.getParcelableExtra<AdsDataEntity>("ADS_ENTITY")!!
        viewById<AppCompatImageView>(ViewIds.iv).load(ads.image)
        viewById<AppCompatImageView>(ViewIds.iv_back).setOnClickListener(this)
        viewById<AppCompatImageView>(ViewIds.iv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // when(v) compares with equals, which for views is identity, against views looked up by
        // id.
        when (v) {
            viewById<AppCompatImageView>(ViewIds.iv_back) -> {
                finish()
            }
            viewById<AppCompatImageView>(ViewIds.iv) -> {
                when (ads.action) {
                    AdsType.ALBUM -> {
                        try {
                            // A non-numeric redirect throws and is ignored, so only the finish
                            // below runs.
                            AlbumActivity.start(this, ads.redirect?.toLong())
                        } catch (e: Exception) {
                            // a malformed album id is ignored
                        }
                    }
                    AdsType.CHANNEL -> {
                        ChannelActivity.launcher.launch(ads.redirect)
                    }
                    AdsType.URL -> {
                        openUrl(ads.redirect)
                    }
                    AdsType.PAYMENT -> {
                        PaymentActivity.launch(this)
                    }
                    null -> {}
                }
                // Runs for every action, including none, so any tap on the image closes the
                // screen.
                finish()
            }
        }
    }

    companion object Launcher {
        fun startActivity(context: Context, ads: AdsDataModel) = start(context, ads)

        fun launch(context: Context, ads: AdsDataModel) = start(context, ads)

        fun start(context: Context, ads: AdsDataModel) {
            context.startActivity(Intent(context, AdsFullActivity::class.java).apply {
                putExtra("ADS_ENTITY", AdsDataEntity.fromModel(ads))
            })
        }
    }
}
