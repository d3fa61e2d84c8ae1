/*
 * Edits the store's profile: it loads the profile from MerchantApi when the screen opens, fills
 * the inputs, and sends changes back through a settings action. Both buttons go through saveField,
 * which posts a JSON object off the main thread. On success, saveField calls load again so the
 * form shows what the server now holds. Network calls run on Dispatchers.IO inside lifecycleScope,
 * so results come back on the main thread and the coroutines stop when the activity is destroyed.
 */
package com.melrevio.store

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityEstabelecimentoBinding
import com.melrevio.store.model.StoreProfile
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.util.ProductImageLoader
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EstabelecimentoActivity : AppCompatActivity() {
    private lateinit var binding: ActivityEstabelecimentoBinding
    /**
     * Created on first use rather than at construction, because it needs this activity as its
     * context; the first access happens in load from onCreate.
     */
    private val api by lazy { MerchantApi.get(this) }
    private var profile = StoreProfile()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEstabelecimentoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Sends all five text fields together; an empty input goes out as an empty string rather
        // than being left out.
        binding.saveButton.setOnClickListener {
            saveField(JsonObject().apply {
                addProperty("name", binding.nameInput.text?.toString().orEmpty())
                addProperty("segment", binding.segmentInput.text?.toString().orEmpty())
                addProperty("phone", binding.phoneInput.text?.toString().orEmpty())
                addProperty("instagram_handle", binding.instagramInput.text?.toString().orEmpty())
                addProperty("base_address", binding.addressInput.text?.toString().orEmpty())
            })
        }
        binding.activatePaymentsButton.setOnClickListener {
            // Turns on both online payment types in one request, even if one of them is already
            // on.
            saveField(JsonObject().apply {
                addProperty("pix_online_enabled", true)
                addProperty("card_online_enabled", true)
            })
        }
        load()
    }

    private fun load() {
        binding.progress.isVisible = true
        lifecycleScope.launch {
            // runCatching turns any failure into a snackbar instead of a crash, and the spinner is
            // hidden afterwards on both the success and failure paths.
            runCatching { withContext(Dispatchers.IO) { api.storeProfile() } }
                .onSuccess { render(it) }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível carregar", Snackbar.LENGTH_LONG).show() }
            binding.progress.isVisible = false
        }
    }

    private fun render(data: StoreProfile) {
        profile = data
        binding.nameInput.setText(data.name)
        binding.segmentInput.setText(data.segment)
        binding.phoneInput.setText(data.phone)
        binding.instagramInput.setText(data.instagramHandle)
        binding.addressInput.setText(data.baseAddress)
        // The button stays visible while either payment type is off and hides only when both are
        // on.
        binding.activatePaymentsButton.isVisible = !data.pixOnlineEnabled || !data.cardOnlineEnabled
        // A blank logo URL leaves whatever image the view already shows.
        if (data.logoUrl.isNotBlank()) ProductImageLoader.load(binding.logoImage, data.logoUrl)
    }

    private fun saveField(fields: JsonObject) {
        lifecycleScope.launch {
            // No spinner is shown while saving; the reload after a successful save shows it.
            runCatching { withContext(Dispatchers.IO) { api.featureAction("settings", "", "save_settings", fields) } }
                .onSuccess {
                    Snackbar.make(binding.root, "Salvo com sucesso.", Snackbar.LENGTH_SHORT).show()
                    load()
                }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível salvar", Snackbar.LENGTH_LONG).show() }
        }
    }
}
