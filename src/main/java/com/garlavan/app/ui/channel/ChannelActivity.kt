/*
 * Shows one podcast channel: its cover, a blurred background, name, bio, follower count, subscribe
 * button and a paged list of albums. The channel slug arrives as the CHANNEL_SLUG extra, is read
 * in initViews and is passed to the view model for both the channel load and the album loads.
 * initViews sets up the list before observing, because the albums observer writes into the adapter
 * created there. Each channel emission fills the header, pushes its follower count back into
 * followersCount for formatting, and rebinds the header buttons to that channel.
 */
package com.garlavan.app.ui.channel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.applyPodcasterPlaceholderOptions
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.scroll.EndlessScrollListener
import com.garlavan.app.scroll.extensions.observeOnce
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.dependency.data.model.channel.ChannelModel
import com.garlavan.dependency.utils.GlideWith
import kotlinx.android.synthetic.main.activity_channel.*
import java.util.TreeMap

class ChannelActivity : BaseActivity(R.layout.activity_channel) {
    /**
     * Resolved on the first requireViewModel call; it uses the activity's own ViewModelStore, so
     * the same instance outlives configuration changes, and the factory is handed this activity.
     */
    private val viewModelLazy = ViewModelLazy<ChannelViewModel>(
        ChannelViewModel::class,
        { viewModelStore },
        { ChannelViewModel.Factory(this) }
    )
    private lateinit var adapter : AlbumAdapter
    /**
     * Null when the activity was started without the extra; it is still passed on to the loads as
     * it is.
     */
    private var channelSlug: String? = null

