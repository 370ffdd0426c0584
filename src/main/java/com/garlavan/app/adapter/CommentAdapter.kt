/*
 * Shows comments in a RecyclerView, each row giving the text, the author's name or a guest label,
 * the creation date and an avatar loaded through GlideWith. Comments are only ever added:
 * addComment appends one and announces its single position, while addComments appends a batch and
 * redraws every row.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.applyPodcasterPlaceholderOptions
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.dependency.data.model.album.CommentModel
import com.garlavan.dependency.utils.GlideWith

class CommentAdapter : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    /**
     * Row views are looked up once per holder, so binding only sets their contents.
     */
    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar = itemView.findViewById<CircularImageView>(ViewIds.iv_avatar)
        val content = itemView.findViewById<TextView>(ViewIds.tv_comment)
        val userName = itemView.findViewById<TextView>(ViewIds.tv_userName)
        val date = itemView.findViewById<TextView>(ViewIds.tv_date)
    }

    /**
     * Captured once when the adapter is built and used only to read the guest label string.
     */
    private val activity = ActivityUtils.getTopActivity()
    private val comments = ArrayList<CommentModel>()

    fun addComment(comment: CommentModel) {
        // Both branches give the same index, since size is 0 when the list is empty, so the
        // comment always lands at the end; with 3 comments it goes to index 3.
        var position = comments.size
        if (comments.isEmpty()) {
            position = 0
        }
        comments.add(position, comment)
        notifyItemInserted(position)
    }

    fun addComments(commentList: List<CommentModel>) {
        // toSet drops repeats inside the given batch, judged by CommentModel equality, and keeps
        // their order; comments already in the list are not checked.
        comments.addAll(commentList.toSet())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = comments[position]
        holder.content.text = comment.content
        // A comment without a user shows the guest string.
        holder.userName.text =  comment.user?.fullname ?: activity.getString(R.string.guest)
        holder.date.text = comment.createdAt
        // The placeholder options are set as defaults on this request builder before the avatar
        // URL is loaded into the row's image.
        GlideWith.withView(holder.avatar)
            .applyDefaultRequestOptions(RequestOptions().applyPodcasterPlaceholderOptions(holder.avatar.context))
            .loadString(comment.user?.avatar)
            .into(holder.avatar)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_comment, parent, false)
        )
    }
}
