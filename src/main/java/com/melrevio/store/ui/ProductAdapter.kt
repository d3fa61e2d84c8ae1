package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemProductBinding
import com.melrevio.store.model.StoreProduct
import com.melrevio.store.util.ProductImageLoader
import java.text.NumberFormat
import java.util.Locale

/**
 * Catalog rows: photo, name, category and price, with the availability switch. A user flip of the
 * switch reports the wanted state; a tap on the row opens the product.
 */
class ProductAdapter(
    private val onToggle: (StoreProduct, Boolean) -> Unit,
    private val onOpen: (StoreProduct) -> Unit,
) : RecyclerView.Adapter<ProductAdapter.Holder>() {
    private val items = mutableListOf<StoreProduct>()
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    fun submit(values: List<StoreProduct>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }
    override fun getItemCount(): Int = items.size

    inner class Holder(private val binding: ItemProductBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(product: StoreProduct) = binding.apply {
            name.text = product.name
            meta.text = product.categoryName.ifBlank { "Sem categoria" }
            price.text = brl.format(product.price)
            ProductImageLoader.load(image, product.imageUrl)
            // The listener is cleared before the stored state is set, so only a user flip reports.
            activeSwitch.setOnCheckedChangeListener(null)
            activeSwitch.isChecked = product.active
            activeSwitch.setOnCheckedChangeListener { _, checked -> onToggle(product, checked) }
            root.setOnClickListener { onOpen(product) }
        }
    }
}
