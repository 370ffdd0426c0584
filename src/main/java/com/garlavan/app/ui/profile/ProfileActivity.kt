/*
 * Shows the signed-in user's profile and sends taps on its rows to other screens. initViews
 * subscribes to the profile view model's loading and user LiveData, then wires the click handlers.
 * onResume asks the view model to reload the profile each time the screen returns to the
 * foreground, and bindUserModel renders each UserModel that is emitted. Logout and app sharing are
 * handed to view models instead of being handled here.
 */
package com.garlavan.app.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import app.media.applyPodcasterPlaceholderOptions
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.channel.PodcasterListActivity
import com.garlavan.app.ui.channel.PodcasterType
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.app.ui.playList.PlayListActivity
import com.garlavan.dependency.data.model.user.UserModel
import com.garlavan.dependency.utils.GlideWith
import java.util.TreeMap

class ProfileActivity : BaseActivity(R.layout.activity_profile) {

    /**
     * Rows that only navigate use shared stateless listener objects. Lambdas are used where the
     * handler needs this activity or a view model.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.ll_userInformation).setOnClickListener(EditProfileClickListener)
        findViewById<CircularImageView>(R.id.iv_avatar).setOnClickListener(AvatarClickListener)
        findViewById<LinearLayout>(R.id.ll_changePassword).setOnClickListener(ChangePasswordClickListener)
        findViewById<LinearLayout>(R.id.ll_language).setOnClickListener(LanguageClickListener)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<AppCompatImageView>(R.id.iv_logout).setOnClickListener {
            // Only asks the account view model to log out. Nothing here reacts to the result.
            accountViewModel.logout()
        }
        findViewById<CardView>(R.id.cv_plus).setOnClickListener {
            PaymentActivity.launch(this)
        }
        findViewById<LinearLayout>(R.id.ll_playList).setOnClickListener {
            PlayListActivity.start(this)
        }
        findViewById<CardView>(R.id.cv_following).setOnClickListener {
            PodcasterListActivity.start(this,PodcasterType.FOLLOWING_TYPE)
        }
        findViewById<LinearLayout>(R.id.ll_aboutUs).setOnClickListener(AboutUsClickListener)
        findViewById<LinearLayout>(R.id.ll_invite).setOnClickListener {
            getProfileViewModel().shareApp()
        }
        findViewById<LinearLayout>(R.id.ll_downloads).setOnClickListener(DownloadsClickListener)

    }

    private fun observeViewModel() {
        // The loading flag turns the customLoading overlay on and off.
        getProfileViewModel().loadingLiveData.observe(this, Observer { isLoading -> customLoading().setLoading(isLoading) })
        // The observer is tied to this activity's lifecycle, so bindUserModel runs only while the
        // screen is active.
        getProfileViewModel().userData.observe(this, Observer { bindUserModel(it) })
    }

    private fun bindUserModel(userModel: UserModel) {
        // Loads only when an avatar URL exists. Otherwise the view keeps whatever image it already
        // shows.
        if (userModel.avatar != null) findViewById<CircularImageView>(R.id.iv_avatar)
    .let { GlideWith.withView(it) }
    .applyDefaultRequestOptions(RequestOptions().applyPodcasterPlaceholderOptions(findViewById<ImageView>(R.id.iv_avatar)
    .context)).load(userModel.avatar).into(findViewById<CircularImageView>(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_fullName).text = userModel.fullname
        findViewById<AppCompatTextView>(R.id.tv_userType).text =
            this.getString(if (userModel.isPremium) R.string.garlavan_plus_user else R.string.garlavan_user)
        // INVISIBLE, unlike GONE, keeps the card's space in the layout for premium users.
        findViewById<CardView>(R.id.cv_plus).visibility =
            if (userModel.isPremium) View.INVISIBLE else View.VISIBLE
        // Abbreviate large counts, e.g. 1500 -> "1.5 K"
        val followingCount = userModel.followingCount
        // The keys are powers of 1000, so floorEntry picks the largest unit that does not exceed
        // the count.
        val suffixes = TreeMap<Long, String>()
        suffixes[1_000L] = " K"
        suffixes[1_000_000L] = " M"
        suffixes[1_000_000_000L] = " G"
        suffixes[1_000_000_000_000L] = " T"
        suffixes[1_000_000_000_000_000L] = " P"
        suffixes[1_000_000_000_000_000_000L] = " E"
        findViewById<AppCompatTextView>(R.id.tv_following).text = when {
            followingCount < 0L -> "0"
            // Counts from 0 to 999 are shown as they are.
            followingCount < 1000 -> followingCount.toString()
            else -> {
                // The count is at least 1000 here, so an entry always exists and the !! below
                // cannot fail.
                val entry = suffixes.floorEntry(followingCount)
                val divideBy = entry?.key
                val suffix = entry?.value
                // Dividing by a tenth of the unit keeps one extra digit for tenths, e.g. 1,234,567
                // / 100,000 = 12.
                val truncated = followingCount / (divideBy!! / 10)
                // A decimal shows only below 100 tenths with a nonzero tenth digit: 12 gives "1.2
                // M", 20 gives "2 K", and 250 gives "25 K".
                val hasDecimal = truncated < 100 && truncated / 10.0 != (truncated / 10).toDouble()
                if (hasDecimal) "${truncated / 10.0}$suffix" else "${truncated / 10}$suffix"
            }
        }
        // Set again on every bind, which replaces the earlier listener with an identical one.
        findViewById<CardView>(R.id.cv_garlavanPlus).setOnClickListener {
            PaymentActivity.launch(this)
        }

        // A null expiry date shows as an empty label.
        findViewById<AppCompatTextView>(R.id.tv_remainingPlus).text =
            userModel.expireAt.orEmpty()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        observeViewModel()
        setupClickListeners()
    }

    companion object {
        fun start() {
            // ActivityUtils starts the screen without needing a caller context.
            ActivityUtils.startActivity(ProfileActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from screens opened here, so the shown
        // data is refreshed.
        getProfileViewModel().loadUserProfile()
    }
}
