/*
 * Builds the home screen by asking the view model for the home sections and appending one row per
 * known section type to ll_home, with an ad slot after the fifth section. An observer on the
 * profile's userData requests the full-screen ad once and refreshes the avatar on every emission,
 * while the loading state is mirrored into the loading view. Each ad slot first tries a platform
 * banner and, if that fails, shows a random ad from the app's own ad list. onResume reloads the
 * profile for logged-in users, which feeds the userData observer, and back must be pressed twice
 * within two seconds to exit.
 */
package com.garlavan.app.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import app.media.applyPodcasterPlaceholderOptions
import coil.load
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.scroll.LoginGuard
import com.garlavan.app.ui.ads.AdsDataEntity
import com.garlavan.app.ui.ads.AdsFullActivity
import com.garlavan.app.ui.category.CategoryActivity
import com.garlavan.dependency.data.model.HomePageModel
import com.garlavan.dependency.data.model.HomeType
import com.garlavan.dependency.utils.GlideWith
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(R.layout.activity_home) {

    // Built through the view model's factory with this activity as its Context.
    private val viewModel: HomeActivityViewModel by viewModels { HomeActivityViewModel.ViewModelFactory(this) }
    // Stays true only until the first userData emission, so the full-screen ad is requested at
    // most once per activity even though each onResume reload can emit again.
    private var adsPending = true
    // Time of the previous back press in milliseconds; starting at 0 makes the first press always
    // show the toast.
    private var lastBackPressedTime: Long = 0

    companion object {
        /**
         * Alias that delegates to startActivity.
         */
        fun start(context: Context, showPayment: Boolean) = startActivity(context, showPayment)

        fun startActivity(
            context: Context,
            showPayment: Boolean,
        ) {
            context.startActivity(Intent(context, HomeActivity::class.java)
                .putExtra("IS_SHOW_PAYMENT", showPayment))
        }
    }

    override fun initViews(savedInstance: Bundle?) {
        // Forwards each (id, media) pair from the view model's play-media event to mmp.playMedia.
        viewModel.getPlayMediaEvent().subscribe { id, media ->
            mmp.playMedia(id, media)
        }

        observeHomeData()
        setupClickListeners()
    }

    private fun observeHomeData() {
        // Sections are appended in list order; the index counts every item, including types that
        // add no row, so with six items where the second is unknown only four rows come before the
        // ad slot, and a list under five items gets no slot.
        viewModel.loadHome { homes ->
            homes.forEachIndexed { index: Int, home: HomePageModel ->
                when (home.type) {
                    HomeType.SLIDER ->{
                        ll_home.addView(HomeSectionBuilder.createBannerRow(this@HomeActivity, home))
                    }
                    HomeType.CHANNEL -> {
                        ll_home.addView(HomeSectionBuilder.createPodcasterRow(this@HomeActivity, home))
                    }
                    HomeType.TREND -> {
                        // TREND and ALBUM both render through createAlbumRow.
                        ll_home.addView(HomeSectionBuilder.createAlbumRow(this@HomeActivity, home))
                    }
                    HomeType.SUGGESTION -> {
                        ll_home.addView(HomeSectionBuilder.createSuggestionRow(this@HomeActivity, home))
                    }
                    HomeType.ALBUM -> {
                        ll_home.addView(HomeSectionBuilder.createAlbumRow(this@HomeActivity, home))
                    }
                    else -> {

                    }
                }
                // The banner goes right after the fifth section
                if (index==4) addAdsBanner()
            }
        }
        // userData may emit many times; only the first emission triggers the full-screen ad
        // request, while every emission reloads the avatar.
        getProfileViewModel().userData.observe(this, Observer {
            if (adsPending) {
                adsPending = false
                // Opens AdsFullActivity only when the response carries user ad data.
                getAdsViewModel().loadAds { adsData ->
                    adsData.user?.let { data ->
                        AdsFullActivity.startActivity(this, data)
                    }
                }
            }
            GlideWith.withView(iv_avatar)
                .applyDefaultRequestOptions(RequestOptions().applyPodcasterPlaceholderOptions(iv_avatar.context))
                .load(it.avatar)
                .into(iv_avatar)
        })
        // Forwards the view model's loading flag to the loading view.
        viewModel.loadingLiveData.observe(this, Observer {
            customLoading().setLoading(it)
        })
    }

    // Adds nothing for ad-free users; otherwise the hidden fallback row is added above the banner
    // so that either can take the slot.
    private fun addAdsBanner() {
        if (viewModel.isAdFree().not()) {
            val viewAds = View.inflate(this, R.layout.row_ads, null)
            ll_home.addView(viewAds)
            // Stays hidden until the fallback path finds an ad.
            viewAds.visibility = View.GONE

            val mAdView = AdView(this)
            ll_home.addView(mAdView)
            // Immediately made visible again by loadAdBanner.
            mAdView.visibility = View.GONE

            loadAdBanner(mAdView, viewAds)
        }
    }

    private fun loadAdBanner(mAdView: AdView, viewAds: View) {
        mAdView.visibility = View.VISIBLE
        mAdView.setAdSize(AdSize.SMART_BANNER)
        mAdView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The ad unit id is fixed here.
        mAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mAdView.loadAd(AdRequest.Builder().build())
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                // Records in AdsDataEntity that the banner did not load, then collapses it.
                AdsDataEntity.setAdLoaded(false)
                mAdView.visibility = View.GONE

                // Fall back to one of the app's own ads
                getAdsViewModel().loadAds { adsData ->
                    adsData.advertise?.listView?.let { data ->
                        if (data.isEmpty().not()) {
                            viewAds.visibility = View.VISIBLE
                            val contentAds = data.random()
                            viewAds.findViewById<AppCompatImageView>(R.id.iv_ads).let { imageView ->
                                imageView.load(contentAds.image)
                            }
                            // Hands the row and the chosen ad to AdsDataEntity.bindAdView.
                            AdsDataEntity.bindAdView(viewAds, contentAds)
                        }
                    }
                }
            }
        }
    }


    private fun setupClickListeners() {
        // Passes the login state and OpenProfileAction to LoginGuard.requireLogin.
        iv_avatar.setOnClickListener { LoginGuard.requireLogin(viewModel.isLoggedIn(), OpenProfileAction) }
        iv_search.setOnClickListener { CategoryActivity.startActivity(this) }
    }

    override fun onBackPressed() {
        // First press at 10000 shows the toast and stores 10000; a press at 11500 is before 12000
        // and exits, but one at 12500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() < lastBackPressedTime + 2000) {
            // super.onBackPressed is never called, so back never simply finishes this activity.
            com.blankj.utilcode.util.AppUtils.exitApp()
        } else {
            ToastUtils.showShort(resources.getString(R.string.close_app))
        }
        // Updated on every press, including the toast case.
        lastBackPressedTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the profile only for logged-in users; the result reaches the userData observer,
        // which refreshes the avatar.
        if (viewModel.isLoggedIn()) {
            getProfileViewModel().loadUserProfile()
        }
    }
}