    private fun setupAlbumList() {
        // Tapping an album opens AlbumActivity with that album's id.
        adapter = AlbumAdapter(adsViewModel) {
            AlbumActivity.start(this, it.id)
        }
        val linearLayoutManager = LinearLayoutManager(this)
        rv_album.layoutManager = linearLayoutManager
        rv_album.adapter = adapter
        // Each time the listener asks for more, the next album page is requested without a second
        // argument; the page number the listener passes is not used, so paging is left to the view
        // model.
        rv_album.addOnScrollListener(object : EndlessScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                requireViewModel().loadAlbums(channelSlug)
            }
        })
        // The switcher builds its child views through this factory; each setText then slides the
        // new count in from the left while the old one slides out to the right.
        tv_followingCount.setFactory {
            TextView(this).apply {
                textSize = 10f
            }
        }
        tv_followingCount.setInAnimation(this, android.R.anim.slide_in_left)
        tv_followingCount.setOutAnimation(this, android.R.anim.slide_out_right)
    }

    private fun observeViewModel() {
        requireViewModel().followersCount.observe(this, Observer { followersCount ->
            // Abbreviates large counts with a unit suffix, e.g. 1500 -> "1.5 K"
            val suffixes = TreeMap<Long, String>()
            suffixes[1000L] = " K"
            suffixes[1000000L] = " M"
            suffixes[1000000000L] = " G"
            suffixes[1000000000000L] = " T"
            suffixes[1000000000000000L] = " P"
            suffixes[1000000000000000000L] = " E"
            // Negative counts show as "0" and counts under 1000 as plain digits.
            val text = if (followersCount < 0L) {
                "0"
            } else if (followersCount < 1000) {
                followersCount.toString()
            } else {
                // floorEntry picks the largest threshold not above the count, and one exists
                // because the count is at least 1000 here, so the !! below cannot fail.
                val entry = suffixes.floorEntry(followersCount)
                val divideBy = entry?.key
                val suffix = entry?.value
                // Dividing by a tenth of the threshold keeps one extra digit: 25000 gives 250 and
                // 2000 gives 20.
                val truncated = followersCount / (divideBy!! / 10)
                // A decimal is shown only below 100 units and only when the tenths digit is
                // non-zero, so 2000 prints "2 K" and 25000 prints "25 K".
                val hasDecimal = truncated < 100 && truncated / 10.0 != (truncated / 10).toDouble()
                if (hasDecimal) "${truncated / 10.0}$suffix" else "${truncated / 10}$suffix"
            }
            tv_followingCount.setText(text)
        })
        requireViewModel().albums.observe(this, Observer {
            adapter.addAlbums(it)
        })
        requireViewModel().loadingLiveData.observe(this, Observer {
            customLoading().setLoading(it)
        })
        requireViewModel().channel.observe(this, Observer {
            // Loads the cover into the avatar with the placeholder options, and the listener
            // builds the blurred background from the same image.
            GlideWith.withActivity(this)
                .applyDefaultRequestOptions(RequestOptions().applyPodcasterPlaceholderOptions(this))
                .load(it.coverUrl)
                .apply(RequestOptions().applyPodcasterPlaceholderOptions(this))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Blurred copy of the cover is shown as the background
                        val blurred = if (resource != null) {
                            // A drawable without an intrinsic size is drawn into a 1x1 bitmap
                            // instead.
                            var bitmap = if (resource.intrinsicWidth > 0 && resource.intrinsicHeight > 0) {
                                Bitmap.createBitmap(resource.intrinsicWidth, resource.intrinsicHeight, Bitmap.Config.ARGB_8888)
                            } else {
                                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                            }
                            // A bitmap-backed drawable is blurred from its own bitmap; any other
                            // drawable is first rendered onto a canvas over the new bitmap.
                            if (resource is BitmapDrawable && resource.bitmap != null) {
                                bitmap = resource.bitmap
                            } else {
                                val canvas = Canvas(bitmap)
                                resource.setBounds(0, 0, canvas.width, canvas.height)
                                resource.draw(canvas)
                            }
                            ImageUtils.fastBlur(bitmap, 0.3f, 0.5f)
                        } else {
                            null
                        }
                        iv_background.setImageBitmap(blurred)
                        // Returning false lets Glide still place the image into iv_avatar.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves failure handling to Glide, and the background is
                        // not touched.
                        return false
                    }

                })
                .into(iv_avatar)
            tv_podcasterName.text = it.title
            tv_description.text = it.bio
            applySubscribeState(it.isFollowed)
            // Feeding the count through followersCount sends it to the formatting observer above.
            requireViewModel().followersCount.value = it.followersCount
            showChannel(it)
        })
        // Both loads start only after every observer is registered; the first album load passes
        // true, while later loads from scrolling leave that argument out.
        requireViewModel().loadChannel(channelSlug)
        requireViewModel().loadAlbums(channelSlug, true)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // launch and createIntent both store the slug under this same key.
        this.channelSlug = intent.getStringExtra("CHANNEL_SLUG")

        setupAlbumList()
        observeViewModel()
    }

    private fun showChannel(channel : ChannelModel) {
        // The listeners are rebound on each channel emission, so they act on the latest channel
        // object.
        iv_back.setOnClickListener {
            finish()
        }
        iv_share.setOnClickListener {
            val text = getString(R.string.shared_item, channel.title, channel.channelUrl)
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, getString(R.string.podcaster_share))
            startActivity(shareIntent)
            var firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            // The item name joins slug and title, so slug "abc" with title "Show" gives "abc
            // (Show)".
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.slug + " (${channel.title})")
            bundle.putString("ITEM_SHARE_TYPE", "PODCASTER")
            firebaseAnalytics.logEvent("share", bundle)
        }
        ll_subscribe.setOnClickListener {
            // The toggle runs inside the observeOnce callback for the current user; the local flag
            // and the button change first, then toggleFollow is sent with the new state.
            requireViewModel().currentUser().observeOnce {
                channel.isFollowed = !channel.isFollowed
                applySubscribeState(channel.isFollowed)
                requireViewModel().toggleFollow(channel.slug, channel.isFollowed)
            }
        }
    }

    /**
     * Following shows the unsubscribing label in white on the "on" background; not following shows
     * it in watermelon on the "off" background.
     */
    private fun applySubscribeState(isFollowing: Boolean) {
        tv_subscribe.text = getString(if (isFollowing) R.string.unsubscribing else R.string.subscribing)
        tv_subscribe.setTextColor(ContextCompat.getColor(this,
            if (isFollowing) R.color.white else R.color.watermelon))
        iv_subscribe.setColorFilter(ContextCompat.getColor(this,
            if (isFollowing) R.color.white else R.color.watermelon))
        ll_subscribe.background = ContextCompat.getDrawable(this,
            if (isFollowing) R.drawable.bg_btn_following_on else R.drawable.bg_btn_following_off)
    }

    private fun requireViewModel() = viewModelLazy.value

    companion object Launcher {
        /**
         * Returns the companion object itself.
         */
        val launcher get() = this

        /**
         * start and open both just forward to launch.
         */
        fun start(channelSlug: String?) = launch(channelSlug)

        fun open(slug: String?) = launch(slug)

        fun newIntent(context: Context, channelSlug: String) = createIntent(context, channelSlug)

        /**
         * A null slug is ignored and nothing starts; otherwise the slug goes into the extras
         * bundle that initViews reads.
         */
        fun launch(channelSlug: String?) {
            if (channelSlug == null) {
                return
            }
            val bundle = Bundle().apply {
                putString("CHANNEL_SLUG", channelSlug)
            }
            ActivityUtils.startActivity(bundle, ChannelActivity::class.java)
        }

        /**
         * For callers that start the activity themselves; the slug goes under the same key.
         */
        fun createIntent(context: Context, channelSlug: String): Intent {
            return Intent(context, ChannelActivity::class.java)
                .also { it.putExtra("CHANNEL_SLUG", channelSlug) }
        }
    }
}
