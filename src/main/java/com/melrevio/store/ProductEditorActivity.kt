/*
 * Edits an existing catalog product or creates a new one. onCreate wires the form listeners and
 * calls load, which fetches ProductEditorData off the main thread, keeps it in source, and renders
 * it into the tabs and into add-on group cards built in code. save validates the name, the prices
 * and each enabled add-on group's minimum and maximum. It then copies source with the form values,
 * reads any picked image on the IO dispatcher and sends everything through MerchantApi. Save stays
 * disabled until a load succeeds, because save maps spinner positions back through lists rebuilt
 * from source.
 */
package com.melrevio.store

import android.app.Activity
import android.app.TimePickerDialog
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.InputType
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
import com.melrevio.store.databinding.ActivityProductEditorBinding
import com.melrevio.store.model.CatalogOption
import com.melrevio.store.model.ProductAddonSetting
import com.melrevio.store.model.ProductEditorData
import com.melrevio.store.model.ProductEditorSubmission
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.util.ProductImageLoader
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductEditorActivity : AppCompatActivity() {
    /**
     * MAX_IMAGE_BYTES is 4 × 1024 × 1024 = 4,194,304 bytes. It is checked once when an image is
     * picked and again on the bytes actually read during save.
     */
    companion object { const val EXTRA_PRODUCT_ID = "product_id"; private const val MAX_IMAGE_BYTES = 4L * 1024L * 1024L }

    private lateinit var binding: ActivityProductEditorBinding
    /**
     * The client is created on first use, after the activity has a context.
     */
    private val api by lazy { MerchantApi.get(this) }
    /**
     * Null means a new product is being created.
     */
    private var productId: Int? = null
    /**
     * Null means no new photo was picked, so save sends no image bytes.
     */
    private var imageUri: Uri? = null
    /**
     * save copies this object, so fields the form does not show keep their loaded values.
     */
    private var source = ProductEditorData()
    /**
     * Holds one entry per rendered add-on card, in the same order as the groups. renderAddons
     * rebuilds it.
     */
    private val addonControls = mutableListOf<AddonControls>()

    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the activity is started.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        // If the descriptor cannot be opened or the call throws, the size counts as 0.
        // AssetFileDescriptor can also report UNKNOWN_LENGTH (-1). Either case passes here, and
        // save's byte-level check still applies.
        val size = runCatching { contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: 0L }.getOrDefault(0L)
        // An accepted image is stored and previewed with Glide. The hint shows its display name,
        // or a fallback text when the name is blank.
        if (size > MAX_IMAGE_BYTES) Snackbar.make(binding.root, "A imagem deve ter no máximo 4 MB.", Snackbar.LENGTH_LONG).show()
        else { imageUri = uri; Glide.with(binding.productImage).load(uri).centerCrop().into(binding.productImage); binding.imageHint.text = displayName(uri).ifBlank { "Nova foto selecionada" } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra yields the default 0, and takeIf turns 0 or any negative id into null,
        // which means a new product.
        productId = intent.getIntExtra(EXTRA_PRODUCT_ID, 0).takeIf { it > 0 }
        binding.toolbar.title = if (productId == null) "Novo produto" else "Editar produto"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.chooseImageButton.setOnClickListener { imagePicker.launch("image/*") }
        binding.saveButton.setOnClickListener { save() }

        // Only checked events are handled, so the uncheck fired for the previously selected tab is
        // ignored.
        binding.tabGroup.addOnButtonCheckedListener { _, id, checked -> if (checked) showPanel(id) }
        binding.stockSwitch.setOnCheckedChangeListener { _, checked -> binding.stockFields.isVisible = checked }
        binding.scheduleSwitch.setOnCheckedChangeListener { _, checked -> binding.scheduleFields.isVisible = checked }
        binding.featuredSwitch.setOnCheckedChangeListener { _, checked -> binding.featuredOrderLayout.isVisible = checked }
        binding.availableFromInput.setOnClickListener { chooseTime(binding.availableFromInput) }
        binding.availableUntilInput.setOnClickListener { chooseTime(binding.availableUntilInput) }
        // Listeners are attached before load, so the switch states that render sets also pass
        // through them.
        load()
    }

    /**
     * Save is disabled while loading and stays disabled after a failure. The indefinite snackbar's
     * retry action calls load again.
     */
    private fun load() {
        binding.progress.isVisible = true; binding.saveButton.isEnabled = false
        lifecycleScope.launch {
            // lifecycleScope runs on the main dispatcher, so only the API call moves to IO, and
            // the callbacks can touch views directly.
            runCatching { withContext(Dispatchers.IO) { api.productEditor(productId) } }
                .onSuccess { source = it; render(it); binding.saveButton.isEnabled = true }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível carregar o cadastro", Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry) { load() }.show() }
            // The progress indicator is hidden after success and after failure alike.
            binding.progress.isVisible = false
        }
    }

    private fun render(value: ProductEditorData) = binding.apply {
        nameInput.setText(value.name); descriptionInput.setText(value.description)
        if (value.imageUrl.isNotBlank()) ProductImageLoader.load(productImage, value.imageUrl) else productImage.setImageResource(R.drawable.ic_product_placeholder)
        // A placeholder with id 0 is prepended. Example: categories with ids 5 and 9 and
        // categoryId 9 give the list [0, 5, 9] and select index 2. Id 0 or an unknown id selects
        // index 0.
        configureSpinner(categorySpinner, listOf(CatalogOption(0, "Sem categoria")) + value.categories, value.categoryId)
        // Prices are shown with a comma as the decimal mark, so "12.50" becomes "12,50".
        // moneyOrNull reads that back as 12.5.
        priceInput.setText(value.price.toPtNumber()); promoInput.setText(value.promoPrice.toPtNumber()); compareInput.setText(value.compareAtPrice.toPtNumber()); sortOrderInput.setText(value.sortOrder)
        activeSwitch.isChecked = value.active
        featuredSwitch.isChecked = value.featured; featuredOrderInput.setText(value.featuredSortOrder); featuredOrderLayout.isVisible = value.featured
        stockSwitch.isChecked = value.stockControl; stockFields.isVisible = value.stockControl; stockQuantityInput.setText(value.stockQuantity); stockLowInput.setText(value.stockLowThreshold); allowOutSwitch.isChecked = value.allowOutOfStock
        scheduleSwitch.isChecked = value.scheduled; scheduleFields.isVisible = value.scheduled
        // Checkbox position 0..6 is the day number looked up in availableDays.
        dayChecks().forEachIndexed { index, box -> box.isChecked = index in value.availableDays }
        // take(5) keeps HH:mm from values such as "08:30:00".
        availableFromInput.setText(value.availableFrom.take(5)); availableUntilInput.setText(value.availableUntil.take(5))
        configureSpinner(pizzaSpinner, listOf(CatalogOption(0, "Não é uma pizza")) + value.pizzaSizeGroups, value.pizzaSizeGroupId)
        // With no pizza groups, the spinner is hidden but still selects the placeholder, so save
        // sends id 0.
        pizzaSpinner.isVisible = value.pizzaSizeGroups.isNotEmpty(); pizzaLabel.isVisible = value.pizzaSizeGroups.isNotEmpty()
        renderAddons(value.addonGroups)
    }

    private fun renderAddons(groups: List<ProductAddonSetting>) {
        // Views and controls are cleared together, so a later render does not duplicate cards or
        // leave stale entries in addonControls.
        binding.addonsContainer.removeAllViews(); addonControls.clear(); binding.noAddons.isVisible = groups.isEmpty()
        groups.forEach { setting ->
            val card = MaterialCardView(this).apply { setCardBackgroundColor(getColor(R.color.white)); radius = dp(17).toFloat(); strokeWidth = dp(1); strokeColor = getColor(R.color.divider) }
            val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(16), dp(13), dp(16), dp(16)) }
            val switchRow = LinearLayout(this).apply { gravity = android.view.Gravity.CENTER_VERTICAL }
            switchRow.addView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(TextView(context).apply { text = setting.name; setTextColor(getColor(R.color.navy_950)); textSize = 16f; setTypeface(typeface, android.graphics.Typeface.BOLD) }); if (setting.description.isNotBlank()) addView(TextView(context).apply { text = setting.description; setTextColor(getColor(R.color.text_secondary)); textSize = 12f }) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val enabled = MaterialSwitch(this).apply { isChecked = setting.enabled }
            switchRow.addView(enabled); content.addView(switchRow)
            // Per-group overrides are only shown while the group is enabled for this product
            val details = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; isVisible = setting.enabled; setPadding(0, dp(8), 0, 0) }
            // This is a tri-state override. "1" selects Sim (index 1), "0" selects Não (index 2),
            // and any other value selects Padrão (index 0). toValue reverses the mapping, and
            // Padrão becomes "".
            val required = optionSpinner(listOf("Padrão", "Sim", "Não"), when (setting.required) { "1" -> 1; "0" -> 2; else -> 0 })
            val allowQuantity = optionSpinner(listOf("Padrão", "Sim", "Não"), when (setting.allowQuantity) { "1" -> 1; "0" -> 2; else -> 0 })
            val min = numberField("Mínimo", setting.min); val max = numberField("Máximo", setting.max); val order = numberField("Ordem", setting.sortOrder)
            details.addView(label("Obrigatório")); details.addView(required, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)))
            details.addView(LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; addView(min, LinearLayout.LayoutParams(0, dp(54), 1f)); addView(max, LinearLayout.LayoutParams(0, dp(54), 1f)); addView(order, LinearLayout.LayoutParams(0, dp(54), 1f)) })
            details.addView(label("Permitir escolher o mesmo adicional mais de uma vez")); details.addView(allowQuantity, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)))
            // Turning a group off only hides its details. The values typed there are still
            // submitted by toValue.
            content.addView(details); enabled.setOnCheckedChangeListener { _, checked -> details.isVisible = checked }
            card.addView(content); binding.addonsContainer.addView(card, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(10) })
            // save reads these controls, and they are matched to the card's original setting.
            addonControls += AddonControls(setting, enabled, required, min, max, allowQuantity, order)
        }
    }

    private fun save() { with(binding) {
        nameLayout.error = null; priceLayout.error = null
        // Only the price, promotional price and compare-at price are parsed for validation. Blank
        // inputs become null.
        val name = nameInput.text?.toString()?.trim().orEmpty(); val price = priceInput.text?.toString()?.moneyOrNull(); val promo = promoInput.text?.toString()?.moneyOrNull(); val compare = compareInput.text?.toString()?.moneyOrNull()
        if (name.isBlank()) { nameLayout.error = "Informe o nome"; tabGroup.check(R.id.tabAbout); return }
        // The price is required and may be zero but not negative. Each failed check switches to
        // the tab that holds the field.
        if (price == null || price < 0) { priceLayout.error = "Informe um preço válido"; tabGroup.check(R.id.tabAvailability); return }
        // The promotional price must be strictly lower than the base price. Example: price 10 with
        // promo 10 is rejected, and promo 9.99 passes.
        if (promo != null && promo >= price) { tabGroup.check(R.id.tabAvailability); Snackbar.make(binding.root, "O preço promocional deve ser menor que o preço base.", Snackbar.LENGTH_LONG).show(); return }
        // The compare-at price must exceed the promotional price, or the base price when there is
        // none. Example: price 10, promo 8 and compare 8 is rejected, and compare 9 passes.
        if (compare != null && compare <= (promo ?: price)) { tabGroup.check(R.id.tabAvailability); Snackbar.make(binding.root, "O preço “de” deve ser maior que o preço atual.", Snackbar.LENGTH_LONG).show(); return }
        // Only enabled groups are checked. A blank min counts as 0 and a blank max as
        // Int.MAX_VALUE, so an open bound never fails. The first offending group is named in the
        // message.
        addonControls.firstOrNull { it.enabled.isChecked && (it.min.text?.toString()?.toIntOrNull() ?: 0) > (it.max.text?.toString()?.toIntOrNull() ?: Int.MAX_VALUE) }?.let {
            tabGroup.check(R.id.tabAddons); Snackbar.make(binding.root, "No grupo ${it.source.name}, o mínimo não pode superar o máximo.", Snackbar.LENGTH_LONG).show(); return
        }
        // These are the same lists render built, so a spinner position maps back to the same id.
        val categories = listOf(CatalogOption(0, "Sem categoria")) + source.categories; val pizzaGroups = listOf(CatalogOption(0, "Não é uma pizza")) + source.pizzaSizeGroups
        // Prices and numeric fields are sent as the raw text typed, not as the parsed doubles used
        // for validation.
        val submitted = source.copy(
            name = name, description = descriptionInput.text?.toString().orEmpty(), categoryId = categories.getOrNull(categorySpinner.selectedItemPosition)?.id ?: 0,
            price = priceInput.text.toString(), promoPrice = promoInput.text.toString(), compareAtPrice = compareInput.text.toString(), sortOrder = sortOrderInput.text.toString(), active = activeSwitch.isChecked,
            featured = featuredSwitch.isChecked, featuredSortOrder = featuredOrderInput.text.toString(),
            stockControl = stockSwitch.isChecked, stockQuantity = stockQuantityInput.text.toString(), stockLowThreshold = stockLowInput.text.toString(), allowOutOfStock = allowOutSwitch.isChecked,
            scheduled = scheduleSwitch.isChecked, availableDays = dayChecks().mapIndexedNotNull { index, box -> index.takeIf { box.isChecked } }.toSet(), availableFrom = availableFromInput.text.toString(), availableUntil = availableUntilInput.text.toString(),
            pizzaSizeGroupId = pizzaGroups.getOrNull(pizzaSpinner.selectedItemPosition)?.id ?: 0, addonGroups = addonControls.map { it.toValue() }
        )
        // The button is disabled to block a second submission. It is re-enabled only on failure.
        binding.progress.isVisible = true; binding.saveButton.isEnabled = false
        lifecycleScope.launch {
            // With no picked image, bytes stays null and the default name and MIME type are used.
            // A read failure or an oversized file throws inside runCatching, so its message
            // reaches the failure snackbar.
            runCatching { withContext(Dispatchers.IO) { var bytes: ByteArray? = null; var fileName = "product.jpg"; var mime = "image/jpeg"; imageUri?.let { uri -> val data = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IllegalStateException("Não foi possível ler a imagem"); if (data.size > MAX_IMAGE_BYTES) throw IllegalStateException("A imagem deve ter no máximo 4 MB"); bytes = data; fileName = displayName(uri).ifBlank { "product.jpg" }; mime = contentResolver.getType(uri) ?: "image/jpeg" }; api.saveProductEditor(ProductEditorSubmission(submitted, bytes, fileName, mime)) } }
                .onSuccess { setResult(Activity.RESULT_OK); Snackbar.make(binding.root, "Produto salvo com todas as configurações.", Snackbar.LENGTH_SHORT).show(); binding.root.postDelayed({ finish() }, 550) }
                .onFailure { binding.progress.isVisible = false; binding.saveButton.isEnabled = true; Snackbar.make(binding.root, it.message ?: "Não foi possível salvar o produto", Snackbar.LENGTH_LONG).show() }
        }
    } }

    /**
     * Only the panel matching the checked tab is shown, and the form scrolls back to the top.
     */
    private fun showPanel(id: Int) = binding.apply {
        aboutPanel.isVisible = id == R.id.tabAbout; addonsPanel.isVisible = id == R.id.tabAddons; availabilityPanel.isVisible = id == R.id.tabAvailability
        formScroll.scrollTo(0, 0)
    }
    private fun configureSpinner(spinner: Spinner, values: List<CatalogOption>, selected: Int) {
        // indexOfFirst returns -1 when the id is missing, and coerceAtLeast turns that into the
        // placeholder at index 0.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, values.map { it.name }); spinner.setSelection(values.indexOfFirst { it.id == selected }.coerceAtLeast(0))
    }
    private fun optionSpinner(labels: List<String>, selected: Int) = Spinner(this).also { it.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels); it.setSelection(selected) }
    /**
     * TYPE_CLASS_NUMBER alone accepts digits only, with no sign or decimal point.
     */
    private fun numberField(hint: String, value: String) = EditText(this).apply { this.hint = hint; inputType = InputType.TYPE_CLASS_NUMBER; setText(value); setPadding(dp(10), 0, dp(8), 0); background = getDrawable(R.drawable.bg_input) }
    private fun label(text: String) = TextView(this).apply { this.text = text; setTextColor(getColor(R.color.text_secondary)); textSize = 12f; setPadding(0, dp(8), 0, dp(2)) }
    private fun chooseTime(target: EditText) {
        val value = target.text?.toString()?.split(':').orEmpty(); val now = Calendar.getInstance()
        // The picker opens at the field's HH:mm when it parses, otherwise at the current time, in
        // 24-hour mode. The result is zero-padded, so 9 and 5 become "09:05".
        TimePickerDialog(this, { _, hour, minute -> target.setText(String.format("%02d:%02d", hour, minute)) }, value.getOrNull(0)?.toIntOrNull() ?: now.get(Calendar.HOUR_OF_DAY), value.getOrNull(1)?.toIntOrNull() ?: now.get(Calendar.MINUTE), true).show()
    }
    /**
     * The order of this list defines the day indices that render and save use.
     */
    private fun dayChecks() = with(binding) { listOf(day0, day1, day2, day3, day4, day5, day6) }
    /**
     * Returns "" when the query returns null, finds no row, or the name is null.
     */
    private fun displayName(uri: Uri) = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0).orEmpty() else "" }.orEmpty()
    // With a comma present, dots are thousand separators and the comma is the decimal mark
    private fun String.moneyOrNull(): Double? = trim().takeIf { it.isNotBlank() }?.let { if (it.contains(',')) it.replace(".", "").replace(',', '.').toDoubleOrNull() else it.toDoubleOrNull() }
    /**
     * Example: "1234.5" becomes "1234,5". moneyOrNull then sees the comma, removes no dots and
     * parses 1234.5.
     */
    private fun String.toPtNumber(): String = if (isBlank()) "" else replace('.', ',')
    /**
     * Example: dp(16) at density 2.75 gives 44 pixels, truncated toward zero.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
    /**
     * Ties one add-on setting to the widgets that edit it, so save can rebuild that setting from
     * the form.
     */
    private data class AddonControls(
        val source: ProductAddonSetting, val enabled: MaterialSwitch, val required: Spinner,
        val min: EditText, val max: EditText, val allowQuantity: Spinner, val order: EditText
    ) {
        // Copies the original setting, so fields that are not edited keep their loaded values. The
        // spinner positions map back to "1", "0" or "" for Padrão.
        fun toValue() = source.copy(enabled = enabled.isChecked, required = when (required.selectedItemPosition) { 1 -> "1"; 2 -> "0"; else -> "" }, min = min.text.toString(), max = max.text.toString(), allowQuantity = when (allowQuantity.selectedItemPosition) { 1 -> "1"; 2 -> "0"; else -> "" }, sortOrder = order.text.toString())
    }
}
