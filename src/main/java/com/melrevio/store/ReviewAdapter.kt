/*
 * Backs a RecyclerView list of store reviews: submit replaces the whole list and redraws every
 * row, and each Holder fills one review's name, order label, star string, comment and shortened
 * timestamp.
 */
package com.melrevio.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemReviewBinding
import com.melrevio.store.model.StoreReview

internal class ReviewAdapter : RecyclerView.Adapter<ReviewAdapter.Holder>() {
    private val items = mutableListOf<StoreReview>()

    /**
     * The values are copied into the adapter's own list, so later changes to the caller's list are
     * not seen until the next submit.
     */
    fun submit(values: List<StoreReview>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemReviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }

    class Holder(private val binding: ItemReviewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(review: StoreReview): ItemReviewBinding = binding.apply {
            binding.reviewCustomer.text = review.customerName
            binding.reviewOrder.text = "Pedido ${review.orderDisplayId}"
            // A rating of 3 gives "★★★☆☆"; out-of-range values are clamped, so 7 shows five full
            // stars and -1 five empty ones, and null shows a dash.
            binding.reviewStars.text = review.rating?.let {
                "★".repeat(it.coerceIn(0, 5)) + "☆".repeat((5 - it).coerceIn(0, 5))
            } ?: "—"
            binding.reviewComment.text = review.comment.ifBlank { "Sem comentário" }
            // Keeps the first 16 characters and swaps T for a space, so "yyyy-MM-ddTHH:mm:ss"
            // shows as "yyyy-MM-dd HH:mm".
            binding.reviewDate.text = review.submittedAt.take(16).replace('T', ' ')
        }
    }
}
