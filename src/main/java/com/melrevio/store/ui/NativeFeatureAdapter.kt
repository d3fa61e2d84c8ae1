/*
 * Lists NativeFeatureItem rows: each shows a title and an optional subtitle, status and amount,
 * and taps are reported through onClick. submit replaces the whole list and redraws every row.
 */
package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemNativeFeatureBinding
import com.melrevio.store.model.NativeFeatureItem

class NativeFeatureAdapter(private val onClick: (NativeFeatureItem) -> Unit) :
    RecyclerView.Adapter<NativeFeatureAdapter.Holder>() {
    private val items = mutableListOf<NativeFeatureItem>()
    /**
     * Clears and copies rather than keeping the caller's list, so later changes to that list do
     * not reach the adapter until submit is called again.
     */
    fun submit(values: List<NativeFeatureItem>) { items.clear(); items.addAll(values); notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemNativeFeatureBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }
    override fun getItemCount(): Int = items.size

    inner class Holder(private val binding: ItemNativeFeatureBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: NativeFeatureItem) = binding.apply {
            title.text = item.title
            subtitle.text = item.subtitle
            // Visibility is set both ways on every bind because holders are recycled; otherwise a
            // row reused from an item with a blank field could keep it hidden, or keep showing
            // stale text.
            subtitle.isVisible = item.subtitle.isNotBlank()
            status.text = item.status
            status.isVisible = item.status.isNotBlank()
            amount.text = item.amount
            amount.isVisible = item.amount.isNotBlank()
            root.setOnClickListener { onClick(item) }
        }
    }
}
