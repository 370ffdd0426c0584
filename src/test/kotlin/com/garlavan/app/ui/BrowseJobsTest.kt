/*
 * Drives the app's browsing screens under Robolectric against the test host's backend and checks
 * what they show and which screen each tap asks for. Each test opens a screen with open, waits
 * through host.await for data to arrive, then finds views by id. Taps are checked through started,
 * which takes the next intent the app queued rather than launching it. rows lays a RecyclerView
 * out at a fixed phone width so its children exist before titles or performClick reach them. Tests
 * that need an account call logIn first, which stores tokens so that screens opened afterwards see
 * a signed-in user.
 */
package com.garlavan.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.ApiService
import app.api.PreferencesRepository
import com.garlavan.app.Host
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.scroll.EndlessScrollListener
import com.garlavan.dependency.data.model.album.AlbumModel
import com.google.gson.Gson
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.album.AlbumListActivity
import com.garlavan.app.ui.category.CategoryActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.channel.PodcasterListActivity
import com.garlavan.app.ui.channel.PodcasterType
import com.garlavan.app.ui.comment.CommentActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.search.SearchActivity
import com.garlavan.app.ui.search.SearchViewModel
import io.reactivex.disposables.CompositeDisposable
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Host, and
     * stop runs after each one.
     */
    private val host = Host()

    @After
    fun stop() = host.stop()

    /**
     * Registers the account and then verifies it with the code the backend last issued for that
     * username. The code is read after register so verifyUser gets the code that call produced.
     * blockingGet makes each call finish before the next one starts. Both tokens are then stored,
     * and only screens opened afterwards are signed in.
     */
    private fun logIn(username: String = "new@example.com") {
        val di = host.app.kodein.direct
        val api = di.instance<ApiService>()
        api.register(mapOf("username" to username, "password" to "secret12")).blockingGet()
        val tokens = api.verifyUser(mapOf("username" to username, "code" to host.backend.lastCode(username))).blockingGet()
        di.instance<PreferencesRepository>().apply { setAccessToken(tokens.accessToken); setRefreshToken(tokens.refreshToken) }
    }

    /**
     * setup runs the activity through create, start, resume and visible before returning it. The
     * default intent names only the class and carries no extras.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(host.app, type)) =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity the app asked for, not opened. */
    private fun started(): Intent {
        // nextStartedActivity removes the intent it returns, so each call to started consumes one
        // request. A test that expects several screens in a row must call started once per
        // request, in order.
        var intent: Intent? = null
        host.await { shadowOf(host.app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Keeps only the text after the last dot, so a component ending in ui.search.SearchActivity
     * yields SearchActivity. component!! throws for an intent that names no component.
     */
    private fun Intent.screen() = component!!.shortClassName.substringAfterLast('.')

    /** The rows a list shows, laid out as on a phone screen. */
    private fun rows(rv: RecyclerView): List<View> {
        // Measures at exactly 1080 px wide and at most 5000 px tall, then lays out at the measured
        // height. The RecyclerView therefore binds only the rows that fit; later rows are not in
        // the returned list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Flattens the texts of every laid-out row in row order, so a caller can check membership or
     * filter by content.
     */
    private fun titles(rv: RecyclerView) = rows(rv).flatMap { host.texts(it) }

    /**
     * Returns 0 while the list has no adapter, so await conditions can be polled before data
     * arrives without a null check.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /**
     * Advances the main looper clock by ms milliseconds, running every task posted with a delay
     * that falls within it.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun homeShowsTheSectionsAndTheHouseAdAfterTheFifth() {
        val a = open(HomeActivity::class.java)
        val ll = a.findViewById<LinearLayout>(R.id.ll_home)
        // Waits for at least seven rows and for the one at index 5 to be visible. The five before
        // it are the sections read next, and index 5 holds the house ad.
        host.await { ll.childCount >= 7 && ll.getChildAt(5).visibility == View.VISIBLE }
        val sections = (0 until 5).map { ll.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("Featured", "Channels", "Trending", "For you", "Audio books"), sections)
        assertTrue(titles(ll.getChildAt(1).findViewById(R.id.rv_items)).containsAll(listOf("Tech Talk", "Old Times")))
        // The first item of the first section must have 128 px margins on both sides.
        val banner = rows(ll.getChildAt(0).findViewById(R.id.rv_items))[0].layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(128 to 128, banner.leftMargin to banner.rightMargin)
        assertEquals(View.VISIBLE, ll.getChildAt(5).findViewById<View>(R.id.iv_ads).visibility)
        // The search icon on home leads to the category hub, not directly to the search screen.
        a.findViewById<View>(R.id.iv_search).performClick()
        assertEquals("CategoryActivity", started().screen())
    }

    @Test
    fun homeAvatarAsksAGuestToLogInAndALoggedInUserSeesTheFullAdThenTheProfile() {
        // A guest tapping the avatar is sent to login.
        open(HomeActivity::class.java).findViewById<View>(R.id.iv_avatar).performClick()
        assertEquals("LoginActivity", started().screen())
        // After logIn, a freshly opened home asks for the full-screen ad on its own. That intent
        // is consumed before the avatar tap, so the next intent checked is the profile.
        logIn()
        val a = open(HomeActivity::class.java)
        assertEquals("AdsFullActivity", started().screen())
        a.findViewById<View>(R.id.iv_avatar).performClick()
        assertEquals("ProfileActivity", started().screen())
    }

    @Test
    fun categoryHubShowsGridsSearchesLiveAndOpensTheSearchScreen() {
        val a = open(CategoryActivity::class.java)
        // The podcast grid reaching three items marks the hub's data as loaded; the music and
        // audio book grids are read after it.
        host.await { count(a, R.id.rv_podcastCategory) == 3 }
        assertEquals(listOf(2, 2), listOf(count(a, R.id.rv_musicCategory), count(a, R.id.rv_audioBook)))
        val et = a.findViewById<EditText>(R.id.et_search)
        // Typing "o" and letting 500 ms pass shows live results in the hub itself, without opening
        // a new screen; three matches are expected.
        et.setText("o")
        idle(500)
        host.await { a.findViewById<View>(R.id.rv_searchResult).isShown }
        assertEquals(3, count(a, R.id.rv_searchResult))
        // The keyboard's search action passes the typed keyword to SearchActivity under
        // EXTRA_KEYWORD.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = started()
        assertEquals("SearchActivity" to "o", search.screen() to search.getStringExtra("EXTRA_KEYWORD"))
        // A tap on a podcast category opens that category's album list.
        rows(a.findViewById(R.id.rv_podcastCategory))[0].performClick()
        assertEquals("AlbumListActivity", started().screen())
    }

    @Test
    fun historyChipsShowOnFocusAndXDeletesOnlyThatKeyword() {
        val a = open(CategoryActivity::class.java)
        val et = a.findViewById<EditText>(R.id.et_search)
        // Each search made with the icon is recorded in history. started consumes each
        // SearchActivity request so that later checks see later intents.
        for (k in listOf("jazz", "piano")) {
            et.setText(k)
            a.findViewById<View>(R.id.iv_search).performClick()
            started()
        }
        et.requestFocus()
        val history = a.findViewById<RecyclerView>(R.id.rv_searchHistory)
        // Focusing the field shows the history chips. Both keywords must be bound before the close
        // icon is tapped.
        host.await { history.isShown && titles(history).containsAll(listOf("piano", "jazz")) }
        val before = history.adapter!!.itemCount
        // Only the close icon on the jazz row is tapped.
        rows(history).first { host.texts(it).contains("jazz") }.findViewById<View>(R.id.iv_close).performClick()
        // Waits for exactly one fewer item, then checks that piano remains first and jazz is gone.
        host.await { history.adapter!!.itemCount == before - 1 }
        assertEquals("piano", titles(history).first())
        assertTrue("jazz" !in titles(history))
        // Tapping a remaining chip searches its keyword again.
        rows(history)[0].performClick()
        assertEquals("piano", started().getStringExtra("EXTRA_KEYWORD"))
    }

    @Test
    fun albumListShowsTheCategoryAlbums() {
        // The list reads the category from CATEGORY_ID and its heading from TITLE.
        val a = open(AlbumListActivity::class.java, Intent(host.app, AlbumListActivity::class.java).putExtra("CATEGORY_ID", 1).putExtra("TITLE", "Technology"))
        host.await { count(a, R.id.rv_album_list) == 2 }
        // Texts containing a colon are dropped, leaving the number, title and channel texts of
        // each row in order.
        assertEquals(listOf("1", "Future Machines", "Tech Talk", "2", "Code and Coffee", "Tech Talk"), titles(a.findViewById(R.id.rv_album_list)).filter { !it.contains(":") })
        rows(a.findViewById(R.id.rv_album_list))[1].performClick()
        // The second row (index 1) is album id 1, passed as a long under AlbumActivity.ALBUM_ID.
        assertEquals(1L, started().getLongExtra("AlbumActivity.ALBUM_ID", 0))
    }

    @Test
    fun searchScreenShowsTabsAndResultsAndTheNoResultTextForNothingFound() {
        val a = open(SearchActivity::class.java, Intent(host.app, SearchActivity::class.java).putExtra("EXTRA_KEYWORD", "tech"))
        // rv_album is read null-safely because the tab page holding it may not be built yet when
        // polling starts.
        host.await { a.findViewById<RecyclerView>(R.id.rv_album)?.adapter?.itemCount == 2 }
        // The results come in three tabs, and the channel tab lists the single matching channel.
        assertEquals(3, a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).tabCount)
        assertEquals(listOf("Tech Talk"), titles(a.findViewById(R.id.rv_podcaster)))
        // After 500 ms, a keyword with no match shows the no-result text somewhere in the window.
        a.findViewById<EditText>(R.id.et_search).setText("zzzz")
        idle(500)
        host.await { host.texts(a.window.decorView).contains("Nothing was found") }
        a.findViewById<View>(R.id.iv_clear).performClick()
        // The mic starts speech recognition for a result, so the request is read from the
        // activity's shadow rather than the application's.
        a.findViewById<View>(R.id.iv_mic).performClick()
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(a).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun channelsTabShownAgainStartsNoExtraSearchPerKeyword() {
        val a = open(SearchActivity::class.java, Intent(host.app, SearchActivity::class.java).putExtra("EXTRA_KEYWORD", "tech"))
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        // ViewModelProvider on the same activity returns the view model the screen already uses,
        // so its disposables can be counted.
        val vm = ViewModelProvider(a)[SearchViewModel::class.java]
        // Returns how many disposables one keyword change adds to the field named disposables,
        // read by reflection. The 600 ms idle lets the delayed search run before the second count.
        val search = { keyword: String ->
            val before = ReflectionHelpers.getField<CompositeDisposable>(vm, "disposables").size()
            a.findViewById<EditText>(R.id.et_search).setText(keyword)
            idle(600)
            ReflectionHelpers.getField<CompositeDisposable>(vm, "disposables").size() - before
        }
        // Opens the channels tab (index 2) before the first search. It then leaves and comes back,
        // and a later keyword must still add no more disposables than the first one did.
        pager.currentItem = 2
        idle(100)
        val once = search("jazz")
        for (tab in listOf(0, 2)) {
            pager.currentItem = tab
            idle(100)
        }
        assertEquals(once, search("piano"))
    }

    /** The album's header has come, and with it the header's buttons. */
    private fun header(a: Activity) = a.findViewById<TextView>(R.id.tv_albumTitle).text.isNotEmpty()

    @Test
    fun albumPageShowsTracksSendsLockedOnesToThePromoAndPlaysOpenOnes() {
        // Album 2 is locked: tapping its first track asks for the promo screen instead of playing.
        val locked = open(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 2L))
        host.await { count(locked, R.id.rv_track) == 2 && header(locked) }
        assertEquals("Future Machines", locked.findViewById<TextView>(R.id.tv_albumTitle).text.toString())
        rows(locked.findViewById(R.id.rv_track))[0].performClick()
        assertEquals("AdsActivity", started().screen())
        locked.findViewById<View>(R.id.iv_share).performClick()
        // Share wraps the message in a chooser. The intent inside it under EXTRA_INTENT carries
        // text containing /album/2.
        assertTrue(started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/album/2"))
        // Album 1 is open and has three tracks; the play button goes to the player.
        val open = open(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 1L))
        host.await { count(open, R.id.rv_track) == 3 && header(open) }
        assertTrue(titles(open.findViewById(R.id.rv_track)).containsAll(listOf("Hello, World", "Bugs We Loved", "Tabs or Spaces")))
        open.findViewById<View>(R.id.iv_play).performClick()
        assertEquals("PlayerActivity", started().screen())
    }

    @Test
    fun albumChosenFromTheChannelReplacesTheTracks() {
        val a = open(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 1L))
        host.await { count(a, R.id.rv_track) == 3 && header(a) }
        // Tapping the channel name starts the channel screen for a result. A RESULT_OK answer
        // carrying ALBUM_ID_EXTRA 2 must load album 2 into the same screen, and none of album 1's
        // tracks may remain.
        a.findViewById<View>(R.id.tv_podcasterName).performClick()
        val channel = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(a).receiveResult(channel, Activity.RESULT_OK, Intent().putExtra(AlbumActivity.ALBUM_ID_EXTRA, 2L))
        host.await { a.findViewById<TextView>(R.id.tv_albumTitle).text.toString() == "Future Machines" && "Robot Kitchens" in titles(a.findViewById(R.id.rv_track)) }
        assertEquals(2, count(a, R.id.rv_track))
        assertTrue("Hello, World" !in titles(a.findViewById(R.id.rv_track)))
    }

    @Test
    fun commentsListAndPostResetsTheField() {
        // Posting a comment needs a signed-in user.
        logIn()
        val album = open(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 1L))
        host.await { header(album) }
        album.findViewById<View>(R.id.iv_comment).performClick()
        val a = host.next() as CommentActivity
        val comments = androidx.lifecycle.ViewModelProvider(a)[com.garlavan.app.ui.comment.CommentActivityViewModel::class.java].getComments()
        // Waits for the first load of comments before typing, so the check after posting sees the
        // posted row.
        host.await { comments.value != null }
        val field = a.findViewById<TextView>(R.id.ed_comment)
        field.text = "Nice album"
        a.findViewById<View>(R.id.iv_send).performClick()
        host.await { count(a, R.id.rv_comment) == 1 }
        // The new row shows the text and the guest label as its author, and the input field is
        // emptied.
        assertTrue(titles(a.findViewById(R.id.rv_comment)).containsAll(listOf("Nice album", a.getString(R.string.guest))))
        assertEquals("", field.text.toString())
        // A new comment screen for album 1 also shows the one comment, which shows the post
        // reached the backend.
        val again = open(CommentActivity::class.java, Intent(host.app, CommentActivity::class.java).putExtra("ALBUM_ID", 1L))
        host.await { count(again, R.id.rv_comment) == 1 }
    }

    /**
     * Counts the followings on the first backend page of 30 and treats missing data as 0.
     */
    private fun followed() = host.app.kodein.direct.instance<ApiService>().getFollowings(1, 30).blockingGet().data.orEmpty().size

    private fun label(a: Activity) = a.findViewById<TextView>(R.id.tv_subscribe).text.toString()

    /**
     * A TextSwitcher holds up to two TextViews. Both texts are read because either one may be
     * showing after a change.
     */
    private fun counts(a: Activity) = a.findViewById<TextSwitcher>(R.id.tv_followingCount).let { sw -> (0 until sw.childCount).map { (sw.getChildAt(it) as TextView).text.toString() } }

    /** The channel's header has come, and with it the follow button. */
    private fun channel(a: Activity) = a.findViewById<TextView>(R.id.tv_podcasterName).text.toString() == "Tech Talk"

    @Test
    fun channelPageFollowsAndUnfollowsAndTheFollowedListOpensIt() {
        logIn()
        // Signed in, the channel tech-talk is opened and shows two albums.
        val a = open(ChannelActivity::class.java, ChannelActivity.createIntent(host.app, "tech-talk"))
        host.await { count(a, R.id.rv_album) == 2 && channel(a) }
        // Album titles are taken as the texts that contain a space and are not the channel name.
        assertEquals(listOf("Future Machines", "Code and Coffee"), titles(a.findViewById(R.id.rv_album)).filter { it.contains(" ") && it != "Tech Talk" })
        a.findViewById<View>(R.id.ll_subscribe).performClick()
        // Following changes the label, shows 1 in the follower count and is stored on the backend.
        host.await { label(a) == "Unfollow" && "1" in counts(a) && followed() == 1 }
        // The followings list, opened with FOLLOWING_TYPE, holds the channel, and its row opens
        // the channel by slug.
        val list = open(PodcasterListActivity::class.java, Intent(host.app, PodcasterListActivity::class.java).putExtra("PODCASTER_LIST_TYPE_EXTRA", PodcasterType.FOLLOWING_TYPE))
        host.await { count(list, R.id.rv_podcaster) == 1 }
        rows(list.findViewById(R.id.rv_podcaster))[0].performClick()
        assertEquals("tech-talk", started().getStringExtra("CHANNEL_SLUG"))
        // A second tap on the same button unfollows, and the backend count returns to 0.
        a.findViewById<View>(R.id.ll_subscribe).performClick()
        host.await { label(a) == "Follow" && followed() == 0 }
    }

    @Test
    fun followNeedsLogin() {
        val a = open(ChannelActivity::class.java, ChannelActivity.createIntent(host.app, "tech-talk"))
        host.await { count(a, R.id.rv_album) == 2 && channel(a) }
        // Without logIn, the follow tap asks for login and leaves the label unchanged.
        a.findViewById<View>(R.id.ll_subscribe).performClick()
        assertEquals("LoginActivity", started().screen())
        assertEquals("Follow", label(a))
    }

    @Test
    fun albumAdapterLeavesAnAdSlotAtTheSixthRowAndAfterEveryTenAlbums() {
        // The adapter is built directly with the list screen's ads view model, and rows are
        // checked by view type without any layout.
        val a = open(AlbumListActivity::class.java)
        val adapter = AlbumAdapter(a.getAdsViewModel()) {}
        val album = { id: Int -> Gson().fromJson("""{"id":$id,"title":"A$id"}""", AlbumModel::class.java) }
        // Batches of 12 and then 8 make 20 albums. Albums fill positions 0–4, the ad slot takes 5,
        // albums 6–15 fill 6–15, the next slot takes 16, and albums 16–20 fill 17–21. That makes
        // 22 items, and every position except 5 and 16 has view type 1.
        adapter.addAlbums((1..12).map(album))
        adapter.addAlbums((13..20).map(album))
        assertEquals(listOf(5, 16), (0 until adapter.itemCount).filter { adapter.getItemViewType(it) != 1 })
        assertEquals(22, adapter.itemCount)
    }

    @Test
    fun pagingStopsOnceAPageBringsNothing() {
        // A bare Activity hosts the list, so only the listener's paging and the adapter take part.
        val a = open(Activity::class.java)
        val rv = RecyclerView(a).also { a.setContentView(it) }
        val lm = LinearLayoutManager(a).also { rv.layoutManager = it }
        val adapter = AlbumAdapter(open(AlbumListActivity::class.java).getAdsViewModel()) {}
        val album = { id: Int -> Gson().fromJson("""{"id":$id,"title":"A$id"}""", AlbumModel::class.java) }
        adapter.addAlbums((1..10).map(album))
        rv.adapter = adapter
        val pages = mutableListOf<Int>()
        // Records each page the listener asks for. Page 2 adds ten albums, and page 3 adds
        // nothing.
        val listener = object : EndlessScrollListener(lm) {
            override fun onLoadMore(page: Int, totalItemCount: Int, recyclerView: RecyclerView) {
                pages += page
                if (page == 2) adapter.addAlbums((11..20).map(album))
            }
        }
        // Scrolls to the end four times. The expected requests are page 2 and then page 3, and no
        // request may follow the empty page 3.
        repeat(4) {
            rv.scrollToPosition(adapter.itemCount - 1)
            // The layout makes the scrolled-to rows exist before onScrolled is called by hand.
            rows(rv)
            listener.onScrolled(rv, 0, 10)
        }
        assertEquals(listOf(2, 3), pages)
    }
}
