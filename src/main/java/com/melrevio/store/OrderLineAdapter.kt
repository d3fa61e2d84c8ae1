/*
 * Shows the items of a table's tab from a list that submit replaces whole. Each row gives quantity
 * and name, addon and note lines that hide when empty, and the subtotal converted from cents. The
 * remove button only reports the bound item to onRemove. The adapter's list changes only on the
 * next submit.
 */
package com.melrevio.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemGarcomOrderLineBinding
import com.melrevio.store.model.GarcomOrderItem
import com.melrevio.store.model.centsToReais
import java.text.NumberFormat
import java.util.Locale

/**
 * Rows of a table's tab: "{qty}x {name}", its addons, note and subtotal; the remove button hands
 * the row's item to onRemove.
 */
class OrderLineAdapter(private val onRemove: (GarcomOrderItem) -> Unit) : RecyclerView.Adapter<OrderLineAdapter.Holder>() {
    private val items = mutableListOf<GarcomOrderItem>()
    /**
     * Brazilian currency format: 12.5 becomes "R$ 12,50".
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    fun submit(values: List<GarcomOrderItem>) { items.clear(); items.addAll(values); notifyDataSetChanged() }
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemGarcomOrderLineBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }

    inner class Holder(private val binding: ItemGarcomOrderLineBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GarcomOrderItem) = binding.apply {
            lineTitle.text = "${item.qty}x ${item.name}"
            lineAddons.isVisible = item.addons.isNotEmpty()
            // Each addon gets a "+ " prefix: Bacon and Queijo give "+ Bacon, + Queijo".
            lineAddons.text = item.addons.joinToString(", ") { "+ ${it.name}" }
            lineObs.isVisible = item.obs.isNotBlank()
            // The text is set even when the line is hidden, so a recycled row never keeps an old
            // note.
            lineObs.text = "Obs: ${item.obs}"
            lineTotal.text = brl.format(centsToReais(item.subtotalCents))
            // Rebound each time, so a recycled row removes the item it now shows.
            removeButton.setOnClickListener { onRemove(item) }
        }
    }
}
