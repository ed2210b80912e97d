/*
 * Shows a list of Reflection records as RecyclerView rows, each with a title, a first name, a
 * formatted creation date, a status line and a thumbnail loaded through Glide. onCreateViewHolder
 * inflates a row and builds the inner ViewHolder. onBindViewHolder sets the holder's video
 * property, whose setter fills every view, and attaches the delete button handler. Row taps and
 * delete taps go to the one mItemClickListener along with the row's current position and its
 * Reflection. deleteItem removes an entry from dataset and notifies the RecyclerView.
 */
package com.draronor.platform.ui.reflections

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.draronor.android_sdk.model.Reflection
import com.draronor.platform.R
import com.draronor.platform.application.DraroNorApplication
import com.draronor.platform.utilities.inflate
import com.draronor.platform.utilities.visible

/**
 * The adapter keeps the caller's ArrayList itself and not a copy, so deleteItem also changes the
 * caller's list.
 */
class ReflectionsAdapter(
    var dataset: ArrayList<Reflection>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mItemClickListener: OnItemClickListener? = null
    /**
     * Each flag is a separate bit, so adding them gives the same value as combining them with or.
     */
    private val dateFormatFlags = DateUtils.FORMAT_SHOW_TIME +
            DateUtils.FORMAT_ABBREV_MONTH +
            DateUtils.FORMAT_SHOW_DATE + DateUtils.FORMAT_SHOW_YEAR

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, reflection: Reflection)
        fun onItemDeleteClick(position: Int, reflection: Reflection)
    }

    /**
     * WAITING and PREPARING each have their own string, the three failure states share one error
     * string, and any other state, such as READY, gives an empty string.
     */
    fun getText(prepState: Reflection.PrepState): String {
        return when (prepState) {
            Reflection.PrepState.WAITING -> DraroNorApplication.appContext.getString(R.string.reflection_status_waiting)
            Reflection.PrepState.PREPARING -> DraroNorApplication.appContext.getString(R.string.reflection_status_preparing)
            Reflection.PrepState.ERROR, Reflection.PrepState.UNDECRYPTABLE,
            Reflection.PrepState.UNSUPPORTED -> DraroNorApplication.appContext.getString(R.string.reflection_status_error)
            else -> ""
        }
    }

    inner class ViewHolder(
        val view: View,
        val txtTitle: TextView = view.findViewById(R.id.reflection_item_name),
        val txtUsername: TextView = view.findViewById(R.id.reflection_item_username),
        val txtStatus: TextView = view.findViewById(R.id.reflection_item_status),
        val txtDate: TextView = view.findViewById(R.id.reflection_item_date),
        val imageView: ImageView = view.findViewById(R.id.reflection_item_preview),
        val btnDelete: ImageButton = view.findViewById(R.id.btnDelete)
    ) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Each holder loads this drawable once and reuses it for every binding, both as the first
         * image and as Glide's placeholder.
         */
        val placeholder: Drawable? = view.context.getDrawable(R.drawable.ic_home_black_24dp)

        override fun onClick(v: View?) {
            // A row that is being removed or changed has no position until the next layout.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            mItemClickListener?.onItemClick(v!!, adapterPosition, dataset[adapterPosition])
        }

        /**
         * Setting a non-null value rebinds the whole row, while setting null leaves the row's
         * earlier text, image and click listener in place.
         */
        var video: Reflection? = null
            set(value) {
                field = value
                if (value != null) {
                    view.setOnClickListener(this)
                    refreshStatus(value)
                }
            }

        private fun refreshStatus(reflection: Reflection) {
            txtTitle.text = reflection.name
            txtUsername.text = reflection.user.firstName
            imageView.setImageDrawable(placeholder)
            txtStatus.text = getText(reflection.prepState)

            txtDate.text =
                DateUtils.formatDateTime(
                    DraroNorApplication.appContext,
                    reflection.createdAt.time,
                    dateFormatFlags
                )
            // The status line is shown for every state except READY.
            txtStatus.visible = reflection.prepState != Reflection.PrepState.READY

            // Glide.with(view) ties the load to the view's lifecycle. Loading into the same
            // ImageView replaces any earlier request, so a recycled row does not show an older
            // thumbnail.
            reflection.thumbnailS3.let {
                Glide.with(view)
                    .load(it?.url)
                    .placeholder(placeholder)
                    .into(imageView)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            parent.inflate(
                R.layout.reflection_item
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        val viewHolder = holder as ViewHolder
        viewHolder.video = dataset[position]
        // A new listener is set on each bind and replaces the one from the row's earlier binding.
        viewHolder.btnDelete.setOnClickListener {
            // Reads the row's current position, as the one from the bind goes stale while a removal
            // waits for the next layout.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            mItemClickListener?.onItemDeleteClick(position, dataset[position])
        }
    }

    /**
     * The position must be in 0 until dataset.size or removeAt throws. The list is changed before
     * the notify calls so that getItemCount already matches.
     */
    fun deleteItem(position: Int) {
        dataset.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one are rebound too.
        notifyItemRangeChanged(position, dataset.size)
    }

    /**
     * Throws for a position outside the dataset range, with no NO_POSITION check.
     */
    fun itemByPosition(position: Int): Reflection {
        return dataset[position]
    }
}
