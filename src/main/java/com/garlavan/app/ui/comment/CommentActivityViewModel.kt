/*
 * Holds the comment list and sending flag for CommentActivity as LiveData and fills them from the
 * album comments API. loadComments posts the whole fetched list. sendComment posts only the newly
 * created comment, wrapped in a one-element list, which the activity hands to its single-item add
 * path.
 */
package com.garlavan.app.ui.comment

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.album.CommentModel

/**
 * The context is cast to AppCompatActivity, so any other Context type throws ClassCastException here.
 */
class CommentActivityViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {
    private val comments: MutableLiveData<List<CommentModel>> = MutableLiveData()
    private val sending: MutableLiveData<Boolean> = MutableLiveData()

    fun getComments(): MutableLiveData<List<CommentModel>> = comments
    fun isSending(): MutableLiveData<Boolean> = sending

    fun loadComments(albumId: Long){
        request(api.getAlbumComments(albumId), {
            comments.postValue(it.data)
        })
    }

    fun sendComment(albumId: Long, comment: String){
        // sending turns true before the request and is set back to false only by the third lambda
        // given to request.
        sending.postValue(true)
        // Both fields go out as strings, so the id becomes its decimal text, e.g. 42 becomes "42".
        request(api.postComment(hashMapOf(
            Pair("album_id", albumId.toString()),
            Pair("content", comment),
        )), {
            comments.postValue(arrayListOf(it))
        }, { sending.postValue(false) })
    }

    /** Posting needs a logged-in user. */
    fun actionGuard() = isLoggedIn()

    /**
     * Every create builds a new view model from the stored context; the cast to T holds only when
     * the requested class is CommentActivityViewModel.
     */
    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CommentActivityViewModel(context) as T
        }
    }
}
