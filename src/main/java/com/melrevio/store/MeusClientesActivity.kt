/*
 * Lists the store's customers from the "customers" feature area of MerchantApi.feature in a
 * NativeFeatureAdapter, loading once in onCreate. A row opens CustomerDetailActivity with its id
 * as an integer. A failed load leaves a snackbar whose retry calls load again.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.melrevio.store.databinding.ActivityMeusClientesBinding
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.ui.NativeFeatureAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The store's customers, from the "customers" feature area. A row opens the customer's profile.
 */
class MeusClientesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMeusClientesBinding
    private val api by lazy { MerchantApi.get(this) }
    /**
     * Rows whose id is not an integer, such as "" or "abc", do nothing when tapped.
     */
    private val adapter = NativeFeatureAdapter { item ->
        item.id.toIntOrNull()?.let { id ->
            startActivity(Intent(this, CustomerDetailActivity::class.java).putExtra(CustomerDetailActivity.EXTRA_CUSTOMER_ID, id))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMeusClientesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.clientsList.layoutManager = LinearLayoutManager(this)
        binding.clientsList.adapter = adapter
        load()
    }

    private fun load() {
        binding.progress.isVisible = true
        lifecycleScope.launch {
            // Only the item list of the returned pair is used; its first part is ignored.
            runCatching { withContext(Dispatchers.IO) { api.feature("customers") } }
                .onSuccess { (_, items) ->
                    adapter.submit(items)
                    binding.emptyText.isVisible = items.isEmpty()
                }
                .onFailure {
                    // Indefinite, so the retry stays on screen until used.
                    Snackbar.make(binding.root, it.message ?: "Não foi possível carregar os clientes", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry) { load() }.show()
                }
            // Runs after either outcome, so the progress bar never stays on.
            binding.progress.isVisible = false
        }
    }
}
