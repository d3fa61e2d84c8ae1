/*
 * Shows the store's reviews in a list, under a header with the review count and average rating.
 * onCreate wires the back button, the list and pull-to-refresh, then calls load once; each swipe
 * calls load again. load fetches reviews from the merchant API off the main thread and fills the
 * adapter and header on success, or shows a snackbar on failure.
 */
package com.melrevio.store

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityReviewsBinding
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lista as avaliações da loja. Cabeçalho exibe a quantidade e a média atual.
 */
class ReviewsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReviewsBinding
    /**
     * Created on first use, which happens inside the first load call.
     */
    private val api by lazy { MerchantApi.get(this) }
    private val adapter = ReviewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReviewsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.reviewsList.layoutManager = LinearLayoutManager(this)
        binding.reviewsList.adapter = adapter

        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        binding.swipeRefresh.setOnRefreshListener { load() }

        load()
    }

    private fun load() {
        binding.progress.isVisible = true
        lifecycleScope.launch {
            // The fetch runs on the IO dispatcher, and the result comes back to the main thread
            // for the view updates below.
            runCatching { withContext(Dispatchers.IO) { api.reviews() } }
                .onSuccess { reviews ->
                    adapter.submit(reviews)
                    // Null ratings are skipped. If no rating remains, avg is null and the header
                    // omits the average. For example, ratings 5, null and 4 give 4.5, so the
                    // header reads "3 avaliações • média 4.5".
                    val avg = reviews.mapNotNull { it.rating }.takeIf { it.isNotEmpty() }?.average()
                    binding.summary.text = if (avg != null) {
                        "${reviews.size} avaliações • média %.1f".format(avg)
                    } else {
                        "${reviews.size} avaliações"
                    }
                    // The empty text changes only on success, so a failure leaves the previous
                    // list and empty state as they were.
                    binding.emptyText.isVisible = reviews.isEmpty()
                }
                .onFailure { e ->
                    Snackbar.make(
                        binding.root,
                        e.message ?: "Não foi possível carregar as avaliações",
                        Snackbar.LENGTH_LONG,
                    ).show()
                }
            // This runs after either outcome, so both the spinner and the swipe indicator are
            // cleared even when the fetch fails.
            binding.progress.isVisible = false
            binding.swipeRefresh.isRefreshing = false
        }
    }
}
