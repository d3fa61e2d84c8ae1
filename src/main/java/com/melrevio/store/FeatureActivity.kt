/*
 * Shows one feature's items from the merchant API as a refreshable list, and sends taps on an item
 * or on the optional primary action to FeatureEditorActivity. onCreate reads the feature key and
 * title from the intent, wires up the views, then calls load. load fetches off the main thread,
 * keeps the raw response in root, and fills the list, summary and action button. The editor is
 * launched for a result, and an OK result calls load again so the list shows the edits.
 */
package com.melrevio.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityFeatureBinding
import com.melrevio.store.model.NativeFeatureItem
import com.melrevio.store.model.obj
import com.melrevio.store.model.string
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.ui.NativeFeatureAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Native management list for one API-backed feature; items open in the feature editor. */
class FeatureActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_FEATURE_KEY = "feature_key"
        const val EXTRA_FEATURE_TITLE = "feature_title"
    }

    private lateinit var binding: ActivityFeatureBinding
    private val api by lazy { MerchantApi.get(this) }
    private val adapter = NativeFeatureAdapter { openItem(it) }
    private val gson = Gson()
    /**
     * Set in onCreate before anything reads it. A blank key finishes the activity before load can
     * run.
     */
    private lateinit var key: String
    private lateinit var moduleTitle: String
    /**
     * Empty until the first successful load, so a tap on the primary action before then passes an
     * empty action object.
     */
    private var root = JsonObject()
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires.
     */
    private val editor = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { if (it.resultCode == Activity.RESULT_OK) load() }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        key = intent.getStringExtra(EXTRA_FEATURE_KEY).orEmpty()
        moduleTitle = intent.getStringExtra(EXTRA_FEATURE_TITLE).orEmpty()
        // Returning here leaves binding uninitialized, so every use of binding must come after
        // this check.
        if (key.isBlank()) { finish(); return }
        binding = ActivityFeatureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = moduleTitle
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.itemsList.layoutManager = LinearLayoutManager(this)
        binding.itemsList.adapter = adapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        binding.swipeRefresh.setOnRefreshListener(::load)
        // A new entry gets an empty id and item. The action is read from root at click time, so it
        // reflects the latest load.
        binding.primaryAction.setOnClickListener { openEditor("", JsonObject(), root.obj("primary_action")) }
        load()
    }

    private fun load() {
        binding.progress.isVisible = true
        lifecycleScope.launch {
            // The feature response is split into the raw root object and the item list. Anything
            // thrown here ends up in onFailure, which shows a Snackbar with a retry action.
            runCatching { withContext(Dispatchers.IO) { api.feature(key) } }
                .onSuccess { (rawRoot, items) ->
                    root = rawRoot; adapter.submit(items)
                    binding.summary.text = rawRoot.string("summary").ifBlank { "Gerencie esta área sem sair do aplicativo." }
                    binding.emptyText.isVisible = items.isEmpty()
                    val primary = rawRoot.obj("primary_action")
                    // The button appears only when the action has a non-blank "action" string.
                    binding.primaryAction.isVisible = primary.string("action").isNotBlank()
                    binding.primaryAction.text = primary.string("label").ifBlank { "Nova ação" }
                }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível carregar esta opção", Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry) { load() }.show() }
            // Runs after either branch, so both the spinner and the pull-to-refresh indicator
            // clear on success and on failure.
            binding.progress.isGone = true
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Existing items pass their id and raw JSON with an empty action, the reverse of the
     * primary-action path.
     */
    private fun openItem(item: NativeFeatureItem) = openEditor(item.id, item.raw, JsonObject())

    private fun openEditor(itemId: String, item: JsonObject, action: JsonObject) = editor.launch(
        Intent(this, FeatureEditorActivity::class.java)
            .putExtra(EXTRA_FEATURE_KEY, key).putExtra("module_title", moduleTitle)
            .putExtra("item_id", itemId).putExtra("item_json", gson.toJson(item))
            .putExtra("action_json", gson.toJson(action))
    )
}
