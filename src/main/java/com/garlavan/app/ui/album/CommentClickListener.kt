/*
 * Opens the comment screen for the given album's id when the view it is attached to is tapped.
 */
package com.garlavan.app.ui.album

import android.view.View
import com.garlavan.app.ui.comment.CommentActivity
import com.garlavan.dependency.data.model.album.AlbumModel

internal class CommentClickListener(private val album: AlbumModel) : View.OnClickListener {
    override fun onClick(v: View) {
        CommentActivity.start(id = album.id)
    }
}
