/*
 * Serves as the common base for screens. It routes context attachment, resources and the
 * application context through a localization delegate. On creation it sets the given layout,
 * aligns the layout direction with the locale and calls the initViews hook. Subclasses share
 * activity-scoped view models and a dependency container that extends the nearest parent one. Back
 * on the last activity needs a second press within two seconds to close, and one loading view is
 * added lazily over the content.
 */
package com.garlavan.app.base

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.garlavan.app.R
import com.garlavan.app.ui.ads.AdsViewModel
import com.garlavan.app.ui.album.AlbumViewModel
import com.garlavan.app.ui.auth.AccountViewModel
import com.garlavan.app.ui.download.DownloadViewModel
import com.garlavan.app.ui.payment.PaymentViewModel
import com.garlavan.app.ui.playList.PlaylistViewModel
import com.garlavan.app.ui.profile.ProfileViewModel
import com.garlavan.app.ui.custom.LoadingView
import com.akexorcist.localizationactivity.core.LanguageSetting
import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.kodein.di.Kodein
import org.kodein.di.Copy
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

abstract class BaseActivity(
    private val layoutResId: Int
) : AppCompatActivity(), OnLocaleChangedListener, KodeinAware {

    /**
     * Built on first use; attachBaseContext already needs it, before onCreate runs.
     */
    private val localizationDelegate: LocalizationActivityDelegate by lazy {
        LocalizationActivityDelegate(this)
    }

    /**
     * Time in milliseconds of the last back press made while this was the only activity; 0 means
     * none yet, so the first press always falls outside the two-second window.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Scoped to this activity and made by its factory on first access, like the view models below.
     */
    protected val accountViewModel: AccountViewModel by viewModels<AccountViewModel> {
        AccountViewModel.ViewModelFactory(
            this
        )
    }

    protected val paymentViewModel: PaymentViewModel by viewModels<PaymentViewModel> {
        PaymentViewModel.ViewModelFactory(
            this
        )
    }

    private val _parentKodein by closestKodein()

    /**
     * Extends the closest parent container and binds this activity as Activity and, under the
     * "ActivityContext" tag, as Context. Lookups without that tag get no activity context from
     * here. Each instance builds its own, so a recreated screen never gets a destroyed one.
     */
    override val kodein: Kodein by Kodein.lazy {
        // Copy.None copies no bindings from the parent; lookups not bound here fall through to it.
        extend(_parentKodein, copy = Copy.None)

        bind<Activity>() with singleton {
            this@BaseActivity
        }
        bind<Context>(tag = "ActivityContext") with singleton {
            this@BaseActivity
        }
    }

    protected val albumViewModel: AlbumViewModel by viewModels<AlbumViewModel> {
        AlbumViewModel.AlbumViewModelFactory(
            this
        )
    }

    protected val adsViewModel: AdsViewModel by viewModels<AdsViewModel> {
        AdsViewModel.AdsViewModelFactory(
            this
        )
    }

    protected val downloadViewModel: DownloadViewModel by viewModels<DownloadViewModel> {
        DownloadViewModel.ViewModelFactory(
            this
        )
    }

    protected val playlistViewModel: PlaylistViewModel by viewModels<PlaylistViewModel> {
        PlaylistViewModel.PlaylistViewModelFactory(
            this
        )
    }

    protected val profileViewModel: ProfileViewModel by viewModels<ProfileViewModel> {
        ProfileViewModel.ProfileViewModelFactory(
            this
        )
    }

    /**
     * Applies the locale to this activity through the delegate, then stores the same pair as the
     * default.
     */
    fun setLanguage(language: String, local: String) {
        localizationDelegate.setLanguage(this, language, local)
        localizationDelegate.setDefaultLanguage(language, local)

    }
    /**
     * With one activity left, a press at 10000 ms after one at 9000 ms is under 9000 + 2000, so
     * the app closes. At 12000 ms it is not, so a toast shows and the time resets. With more
     * activities the press goes straight to the framework.
     */
    override fun onBackPressed() {
        val activityList = com.blankj.utilcode.util.ActivityUtils.getActivityList()
        if (activityList.size == 1) {
            if (System.currentTimeMillis() < lastBackPressTime + 2000) super.onBackPressed()
            else ToastUtils.showShort(resources.getString(R.string.close_app))

            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view models hold this activity, so none is kept for a recreated instance.
        viewModelStore.clear()
    }

    /**
     * The delegate registers this listener and reads the saved state before super.onCreate;
     * initViews runs last, so subclasses find their views inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)

        setContentView(layoutResId)
        initViews(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // Runs after every setContentView so the content follows the direction of the locale that
        // LanguageSetting.getLanguage returns.
        findViewById<View>(android.R.id.content)?.layoutDirection =
            TextUtils.getLayoutDirectionFromLocale(LanguageSetting.getLanguage(this))
    }

    open fun initViews(savedInstanceState: Bundle?) {}

    // The view models the tests reach, and findViewById under the name the ads screens call.
    @JvmName("profileViewModelOf")
    fun getProfileViewModel() = profileViewModel
    @JvmName("adsViewModelOf")
    fun getAdsViewModel() = adsViewModel
    /**
     * T is not checked here: a wrong type fails where the caller uses the result.
     */
    fun <T : View> viewById(id: Int): T = findViewById(id)

    /**
     * The one loading view for this activity; null until customLoading first runs.
     */
    private var customLoading: LoadingView? = null
    /**
     * The first call creates the view and adds it to viewGroup. Later calls reuse it and ignore
     * viewGroup, only resetting layout params and passing back to setBack. The default viewGroup
     * is still looked up on each call.
     */
    fun customLoading(viewGroup: ViewGroup = getContentView(), back: Int = -1): LoadingView {
        return if (customLoading == null) {
            customLoading = LoadingView(this)
            viewGroup.addView(customLoading)
            customLoading!!.setLayoutParams(
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            )
            customLoading!!.setBack(back)
            customLoading!!

        } else {
            customLoading!!.setLayoutParams(
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            )
            customLoading!!.setBack(back)
            customLoading!!
        }
    }

    /**
     * Returns the root of the inflated layout, the first child of android.R.id.content; the casts
     * throw if there is no child or it is not a ViewGroup.
     */
    private fun getContentView(): ViewGroup {
        return (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
    }


    /**
     * The delegate applies the locale first, and ViewPump then wraps that localized context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(localizationDelegate.attachBaseContext(newBase)))
    }

    override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return localizationDelegate.getResources(super.getResources())
    }

    override fun onAfterLocaleChanged() {
    }
}
