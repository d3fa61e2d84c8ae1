/*
 * Loads a sales report from MerchantApi.salesReport and redraws every section from it. The filters
 * are the period, channel and payment fields, plus custom dates. A preset period button, the
 * custom range, or a channel or payment choice each updates its field and calls load. Custom dates
 * are sent only while period is "custom". show keeps the last report so printReport can send it
 * through BluetoothPrinter with the printer settings from SessionManager; before a report loads,
 * printing does nothing.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.melrevio.store.databinding.ActivityPerformanceBinding
import com.melrevio.store.model.SalesReport
import com.melrevio.store.model.SalesReportRow
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.printing.BluetoothPrinter
import com.melrevio.store.util.SessionManager
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sales report for a period, with channel and payment filters, a daily chart, the payment,
 * channel and product rows, and printing on the chosen printer.
 */
class PerformanceActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPerformanceBinding
    private val api by lazy { MerchantApi.get(this) }
    private val session by lazy { SessionManager(this) }
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
    /**
     * The period key sent to the server; the first load in onCreate uses "today".
     */
    private var period = "today"
    /**
     * "" means no filter, matching the first entry of CHANNELS and PAYMENTS.
     */
    private var channel = ""
    private var paymentMethod = ""
    /**
     * yyyy-MM-dd strings from the picker; they are kept after switching to a preset but ignored by
     * load until period is "custom" again.
     */
    private var dateFrom: String? = null
    private var dateTo: String? = null
    /**
     * null until the first successful load.
     */
    private var report: SalesReport? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPerformanceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.printButton.setOnClickListener { printReport() }

        // Preset button ids to period keys; the custom button is absent and handled by its click
        // listener.
        val periods = mapOf(
            binding.periodToday.id to "today", binding.periodYesterday.id to "yesterday",
            binding.period7Days.id to "last_7_days", binding.periodWeek.id to "week",
            binding.periodMonth.id to "month", binding.periodLastMonth.id to "last_month",
            binding.periodYear.id to "year",
        )
        // Uncheck events are ignored, so moving between presets triggers a single load.
        binding.periodGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            if (checkedId == binding.periodCustom.id) return@addOnButtonCheckedListener
            // An id not in the map falls back to "today".
            period = periods[checkedId] ?: "today"
            load()
        }
        // A click, not the checked state, opens the dates, so a custom period can be picked again.
        binding.periodCustom.setOnClickListener { pickDates() }
        binding.channelFilterButton.setOnClickListener {
            // The key goes to the request and the label replaces the button text.
            choose("Canal de venda", CHANNELS) { key, label -> channel = key; binding.channelFilterButton.text = label }
        }
        binding.paymentFilterButton.setOnClickListener {
            choose("Forma de pagamento", PAYMENTS) { key, label -> paymentMethod = key; binding.paymentFilterButton.text = label }
        }
        load()
    }

    /**
     * Shows the labels; the chosen pair's key and label go to onChosen, then the report reloads.
     * Cancel changes nothing.
     */
    private fun choose(title: String, options: List<Pair<String, String>>, onChosen: (String, String) -> Unit) {
        MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setItems(options.map { it.second }.toTypedArray()) { _, index ->
                onChosen(options[index].first, options[index].second)
                load()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun pickDates() {
        val picker = MaterialDatePicker.Builder.dateRangePicker().setTitleText("Período personalizado").build()
        picker.addOnPositiveButtonClickListener { range ->
            // The picker hands back UTC midnights.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            period = "custom"
            dateFrom = format.format(Date(range.first))
            dateTo = format.format(Date(range.second))
            load()
        }
        picker.show(supportFragmentManager, "custom_period")
    }

    private fun load() {
        binding.progress.isVisible = true
        // Outside a custom period both dates are sent as null.
        val from = dateFrom.takeIf { period == "custom" }
        val to = dateTo.takeIf { period == "custom" }
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.salesReport(period, channel, paymentMethod, from, to) } }
                .onSuccess(::show)
                .onFailure {
                    Snackbar.make(binding.root, it.message ?: "Não foi possível carregar o relatório", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry) { load() }.show()
                }
            binding.progress.isVisible = false
        }
    }

    private fun show(value: SalesReport) {
        report = value
        // The server's start and end dates are turned into dd/MM/yyyy by date.
        binding.periodLabel.text = "${value.periodLabel} · ${date(value.periodStart)} a ${date(value.periodEnd)}"
        binding.revenue.text = brl.format(value.totalSales)
        binding.orders.text = value.totalOrders.toString()
        binding.average.text = brl.format(value.ticketAverage)
        binding.canceled.text = value.canceledOrders.toString()
        binding.deliveryFees.text = brl.format(value.totalDeliveryFees)
        binding.discounts.text = brl.format(value.totalDiscounts)
        // Labels and values are handed over as two lists.
        binding.chart.submit(value.dailyLabels, value.dailyValues)
        fill(binding.paymentContainer, value.paymentRows)
        fill(binding.sourceContainer, value.sourceRows)
        binding.productsContainer.removeAllViews()
        // With no products, one placeholder row keeps the section from looking blank.
        if (value.topProducts.isEmpty()) binding.productsContainer.addView(row("Nenhum produto vendido no período"))
        value.topProducts.forEach { binding.productsContainer.addView(row("${it.sales}x ${it.name}  ·  ${brl.format(it.revenue)}")) }
        // The filtered summary shows only when the report carries one.
        binding.filteredSummary.isVisible = value.filtered != null
        value.filtered?.let { f ->
            binding.filteredSummary.text = "Filtro: ${f.totalOrders} pedidos · ${brl.format(f.totalSales)} · ticket ${brl.format(f.ticketAverage)}"
        }
    }

    /**
     * Rebuilds a section from scratch. The percentage has one decimal in Brazilian format, so
     * 12.345 prints as "12,3%".
     */
    private fun fill(container: LinearLayout, rows: List<SalesReportRow>) {
        container.removeAllViews()
        if (rows.isEmpty()) container.addView(row("Sem vendas no período"))
        rows.forEach {
            container.addView(row("${it.label} (${it.ordersCount}x)  ·  ${brl.format(it.totalAmount)}  ·  ${String.format(Locale("pt", "BR"), "%.1f%%", it.percentage)}"))
        }
    }

    private fun row(text: String) = TextView(this).apply {
        this.text = text
        textSize = 14f
        setTextColor(getColor(R.color.text_primary))
        // The padding is 6 raw pixels, not dp.
        setPadding(0, 6, 0, 6)
    }

    // yyyy-MM-dd -> dd/MM/yyyy
    private fun date(value: String): String =
        if (value.length >= 10) "${value.substring(8, 10)}/${value.substring(5, 7)}/${value.substring(0, 4)}" else value

    private fun printReport() {
        // Without a loaded report the button does nothing.
        val current = report ?: return
        // Without a saved printer address nothing is sent; the snackbar links to the printer
        // setup.
        if (session.printerAddress.isBlank()) {
            Snackbar.make(binding.root, "Selecione uma impressora Bluetooth antes de imprimir.", Snackbar.LENGTH_LONG)
                .setAction("Configurar") { startActivity(Intent(this, PrinterSetupActivity::class.java)) }.show()
            return
        }
        // Disabled until the job ends, so one tap sends one print.
        binding.printButton.isEnabled = false
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // The printer and the receipt are both built on the IO thread. The receipt
                    // uses the store name, characters per line, auto-cut and footer from the
                    // session.
                    val printer = BluetoothPrinter(this@PerformanceActivity)
                    printer.print(
                        session.printerAddress,
                        printer.reportReceipt(current, session.storeName, session.printerCharsPerLine, session.autoCut, session.printerFooterMessage),
                    )
                }
            }.onSuccess { Snackbar.make(binding.root, "Relatório enviado para a impressora.", Snackbar.LENGTH_LONG).show() }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Falha ao imprimir o relatório.", Snackbar.LENGTH_LONG).show() }
            // Re-enabled after either outcome.
            binding.printButton.isEnabled = true
        }
    }

    companion object {
        /**
         * Each pair is the request key, then the label shown; the empty key means all.
         */
        val CHANNELS = listOf("" to "Todos os canais", "pdv" to "PDV / Balcão", "cardapio" to "Cardápio digital", "garcom" to "Garçom", "qrcode" to "QR Code da mesa")
        val PAYMENTS = listOf("" to "Todos os pagamentos", "cash" to "Dinheiro", "pix" to "Pix", "credit" to "Crédito", "debit" to "Débito")
    }
}
