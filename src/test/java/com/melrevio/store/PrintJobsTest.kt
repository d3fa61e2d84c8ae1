/*
 * Checks receipt printing end to end and ReceiptFormatter's output on its own. TestPrinter makes
 * Robolectric's Bluetooth adapter report one bonded printer and pipes the bytes the app writes to
 * its RFCOMM socket back for reading. The UI tests drive PrinterSetupActivity or the order
 * detail's print button, then compare printedLines, which strips the formatter's control
 * sequences, with the expected text. The formatter tests call ReceiptFormatter.order on a fixed
 * JSON payload to check column widths, width fallback, accent stripping to ISO-8859-1 and whether
 * the trailing cut sequence is sent.
 */
package com.melrevio.store

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.melrevio.store.printing.ReceiptFormatter
import com.melrevio.store.util.SessionManager
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

/** Jobs 10 (print an order) and 11 (printer setup), and ReceiptFormatter's rules. */
@RunWith(RobolectricTestRunner::class)
class PrintJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun setupListsTheBondedPrinterPrintsATestAndSavesTheChoice() {
        // Created before signing in so the adapter, bonded device and permissions are in place
        // when screens query them.
        val printer = TestPrinter()
        val main = AppHost.signIn()
        val setup = open(main, main.requireViewById(R.id.statusPrinter)) as PrinterSetupActivity
        shadowOf(setup).setIsTaskRoot(false)
        val devices = setup.requireViewById<LinearLayout>(R.id.devicesContainer)
        // One row per bonded device: name, newline, address.
        assertEquals(listOf("MPT-II\n${printer.address}"), AppHost.texts(devices))
        // Testing stays disabled until a device is chosen.
        assertFalse(setup.requireViewById<MaterialButton>(R.id.testButton).isEnabled)

        devices.getChildAt(0).performClick()
        assertEquals("Selecionada: MPT-II", setup.requireViewById<TextView>(R.id.selectionStatus).text.toString())
        setup.requireViewById<RadioButton>(R.id.paper58Radio).performClick()
        setup.requireViewById<MaterialSwitch>(R.id.autoPrintSwitch).isChecked = true
        setup.requireViewById<MaterialSwitch>(R.id.autoCutSwitch).isChecked = false
        // The footer field sits on the second tab.
        setup.requireViewById<TabLayout>(R.id.printerTabs).getTabAt(1)!!.select()
        setup.requireViewById<TextView>(R.id.footerMessageInput).text = "Volte sempre, até amanhã!"
        setup.requireViewById<MaterialButton>(R.id.saveFooterMessageButton).performClick()

        setup.requireViewById<MaterialButton>(R.id.testButton).performClick()
        // The test print ends with the footer's closing line and three newlines, so this waits for
        // the whole print.
        AppHost.waitFor { printer.text().endsWith("lojaparceira.example\n\n\n") }
        val lines = printer.lines()
        assertTrue(lines.contains("IMPRESSORA CONFIGURADA"))
        // 58 mm paper gives 32 columns: "Largura" (7) + 15 spaces + "32 colunas" (10) = 32.
        assertTrue(lines.contains("Largura" + " ".repeat(15) + "32 colunas"))
        assertTrue(lines.contains("Volte sempre, ate amanha!"))

