package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemQuickProductBinding
import com.melrevio.store.model.StoreProduct
import com.melrevio.store.util.ProductImageLoader
import java.text.NumberFormat
import java.util.Locale

/**
 * Product cards of the quick-sale grid. A tap on a card hands its product to onAdd.
 */
class QuickProductAdapter(
    private val onAdd: (StoreProduct) -> Unit,
) : RecyclerView.Adapter<QuickProductAdapter.Holder>() {
    private val items = mutableListOf<StoreProduct>()
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    fun submit(values: List<StoreProduct>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemQuickProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }
    override fun getItemCount(): Int = items.size

    inner class Holder(private val binding: ItemQuickProductBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(product: StoreProduct) = binding.apply {
            name.text = product.name
            price.text = brl.format(product.price)
            ProductImageLoader.load(image, product.imageUrl)
            root.setOnClickListener { onAdd(product) }
        }
    }
}
