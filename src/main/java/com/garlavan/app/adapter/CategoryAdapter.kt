/*
 * Lists categories with a title and a Glide-loaded icon; tapping a row opens AlbumListActivity
 * with that category's id and title. Data only enters through setCategories, which grows the list
 * and rebinds all rows.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.ui.album.AlbumListActivity
import com.garlavan.dependency.data.model.CategoryDataModel
import com.garlavan.dependency.utils.glide

class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private val categories = mutableListOf<CategoryDataModel>()

    /**
     * Appends rather than replaces, so calling it twice with the same list shows each category
     * twice; notifyDataSetChanged rebinds every row.
     */
    fun setCategories(listCategory: List<CategoryDataModel>) {
        categories.addAll(listCategory)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val model = categories[position]
        holder.tvCategory.text = model.title
        holder.ivImage.glide().load(model.icon).into(holder.ivImage)
        holder.itemView.setOnClickListener {
            // model is captured on each bind, so a recycled holder opens the category it now
            // shows.
            AlbumListActivity.start(holder.ivImage.context, model.id, model.title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_category, parent, false)
        return CategoryViewHolder(view)
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCategory = itemView.findViewById<TextView>(R.id.tv_category)
        val ivImage = itemView.findViewById<AppCompatImageView>(R.id.iv_category)
    }
}
