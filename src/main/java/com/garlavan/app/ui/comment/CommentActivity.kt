/*
 * Shows the comments of one album in a list anchored to the bottom and lets the user post a new
 * one. The album id travels in the launch bundle under ALBUM_ID. initViews reads it, wires the
 * list, loading and sending observers to the view model, and starts the first load. Trimmed input
 * is sent through the view model's action guard.
 */
package com.garlavan.app.ui.comment

import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.adapter.CommentAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.utils.extensions.runGuarded
import app.media.addAfterTextChangedListener

class CommentActivity : BaseActivity(R.layout.activity_comment) {
    private val adapter = CommentAdapter()
    private val viewModel: CommentActivityViewModel by viewModels { CommentActivityViewModel.ViewModelFactory(this) }
    /**
     * Read from the intent in initViews and stays 0 when the extra is absent; loadComments and
     * sendComment use it as is.
     */
    private var albumId = 0L
    companion object {
        fun start(albumId: Long) {
            val bundle = Bundle()
            bundle.putLong("ALBUM_ID", albumId)
            ActivityUtils.startActivity(bundle, CommentActivity::class.java)
        }

        /**
         * A null id launches album 0, the same value initViews falls back to when the extra is
         * missing.
         */
        fun start(id: Long?) = start(albumId = id ?: 0L)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        ScreenUtils.setNonFullScreen(this)
        albumId = intent.getLongExtra("ALBUM_ID", 0L)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // stackFromEnd keeps items pinned to the bottom, so a short list sits just above the input
        // instead of at the top.
        layoutManager.stackFromEnd = true
        findViewById<RecyclerView>(ViewIds.rv_comment).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.rv_comment).adapter = adapter
        // A one-element list, such as the one sendComment posts for a new comment, goes to
        // addComment, and any other size goes to addComments. The list then scrolls to its last
        // item.
        viewModel.getComments().observe(this){
            if (it.size == 1) adapter.addComment(it.first())
            else adapter.addComments(it)
            findViewById<RecyclerView>(ViewIds.rv_comment).scrollToPosition(adapter.itemCount - 1)
        }
        viewModel.loadingLiveData.observe(this){
            customLoading().setLoading(it)
        }
        viewModel.loadComments(albumId)

        findViewById<AppCompatImageView>(ViewIds.iv_send).setOnClickListener {
            // The send body runs through the guard returned by actionGuard, which the view model
            // ties to login state.
            viewModel.actionGuard().runGuarded {
                val comment = findViewById<AutoCompleteTextView>(ViewIds.ed_comment).text.toString().trim()
                // Input made only of whitespace trims to empty, so nothing is sent and the typed
                // text stays in the field.
                if (comment.isNotEmpty()) {
                    viewModel.sendComment(albumId, comment)
                    KeyboardUtils.hideSoftInput(findViewById<AutoCompleteTextView>(ViewIds.ed_comment))
                    findViewById<AutoCompleteTextView>(ViewIds.ed_comment).setText("")
                }
            }
        }

        findViewById<AppCompatImageView>(ViewIds.iv_back).setOnClickListener {
            finish()
        }

        // Two observers write iv_send visibility: this one from whether the text is empty, and the
        // isSending one below from request state. Whichever fires last decides.
        findViewById<AutoCompleteTextView>(ViewIds.ed_comment).addAfterTextChangedListener {
            findViewById<AppCompatImageView>(ViewIds.iv_send).visibility = if(it.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
        viewModel.isSending().observe(this){
            findViewById<AppCompatImageView>(ViewIds.iv_send).visibility = if(it) View.INVISIBLE else View.VISIBLE
        }
    }
}
