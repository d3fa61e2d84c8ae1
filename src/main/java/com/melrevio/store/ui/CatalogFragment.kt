/*
 * Shows the store's product catalog as a list. The list is loaded from the merchant API off the
 * main thread and filtered locally by search text. The last loaded list is kept in products. load
 * replaces it, toggleProduct patches one entry once the server call succeeds, and each of these
 * paths ends in filter, which hands the visible subset to the adapter. The product editor is
 * opened through an activity-result launcher, so returning RESULT_OK triggers a fresh load. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.melrevio.store.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.CatalogModuleActivity
import com.melrevio.store.ProductEditorActivity
import com.melrevio.store.R
import com.melrevio.store.databinding.FragmentCatalogBinding
import com.melrevio.store.model.StoreProduct
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CatalogFragment : Fragment() {
    private var _binding: FragmentCatalogBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    private val api by lazy { MerchantApi.get(requireContext()) }
    private val adapter = ProductAdapter(::toggleProduct, ::openProduct)
    private var products: List<StoreProduct> = emptyList()
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created. Any result other than RESULT_OK leaves the list as it is.
     */
    private val editor: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == android.app.Activity.RESULT_OK) load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentCatalogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.productList.layoutManager = LinearLayoutManager(requireContext())
        binding.productList.adapter = adapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        binding.swipeRefresh.setOnRefreshListener { load() }
        binding.addProductButton.setOnClickListener { openProduct(null) }
        binding.categoriesModule.setOnClickListener { openModule("categories") }
        binding.addonsModule.setOnClickListener { openModule("addons") }
        binding.combosModule.setOnClickListener { openModule("combos") }
        binding.pizzaModule.setOnClickListener { openModule("pizza") }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = filter()
            override fun afterTextChanged(s: Editable?) = Unit
        })
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        // The view lifecycle scope cancels this job when the view is destroyed, so the binding is
        // never touched after _binding is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            // Only the second element of the pair from catalog() becomes the product list.
            // CancellationException is rethrown so runCatching does not swallow coroutine
            // cancellation. Other failures show the error's message, or the fallback text when the
            // message is null.
            runCatching { withContext(Dispatchers.IO) { api.catalog() } }
                .onSuccess { products = it.second; filter() }
                .onFailure { if (it is CancellationException) throw it; message(it, "Não foi possível carregar o cardápio") }
            // Runs after both success and failure, so the spinner and the pull-to-refresh
            // indicator always stop.
            binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun filter() {
        // For example, "  pizza " is trimmed to "pizza" and matches a name or category ignoring
        // case. A blank query keeps every product.
        val query = binding.searchInput.text?.toString()?.trim().orEmpty()
        val filtered = products.filter {
            query.isBlank() || it.name.contains(query, true) || it.categoryName.contains(query, true)
        }
        adapter.submit(filtered)
        binding.emptyText.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun toggleProduct(product: StoreProduct, active: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.toggleProduct(product.id, active) } }
                .onSuccess {
                    // The local copy changes only after the server accepts the change. The map
                    // builds a new list and leaves other products untouched.
                    products = products.map { if (it.id == product.id) it.copy(active = active) else it }
                    filter()
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    // On failure, the unchanged list is submitted to the adapter again before the
                    // error is shown.
                    filter()
                    message(it, "Não foi possível alterar a disponibilidade")
                }
        }
    }

    private fun openProduct(product: StoreProduct?) {
        editor.launch(Intent(requireContext(), ProductEditorActivity::class.java).apply {
            // A null product, from the add button, sends no id extra.
            if (product != null) putExtra(ProductEditorActivity.EXTRA_PRODUCT_ID, product.id)
        })
    }

    private fun openModule(key: String) {
        // Started without a result callback, so returning from a module never reloads the catalog.
        startActivity(Intent(requireContext(), CatalogModuleActivity::class.java).putExtra(CatalogModuleActivity.EXTRA_MODULE, key))
    }

    private fun message(error: Throwable?, fallback: String) {
        Snackbar.make(binding.root, error?.message ?: fallback, Snackbar.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }
}
