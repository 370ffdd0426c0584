/*
 * Shows saved search keywords in a RecyclerView. Tapping a row passes its keyword to
 * onClickedListener, and tapping its close icon passes its id to onDeleteClickedListener. The
 * holder attaches both listeners once, in init, and they read the entity set by the latest
 * onBindViewHolder. The adapter never removes an entry itself; the list changes only through
 * setSearchList, which redraws every row.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.dependency.database.entity.SearchEntity

class SearchAdapter(
    private val onClickedListener: (String) -> Unit,
    private val onDeleteClickedListener: (Long) -> Unit
) : RecyclerView.Adapter<SearchAdapter.SearchHolder>() {

    /**
     * The adapter's own copy of the entries, refilled by setSearchList.
     */
    private val searchList = arrayListOf<SearchEntity>()

    inner class SearchHolder(
        itemView: View,
        private val keywordClickedListener: (String) -> Unit,
        private val onDeleteClickedListener: (Long) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        val tvKeyword: TextView = itemView.findViewById(ViewIds.tv_keyword)
        // Set on every bind, so a recycled holder reports its current entry. Clicking before the
        // first bind would hit an uninitialized lateinit.
        lateinit var search: SearchEntity

        init {
            itemView.setOnClickListener {
                keywordClickedListener(search.keyword)
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.iv_close).setOnClickListener {
                onDeleteClickedListener(search.id)
            }
        }

    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list have
     * no effect until it is passed in again.
     */
    fun setSearchList(searchList: List<SearchEntity>) {
        this.searchList.clear()
        this.searchList.addAll(searchList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = searchList.size

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        holder.search = searchList[position]
        holder.tvKeyword.text = searchList[position].keyword
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        return SearchHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_search, parent, false),
            onClickedListener,
            onDeleteClickedListener
        )
    }
}
