package com.melrevio.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemComandaBinding
import com.melrevio.store.model.StoreComanda

internal class ComandaAdapter : RecyclerView.Adapter<ComandaAdapter.Holder>() {
    private val values = mutableListOf<StoreComanda>()

    /**
     * Replaces the whole list and redraws every row.
     */
    fun submit(items: List<StoreComanda>) {
        values.clear()
        values.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemComandaBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(values[position])
    }

    inner class Holder(private val binding: ItemComandaBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(comanda: StoreComanda) = binding.apply {
            name.text = comanda.name
            // A blank name, including whitespace only, shows the placeholder.
            customer.text = comanda.customerName.ifBlank { "Sem cliente vinculado" }
            status.text = comanda.status.uppercase()
            // Only the exact lowercase "livre" gets the success color; "Livre" or any other status
            // uses the occupied color, though the text is always shown uppercase.
            status.setTextColor(root.context.getColor(
                if (comanda.status == "livre") R.color.success else R.color.status_occupied
            ))
        }
    }
}
