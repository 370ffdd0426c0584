/*
 * Runs the search screen. It reads the starting keyword and mic flag from the launch intent, seeds
 * the view model's keyword with that value, builds the three-tab pager and wires the input
 * controls. Typed text reaches viewModel.keyword after a 500 ms pause, while empty text is posted
 * at once. Voice search starts a speech-recognition activity, and its top match is written into
 * the search field, so it takes the same path as typed text. The view model's noResult value shows
 * or hides an error view over the screen.
 */
package com.garlavan.app.ui.search

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.view.View

import androidx.lifecycle.ViewModelLazy

import com.blankj.utilcode.util.KeyboardUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity

import app.media.addAfterTextChangedListener
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(R.layout.activity_search) {

    private lateinit var sectionsPagerAdapter: SearchPagerAdapter
    // Gets the view model from this activity's own ViewModelStore through ViewModelStoreSupplier,
    // so every lookup against that store gets the same instance.
    private val viewModel by ViewModelLazy(SearchViewModel::class, ViewModelStoreSupplier(this)) {
        SearchViewModel.ViewModelFactory(this)
    }
    // Holds at most the pending delayed keyword post, which removeCallbacksAndMessages(null)
    // cancels.
    private val handler = Handler()
    // Mirrors the search field. The delayed runnable reads this field when it fires, not when it
    // is posted, so the value it sends is the latest text.
    private var keyword: String? = ""

    private fun startVoiceSearch() {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                "fa"
            )
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                "fa"
            )
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            // The recognizer's answer comes back in onActivityResult under STT_CODE.
            startActivityForResult(intent, STT_CODE)
        } catch (e: ActivityNotFoundException) {
            // When no installed activity handles speech recognition, the store page at MARKET is
            // opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)))
        }
    }

    private fun bindListeners() {
        viewModel.noResult.observe(this) { noResult ->
            if (noResult) {
                customLoading(cl, -1).showError(
                    desc = getString(R.string.search_result_not_found)
                )
            } else {
                customLoading(cl).hideAllViews()
            }
        }

        // This runs before the text listener is attached below, so restoring the intent keyword
        // does not start a second, delayed post.
        et_search.setText(keyword)

        iv_clear.setOnClickListener {
            et_search.clearFocus()
            et_search.setText("")
            viewModel.keyword.postValue("")
            KeyboardUtils.hideSoftInput(et_search)
        }
        iv_mic.setOnClickListener { startVoiceSearch() }
        iv_back.setOnClickListener { finish() }
        et_search.addAfterTextChangedListener { text ->
            keyword = text
            // Cancels the earlier pending post. For example, typing "a" and then "b" within 500 ms
            // sends only "ab".
            handler.removeCallbacksAndMessages(null)
            // The clear button is shown only when there is text, and the mic only when there is
            // none.
            iv_clear.visibility = if (keyword.isNullOrEmpty()) View.GONE else View.VISIBLE
            iv_mic.visibility = if (keyword.isNullOrEmpty()) View.VISIBLE else View.GONE
            if (keyword.isNullOrEmpty()) {
                handler.removeCallbacksAndMessages(null)
                viewModel.keyword.postValue(keyword)
            } else {
                // Debounce keyword updates while typing
                handler.postDelayed({ viewModel.keyword.postValue(keyword) }, 500)
            }
        }
    }

    private fun setupViewPager() {
        sectionsPagerAdapter = SearchPagerAdapter(supportFragmentManager)
        view_pager.adapter = sectionsPagerAdapter
        tabs.setupWithViewPager(view_pager)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val mic = intent.getBooleanExtra(EXTRA_MIC, false)
        keyword = intent.getStringExtra(EXTRA_KEYWORD)
        viewModel.keyword.postValue(keyword)
        setupViewPager()
        bindListeners()
        // When launched with the mic flag, voice input opens right after the screen is set up.
        if (mic) startVoiceSearch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            STT_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result: ArrayList<String>? =
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (result != null) {
                        // Setting the text fires the text listener, so the spoken query is delayed
                        // and posted exactly like typed input.
                        et_search.setText(result[0])
                    }
                }
            }
        }
    }

    companion object {
        private const val STT_CODE = 1234
        private const val EXTRA_MIC = "EXTRA_MIC"
        private const val EXTRA_KEYWORD = "EXTRA_KEYWORD"
        private const val MARKET = "https://market.android.com/details?id=com.garlavan.app"

        /**
         * Launches the screen with the keyword and mic flag that initViews reads back.
         */
        fun start(context: Context, keyword: String, mic: Boolean) {
            val starter = Intent(context, SearchActivity::class.java)
            starter.putExtra(EXTRA_MIC, mic)
            starter.putExtra(EXTRA_KEYWORD, keyword)
            context.startActivity(starter)
        }
    }
}
