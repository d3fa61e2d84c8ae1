/*
 * Runs the final payment screen for a table's order, with five modes chosen by a toggle group:
 * cash, card, PIX, card-terminal charge (TEF) and a split across several payers. The order id,
 * table id and total in cents come from the launching intent, and a discount field lowers the
 * amount due for the cash preview and the split summary. Each pay action shows the progress bar,
 * runs its request on the IO dispatcher inside lifecycleScope, and on success calls onPaid, which
 * returns RESULT_OK and closes. PIX and TEF then wait for payment by re-posting one runnable on a
 * main-thread Handler; pollRunnable holds it so that switching panels or destroying the screen can
 * cancel it.
 */
package com.melrevio.store

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityGarcomCheckoutBinding
import com.melrevio.store.databinding.ItemGarcomSplitLineBinding
import com.melrevio.store.model.GarcomSplitLine
import com.melrevio.store.model.centsToReais
import com.melrevio.store.model.reaisToCents
import com.melrevio.store.network.GarcomApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fechamento da conta da mesa: dinheiro, cartão, PIX, TEF e split.
 */
class GarcomCheckoutActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ORDER_ID = "order_id"
        const val EXTRA_MESA_ID = "mesa_id"
        const val EXTRA_TOTAL_CENTS = "total_cents"
        /**
         * Delay in milliseconds between two status checks of a PIX or TEF wait, so a check runs
         * about every three seconds.
         */
        internal const val POLL_MS = 3000L
    }

    /**
     * Assigned in onCreate only after the order id check passes, so the early finish path leaves
     * it unset.
     */
    internal lateinit var binding: ActivityGarcomCheckoutBinding
    internal val api by lazy { GarcomApi.get(this) }
    internal var orderId = 0
    private var mesaId = 0
    private var totalCents = 0
    /**
     * Formats reais as Brazilian currency, with a comma as the decimal separator.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
    /**
     * Bound to the main looper, so poll runnables run on the UI thread and can touch views and
     * lifecycleScope directly.
     */
    internal val pollHandler = Handler(Looper.getMainLooper())
    /**
     * The single pending PIX or TEF poll; each new poll overwrites it, and it is the only handle
     * used to remove callbacks.
     */
    private var pollRunnable: Runnable? = null
    /**
     * Split rows in the order they were added, kept in step with the children of
     * splitLinesContainer.
     */
    private val splitLines = mutableListOf<ItemGarcomSplitLineBinding>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        mesaId = intent.getIntExtra(EXTRA_MESA_ID, 0)
        totalCents = intent.getIntExtra(EXTRA_TOTAL_CENTS, 0)
        // A missing extra reads as 0, so a screen opened without a positive order id closes before
        // inflating any layout.
        if (orderId <= 0) {
            finish()
            return
        }
        binding = ActivityGarcomCheckoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.totalText.text = "Total: ${brl.format(centsToReais(totalCents))}"
        // Prefills the received amount with the full total, without the discount, in comma form;
        // for 4550 cents the field shows 45,50.
        binding.cashReceivedInput.setText("%.2f".format(centsToReais(totalCents)).replace('.', ','))

        // Registered before the check call below so that selecting cash right away runs showPanel
        // and hides the other four panels.
        binding.methodGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) showPanel(checkedId)
        }
        binding.methodGroup.check(R.id.methodCash)

        binding.discountInput.addTextChangedListener { updateCashPreview(); updateSplitSummary() }
        // Attached after the prefill, so setText above does not fire it; the explicit call that
        // follows draws the first preview.
        binding.cashReceivedInput.addTextChangedListener { updateCashPreview() }
        updateCashPreview()

        binding.cashConfirmButton.setOnClickListener { payCash() }
        binding.cardConfirmButton.setOnClickListener { payCard() }
        binding.pixGenerateButton.setOnClickListener { payPix() }
        binding.tefChargeButton.setOnClickListener { payTef() }
        binding.tefManualButton.setOnClickListener { confirmManualTef() }
        binding.splitAddButton.setOnClickListener { addSplitLine() }
        binding.splitConfirmButton.setOnClickListener { paySplit() }
        // The split panel starts with two empty rows.
        addSplitLine()
        addSplitLine()
    }

    override fun onDestroy() {
        // Drops a poll that is still queued so it cannot run after the screen is gone.
        pollRunnable?.let { pollHandler.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun showPanel(checkedId: Int) {
        binding.cashPanel.visibility = if (checkedId == R.id.methodCash) View.VISIBLE else View.GONE
        binding.cardPanel.visibility = if (checkedId == R.id.methodCard) View.VISIBLE else View.GONE
        binding.pixPanel.visibility = if (checkedId == R.id.methodPix) View.VISIBLE else View.GONE
        binding.tefPanel.visibility = if (checkedId == R.id.methodTef) View.VISIBLE else View.GONE
        binding.splitPanel.visibility = if (checkedId == R.id.methodSplit) View.VISIBLE else View.GONE
        // Switching panels drops the pending poll, so a PIX or TEF wait stops once the waiter
        // leaves that panel; its button is enabled again so the charge can be restarted.
        pollRunnable?.let { pollHandler.removeCallbacks(it) }
        binding.pixGenerateButton.isEnabled = true; binding.tefChargeButton.isEnabled = true
    }

    /**
     * Parses the discount field; an empty or unparseable entry counts as zero.
     */
    internal fun discountCents(): Int =
        reaisToCents(parseReais(binding.discountInput.text?.toString()))

    /**
     * Accepts a comma as the decimal mark by turning it into a dot. A value with thousands
     * separators such as "1.234,50" becomes "1.234.50", fails to parse and counts as 0.0.
     */
    private fun parseReais(value: String?): Double =
        value?.replace(",", ".")?.toDoubleOrNull() ?: 0.0

    /**
     * Example: total 5000 cents, discount 5,00 and received 50,00 give due 4500 and change 500.
     * Both values are clamped at zero, so a discount above the total or a short payment never
     * shows a negative amount.
     */
    private fun updateCashPreview() {
        val received = reaisToCents(parseReais(binding.cashReceivedInput.text?.toString()))
        val due = (totalCents - discountCents()).coerceAtLeast(0)
        val change = (received - due).coerceAtLeast(0)
        binding.changePreview.text =
            "A pagar: ${brl.format(centsToReais(due))}  •  Troco: ${brl.format(centsToReais(change))}"
    }

    private fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    internal fun onPaid() {
        // A toast outlives this screen, which closes at once.
        Toast.makeText(this, "Pagamento confirmado! Mesa liberada.", Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun payCash() {
        // The received amount is read here, when the button is pressed, not from the preview text.
        val receivedCents = reaisToCents(parseReais(binding.cashReceivedInput.text?.toString()))
        setLoading(true)
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    payCashRequest(receivedCents)
                }
            }.onSuccess { result ->
                if (result.changeCents > 0) {
                    MaterialAlertDialogBuilder(this@GarcomCheckoutActivity)
                        .setTitle("Troco")
                        .setMessage("Troco: ${brl.format(centsToReais(result.changeCents))}")
                        .setPositiveButton("OK") { _, _ -> onPaid() }
                        .show()
                } else onPaid()
            }.onFailure {
                Snackbar.make(
                    binding.root,
                    it.message ?: "Não foi possível confirmar o pagamento",
                    Snackbar.LENGTH_LONG,
                ).show()
            }
            // Runs after either branch, so the progress bar is hidden even when the request
            // failed.
            setLoading(false)
        }
    }

    private fun payCard() {
        // Any selection other than debit, including no selection, is sent as credit.
        val method = if (binding.cardTypeGroup.checkedButtonId == R.id.cardDebit) "debit" else "credit"
        setLoading(true)
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    payCardRequest(method)
                }
            }.onSuccess { onPaid() }
                .onFailure {
                    Snackbar.make(
                        binding.root,
                        it.message ?: "Não foi possível confirmar o pagamento",
                        Snackbar.LENGTH_LONG,
                    ).show()
                }
            setLoading(false)
        }
    }

    private fun payPix() {
        setLoading(true)
        // Disabled while the charge exists so a second tap cannot start another PIX and another
        // poll.
        binding.pixGenerateButton.isEnabled = false
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    payPixRequest()
                }
            }.onSuccess { pix ->
                if (pix.error != null || pix.pixCode.isBlank()) {
                    Snackbar.make(
                        binding.root,
                        pix.error ?: "PIX indisponível no momento.",
                        Snackbar.LENGTH_LONG,
                    ).show()
                    binding.pixGenerateButton.isEnabled = true
                } else {
                    binding.pixCodeText.visibility = View.VISIBLE
                    binding.pixCodeText.text = pix.pixCode
                    // Errors while decoding the QR image are swallowed here, so the copy-and-paste
                    // code stays on screen even when no image can be shown.
                    runCatching {
                        // Takes the text after the first comma, which drops a data-URI prefix; a
                        // string without a comma is decoded whole.
                        val bytes = Base64.decode(pix.qrBase64.substringAfter(","), Base64.DEFAULT)
                        binding.pixQrImage.setImageBitmap(
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size),
                        )
                        binding.pixQrImage.visibility = View.VISIBLE
                    }
                    binding.pixStatusText.visibility = View.VISIBLE
                    binding.pixStatusText.text = "Aguardando pagamento…"
                    pollPixStatus()
                }
            }.onFailure {
                Snackbar.make(
                    binding.root,
                    it.message ?: "Não foi possível gerar o PIX",
                    Snackbar.LENGTH_LONG,
                ).show()
                binding.pixGenerateButton.isEnabled = true
            }
            setLoading(false)
        }
    }

    private fun pollPixStatus() {
        // The runnable needs a reference to itself so it can re-post itself after each check. It
        // stops only when the status reports paid or its callbacks are removed.
        lateinit var runnable: Runnable
        runnable = Runnable { lifecycleScope.launch { pollPixStatusOnce(runnable) } }
        pollRunnable = runnable
        pollHandler.postDelayed(runnable, POLL_MS)
    }

    private fun payTef() {
        // As with card, anything other than the debit button is sent as credit.
        val paymentType = if (binding.tefTypeGroup.checkedButtonId == R.id.tefDebit) "debit" else "credit"
        setLoading(true)
        binding.tefChargeButton.isEnabled = false
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    payTefRequest(paymentType)
                }
            }.onSuccess { tef ->
                if (tef.error != null) {
                    Snackbar.make(binding.root, tef.error, Snackbar.LENGTH_LONG).show()
                    binding.tefChargeButton.isEnabled = true
                } else {
                    binding.tefStatusText.visibility = View.VISIBLE
                    binding.tefStatusText.text = "Aguardando confirmação na maquininha…"
                    // The manual confirmation button appears only once a terminal charge is
                    // pending.
                    binding.tefManualButton.visibility = View.VISIBLE
                    pollTefStatus()
                }
            }.onFailure {
                Snackbar.make(
                    binding.root,
                    it.message ?: "Não foi possível iniciar a cobrança",
                    Snackbar.LENGTH_LONG,
                ).show()
                binding.tefChargeButton.isEnabled = true
            }
            setLoading(false)
        }
    }

    private fun pollTefStatus(manualResult: String? = null) {
        // Cancels the running poll first, so a manual answer replaces the automatic wait rather
        // than running beside it.
        pollRunnable?.let { pollHandler.removeCallbacks(it) }
        // manualResult is sent with every tick of this poll, not only the first one. "failed" ends
        // the loop and enables the charge button again; any other pending status keeps polling.
        lateinit var runnable: Runnable
        runnable = Runnable { lifecycleScope.launch { pollTefStatusOnce(this@GarcomCheckoutActivity, manualResult, runnable) } }
        pollRunnable = runnable
        pollHandler.postDelayed(runnable, POLL_MS)
    }

    private fun confirmManualTef() {
        // Cancel dismisses the dialog and leaves the current poll unchanged; the two answers
        // restart the poll with "approved" or "failed".
        MaterialAlertDialogBuilder(this)
            .setTitle("Confirmar manualmente")
            .setMessage("Use só se a maquininha já mostrou \"Aprovado\" mas o app não atualizou sozinho.")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Aprovado") { _, _ -> pollTefStatus("approved") }
            .setNeutralButton("Recusado") { _, _ -> pollTefStatus("failed") }
            .show()
    }

    private fun addSplitLine() {
        val line = ItemGarcomSplitLineBinding.inflate(
            LayoutInflater.from(this),
            binding.splitLinesContainer,
            false,
        )
        // The order of these labels must match the position map in paySplit: 0 cash, 1 credit, 2
        // debit.
        line.splitMethodSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("Dinheiro", "Crédito", "Débito"),
        )
        line.splitAmountInput.addTextChangedListener { updateSplitSummary() }
        // Removing a row takes it out of both the container and splitLines, then refreshes the
        // summary.
        line.splitRemoveButton.setOnClickListener {
            binding.splitLinesContainer.removeView(line.root)
            splitLines.remove(line)
            updateSplitSummary()
        }
        binding.splitLinesContainer.addView(line.root)
        splitLines.add(line)
        updateSplitSummary()
    }

    /**
     * The summary turns to the success color only when the rows add up to exactly the amount due.
     * For a total of 10000 cents with no discount, rows of 60,00 and 40,00 match it, but 60,00 and
     * 39,99 do not.
     */
    private fun updateSplitSummary() {
        val remaining = (totalCents - discountCents()).coerceAtLeast(0)
        val sum = splitLines.sumOf { reaisToCents(parseReais(it.splitAmountInput.text?.toString())) }
        binding.splitSummaryText.text =
            "Soma: ${brl.format(centsToReais(sum))} de ${brl.format(centsToReais(remaining))}"
        binding.splitSummaryText.setTextColor(
            getColor(if (sum == remaining) R.color.success else R.color.text_secondary),
        )
    }

    private fun paySplit() {
        val methods = mapOf(0 to "DINHEIRO", 1 to "CREDITO", 2 to "DEBITO")
        // Rows that are empty, unparseable or zero are skipped, so only rows with a positive
        // amount are sent. A blank label is sent as an empty string.
        val lines = splitLines.mapNotNull { line ->
            val cents = reaisToCents(parseReais(line.splitAmountInput.text?.toString()))
            if (cents <= 0) return@mapNotNull null
            GarcomSplitLine(
                label = line.splitLabelInput.text?.toString()?.trim(),
                amountCents = cents,
                method = methods[line.splitMethodSpinner.selectedItemPosition] ?: "DINHEIRO",
            )
        }
        // Nothing is sent when no row has a positive amount.
        if (lines.isEmpty()) {
            Snackbar.make(binding.root, "Informe ao menos um valor.", Snackbar.LENGTH_SHORT).show()
            return
        }
        setLoading(true)
        // The row total is not compared with the amount due before sending, and the fallback
        // failure text assumes that a mismatch is the cause.
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { paySplitRequest(lines) }
            }.onSuccess { onPaid() }
                .onFailure {
                    Snackbar.make(
                        binding.root,
                        it.message ?: "A soma não bate com o total. Confira os valores.",
                        Snackbar.LENGTH_LONG,
                    ).show()
                }
            setLoading(false)
        }
    }
}

/** Calls [onChange] after every text change of the field. */
fun TextInputEditText.addTextChangedListener(onChange: () -> Unit) {
    // afterTextChanged fires for typing and for programmatic setText, which is why listeners are
    // added only after any prefill.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            onChange()
        }
    })
}
