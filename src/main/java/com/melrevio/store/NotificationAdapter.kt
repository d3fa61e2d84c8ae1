/*
 * Keeps a list that submit replaces whole before redrawing every row, and binds each notification
 * to the platform's two-line list item.
 */
package com.melrevio.store

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.model.GarcomNotification

/**
 * Waiter notifications, two lines each: the message, then the table and time. A tap hands the
 * notification to onClick.
 */
class NotificationAdapter(private val onClick: (GarcomNotification) -> Unit) : RecyclerView.Adapter<NotificationAdapter.Holder>() {
    private val items = mutableListOf<GarcomNotification>()

    /**
     * Entries are copied into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    fun submit(values: List<GarcomNotification>) { items.clear(); items.addAll(values); notifyDataSetChanged() }
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }

    inner class Holder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById<TextView>(android.R.id.text1)!!
        private val detail: TextView = view.findViewById<TextView>(android.R.id.text2)!!
        fun bind(notification: GarcomNotification) {
            title.text = notification.message
            // Blank parts are dropped so the separator appears only between two values; table
            // "Mesa 2" with no time shows just "Mesa 2".
            detail.text = listOf(notification.mesaName, notification.createdAt).filter { it.isNotBlank() }.joinToString(" • ")
            // Set on every bind, so a recycled row reports the notification it now shows.
            itemView.setOnClickListener { onClick(notification) }
        }
    }
}
