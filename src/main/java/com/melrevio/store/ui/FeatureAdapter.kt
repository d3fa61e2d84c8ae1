/*
 * Lists every entry of FeatureDefinition.all, one row each, in that list's order. There is no
 * filtering or update path. Each row shows a title, a subtitle and a text glyph chosen from the
 * icon key, and a click passes the definition to onClick.
 */
package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemFeatureBinding
import com.melrevio.store.model.FeatureDefinition

class FeatureAdapter(private val onClick: (FeatureDefinition) -> Unit) :
    RecyclerView.Adapter<FeatureAdapter.Holder>() {
    /**
     * Read once when the adapter is built, so the count and positions stay fixed afterwards.
     */
    private val items = FeatureDefinition.all

    inner class Holder(private val binding: ItemFeatureBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeatureDefinition): ItemFeatureBinding {
            binding.title.text = item.title
            binding.subtitle.text = item.subtitle
            // "gift" and "star" share one glyph, and any unlisted key falls back to "⚙".
            binding.icon.text = when (item.icon) {
                "gift", "star" -> "★"; "courtesy" -> "+"; "card" -> "▤"; "table" -> "▦"; "chat" -> "✦"; "chart" -> "↗"; "wallet" -> "R$"; "people" -> "●"; "delivery" -> "➜"; "loyalty" -> "♥"; "ifood" -> "i"; "coupon" -> "%"; "raffle" -> "◇"; else -> "⚙"
            }
            // Set again on each bind so a recycled row reports its current definition.
            binding.root.setOnClickListener { onClick(item) }
            return binding
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(ItemFeatureBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }
}
