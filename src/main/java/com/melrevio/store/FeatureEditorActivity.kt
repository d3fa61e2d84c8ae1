/*
 * Turns a JSON action description from the launching Intent into a native form and posts the
 * entered values to MerchantApi.featureAction. onCreate parses the extras and picks the actions:
 * the one passed in, or else the item's own "actions" array. It hands the first action to showForm
 * and the rest become buttons. showForm stores the shown action in current and pairs each field's
 * JSON with its view in inputs. submit reads inputs back only when the action it sends is current,
 * so the two must change together. On success the screen returns RESULT_OK and closes; on failure
 * the form stays as typed.
 */
package com.melrevio.store

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityFeatureEditorBinding
import com.melrevio.store.model.array
import com.melrevio.store.model.asObjectOrNull
import com.melrevio.store.model.bool
import com.melrevio.store.model.string
import com.melrevio.store.network.MerchantApi
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs one action of a feature area: the action's fields become a native form, sent with
 * MerchantApi.featureAction under the action's name. Opened by FeatureActivity (an item, whose
 * actions come in its own JSON, or the area's primary action) and TableManagementActivity
 * (create_table). Answers RESULT_OK once the server accepted the action.
 */
class FeatureEditorActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFeatureEditorBinding
    /**
     * Resolved on first use, which is in submit, long after onCreate has run.
     */
    private val api by lazy { MerchantApi.get(this) }
    /**
     * key and itemId become "" when their extras are missing; item becomes an empty object, so
     * later string and array lookups on it still work.
     */
    private lateinit var key: String
    private lateinit var itemId: String
    private lateinit var item: JsonObject
    /** The action whose form is on screen; its fields' views are in inputs. */
    private var current = JsonObject()
    /**
     * Each field's JSON paired with the view built for it, in form order; submit expects every
     * view to be a MaterialSwitch or a TextInputLayout.
     */
    private val inputs = mutableListOf<Pair<JsonObject, View>>()

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        binding = ActivityFeatureEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        key = intent.getStringExtra(FeatureActivity.EXTRA_FEATURE_KEY).orEmpty()
        itemId = intent.getStringExtra("item_id").orEmpty()
        // parse turns a missing or malformed extra into an empty object rather than failing the
        // screen.
        item = parse(intent.getStringExtra("item_json"))
        val action = parse(intent.getStringExtra("action_json"))
        // Falls back to the default title when module_title is missing or blank.
        binding.toolbar.title = intent.getStringExtra("module_title").orEmpty().ifBlank { getString(R.string.feat_editor_title) }
        binding.toolbar.setNavigationOnClickListener { finish() }

        // An existing row opens with an empty action: its actions travel in the row's own JSON.
        val actions = if (action.string("action").isNotBlank()) listOf(action)
        else item.array("actions").mapNotNull { it.asObjectOrNull() }.filter { it.string("action").isNotBlank() }
        // The first non-blank of title, name and the action's label wins; for an item
        // {"name":"Mesa 4"} with no title, the header reads "Mesa 4".
        binding.meta.text = item.string("title").ifBlank { item.string("name") }.ifBlank { action.string("label") }
        // Up to three lines, each with its own fallback key; blanks are dropped so no empty line
        // appears. For example, status "aberto" plus an empty amount and value "12,00" gives
        // "aberto\n12,00".
        val details = listOf(item.string("subtitle").ifBlank { item.string("description") }, item.string("status"),
            item.string("amount").ifBlank { item.string("value") }).filter { it.isNotBlank() }
        binding.details.text = details.joinToString("\n")
        binding.details.isVisible = details.isNotEmpty()
        // With no runnable action the screen is read-only: the note shows and the submit button
        // hides.
        binding.readOnly.isVisible = actions.isEmpty()
        binding.submitButton.isVisible = actions.isNotEmpty()
        if (actions.isNotEmpty()) showForm(actions.first(), actions.drop(1))
        // current is read at click time, so the button always sends whichever action showForm put
        // on screen last.
        binding.submitButton.setOnClickListener { submit(current) }
    }

    /**
     * A null extra parses as JSON null, and asJsonObject then throws; that case, bad syntax, and
     * non-object JSON all yield a fresh empty object.
     */
    private fun parse(raw: String?): JsonObject =
        runCatching { JsonParser.parseString(raw.orEmpty()).asJsonObject }.getOrDefault(JsonObject())

    /** Shows the fields of [action]; the other actions become buttons below the form. */
    private fun showForm(action: JsonObject, others: List<JsonObject>) {
        // current, inputs and the container are reset together, so views of a previous form are
        // never read by submit.
        current = action
        inputs.clear()
        binding.formsContainer.removeAllViews()
        binding.submitButton.text = action.string("label").ifBlank { getString(R.string.feat_editor_save) }
        action.array("fields").mapNotNull { it.asObjectOrNull() }.forEach { field ->
            val label = field.string("label").ifBlank { field.string("key") }
            // The field's own value wins; otherwise the row's value under the same key.
            val value = field.string("value").ifBlank { item.string(field.string("key")) }
            // The four boolean spellings get a switch; every other type, including a missing one,
            // gets a text box.
            val view: View = when (field.string("type")) {
                "bool", "boolean", "switch", "checkbox" -> MaterialSwitch(this).apply {
                    text = label
                    // Unlike text fields, a "value" present in the field wins even when false;
                    // only an absent one falls back to the row's boolean under the field's key.
                    isChecked = if (field.has("value")) field.bool("value") else item.bool(field.string("key"))
                }
                else -> TextInputLayout(this).apply {
                    hint = label
                    addView(TextInputEditText(context).apply {
                        // "number" also allows a decimal point; "textarea" allows several lines.
                        inputType = when (field.string("type")) {
                            "number" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                            "textarea" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            else -> InputType.TYPE_CLASS_TEXT
                        }
                        setText(value)
                    })
                }
            }
            inputs += field to view
            // Full width with an 8dp top gap converted to pixels; at density 2.0 that is 16px.
            binding.formsContainer.addView(view, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = (8 * resources.displayMetrics.density).toInt() })
        }
        others.forEach { other ->
            binding.formsContainer.addView(MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                text = other.string("label").ifBlank { other.string("action") }
                // An action with fields replaces the form; one without fields runs at once.
                setOnClickListener {
                    // The clicked action leaves the button list and the replaced one joins it, so
                    // every action keeps a way back. With A shown and buttons B and C, clicking C
                    // (with fields) shows C with buttons B and A.
                    if (other.array("fields").isEmpty()) submit(other) else showForm(other, others - other + listOf(current))
                }
            })
        }
    }

    /**
     * A field-less action started from a button is not current, so it is sent with an empty fields
     * object.
     */
    private fun submit(action: JsonObject) {
        val fields = JsonObject()
        if (action === current) for ((field, view) in inputs) {
            val name = field.string("key")
            if (view is MaterialSwitch) { fields.addProperty(name, view.isChecked); continue }
            val layout = view as TextInputLayout
            val text = layout.editText?.text?.toString()?.trim().orEmpty()
            layout.error = null
            // The first required field left empty stops the whole submit before any request;
            // fields after it are not checked.
            if (text.isEmpty() && field.bool("required")) {
                layout.error = getString(R.string.feat_required)
                return
            }
            // A comma is accepted as the decimal separator: "12,5" is sent as the number 12.5. In
            // a number field, text that does not parse is sent as a string.
            val number = text.replace(',', '.').toDoubleOrNull()
            if (field.string("type") == "number" && number != null) fields.addProperty(name, number)
            else fields.addProperty(name, text)
        }
        binding.progress.isVisible = true
        // Disabled until the request ends, so the action cannot be sent twice.
        binding.submitButton.isEnabled = false
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.featureAction(key, itemId, action.string("action"), fields) } }
                .onSuccess {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .onFailure {
                    // Only the controls are restored; the typed values stay for another try.
                    binding.progress.isVisible = false
                    binding.submitButton.isEnabled = true
                    Snackbar.make(binding.root, it.message ?: "Não foi possível salvar", Snackbar.LENGTH_LONG).show()
                }
        }
    }
}