        setup.requireViewById<MaterialButton>(R.id.continueButton).performClick()
        assertTrue(setup.isFinishing)
        SessionManager(app).run {
            // The footer is saved with its accents; only the printed copy loses them.
            assertEquals(listOf(printer.address, "MPT-II", 58, true, false, "Volte sempre, até amanhã!"),
                listOf(printerAddress, printerName, printerPaperWidthMm, autoPrint, autoCut, printerFooterMessage))
        }
    }

    @Test
    fun setupSaysWhenBluetoothIsOffOrNothingIsPaired() {
        // No TestPrinter here, so only permissions are granted and the adapter's state alone
        // decides the message.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(false)
        val setup = AppHost.start(Intent(app, PrinterSetupActivity::class.java))
        val empty = setup.requireViewById<TextView>(R.id.emptyDevices)
        assertEquals("Ative o Bluetooth e pareie sua impressora térmica.", empty.text.toString())

        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(emptySet())
        // Refreshing re-reads the adapter, now on but with nothing bonded.
        setup.requireViewById<MaterialButton>(R.id.refreshButton).performClick()
        assertTrue(empty.text.startsWith("Nenhuma impressora pareada"))
        // With no device to pick, continuing stays disabled.
        assertFalse(setup.requireViewById<MaterialButton>(R.id.continueButton).isEnabled)
    }

    @Test
    fun imprimirNotaOffersSetupThenPrintsTheKitchenTicketOfThatOrder() {
        val printer = TestPrinter()
        AppHost.signIn()
        val order = stubPost("/_stub/orders", """{"customer_id":2,"type":"delivery","notes":"sem gelo",
            "items":[{"product_id":1,"quantity":2,"note":"sem cebola","addons":[11,22]},{"product_id":5}]}""")
            .getJSONObject("order")
        drainStarted()
        // The launch intent carries the order id as a string extra, and the main screen then opens
        // that order's detail.
        val main = AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("order_id", order.getString("id")))
        val detail = AppHost.next() as OrderDetailActivity
        val actions = detail.requireViewById<LinearLayout>(R.id.actionsContainer)
        AppHost.waitFor { actions.childCount > 0 }
        val printButton = actions.getChildAt(0) as MaterialButton
        assertEquals("Imprimir nota", printButton.text.toString())

        // No printer is saved yet, so printing first asks for confirmation and then opens setup.
        printButton.performClick()
        drainStarted()
        confirmDialog()
        assertEquals(PrinterSetupActivity::class.java.name, startedClass())

        // Saving a printer directly lets the next click print; 80 mm maps to 48 columns below.
        SessionManager(app).apply { printerAddress = printer.address; printerName = "MPT-II"; printerPaperWidthMm = 80; autoCut = true; printerFooterMessage = "Obrigado!" }
        printButton.performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView = chooser.listView
        assertEquals(listOf("Nota do pedido", "Comanda da cozinha (KOT)"), (0 until list.count).map { list.getItemAtPosition(it).toString() })
        // Index 1 picks the kitchen ticket.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        // autoCut is on, so the output is complete once it ends with the cut sequence.
        AppHost.waitFor(20_000) { printer.printed().endsWithCut() }

        val lines = printer.lines()
        assertTrue(lines.contains("COMANDA COZINHA"))
        // The header pads between "PEDIDO" and "#id" to 48 columns; for id "1057" that is 48 − 6 −
        // 4 − 1 = 37 spaces.
        assertTrue(lines.contains("PEDIDO" + " ".repeat(48 - 6 - order.getString("unique_order_id").length - 1) + "#" + order.getString("unique_order_id")))
        assertTrue(lines.containsAll(listOf("2x X-Burger", "  + 2x Bacon", "  + 2x Ao ponto", "  Obs: sem cebola", "1x Refrigerante lata", "Obs: sem gelo", "Obrigado!")))
        // A kitchen ticket carries no prices, customer name or total.
        assertFalse(printer.text().contains("R$") || printer.text().contains("Bruno") || printer.text().contains("TOTAL"))
        // Every line fits 48 columns, and the separator fills the full width.
        assertTrue(lines.all { it.length <= 48 } && lines.contains("-".repeat(48)))
        main.finish()
    }

    // ---- ReceiptFormatter's rules ----------------------------------------------------------------

    private val payload = """{"char_per_line":48,"print_type":"invoice","printerData":{"invoice_title":"Pão & Cia"},
        "order":{"unique_order_id":"1057","created_at_br":"31/01/2025 19:05","delivery_type":1,
        "user":{"name":"João Conceição","phone":"11988887777"},"address":"Rua São João, 10",
        "orderitems":[{"name":"Pão de queijo recheado com requeijão cremoso","quantity":3,"price":12.5,"comentario":"",
          "order_item_addons":[{"addon_name":"Açaí","addon_price":2.0,"quantity":3}]}],
        "sub_total":43.5,"delivery_charge":7.0,"coupon_discount":0.0,"total":50.5,"payable":50.5,
        "payment_method":"cash","ifood_payment_label":"Dinheiro","order_comment":"Troco p/ 100"}}"""

    /**
     * Parses the JSON with Gson and passes the width through unchanged, null included.
     */
    private fun format(json: String, width: Int?, cut: Boolean = true, footer: String = "") =
        ReceiptFormatter.order(JsonParser.parseString(json).asJsonObject, width, cut, footer)

    @Test
    fun receiptColumnsFitThePaperAndOutOfRangeWidthsFallBack() {
        val narrow = lines(format(payload, 32))
        assertTrue(narrow.all { it.length <= 32 })
        // 32 columns: "3x " + the name cut to 20 chars + a space + "R$ 37,50" (3 × 12,50) = 32.
        assertTrue(narrow.contains("3x Pao de queijo rechea R$ 37,50"))
        // TOTAL (5) + 19 spaces + "R$ 50,50" (43,50 subtotal + 7,00 delivery) = 32.
        assertTrue(narrow.contains("TOTAL" + " ".repeat(32 - 5 - 8) + "R$ 50,50"))
        val wide = lines(format(payload, 48))
        // At 48 the name keeps 36 chars: 3 + 36 + 1 + 8 = 48.
        assertTrue(wide.contains("3x Pao de queijo recheado com requeijao R$ 37,50"))
        // The addon line: 11 chars + 30 spaces + "R$ 6,00" (3 × 2,00) = 48.
        assertTrue(wide.contains("  + 3x Acai" + " ".repeat(48 - 11 - 7) + "R$ 6,00"))
        // 80 is not a width in characters: the payload's char_per_line is used.
        assertEquals(wide, lines(format(payload, 80)))
        // With char_per_line set to 32, the same out-of-range width 80 yields the narrow layout.
        assertEquals(lines(format(payload.replace("\"char_per_line\":48", "\"char_per_line\":32"), 80)), narrow)
    }

    @Test
    fun accentsAreStrippedToPlainLatinBytes() {
        // Decoded as ISO-8859-1; accented letters lose their accents and the emoji, having no
        // plain form, becomes "?".
        val text = String(format(payload, 48, footer = "Promoção: café grátis às sextas ☕"), Charsets.ISO_8859_1)
        assertTrue(text.contains("Pao & Cia") && text.contains("Endereco: Rua Sao Joao, 10") && text.contains("Promocao: cafe gratis as sextas ?"))
        // Every byte is non-negative as a signed byte, so all are at most 127.
        assertTrue(format(payload, 48).all { it >= 0 })
    }

    @Test
    fun cutIsSentOnlyWhenAutoCutIsOn() {
        assertTrue(format(payload, 48, cut = true).endsWithCut())
        val uncut = format(payload, 48, cut = false)
        assertFalse(uncut.endsWithCut())
        // With an empty footer the output still ends with a closing line and three newlines, and
        // no cut follows.
        assertTrue(String(uncut, Charsets.ISO_8859_1).endsWith("Obrigado pela preferencia!\n\n\n"))
    }

    private fun lines(bytes: ByteArray) = printedLines(bytes)
}

