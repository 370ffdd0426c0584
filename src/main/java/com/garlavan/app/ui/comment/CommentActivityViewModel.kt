package com.garlavan.app.ui.comment

import android.content.Context
import androidx.appcompat.app.AppCompatActivity as c
import androidx.lifecycle.ViewModel as a0
import app.compat.lifecycle.c0
import androidx.lifecycle.MutableLiveData as t
import app.compat.lifecycle.k
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.album.CommentModel

/**
 * The context is cast to c, so any other Context type throws ClassCastException here.
 */
class CommentActivityViewModel(context: Context) : BaseViewModel(context as c) {
    private val comments: t<List<CommentModel>> = t()
    private val sending: t<Boolean> = t()

    fun getComments(): t<List<CommentModel>> = comments
    fun isSending(): t<Boolean> = sending

    fun loadComments(albumId: Long){
        request(repository().getAlbumComments(albumId), {
            // Each load replaces the whole list.
            comments.k(it.data)
        })
    }

    fun sendComment(albumId: Long, comment: String){
        sending.k(true)
        // The album id is sent as a string field alongside the content.
        request(repository().postComment(hashMapOf(
            Pair("album_id", albumId.toString()),
            Pair("content", comment),
        )), {
            // The posted comment is wrapped in a one-item list, which the activity appends on its
            // own.
            comments.k(arrayListOf(it))
        }, { sending.k(false) })
    }

    /** Posting needs a logged-in user. */
    fun actionGuard() = isLoggedIn()

    class ViewModelFactory(private val context: Context) : c0.d_2() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : a0> a(modelClass: Class<T>): T {
            return CommentActivityViewModel(context) as T
        }
    }
}
