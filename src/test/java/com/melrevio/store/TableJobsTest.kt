/*
 * Robolectric tests that drive the salon screen (table list and comanda tab) and the table-closing
 * screen, then check both what the screen shows and what MerchantApi reports afterwards. Each test
 * signs in through AppHost and reaches the salon through the settings tab's "Meu salão" row, which
 * is what salon() does. Tables are created through the app's API with create(). Events that happen
 * outside the app, such as a table order being placed or a planned 503 outage, are posted to
 * AppHost.server with stubPost. Most steps are followed by AppHost.waitFor, because lists, images
 * and saves update only after background work.
 */
package com.melrevio.store

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.melrevio.store.network.MerchantApi
import java.net.HttpURLConnection
import java.net.URL
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 29 and 30: the salon's tables and comandas, and closing a table's bill with its split rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class TableJobsTest {
    /**
     * Both getters run again on every access, so each test uses the application Robolectric built
     * for that test, never one kept from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = MerchantApi.get(app)
    /**
     * Expected amounts are built with this pt-BR currency format (25.9 becomes "R$ 25,90"), so
     * they match only when the screen formats money the same way.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    @Test
    fun salonListsTablesCreatesRenamesShowsQrComandasAndOpensASale() {
        val salon = salon(AppHost.signIn())
        val list = salon.requireViewById<RecyclerView>(R.id.tablesList)
        val tables = api.tables()
        val occupied = tables.count { it.occupied }
        val free = tables.size - occupied
        // The plural "s" is dropped only at exactly 1: for example, 1 occupied and 3 free tables
        // give "1 ocupada  •  3 livres", with two spaces on each side of the bullet.
        assertEquals("$occupied ocupada${if (occupied == 1) "" else "s"}  •  $free livre${if (free == 1) "" else "s"}", text(salon, R.id.summary))

        val editor = open(salon, salon.requireViewById(R.id.newTableButton))
        editorField(editor).setText("Varanda")
        editor.requireViewById<View>(R.id.submitButton).performClick()
        returnTo(salon, editor)
        // The count is compared with the snapshot taken before the creation, so exactly one new
        // row must appear.
        AppHost.waitFor { list.childCount == tables.size + 1 }
        val row = rowWithText(list, "Varanda")
        assertEquals("LIVRE", row.requireViewById<TextView>(R.id.status).text.toString())
        // The thumbnail is set only later, so the test waits until it has a drawable instead of
        // asserting right away.
        AppHost.waitFor { row.requireViewById<ImageView>(R.id.qrThumb).drawable != null }

        row.requireViewById<View>(R.id.actionsButton).performClick()
        // Item 0 of the row's actions menu opens the QR dialog, whose image also loads late.
        chooseItem(0)
        AppHost.waitFor { (ShadowDialog.getLatestDialog().requireViewById<ImageView>(R.id.dialogQrImage)).drawable != null }
        assertEquals("Varanda", ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.dialogMesaName).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        rename(row, "Varanda VIP")
        AppHost.waitFor { api.tables().any { it.name == "Varanda VIP" } }
        val id = api.tables().first { it.name == "Varanda VIP" }.id

        drainStarted()
        rowWithText(list, "Varanda VIP").performClick()
        // nextStartedActivity returns the intent that the row tap started, which must target
        // MainActivity with open_sale set to true.
        val sale = RuntimeEnvironment.getApplication().let { org.robolectric.Shadows.shadowOf(it).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, sale.component!!.className)
        assertTrue(sale.getBooleanExtra("open_sale", false))
        salon.requireViewById<View>(R.id.activateGarcomButton).performClick()
        assertEquals("GarcomLoginActivity", started())

        // Tab index 1 is the comandas tab; selecting it must hide the tables list.
        salon.requireViewById<TabLayout>(R.id.salonTabs).getTabAt(1)!!.select()
        val comandas = salon.requireViewById<RecyclerView>(R.id.comandasList)
        AppHost.waitFor { comandas.isShown && comandas.childCount == 4 }
        assertFalse(list.isShown)
        // Each comanda row reads as name, customer, status. A row with no customer shows "Sem
        // cliente vinculado", as in the next line.
        assertEquals(listOf("Comanda 2", "Paulo", "OCUPADA"), AppHost.texts(rowWithText(comandas, "Comanda 2")))
        assertEquals(listOf("Comanda 1", "Sem cliente vinculado", "LIVRE"), AppHost.texts(rowWithText(comandas, "Comanda 1")))
        assertTrue(api.tables().any { it.id == id })
    }

    @Test
    fun namesOutsideTheRulesAreNotSavedAndOnlyFreeTablesAreDeleted() {
        val main = AppHost.signIn()
        // The tables are created before the salon opens, so the salon's initial wait already
        // includes them.
        listOf("Deck A", "Deck B", "Deck C").forEach { create(it) }
        val busy = api.tables().first { it.name == "Deck C" }
        stubPost("/_stub/tables/${busy.id}/order", """{"items":[{"product_id":5,"quantity":2}]}""")
        val salon = salon(main)
        val list = salon.requireViewById<RecyclerView>(R.id.tablesList)

        rename(rowWithText(list, "Deck A"), "DA")
        // A two-letter name is not saved, and the field shows the old name again.
        AppHost.waitFor { AppHost.texts(list).contains("Deck A") }
        rename(rowWithText(list, "Deck A"), "Deck B")
        waitForText(salon, "Já existe uma mesa chamada Deck B.")
        AppHost.waitFor { AppHost.texts(list).contains("Deck A") }
        assertEquals(1, api.tables().count { it.name == "Deck A" })
        // The name field itself caps input at 15 characters through a single LengthFilter.
        assertEquals(15, rowWithText(list, "Deck A").requireViewById<EditText>(R.id.name).filters
            .filterIsInstance<android.text.InputFilter.LengthFilter>().single().max)

        rowWithText(list, "Deck A").requireViewById<View>(R.id.actionsButton).performClick()
        // Item 1 of the actions menu is delete; after confirmation it succeeds here because Deck A
        // is free.
        chooseItem(1)
        confirmDialog()
        AppHost.waitFor { api.tables().none { it.name == "Deck A" } }

        salon.requireViewById<View>(R.id.deleteTablesButton).performClick()
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val names = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        // The bulk-delete dialog lists free tables only, so the occupied Deck C is absent.
        assertTrue("Deck B" in names && "Deck C" !in names)
        // The item click checks Deck B in the dialog's list, and the positive button then deletes
        // what is checked.
        dialog.listView.performItemClick(null, names.indexOf("Deck B"), 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitFor { api.tables().none { it.name == "Deck B" } }
        assertTrue(api.tables().any { it.name == "Deck C" && it.occupied })
    }

    @Test
    fun anOccupiedTableClosesItsWholeBillSplitPerPerson() {
        val main = AppHost.signIn()
        val table = create("Terraço")
        val first = stubPost("/_stub/tables/$table/order", """{"customer_name":"Lia","items":[{"product_id":1,"quantity":2}]}""")
        val second = stubPost("/_stub/tables/$table/order", """{"customer_name":"Lia","items":[{"product_id":5,"quantity":1}]}""")
        val close = openTable(main, "Terraço")
        // The expected total is the sum of the payable amounts of both orders placed on the table,
        // read from the server's answers.
        val due = first.getDouble("payable") + second.getDouble("payable")
        AppHost.waitFor { text(close, R.id.total) == brl.format(due) }
        assertEquals("Lia", text(close, R.id.customer))
        // There is one checkbox per item line across both orders.
        assertEquals(2, checks(close).size)

        close.requireViewById<View>(R.id.modePeople).performClick()
        close.requireViewById<EditText>(R.id.peopleCount).setText("2")
        assertEquals("Divisão por 2 pessoas\nPessoa 1: ${brl.format(due / 2)}\nPessoa 2: ${brl.format(due / 2)}", text(close, R.id.breakdown))
        close.requireViewById<Spinner>(R.id.payment).setSelection(1)
        close.requireViewById<View>(R.id.closeButton).performClick()
        waitForText(close, "Mesa fechada e pagamento registrado.")
        val after = api.tables().first { it.id == table }
        assertFalse(after.occupied)
        // Closing the table must settle every order on it, not only the latest one.
        listOf(first, second).forEach { o ->
            val order = api.order(o.getInt("id"))
            assertTrue(order.isFinal)
            assertEquals("pix_machine", order.paymentMethod)
        }
    }

    @Test
    fun perPersonPartsTakeTheLeftoverCentsFirst() {
        val main = AppHost.signIn()
        val table = create("Jardim 1")
        stubPost("/_stub/tables/$table/order", """{"items":[{"product_id":1,"quantity":1}]}""")
        val close = openTable(main, "Jardim 1")
        AppHost.waitFor { text(close, R.id.total) == brl.format(25.9) }
        close.requireViewById<View>(R.id.modePeople).performClick()
        close.requireViewById<EditText>(R.id.peopleCount).setText("3")
        // 25.90 split among 3 people is 2590 cents, which gives 863 each with 1 cent left over.
        // The left-over cent goes to person 1, giving 8.64, 8.63 and 8.63. drop(1) skips the
        // "Divisão por" header line.
        assertEquals(listOf(8.64, 8.63, 8.63).mapIndexed { i, v -> "Pessoa ${i + 1}: ${brl.format(v)}" },
            text(close, R.id.breakdown).lines().drop(1))
        close.requireViewById<EditText>(R.id.peopleCount).setText("99")
        // A count above 30 is clamped to 30.
        assertEquals("Divisão por 30 pessoas", text(close, R.id.breakdown).lines().first())
    }

    @Test
    fun perItemClosingNeedsEveryItemChecked() {
        val main = AppHost.signIn()
        val table = create("Jardim 2")
        stubPost("/_stub/tables/$table/order", """{"items":[{"product_id":2,"quantity":1},{"product_id":5,"quantity":3}]}""")
        val close = openTable(main, "Jardim 2")
        AppHost.waitFor { checks(close).size == 2 }
        close.requireViewById<View>(R.id.modeItems).performClick()
        assertTrue(close.requireViewById<View>(R.id.itemsContainer).isShown)
        checks(close)[1].isChecked = false
        // With only the first line checked, it accounts for 29.90 and the unchecked second line
        // (quantity 3) leaves 18.00.
        assertTrue(text(close, R.id.breakdown).startsWith("Itens selecionados: ${brl.format(29.9)}\nRestante da mesa: ${brl.format(18.0)}"))
        close.requireViewById<View>(R.id.closeButton).performClick()
        waitForText(close, "Selecione todos os itens para fechar a mesa sem deixar saldo pendente.")
        // The refused close leaves the table occupied on the server.
        assertTrue(api.tables().first { it.id == table }.occupied)

        checks(close)[1].isChecked = true
        close.requireViewById<View>(R.id.closeButton).performClick()
        AppHost.waitFor { !api.tables().first { it.id == table }.occupied }
    }

    @Test
    fun aBillWhoseOrderFailsToLoadOffersARetry() {
        AppHost.signIn()
        val table = create("Varanda")
        // The salon listed the table with this order, which was settled before the tap.
        val order = api.orders().first()
        listOf("/painel/api/mobile/orders/${order.id}", "/painel/orders/${order.id}").forEach {
            // Each order path fails once with 503, so the first load fails and the retry succeeds.
            stubPost("/_stub/outage", """{"path":"$it","status":503,"times":1}""")
        }
        // The closing screen is started directly with an order that is already settled, skipping
        // the salon.
        val close = AppHost.start(android.content.Intent(app, TableCloseActivity::class.java)
            .putExtra("table_id", table).putExtra("table_name", "Varanda").putExtra("order_id", order.id))
        waitForText(close, "Serviço temporariamente indisponível.")
        // Closing stays disabled until the order has loaded.
        assertFalse(close.requireViewById<View>(R.id.closeButton).isEnabled)
        // The snackbar's action is the retry. Once it succeeds, the total matches the API's
        // payable amount and closing is enabled again.
        close.requireViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        AppHost.waitFor { text(close, R.id.total) == brl.format(api.detailedOrder(order.id).payable) }
        assertTrue(close.requireViewById<View>(R.id.closeButton).isEnabled)
    }

    // ---- helpers ---------------------------------------------------------------------------

    private fun salon(main: Activity): Activity {
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSettings
        frame()
        val salon = open(main, rowWithText(main.requireViewById(R.id.featuresList), "Meu salão"))
        val list = salon.requireViewById<RecyclerView>(R.id.tablesList)
        // Both conditions are needed: the first stops an empty list from matching an empty count
        // before loading finishes. childCount counts only laid-out rows, so the tall
        // w400dp-h2000dp screen is what lets every table's row exist at once.
        AppHost.waitFor { list.childCount > 0 && list.childCount == api.tables().size }
        return salon
    }

    private fun openTable(main: Activity, name: String): Activity {
        val salon = salon(main)
        return open(salon, rowWithText(salon.requireViewById(R.id.tablesList), name))
    }

    /** Creates a table through the app's API; returns its id. */
    private fun create(name: String): Int {
        // The id is looked up by name afterwards; with duplicate names, first returns the earliest
        // match.
        api.featureAction("tables", "", "create_table", JsonObject().apply { addProperty("name", name) })
        return api.tables().first { it.name == name }.id
    }

    /** Types into a row's name field and leaves it, as a person renames inline. */
    private fun rename(row: View, name: String) {
        val field = row.requireViewById<EditText>(R.id.name)
        // Focus is given and then taken away, so the edit goes through the same focus-loss path as
        // a person leaving the field. idle() then lets the save run.
        field.requestFocus()
        field.setText(name)
        field.clearFocus()
        AppHost.idle()
    }

    private fun editorField(editor: Activity): EditText =
        (editor.requireViewById<android.view.ViewGroup>(R.id.formsContainer).getChildAt(0) as com.google.android.material.textfield.TextInputLayout).editText!!

    private fun chooseItem(index: Int) {
        // Idling before the click lets the dialog be shown, and idling after it lets the chosen
        // action run.
        AppHost.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
        AppHost.idle()
    }

    private fun checks(close: Activity): List<CheckBox> {
        val box = close.requireViewById<android.view.ViewGroup>(R.id.itemsContainer)
        // Every child of itemsContainer must be a CheckBox, or the cast throws.
        return (0 until box.childCount).map { box.getChildAt(it) as CheckBox }
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()
}

/** A stand-in call for what happens outside the app; returns the JSON answer. */
internal fun stubPost(path: String, body: String): JSONObject =
    (URL(AppHost.server.baseUrl + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(body.toByteArray()) }
        // Reading inputStream throws IOException when the status is 400 or higher, so a rejected
        // call fails the test. In that case disconnect is not reached.
        JSONObject(inputStream.bufferedReader().readText()).also { disconnect() }
    }
