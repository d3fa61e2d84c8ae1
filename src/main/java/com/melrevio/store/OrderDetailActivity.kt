/*
 * Shows one merchant order and lets staff act on it: the ID from the launching intent drives a
 * fetch on the IO dispatcher, and the result is rendered into the bound layout. Render rebuilds
 * the item rows and the action buttons each time. An action button leads to an optional reason
 * dialog, then a confirmation, then a request to the API. A successful request triggers a fresh
 * load, so the screen always reflects the server's view of the order. Printing only queues a
 * background job that is keyed by the same order ID.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityOrderDetailBinding
import com.melrevio.store.model.MerchantOrder
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.util.SessionManager
import com.melrevio.store.worker.BluetoothPrintWorker
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderDetailActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_ORDER_ID = "order_id"
    }

    private lateinit var binding: ActivityOrderDetailBinding
    /**
     * Lazy, so the client is built on first use, after the activity has a usable context.
     */
    private val api: MerchantApi by lazy { MerchantApi.get(this) }
    /**
     * Zero means no order; onCreate closes the screen for any value of zero or less.
     */
    private var orderId = 0

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        binding = ActivityOrderDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        orderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        // A missing extra yields the default 0, so the activity finishes without loading; finish
        // returns Unit, which ends onCreate here.
        if (orderId <= 0) return finish()
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching {
                // The network call runs on IO; the success and failure handlers resume on the
                // lifecycle scope's main dispatcher, so they can touch views.
                withContext(Dispatchers.IO) { api.detailedOrder(orderId) }
            }.onSuccess { render(it) }.onFailure {
                // The snackbar is indefinite and its retry action calls load again, so a failed
                // fetch stays visible until the user retries or leaves.
                Snackbar.make(
                    binding.root,
                    it.message ?: "Não foi possível abrir o pedido",
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(R.string.retry) { load() }
                    .show()
            }
            // This runs after either outcome, so the spinner is hidden whether rendering or the
            // error path ran.
            binding.progress.visibility = View.GONE
        }
    }

    private fun render(order: MerchantOrder) = binding.apply {
        // Inside binding.apply, orderId resolves to the binding's view rather than the activity's
        // Int field.
        orderId.text = order.displayId
        status.text = order.status
        // The source segment is appended only when it is non-blank, giving for example "Retirada
        // •  <date>" without a trailing separator.
        orderMeta.text =
            typeLabel(order.type) + "  •  " + formatDate(order.createdAt) +
                order.source.takeIf { it.isNotBlank() }?.let { "  •  $it" }.orEmpty()
        customer.text = order.customerName
        contact.text = order.customerPhone.ifBlank { "Contato não informado" }
        address.text = when {
            order.address.isNotBlank() -> order.address
            order.type.lowercase() == "pickup" -> "Retirada no balcão"
            order.type.lowercase() in listOf(
                "dinein",
                "table"
            ) -> "Consumo no local"
            else -> "Endereço não informado"
        }
        // A non-blank online payment label wins; otherwise the raw method is mapped through
        // paymentLabel.
        val receiptMethod = order.onlinePaymentLabel.takeIf { it.isNotBlank() }
            ?: paymentLabel(
                order.paymentMethod
            )
        payment.text = buildList {
            if (order.isOnlinePaid) {
                add("✅ PAGO ONLINE")
                add("Método: $receiptMethod")
                if (order.onlinePaymentStatus.isNotBlank()) add("Status: ${order.onlinePaymentStatus}")
                if (order.onlineTransactionId.isNotBlank()) add("ID da transação: ${order.onlineTransactionId}")
            }
            if (order.amountToCollect > 0) {
                // An empty line separates the online-paid block from the collection block when
                // both appear.
                if (isNotEmpty()) add("")
                add("💰 A RECEBER NA ENTREGA/BALCÃO")
                add("Método: $receiptMethod")
                add("Valor a cobrar: ${currency(order.amountToCollect)}")
                // With cashReceived 50.0 and change 12.5, this reads "Troco (sobre R$ 50,00): R$
                // 12,50".
                if (order.change > 0) add("Troco (sobre ${currency(order.cashReceived)}): ${currency(order.change)}")
            }
            // Reached only when the order is neither paid online nor has a positive amount to
            // collect, so at least one payment line always shows.
            if (isEmpty()) add("Pagamento: $receiptMethod")
        }.joinToString("\n")
        total.text = currency(order.payable)
        financialBreakdown.text = buildList {
            // A subtotal of zero or less falls back to the gross total, so a subtotal of 0 with a
            // total of 80.0 shows R$ 80,00.
            add("Subtotal: ${currency(order.subtotal.takeIf { it > 0 } ?: order.total)}")
            if (order.deliveryFee > 0) add("Taxa de entrega: ${currency(order.deliveryFee)}")
            if (order.discount > 0) add(
                "Desconto${
                    order.coupon.takeIf { it.isNotBlank() }
                        ?.let { " ($it)" }
                        .orEmpty()}: - ${currency(order.discount)}"
            )
            if (order.walletAmount > 0) add("Crédito de carteira: - ${currency(order.walletAmount)}")
            add("Total bruto: ${currency(order.total)}")
            add("Valor a receber: ${currency(order.payable)}")
        }.joinToString("\n")
        notes.text = "Observações: ${order.notes}"
        notes.visibility =
            if (order.notes.isBlank()) View.GONE else View.VISIBLE

        // Cleared first because render runs again after every successful action, and otherwise
        // rows would be duplicated.
        itemsContainer.removeAllViews()
        order.items.forEach { item ->
            itemsContainer.addView(TextView(this@OrderDetailActivity).apply {
                // Each addon line shows price times quantity; for example, 2 addons at 3.5 show R$
                // 7,00.
                val addonText = item.addons.joinToString("\n") {
                    "   + ${it.quantity}x ${it.name}  ${currency(it.price * it.quantity)}"
                }
                // The item line uses calculatedTotal as given; addon amounts are listed under it
                // but are not added here.
                text = "${item.quantity}x  ${item.name}\n${currency(item.calculatedTotal)}" +
                        (addonText.takeIf { it.isNotBlank() }?.let { "\n$it" }
                            .orEmpty()) +
                        (item.notes.takeIf { it.isNotBlank() }?.let { "\nObs.: $it" }
                            .orEmpty())
                setTextColor(getColor(R.color.text_primary))
                textSize = 15f
                setPadding(dp(14), dp(12), dp(14), dp(12))
                setBackgroundColor(getColor(R.color.white))
                layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { bottomMargin = dp(6) }
            })
        }

        // The print button is added for every order, including final ones, which get no other
        // actions.
        actionsContainer.removeAllViews()
        printButton()
        // New orders offer only accept or reject. Other non-final orders get ready, deliver or
        // close, and cancel, plus a courier call for delivery orders.
        if (order.isNew) {
            actionButton("Aceitar pedido", "accept", R.color.success)
            actionButton("Recusar", "reject", R.color.error, danger = true)
        } else if (!order.isFinal) {
            actionButton("Marcar como pronto", "ready", R.color.orange_500)
            if (order.type.lowercase() == "delivery") actionButton(
                "Chamar entregador",
                "notify_courier",
                R.color.info
            )
            actionButton(
                if (order.type.lowercase() in listOf(
                        "table",
                        "dinein"
                    )
                ) "Fechar mesa" else "Concluir pedido",
                "deliver",
                R.color.success
            )
            actionButton(
                "Cancelar pedido",
                "cancel",
                R.color.error,
                danger = true
            )
        }
    }

    private fun printButton() {
        binding.actionsContainer.addView(MaterialButton(
            this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle
        ).apply {
            text = "Imprimir nota"
            isAllCaps = false
            setOnClickListener {
                // A blank stored printer address means no Bluetooth printer has been chosen yet,
                // so the user is sent to printer setup instead of queuing.
                if (SessionManager(this@OrderDetailActivity).printerAddress.isBlank()) {
                    MaterialAlertDialogBuilder(this@OrderDetailActivity)
                        .setTitle("Configure a impressora")
                        .setMessage("Selecione uma impressora Bluetooth antes de imprimir a nota.")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton("Configurar") { _, _ ->
                            startActivity(Intent(this@OrderDetailActivity, PrinterSetupActivity::class.java))
                        }
                        .show()
                    return@setOnClickListener
                }
                val options = arrayOf("Nota do pedido", "Comanda da cozinha (KOT)")
                MaterialAlertDialogBuilder(this@OrderDetailActivity)
                    .setTitle("O que deseja imprimir?")
                    .setItems(options) { _, index ->
                        BluetoothPrintWorker.enqueue(
                            this@OrderDetailActivity,
                            orderId,
                            if (index == 1) "kot" else "invoice"
                        )
                        Snackbar.make(binding.root, "Documento adicionado à fila de impressão", Snackbar.LENGTH_LONG).show()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dp(52)
        ).apply { bottomMargin = dp(6) })
    }

    private fun actionButton(
        label: String,
        action: String,
        colorResource: Int,
        danger: Boolean = false
    ) {
        // Danger buttons collect a reason first; the others go straight to confirmation with an
        // empty reason.
        binding.actionsContainer.addView(MaterialButton(this).apply {
            text = label
            isAllCaps = false
            setTextColor(getColor(R.color.white))
            setBackgroundColor(getColor(colorResource))
            setOnClickListener {
                if (danger) reasonDialog(label, action) else confirm(
                    label,
                    action,
                    ""
                )
            }
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dp(52)
        ).apply { topMargin = dp(7) })
    }

    private fun reasonDialog(label: String, action: String) {
        val input = android.widget.EditText(this).apply {
            hint = "Informe o motivo"
            inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
            setPadding(dp(20), 0, dp(20), 0)
        }
        val dialog = MaterialAlertDialogBuilder(this).setTitle(label).setView(input)
            .setNegativeButton(R.string.cancel, null).setPositiveButton("Confirmar", null)
            .create()
        // Positive button is rebound after showing so a blank reason keeps the dialog open
        dialog.setOnShowListener {
            // The dialog's buttons only exist after show, so the handler is attached in the show
            // listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (input.text.isNullOrBlank()) input.error =
                    "Informe o motivo" else {
                    // The reason is sent as typed, untrimmed; a second confirmation dialog still
                    // follows.
                    dialog.dismiss(); confirm(label, action, input.text.toString())
                }
            }
        }
        dialog.show()
    }

    private fun confirm(label: String, action: String, reason: String) {
        MaterialAlertDialogBuilder(this).setTitle(label)
            .setMessage("Deseja confirmar esta ação?").setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Confirmar") { _, _ ->
                executeAction(
                    action,
                    reason
                )
            }
            .show()
    }

    /**
     * Buttons are disabled while the request runs, so the same action cannot be submitted twice.
     */
    private fun executeAction(action: String, reason: String) {
        binding.progress.visibility =
            View.VISIBLE; setActionsEnabled(false)
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    api.orderAction(
                        orderId,
                        action,
                        reason
                    )
                }
            }
                .onSuccess {
                    // load re-renders the order, which recreates the action buttons and so leaves
                    // them enabled again.
                    Snackbar.make(binding.root, "Pedido atualizado", Snackbar.LENGTH_SHORT).show(); load()
                }
                .onFailure {
                    // On failure the existing buttons are re-enabled in place, since nothing was
                    // re-rendered.
                    binding.progress.visibility = View.GONE; setActionsEnabled(true); Snackbar.make(
                        binding.root,
                        it.message ?: "Não foi possível atualizar o pedido",
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                }
        }
    }

    private fun setActionsEnabled(value: Boolean) {
        // Every child is toggled, including the print button.
        for (i in 0 until binding.actionsContainer.childCount) {
            binding.actionsContainer.getChildAt(
                i
            ).isEnabled = value
        }
    }

    /**
     * Formats as Brazilian reais with a comma decimal separator, for example 12.5 becomes R$
     * 12,50.
     */
    private fun currency(value: Double) = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
        .format(value)

    /**
     * Any unrecognised type, including blank, is labelled Delivery.
     */
    private fun typeLabel(type: String) = when (type.lowercase()) {
        "pickup" -> "Retirada"
        "dinein", "table", "mesa" -> "Mesa"
        else -> "Delivery"
    }

    /**
     * Checks run in order, so a value containing both "pix" and "credit" maps to PIX. A blank
     * value gives "Não informado", and any other non-matching value is treated as cash.
     */
    private fun paymentLabel(value: String) =
        when { value.contains("pix", true) -> "PIX"; value.contains("credit", true) -> "Cartão de crédito"; value.contains("debit", true) || value.contains(
            "webtef",
            true
        ) -> "Cartão de débito"; value.isBlank() -> "Não informado"; else -> "Dinheiro" }

    /**
     * An ISO-style timestamp becomes date, space, and hours:minutes after the 16-character cut;
     * the fallback applies only when the input was blank.
     */
    private fun formatDate(value: String) = value.replace('T', ' ').take(16)
        .ifBlank { "Horário não informado" }

    /**
     * Converts dp to pixels and truncates, for example 7 at density 1.5 gives 10.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
