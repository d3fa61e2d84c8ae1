package com.melrevio.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemGarcomCatalogItemBinding
import com.melrevio.store.model.GarcomCatalogItem
import com.melrevio.store.model.centsToReais
import java.text.NumberFormat
import java.util.Locale

/**
 * Rows show name, optional description and price; each row's add button hands that row's item to
 * onAdd.
 */
class CatalogItemAdapter(private val onAdd: (GarcomCatalogItem) -> Unit) : RecyclerView.Adapter<CatalogItemAdapter.Holder>() {
    private val items = mutableListOf<GarcomCatalogItem>()
    /**
     * One pt-BR currency formatter per adapter, shared by every holder instead of being built on
     * each bind.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
    /**
     * Copies the values into the adapter's own list and redraws every row; no diffing is done.
     */
    fun submit(values: List<GarcomCatalogItem>) { items.clear(); items.addAll(values); notifyDataSetChanged() }
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemGarcomCatalogItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position], onAdd, brl) }
    class Holder(private val binding: ItemGarcomCatalogItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GarcomCatalogItem, onAdd: (GarcomCatalogItem) -> Unit, brl: NumberFormat) = binding.apply {
            itemName.text = item.name
            // Hidden when blank, including whitespace only.
            itemDescription.isVisible = item.description.isNotBlank()
            itemDescription.text = item.description
            // priceCents goes through centsToReais before being formatted as Brazilian currency.
            itemPrice.text = brl.format(centsToReais(item.priceCents))
            // Replaced on every bind, so a recycled row reports its current item.
            addButton.setOnClickListener { onAdd(item) }
        }
    }
}
