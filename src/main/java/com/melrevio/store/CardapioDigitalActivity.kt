/*
 * Shows and edits a store's digital menu switches and primary color. onCreate inflates the layout,
 * wires two tabs that swap a switches panel and a color panel, then calls load. load fetches the
 * store profile off the main thread and hands it to render, which fills the switches, color field,
 * preview and cover image. Each save button builds a JSON object holding only its own fields and
 * passes it to saveField, which posts it and reports the outcome in a snackbar.
 */
package com.melrevio.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityCardapioDigitalBinding
import com.melrevio.store.model.StoreProfile
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.util.ProductImageLoader
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardapioDigitalActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCardapioDigitalBinding
    /**
     * Lazy, so the client is first built inside the IO block of load.
     */
    private val api by lazy { MerchantApi.get(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCardapioDigitalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.menuTabs.addOnTabSelectedListener(object : com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                // Only positions 0 and 1 map to panels; any other position would hide both.
                binding.configTab.visibility = if (tab.position == 0) View.VISIBLE else View.GONE
                binding.colorTab.visibility = if (tab.position == 1) View.VISIBLE else View.GONE
            }
            override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab) = Unit
            override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab) = Unit
        })

        binding.saveConfigButton.setOnClickListener {
            // All four switch states are always sent together, so one save writes every switch
            // from the current screen state.
            val body = JsonObject().apply {
                addProperty("menu_active", binding.menuActiveSwitch.isChecked)
                addProperty("menu_show_order_notes", binding.orderNotesSwitch.isChecked)
                addProperty("menu_show_repeat_order", binding.repeatOrderSwitch.isChecked)
                addProperty("menu_qty_click_edit", binding.qtyClickSwitch.isChecked)
            }
            saveField(body)
        }

        // Partial input such as "#12" makes parseColor throw; runCatching swallows it, so the
        // preview keeps its last valid color.
        binding.colorInput.addTextChangedListener(SimpleWatcher { text ->
            runCatching { binding.colorPreview.setBackgroundColor(Color.parseColor(text)) }
        })
        binding.saveColorButton.setOnClickListener {
            val value = binding.colorInput.text?.toString().orEmpty()
            // This uses the same parser as the preview, so color names it accepts, such as "red",
            // also pass, and the raw text is sent rather than the parsed int.
            val parsed = runCatching { Color.parseColor(value) }
            if (parsed.isFailure) {
                Snackbar.make(binding.root, "Cor inválida. Use o formato #RRGGBB.", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            saveField(JsonObject().apply { addProperty("pwa_primary_color", value) })
        }
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception from the request becomes a failed Result and is shown as a snackbar
            // instead of being thrown.
            runCatching { withContext(Dispatchers.IO) { api.storeProfile() } }
                .onSuccess(::render)
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível carregar", Snackbar.LENGTH_LONG).show() }
            // Runs after either branch, so the spinner hides on both success and failure.
            binding.progress.visibility = View.GONE
        }
    }

    private fun render(data: StoreProfile) {
        binding.menuActiveSwitch.isChecked = data.menuActive
        binding.orderNotesSwitch.isChecked = data.menuShowOrderNotes
        binding.repeatOrderSwitch.isChecked = data.menuShowRepeatOrder
        binding.qtyClickSwitch.isChecked = data.menuQtyClickEdit
        binding.colorInput.setText(data.primaryColor)
        runCatching { binding.colorPreview.setBackgroundColor(Color.parseColor(data.primaryColor)) }
        // A blank URL leaves the cover image as it was.
        if (data.coverUrl.isNotBlank()) ProductImageLoader.load(binding.coverImage, data.coverUrl)
    }

    private fun saveField(fields: JsonObject) {
        lifecycleScope.launch {
            runCatching {
                // The call's return value is discarded; only whether it throws decides which
                // snackbar appears.
                withContext(Dispatchers.IO) { api.featureAction("settings", "", "save_settings", fields) }
            }.onSuccess { Snackbar.make(binding.root, "Salvo com sucesso.", Snackbar.LENGTH_SHORT).show() }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível salvar", Snackbar.LENGTH_LONG).show() }
        }
    }
}
