/*
 * Shows payment packages as a single-choice list whose selection lives on the models themselves.
 * The caller fills the list with replacePackages or appendPackages, and onBindViewHolder draws
 * each row's title, price and highlight from its model. A tap runs the view holder's click
 * handler, which moves the isSelected flag to the tapped model, hands that model to the listener
 * and redraws every row. Because the adapter stores the caller's model objects, those flag changes
 * are visible on them too.
 */
package com.garlavan.app.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.garlavan.app.R
import com.garlavan.dependency.data.model.PaymentPackageModel

/**
 * The listener runs on each tap with the model that has just been flagged selected, before the
 * rows are redrawn.
 */
class PackageListAdapter(
    private val packagesClickedListener: (PaymentPackageModel) -> Unit,
) : RecyclerView.Adapter<PackageListAdapter.PackageViewHolder>() {

    // region fields
    private val packages: MutableList<PaymentPackageModel> = mutableListOf()
    // endregion fields

    private fun setActiveBackground(holder: PackageViewHolder) {
        // The drawable is resolved against the current top activity, not the row's own context.
        val activity = ActivityUtils.getTopActivity()
        holder.itemView.setBackground(
            ContextCompat.getDrawable(
                activity,
                R.drawable.bg_active
            )
        )
    }

    /**
     * This is the counterpart of setActiveBackground, used for every row whose model is not
     * selected.
     */
    private fun setInactiveBackground(holder: PackageViewHolder) {
        val activity = ActivityUtils.getTopActivity()
        holder.itemView.setBackground(
            ContextCompat.getDrawable(
                activity,
                R.drawable.bg_deactive
            )
        )
    }

    // region adapter methods
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder =
        PackageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_package, parent, false),
            packagesClickedListener
        )

    /**
     * The adapter copies the references into its own list, so a later change to the caller's list
     * object does not alter the rows. The models are shared, though, so isSelected flags that
     * arrive already set are shown as they are.
     */
    fun replacePackages(packageList: List<PaymentPackageModel>) {
        packages.clear()
        packages.addAll(packageList)
        notifyDataSetChanged()
    }

    /**
     * New packages go after the existing ones, and the full refresh rebinds the old rows as well.
     */
    fun appendPackages(packageList: List<PaymentPackageModel>) {
        packages.addAll(packageList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = packages.size

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val model: PaymentPackageModel = packages[position]
        holder.durationView.text = model.title
        // A single price shows when there is no old price or it equals the price. For example,
        // oldPrice 100 with price 80 takes the else branch: tv_priceOff shows 80 at 18sp, and
        // tv_price shows 100 in grey, struck through.
        if (model.oldPrice == null || model.oldPrice == model.price) {
            holder.priceOffView.visibility = View.GONE
            holder.priceView.setTextColor(
                ContextCompat.getColor(
                    holder.priceView.context,
                    R.color.watermelon
                )
            )
            // Setting the flags to 0 removes the strike-through a recycled discounted row may
            // carry, along with any other paint flags on that view.
            holder.priceView.paintFlags = 0
            holder.priceView.text =
                StringUtils.getString(R.string.package_price, model.price)
        } else {
            holder.priceOffView.visibility = View.VISIBLE
            holder.priceOffView.text =
                StringUtils.getString(R.string.package_price, model.price)
            // Only the discounted branch sets this size, and the single-price branch hides the
            // view.
            holder.priceOffView.textSize = 18F
            holder.priceView.text =
                StringUtils.getString(R.string.package_price, model.oldPrice)
            holder.priceView.setTextColor(Color.GRAY)
            holder.priceView.paintFlags =
                holder.priceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Both branches set the background explicitly because rows are recycled and would
        // otherwise keep a stale highlight.
        if (model.isSelected) setActiveBackground(holder)
        else setInactiveBackground(holder)
    }
    // endregion adapter methods

    // region inner classes
    inner class PackageViewHolder(
        itemView: View,
        packagesClickedListener: (PaymentPackageModel) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {

        // region views
        val priceView: TextView = itemView.findViewById(R.id.tv_price)
        val priceOffView: TextView = itemView.findViewById(R.id.tv_priceOff)
        val durationView: TextView = itemView.findViewById(R.id.tv_duration)
        // endregion views

        init {
            itemView.setOnClickListener {
                // Right after the full refresh, before layout, the position is unknown: the tap is
                // dropped.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Clearing every flag first leaves exactly one package selected: the entry at adapterPosition.
                // The full refresh redraws both the old and the new highlight.
                packages.forEach { it.isSelected = false }
                packages[adapterPosition].isSelected = true
                // The listener sees the flags already updated, and the redraw happens only after
                // it returns.
                packagesClickedListener.invoke(packages[adapterPosition])
                notifyDataSetChanged()
            }
        }
    }
    // endregion inner classes
}
