/*
 * Saves and looks up a playback position for each media id through the DAO, writing on a
 * background coroutine and reading on the caller's thread.
 */
package app.repository

import com.garlavan.dependency.database.dao.RemainingMediaDao
import com.garlavan.dependency.database.entity.RemainingMediaEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RemainingMediaRepository(private val remainingMediaDao: RemainingMediaDao) : BaseRepository() {
    /**
     * Returns the launched Job at once; the insert runs on the IO dispatcher inside the scope
     * inherited from BaseRepository.
     */
    fun add(mediaId: String, currentPosition: Long) = scope.launch(Dispatchers.IO) {
        this@RemainingMediaRepository.insert(
            mediaId,
            currentPosition
        )
    }

    /**
     * Runs the query on the calling thread, and the result may be null.
     */
    fun findMedia(mediaId: String): RemainingMediaEntity? {
        return remainingMediaDao.findByMediaId(mediaId)
    }

    private fun insert(mediaId: String, currentPosition: Long) {
        remainingMediaDao.insert(
            RemainingMediaEntity(
                mediaId = mediaId,
                currentPosition = currentPosition
            )
        )
    }
}
