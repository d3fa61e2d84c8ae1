/*
 * Loads a form page from the merchant API for the URL passed in the intent, builds one card per
 * form block with a native control for each field, and posts the collected answers and picked
 * images to that block's action. onCreate calls load. load fetches the page on the IO dispatcher
 * and hands it to render, which calls createControl for each field and wires each block's button
 * to submit with that block's controls. FieldControl pairs link the steps: the image picker stores
 * a chosen Uri in pickedFiles keyed by the control, and submit reads each control's view and
 * attaches those files.
 */
package com.melrevio.store

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityNativeCatalogFormBinding
import com.melrevio.store.model.NativeFormBlock
import com.melrevio.store.model.NativeFormField
import com.melrevio.store.model.NativeFormFile
import com.melrevio.store.model.NativeFormPage
import com.melrevio.store.network.MerchantApi
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor de formulário montado a partir da página retornada pela API; o app só
 * coleta respostas e anexos de imagem.
 */
class NativeCatalogFormActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra holding the page URL; if the extra is absent, url becomes an empty string
         * and is still passed to the API.
         */
        const val EXTRA_URL = "catalog_form_url"
    }

    private val api: MerchantApi by lazy { MerchantApi.get(this) }
    private val url by lazy { intent.getStringExtra(EXTRA_URL).orEmpty() }
    /**
     * Keyed by the FieldControl built in createControl; entries are only written by the picker
     * callback and are read during submit.
     */
    private val pickedFiles = mutableMapOf<FieldControl, Uri>()
    /**
     * Set by a file button's click just before the picker launches, so the result callback knows
     * which field the chosen image belongs to.
     */
    private var pendingFileControl: FieldControl? = null
    private lateinit var binding: ActivityNativeCatalogFormBinding

    private val filePicker = registerForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        val control = pendingFileControl ?: return@registerForActivityResult
        // A cancelled pick yields null and leaves any earlier choice for that field unchanged.
        if (uri == null) return@registerForActivityResult
        // If the descriptor cannot be opened, size falls to 0, so the file passes the size check;
        // Android's unknown length of -1 passes too.
        val size = runCatching {
            contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: 0L
        }.getOrDefault(0L)
        // The limit is 4 × 1024 × 1024 = 4,194,304 bytes; a larger image is rejected and the field
        // keeps its previous selection.
        if (size > 4L * 1024L * 1024L) {
            Snackbar.make(binding.root, "O arquivo deve ter no máximo 4 MB.", Snackbar.LENGTH_LONG).show()
            return@registerForActivityResult
        }
        pickedFiles[control] = uri
        // Only file buttons launch the picker, so the cast holds; the button then shows the file's
        // display name, or a generic label when the provider reports none.
        control.view.let { view ->
            (view as MaterialButton).text = displayName(uri).ifBlank { "Arquivo selecionado" }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNativeCatalogFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        load()
    }

    /**
     * The progress bar is hidden once the request ends either way; on failure an indefinite
     * snackbar's retry action calls load again.
     */
    private fun load() {
        binding.progress.isVisible = true
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.nativeFormPage(url) } }
                .onSuccess { page -> render(page) }
                .onFailure { error ->
                    Snackbar.make(
                        binding.root,
                        error.message ?: "Não foi possível abrir esta página",
                        Snackbar.LENGTH_INDEFINITE,
                    ).setAction(R.string.retry) { load() }.show()
                }
            binding.progress.isVisible = false
        }
    }

    private fun render(page: NativeFormPage) {
        binding.toolbar.title = page.title
        // Clearing first means a repeated render replaces the cards instead of appending to them.
        binding.formsContainer.removeAllViews()
        page.forms.forEach { block ->
            val card = MaterialCardView(this).apply {
                setCardBackgroundColor(getColor(R.color.white))
                radius = dp(18).toFloat()
                strokeWidth = dp(1)
                setStrokeColor(getColor(R.color.divider))
            }
            val column = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(18), dp(17), dp(18), dp(18))
            }
            column.addView(TextView(this).apply {
                text = block.title
                setTextColor(getColor(R.color.navy_950))
                textSize = 19f
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            })
            // Controls are added to the column in field order before the submit button, so the
            // button always comes last; its listener captures this list.
            val controls = block.fields.map { field -> createControl(column, field) }
            column.addView(
                MaterialButton(this).apply {
                    text = block.submitLabel
                    isAllCaps = false
                    setOnClickListener { submit(block, controls) }
                },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)).apply {
                    topMargin = dp(16)
                },
            )
            card.addView(column)
            binding.formsContainer.addView(
                card,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { bottomMargin = dp(13) },
            )
        }
    }

    private fun createControl(parent: LinearLayout, field: NativeFormField): FieldControl {
        // Hidden fields get a detached placeholder view that is never added to the layout; submit
        // recognises it by kind and sends the field's fixed value.
        if (field.kind == "hidden") return FieldControl(field, View(this))

        // A switch shows its label on itself, so only other kinds get a separate caption above
        // them.
        if (field.kind != "checkbox") {
            parent.addView(TextView(this).apply {
                text = field.label
                setTextColor(getColor(R.color.text_secondary))
                textSize = 12f
                setPadding(0, dp(13), 0, dp(4))
            })
        }

        val view = when (field.kind) {
            "select" -> Spinner(this).apply {
                val labels = field.options.map { it.label }
                adapter = ArrayAdapter(
                    this@NativeCatalogFormActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    labels,
                )
                // Preselects the first option flagged selected; with none flagged, indexOfFirst
                // gives -1 and coerceAtLeast turns it into 0.
                val selected = field.options.indexOfFirst { it.selected }.coerceAtLeast(0)
                setSelection(selected)
            }
            "checkbox" -> MaterialSwitch(this).apply {
                text = field.label
                isChecked = field.checked
            }
            "file" -> MaterialButton(
                this,
                null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle,
            ).apply {
                text = "Escolher imagem"
                isAllCaps = false
            }
            else -> EditText(this).apply {
                setText(field.value)
                hint = field.label
                setTextColor(getColor(R.color.text_primary))
                setHintTextColor(getColor(R.color.text_secondary))
                background = getDrawable(R.drawable.bg_input)
                setPadding(dp(13), dp(9), dp(13), dp(9))
                // Unknown kinds such as plain text fall to the else branch and get
                // sentence-capitalised text input.
                inputType = when (field.kind) {
                    "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    "tel" -> InputType.TYPE_CLASS_PHONE
                    "number" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    "multiline" -> InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
                if (field.kind == "multiline") minLines = 3
            }
        }

        // The click listener is attached after the FieldControl exists so it can record this exact
        // control as pending.
        return FieldControl(field, view).also { control ->
            if (field.kind == "file") {
                view.setOnClickListener {
                    pendingFileControl = control
                    filePicker.launch("image/*")
                }
            }
            // Visible controls are 54dp tall except multiline text at 100dp; switches get an 8dp
            // top gap because they have no caption.
            parent.addView(
                view,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(if (field.kind == "multiline") 100 else 54),
                ).apply { topMargin = if (field.kind == "checkbox") dp(8) else 0 },
            )
        }
    }

    /**
     * Builds name/value pairs in control order, then posts them with any attached images; the
     * screen finishes on success and is re-enabled on failure.
     */
    private fun submit(block: NativeFormBlock, controls: List<FieldControl>) {
        val fields = mutableListOf<Pair<String, String>>()
        val files = mutableListOf<NativeFormFile>()

        controls.forEach { control ->
            val field = control.field
            when (val view = control.view) {
                is MaterialSwitch -> if (view.isChecked) {
                    fields.add(field.name to field.value.ifBlank { "1" })
                }
                is Spinner -> field.options.getOrNull(view.selectedItemPosition)?.let {
                    fields.add(field.name to it.value)
                }
                is EditText -> {
                    // The first required blank text field aborts the whole submit: its error is
                    // shown, nothing is sent, and later fields are not checked.
                    if (field.required && view.text.isNullOrBlank()) {
                        view.error = "Campo obrigatório"
                        return
                    }
                    fields.add(field.name to view.text.toString())
                }
                else -> if (field.kind == "hidden") fields.add(field.name to field.value)
            }
            // The whole image is read into memory; if the stream cannot be opened the file is
            // skipped without notice, and a missing name or type falls back to imagem.jpg and
            // image/jpeg.
            pickedFiles[control]?.let { uri ->
                val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@let
                files.add(
                    NativeFormFile(
                        name = field.name,
                        bytes = bytes,
                        fileName = displayName(uri).ifBlank { "imagem.jpg" },
                        mimeType = contentResolver.getType(uri) ?: "image/jpeg",
                    ),
                )
            }
        }

        binding.progress.isVisible = true
        // Disabling the container recursively blocks further taps on every form and button while
        // the request runs.
        setEnabled(binding.formsContainer, false)
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    api.submitNativeForm(
                        action = block.action,
                        values = fields,
                        files = files,
                    )
                }
            }.onSuccess {
                setResult(RESULT_OK)
                Snackbar.make(binding.root, "Alteração salva.", Snackbar.LENGTH_SHORT).show()
                // The 500 ms delay gives the snackbar time to appear before the activity closes
                // with RESULT_OK.
                binding.root.postDelayed({ finish() }, 500)
            }.onFailure { error ->
                binding.progress.isVisible = false
                // Re-enabling mirrors the earlier disable so the user can correct input and submit
                // again.
                setEnabled(binding.formsContainer, true)
                Snackbar.make(
                    binding.root,
                    error.message ?: "Não foi possível salvar",
                    Snackbar.LENGTH_LONG,
                ).show()
            }
        }
    }

    /**
     * Recurses depth-first through every descendant, because disabling a ViewGroup alone leaves
     * its children clickable.
     */
    private fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) setEnabled(view.getChildAt(index), enabled)
        }
    }

    /**
     * A null cursor, an empty result or a null column value all yield an empty string, which
     * callers replace with their own fallback.
     */
    private fun displayName(uri: Uri): String = contentResolver
        .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0).orEmpty() else "" }
        .orEmpty()

    /**
     * Truncates toward zero; for example, 18 at density 2.75 gives 49.5, which becomes 49 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Pairs a field definition with the view that edits it; submit decides how to read the value
     * from the view's type.
     */
    private data class FieldControl(val field: NativeFormField, val view: View)
}
