/*
 * Checks the data layer that the Application's Kodein container hands out under Robolectric. The
 * API, database, preferences and Fetch bindings must resolve. The search history must come back
 * newest first without repeats and lose a row deleted by id, and the resume position must be kept
 * per media id. LiveData results are read through await, which keeps the LiveData observed and
 * drains the main looper until a condition holds.
 */
package app

import android.os.Looper
import androidx.lifecycle.LiveData
import app.api.ApiService
import app.api.PreferencesRepository
import app.repository.RemainingMediaRepository
import app.repository.SearchRepository
import com.garlavan.app.GarlavanApplication
import com.garlavan.dependency.database.GarlavanDatabase
import com.tonyodev.fetch2.Fetch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    /**
     * direct makes instance<T>() resolve at once from the Application that Robolectric creates for
     * each test.
     */
    private val kodein = (RuntimeEnvironment.getApplication() as GarlavanApplication).kodein.direct

    @Test
    fun applicationHandsOutTheDataLayer() {
        assertNotNull(kodein.instance<ApiService>())
        assertNotNull(kodein.instance<GarlavanDatabase>())
        assertNotNull(kodein.instance<PreferencesRepository>())
        assertNotNull(kodein.instance<Fetch>())
    }

    @Test
    fun searchHistoryIsNewestFirstWithoutDoublesAndDeletes() = runBlocking {
        val repository = kodein.instance<SearchRepository>()
        // Three inserts with jazz repeated must give two rows, jazz before news, so the repeat
        // counts as the newest. The 5 ms pause keeps the inserts apart in time.
        for (keyword in listOf("jazz", "news", "jazz")) {
            // join waits for each insert to finish before the next starts.
            repository.insert(keyword).join()
            Thread.sleep(5)
        }
        assertEquals(listOf("jazz", "news"), repository.searches.await { it.size == 2 }.map { it.keyword })
        // value is non-null here because await has just returned it. The row's id is what delete
        // takes.
        val news = repository.searches.value!!.first { it.keyword == "news" }
        repository.delete(news.id).join()
        assertEquals(listOf("jazz"), repository.searches.await { it.size == 1 }.map { it.keyword })
    }

    @Test
    fun resumePositionIsStoredAndFoundByMediaId() = runBlocking {
        val repository = kodein.instance<RemainingMediaRepository>()
        // The same media id is added twice: the second position, 20000, must win, and an id never
        // added yields null.
        repository.add("42", 15_000).join()
        repository.add("42", 20_000).join()
        assertEquals(20_000L, repository.findMedia("42")?.currentPosition)
        assertNull(repository.findMedia("43"))
    }

    /**
     * The empty observer keeps the LiveData active so it loads. The loop idles the main looper
     * every 10 ms for up to 5 s. If done never holds, the last value is returned, and value!!
     * throws if none has arrived.
     */
    private fun <T> LiveData<T>.await(done: (T) -> Boolean): T {
        observeForever { }
        val end = System.currentTimeMillis() + 5_000
        while (value?.let(done) != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value!!
    }
}
