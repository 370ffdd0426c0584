/*
 * Provides shared plumbing for fragments: dependency injection, an ads view model and an optional
 * full-size loading overlay. Android calls onCreateView, then onViewCreated, which hands off to
 * initViews once the layout exists. customLoading must run after that, because without a group it
 * adds the overlay to the fragment's root view.
 */
package com.garlavan.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.di.fragmentModule
import com.garlavan.app.ui.ads.AdsViewModel
import com.garlavan.app.ui.custom.LoadingView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

/**
 * Base fragment that inflates layoutId and builds its Kodein from the closest parent container
 * plus fragmentModule. Subclasses set up their views in initViews.
 */
abstract class BaseFragment(private val layoutId: Int) : Fragment(), KodeinAware {

    /**
     * Created at most once by customLoading and reused after that.
     */
    private var customLoading: LoadingView? = null
    private lateinit var viewGroup: ViewGroup

    /**
     * Kodein.lazy builds the container on the first access to kodein, and only then is
     * _parentKodein read.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(_parentKodein)
        import(fragmentModule)
    }

    /**
     * Only the first call creates and attaches the overlay; later calls ignore group and just
     * update the background. It needs an attached fragment, since context!! throws otherwise, and
     * without a group it needs a root view that is a ViewGroup, or it throws
     * UnsupportedOperationException.
     */
    fun customLoading(group: ViewGroup? = null, backgroundColor: Int = -1): LoadingView {
        if (customLoading == null) {
            customLoading = LoadingView(context!!)
            customLoading?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (group != null) {
                group.addView(customLoading)
            } else {
                if (view is ViewGroup) {
                    viewGroup = view as ViewGroup
                    viewGroup.addView(customLoading)
                } else {
                    throw UnsupportedOperationException("view not instance of ViewGroup")
                }
            }
        }

        customLoading?.setBack(backgroundColor)
        return customLoading as LoadingView
    }

    /**
     * The delegate finds the nearest Kodein container around this fragment.
     */
    private val _parentKodein: Kodein by closestKodein()

    /**
     * Scoped to this fragment and created through AdsViewModelFactory on first access, which needs
     * an attached fragment because of requireContext.
     */
    protected val adsViewModel by viewModels<AdsViewModel> { AdsViewModel.AdsViewModelFactory(requireContext()) }

    /**
     * Bindings are resolved with the hosting activity as context.
     */
    override val kodeinContext: KodeinContext<*>
        get() = kcontext(activity)

    open override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layoutId, container, false)
    }

    open fun initViews(savedInstanceState: Bundle?) {}
}
