/*
 * Shows IrisMenuOption entries in a RecyclerView, with one inflated other_item row per entry.
 * Binding hands the entry to the row's holder, whose setter fills the title and icon from the
 * option's resource ids and registers the holder as the click handler. A click looks the entry up
 * again by adapter position and passes it to mItemClickListener, if one is set.
 */
package com.draronor.platform.ui.other

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draronor.platform.IrisMenuOption
import com.draronor.platform.R
import com.draronor.platform.utilities.inflate

class OtherAdapter(var dataset: ArrayList<IrisMenuOption>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, option: IrisMenuOption)
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    var mItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).menuOption = dataset[position]
    }

    override fun getItemCount(): Int = dataset.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.other_item))
    }

    inner class ViewHolder(
        val view: View,
        val txtTitle: TextView = view.findViewById(R.id.other_item_name),
        val imageView: ImageView = view.findViewById(R.id.other_item_icon)
    ): RecyclerView.ViewHolder(view), View.OnClickListener {

        var menuOption : IrisMenuOption? = null
            set(value) {
                field = value
                // A null option leaves the previous title, icon and click listener in place.
                value?.let {
                    view.setOnClickListener(this)
                    refreshStatus(it)
                }
            }

        override fun onClick(v: View?) {
            if (mItemClickListener != null) {
                // Reading adapterPosition at click time gives the row's current index rather than
                // the one it had when it was bound.
                val pos = adapterPosition
                mItemClickListener!!.onItemClick(v!!, pos, dataset[pos])
            }
        }

        private fun refreshStatus(option: IrisMenuOption) {
            txtTitle.text = view.context.getString(option.title)
            imageView.setImageDrawable(view.context.getDrawable(option.drawable))
        }

    }

    fun itemByPosition(position: Int) : IrisMenuOption {
        return dataset[position]
    }

}
