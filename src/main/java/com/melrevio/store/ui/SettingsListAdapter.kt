/*
 * Adapter that shows SettingsRow entries, each as an icon and a title, and reports taps to the
 * callback given at construction. submit replaces the whole list, and notifyDataSetChanged rebinds
 * every visible row.
 */
package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.R
import com.melrevio.store.databinding.ItemSettingsRowBinding

class SettingsListAdapter(private val onClick: (SettingsRow) -> Unit) : RecyclerView.Adapter<SettingsListAdapter.Holder>() {
    private var items: List<SettingsRow> = emptyList()

    fun submit(rows: List<SettingsRow>) {
        items = rows
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemSettingsRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Inner so that bind can reach the adapter's onClick; each bind tints the icon with the
     * primary text colour and sets a new listener that captures that row, so a recycled holder
     * reports the row it now shows.
     */
    inner class Holder(private val binding: ItemSettingsRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SettingsRow) {
            binding.rowIcon.setImageResource(row.icon)
            binding.rowIcon.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.text_primary))
            binding.rowTitle.text = row.title
            binding.root.setOnClickListener { onClick(row) }
        }
    }
}
