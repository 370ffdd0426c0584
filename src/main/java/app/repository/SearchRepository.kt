/*
 * Exposes the saved search keywords as LiveData from the DAO, and inserts or deletes them on IO
 * coroutines in this class's own main-dispatcher scope.
 */
package app.repository

import androidx.lifecycle.LiveData
import com.garlavan.dependency.database.dao.SearchDao
import com.garlavan.dependency.database.entity.SearchEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchRepository(private val searchDao: SearchDao) {
    val searches: LiveData<List<SearchEntity>> = searchDao.getAll()
    private var job = Job()
    private val contextScope = job + Dispatchers.Main
    private val scope = CoroutineScope(contextScope)

    /**
     * Any exception from the insert is caught and dropped, so the caller gets no error from the
     * returned Job.
     */
    fun insert(keyword: String) = scope.launch(Dispatchers.IO) {
        try {
            searchDao.insert(SearchEntity(keyword))
        } catch (e: Exception) {
        }
    }

    /**
     * The delete is not wrapped in a try, unlike insert.
     */
    fun delete(id: Long) = scope.launch(Dispatchers.IO) {
        searchDao.deleteById(id)
    }
}