/** ESC/POS control sequences dropped, the printed text lines. */
internal fun printedLines(bytes: ByteArray): List<String> =
    String(bytes, Charsets.ISO_8859_1).replace(Regex("\u001B[@]|\u001B[aE][\u0000\u0001]|\u001DV\u0000"), "").split("\n")

/**
 * The size check makes short arrays return false instead of indexing out of range; the three bytes
 * are the same sequence printedLines removes.
 */
internal fun ByteArray.endsWithCut() = size >= 3 && this[size - 3] == 0x1D.toByte() && this[size - 2] == 0x56.toByte() && this[size - 1] == 0.toByte()

/**
 * The Bluetooth printer a user pairs (JOBS.md decision 5): Robolectric's adapter on, a device with
 * [name] and [address] bonded, the Bluetooth permissions granted; [printed] reads back what the app
 * wrote to the RFCOMM socket it opens.
 */
internal class TestPrinter(val name: String = "MPT-II", val address: String = "00:11:22:33:44:55") {
    // A pipe with a 1 shl 20 (1,048,576) byte buffer; the app's writes block if it fills before
    // printed() drains it.
    private val sink = PipedInputStream(1 shl 20)
    // Keeps everything drained so far, so each printed() call returns the whole output, not just
    // new bytes.
    private val received = ByteArrayOutputStream()

    init {
        val app = RuntimeEnvironment.getApplication()
        // Notification permission is granted too, alongside the two Bluetooth ones.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Robolectric hands every RFCOMM socket request the same socket: take it and read its output.
        ShadowBluetoothDevice.reset()
        // Per the comment above, this is the socket the app will receive, so its output stream can
        // be replaced before the app connects.
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        shadowOf(socket).setOutputStream(PipedOutputStream(sink))
    }

    /** Every byte written so far. */
    fun printed(): ByteArray {
        // Reads only bytes already available and never waits for the app to finish, so callers
        // poll with AppHost.waitFor.
        while (sink.available() > 0) received.write(sink.read())
        return received.toByteArray()
    }

    // ISO-8859-1 maps each byte to one character, so line lengths equal byte counts.
    fun text(): String = String(printed(), Charsets.ISO_8859_1)
    fun lines(): List<String> = printedLines(printed())
}
