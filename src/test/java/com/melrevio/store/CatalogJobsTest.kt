/*
 * Drives the catalogue screens of the signed-in app under Robolectric and checks each user action
 * twice: on screen, through the texts AppHost.texts reads from rows, editors and form cards, and
 * on the server, through MerchantApi calls such as catalog, productEditor and nativeFormPage. Each
 * test starts from catalogTab, which selects the Cardápio tab and waits for product rows. It then
 * types, clicks and toggles real views and waits with until, which runs the app's clock until a
 * condition holds. The helpers at the end find views by the text they show or by walking the view
 * tree.
 */
package com.melrevio.store

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import com.melrevio.store.model.ProductEditorData
import com.melrevio.store.model.ProductEditorSubmission
import com.melrevio.store.network.MerchantApi
import java.io.ByteArrayInputStream
import java.net.URL
import java.util.function.Supplier
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 13-16: the Cardápio tab, the product editor, the catalogue modules and their native forms. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CatalogJobsTest {
    /**
     * A getter, so every access reads the application of the test now running rather than one
     * captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter; the tests use this API to set up and read server data directly, next to what
     * the screens show.
     */
    private val api get() = MerchantApi.get(app)
    /**
     * The last five digits of the nanosecond clock, added to created names so they can be told
     * apart from items already in the catalogue; two runs can still end on the same digits.
     */
    private val tag = System.nanoTime().toString().takeLast(5)

    @Test
    fun catalogTabListsSearchesAndSwitchesAvailability() {
        val main = catalogTab()
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        // Waits until one row is laid out per product the server holds; the tall screen qualifier
        // on the class gives room for all rows, so childCount can reach the catalogue size.
        until { list.childCount == api.catalog().second.size }
        search(main, "suco")
        val row = rowWithText(list, "Suco natural")
        // Row texts in view order: name, category, price with a comma decimal; any non-breaking
        // space in the formatted price becomes a plain space before comparing.
        assertEquals(listOf("Suco natural", "Bebidas", "R$ 9,50"), AppHost.texts(row).map { it.replace('\u00A0', ' ') })
        search(main, "bebidas")
        // The lower-case query also matches the category name, so every Bebidas product, counted
        // on the server, must stay in the list.
        assertEquals(api.catalog().second.count { it.categoryName == "Bebidas" }, list.childCount)

        val switch = rowWithText(list, "Suco natural").requireViewById<MaterialSwitch>(R.id.activeSwitch)
        // The target is the opposite of what the row shows now; the server must reach it before
        // until times out.
        val wanted = !switch.isChecked
        switch.performClick()
        until { api.catalog().second.first { it.name == "Suco natural" }.active == wanted }
    }

    @Test
    fun aFailedSwitchGoesBackToTheStoredState() {
        val name = "Pastel $tag"
        val signedIn = AppHost.signIn()
        // Created through the API, with a dot decimal price and active, so this test owns a
        // product it may delete.
        api.saveProductEditor(ProductEditorSubmission(ProductEditorData(name = name, price = "8.00", active = true)))
        val id = api.catalog().second.first { it.name == name }.id
        // The signed-in activity is passed in so catalogTab does not run its default sign-in a
        // second time.
        val main = catalogTab(signedIn)
        search(main, name)
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        // Another device removes the product before the switch is flipped here.
        api.submitNativeForm("/merchant/catalog/products/$id", listOf("_method" to "DELETE"), emptyList())
        // The switch now flips a product the server no longer has, so the update fails.
        rowWithText(list, name).requireViewById<MaterialSwitch>(R.id.activeSwitch).performClick()
        until { AppHost.texts(main.window.decorView).contains("Produto não encontrado.") }
        // After the failure message the switch is checked again, the active state the product was
        // created with.
        assertTrue(rowWithText(list, name).requireViewById<MaterialSwitch>(R.id.activeSwitch).isChecked)
    }

    @Test
    fun productEditorCreatesAndEditsAProductWithPhoto() {
        val main = catalogTab()
        val editor = open(main, main.requireViewById(R.id.addProductButton))
        // The form is filled only once Save is enabled, which the test takes as the editor being
        // ready.
        until { editor.requireViewById<View>(R.id.saveButton).isEnabled }
        val name = "Pastel de queijo $tag"
        field(editor, R.id.nameInput).setText(name)
        field(editor, R.id.descriptionInput).setText("Massa crocante")
        // Selects the spinner position whose adapter item is Lanches; first throws if no such
        // category was loaded.
        editor.requireViewById<Spinner>(R.id.categorySpinner).let { s -> s.setSelection((0 until s.count).first { s.adapter.getItem(it) == "Lanches" }) }
        tab(editor, R.id.tabAvailability)
        // Only the chosen tab's panel is shown; the About panel is hidden while Disponibilidade is
        // selected.
        assertTrue(editor.requireViewById<View>(R.id.availabilityPanel).isShown)
        assertFalse(editor.requireViewById<View>(R.id.aboutPanel).isShown)
        // Comma decimal as a user types it; the server later returns 12.50, and the compare price
        // 15 as 15.00.
        field(editor, R.id.priceInput).setText("12,50")
        field(editor, R.id.compareInput).setText("15")
        editor.requireViewById<MaterialSwitch>(R.id.stockSwitch).isChecked = true
        field(editor, R.id.stockQuantityInput).setText("30")
        editor.requireViewById<MaterialSwitch>(R.id.scheduleSwitch).isChecked = true
        // Days 5 and 6 are checked below as the saved availableDays set.
        editor.requireViewById<View>(R.id.day5).performClick()
        editor.requireViewById<View>(R.id.day6).performClick()
        tab(editor, R.id.tabAddons)
        val card = editor.requireViewById<ViewGroup>(R.id.addonsContainer).getChildAt(0) as ViewGroup
        // Turns on the first add-on group card and sets its second text field; the saved data must
        // then hold exactly group 1 enabled with max 2.
        descendants(card).filterIsInstance<MaterialSwitch>().first().isChecked = true
        descendants(card).filterIsInstance<EditText>()[1].setText("2") // Máximo
        val photo = choosePhoto(editor)

        editor.requireViewById<View>(R.id.saveButton).performClick()
        // Saving closes the editor; until runs the clock so the delayed finish fires.
        until { editor.isFinishing }
        returnTo(main, editor)
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        search(main, name)
        until { list.childCount == 1 }
        assertEquals(listOf(name, "Lanches", "R$ 12,50"), AppHost.texts(list.getChildAt(0)).map { it.replace('\u00A0', ' ') })

        val id = api.catalog().second.first { it.name == name }.id
        val saved = api.productEditor(id)
        // Server-side values after normalisation: 12,50 becomes 12.50, 15 becomes 15.00, stock
        // stays 30, and the category id resolves to Lanches.
        assertEquals(listOf("12.50", "15.00", "30", "Lanches"), listOf(saved.price, saved.compareAtPrice, saved.stockQuantity, saved.categories.first { it.id == saved.categoryId }.name))
        assertEquals(setOf(5, 6), saved.availableDays)
        assertEquals(listOf("1" to "2"), saved.addonGroups.filter { it.enabled }.map { it.id.toString() to it.max })
        assertTrue(saved.imageUrl.startsWith(AppHost.server.baseUrl + "/storage/"))
        // The uploaded photo is served under /storage/ on the test server, and downloading it
        // returns the same bytes the picker handed over.
        assertArrayEquals(photo, URL(saved.imageUrl).readBytes())

        // A row opens the same product; a change of name reaches the server and the list.
        val edit = open(main, list.getChildAt(0))
        // Waits until the editor has filled the name from the server before editing it.
        until { field(edit, R.id.nameInput).text.toString() == name }
        field(edit, R.id.nameInput).setText("$name especial")
        edit.requireViewById<View>(R.id.saveButton).performClick()
        until { edit.isFinishing }
        returnTo(main, edit)
        search(main, "especial")
        until { list.childCount == 1 && AppHost.texts(list.getChildAt(0)).first() == "$name especial" }
        // Changing only the name keeps the stored image URL.
        assertEquals(saved.imageUrl, api.productEditor(id).imageUrl)
    }

    @Test
    fun productEditorJumpsToTheTabOfEachError() {
        val main = catalogTab()
        val editor = open(main, main.requireViewById(R.id.addProductButton))
        until { editor.requireViewById<View>(R.id.saveButton).isEnabled }
        val before = api.catalog().second.size
        fun save(expectedTab: Int, message: String?) {
            editor.requireViewById<View>(R.id.saveButton).performClick()
            // frame lets the editor react and switch tabs before the selected tab is read.
            frame()
            assertEquals(expectedTab, editor.requireViewById<MaterialButtonToggleGroup>(R.id.tabGroup).checkedButtonId)
            if (message != null) until { AppHost.texts(editor.window.decorView).contains(message) }
            // let the snackbar time out, as a person reads it, before the next save
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        }
        tab(editor, R.id.tabAvailability)
        // Starting on Disponibilidade, a blank name makes the editor jump back to Sobre with a
        // field error and no snackbar.
        save(R.id.tabAbout, null)
        assertEquals("Informe o nome", editor.requireViewById<TextInputLayout>(R.id.nameLayout).error)
        field(editor, R.id.nameInput).setText("Teste $tag")
        field(editor, R.id.priceInput).setText("")
        // A blank price jumps to Disponibilidade with an error on the price field.
        save(R.id.tabAvailability, null)
        assertEquals("Informe um preço válido", editor.requireViewById<TextInputLayout>(R.id.priceLayout).error)
        field(editor, R.id.priceInput).setText("10")
        field(editor, R.id.promoInput).setText("10")
        // A promo price equal to the base price (10 and 10) is refused: it must be strictly lower.
        save(R.id.tabAvailability, "O preço promocional deve ser menor que o preço base.")
        field(editor, R.id.promoInput).setText("8")
        field(editor, R.id.compareInput).setText("8")
        // With price 10 and promo 8, a compare price of 8 is not above either, so it is refused.
        save(R.id.tabAvailability, "O preço “de” deve ser maior que o preço atual.")
        field(editor, R.id.compareInput).setText("")
        // Sobre is selected first so that the jump to Adicionais on the next error can be seen.
        tab(editor, R.id.tabAbout)
        val card = editor.requireViewById<ViewGroup>(R.id.addonsContainer).getChildAt(1) as ViewGroup
        descendants(card).filterIsInstance<MaterialSwitch>().first().isChecked = true
        // Second group card: minimum 3 above maximum 1 breaks the min ≤ max rule named in the
        // message.
        descendants(card).filterIsInstance<EditText>().let { it[0].setText("3"); it[1].setText("1") }
        save(R.id.tabAddons, "No grupo Ponto da carne, o mínimo não pode superar o máximo.")
        assertFalse(editor.isFinishing)
        // No save got through: the editor stays open and the server's product count is unchanged.
        assertEquals(before, api.catalog().second.size)
    }

    @Test
    fun modulesListTheStoredItemsOfEachArea() {
        val main = catalogTab()
        // Editor data for a new product (null id) gives the server's category, add-on and pizza
        // size lists the module screens must show.
        val editorData = api.productEditor(null)
        // Opens one module screen, waits for one row per expected title, and compares each row's
        // first text and the texts of the actions bar.
        fun module(button: Int, titles: List<String>, actions: List<String>): Activity {
            val screen = open(main, main.requireViewById(button))
            val items = screen.requireViewById<LinearLayout>(R.id.itemsContainer)
            until { items.childCount == titles.size }
            assertEquals(titles, (0 until items.childCount).map { AppHost.texts(items.getChildAt(it)).first() })
            assertEquals(actions, AppHost.texts(screen.requireViewById(R.id.actions)))
            return screen
        }
        module(R.id.categoriesModule, editorData.categories.map { it.name }, listOf("Nova categoria"))
        val addons = module(R.id.addonsModule, editorData.addonGroups.map { it.name }, listOf("Novo grupo"))
        val firstGroup = addons.requireViewById<LinearLayout>(R.id.itemsContainer).getChildAt(0)
        // Add-on group rows carry a Gerenciar opções action for their options.
        assertTrue(AppHost.texts(firstGroup).contains("Gerenciar opções"))
        // Combos are not part of the editor data, so the one expected combo title is written out.
        module(R.id.combosModule, listOf("Combo X-Burger + Refri"), listOf("Novo combo"))
        module(R.id.pizzaModule, editorData.pizzaSizeGroups.map { it.name }, listOf("Novo tamanho", "Gerenciar sabores"))
    }

    @Test
    fun nativeFormsCreateACategoryAndEditAPizzaFlavour() {
        val main = catalogTab()
        val categories = open(main, main.requireViewById(R.id.categoriesModule))
        val items = categories.requireViewById<LinearLayout>(R.id.itemsContainer)
        until { items.childCount > 0 }
        // Row count before the new category, to check that exactly one row is added.
        val count = items.childCount
        val form = open(categories, button(categories.requireViewById(R.id.actions), "Nova categoria"))
        until { descendants(form.requireViewById(R.id.formsContainer)).any { it is EditText } }
        val nameField = descendants(form.requireViewById(R.id.formsContainer)).filterIsInstance<EditText>().first { it.hint == "Nome" }
        button(form.requireViewById(R.id.formsContainer), "Salvar").performClick()
        // Saving with an empty name sets the required-field error on the field and leaves the form
        // open.
        assertEquals("Campo obrigatório", nameField.error)
        nameField.setText("Sobremesas $tag")
        button(form.requireViewById(R.id.formsContainer), "Salvar").performClick()
        until { form.isFinishing }
        returnTo(categories, form)
        until { items.childCount == count + 1 }
        // The first list of catalog() holds categories; the new one must be stored on the server.
        assertTrue(api.catalog().first.any { it.name == "Sobremesas $tag" })
        assertTrue((0 until items.childCount).any { AppHost.texts(items.getChildAt(it)).first() == "Sobremesas $tag" })

        val pizza = open(main, main.requireViewById(R.id.pizzaModule))
        until { pizza.requireViewById<LinearLayout>(R.id.itemsContainer).childCount > 0 }
        val flavours = open(pizza, button(pizza.requireViewById(R.id.actions), "Gerenciar sabores"))
        until { AppHost.texts(flavours.requireViewById(R.id.formsContainer)).contains("Editar sabor — Calabresa") }
        // The flavour's card is the view group whose first shown text is its title, found by
        // walking the form container.
        val card = descendants(flavours.requireViewById(R.id.formsContainer)).first { it is ViewGroup && AppHost.texts(it).firstOrNull() == "Editar sabor — Calabresa" } as ViewGroup
        descendants(card).filterIsInstance<EditText>().first { it.text.toString() == "Calabresa" }.setText("Calabresa $tag")
        button(card, "Salvar sabor").performClick()
        until { flavours.isFinishing }
        returnTo(pizza, flavours)
        // The server's pizza page now titles the edited form with the new flavour name.
        assertTrue(api.nativeFormPage("/merchant/catalog/pizza").forms.any { it.title == "Editar sabor — Calabresa $tag" })
    }

    // ---- helpers --------------------------------------------------------------------------------

    private fun catalogTab(main: Activity = AppHost.signIn()): Activity {
        // Selecting the bottom item swaps the shown fragment; frame lets that run before the list
        // is looked up.
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navCatalog
        frame()
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        // Returns only once the product list has rows, so tests can read it at once.
        until { list.childCount > 0 }
        return main
    }

    /** Waits for [done] while the app's clock runs (delayed posts, such as a screen closing, fire). */
    private fun until(done: () -> Boolean) = AppHost.waitFor(10_000, done)

    private fun search(main: Activity, text: String) {
        main.requireViewById<EditText>(R.id.searchInput).setText(text)
        // frame lets the filter run and the list lay out its new rows before the caller counts
        // them.
        frame()
    }

    private fun field(activity: Activity, id: Int) = activity.requireViewById<EditText>(id)

    private fun tab(editor: Activity, id: Int) {
        // Checking a toggle button selects the editor tab; frame lets the panels switch.
        editor.requireViewById<MaterialButtonToggleGroup>(R.id.tabGroup).check(id)
        frame()
    }

    /**
     * Pre-order list of the view and every descendant, so positions follow layout order; tests
     * rely on that when picking the first switch or the second text field of a card.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

    /**
     * First MaterialButton under root whose text equals label exactly; throws if there is none.
     */
    private fun button(root: View, label: String) = descendants(root).filterIsInstance<MaterialButton>().first { it.text.toString() == label }

    /** Picks a photo in the system picker the editor opens; returns its bytes. */
    private fun choosePhoto(editor: Activity): ByteArray {
        // Filler bytes, only compared with what the server later serves.
        val bytes = ByteArray(2048) { (it * 7).toByte() }
        val uri = Uri.parse("content://com.example.photos/pastel.jpg")
        // The shadow content resolver returns these bytes to whoever opens the uri, so the editor
        // reads them as the chosen photo.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri, Supplier { ByteArrayInputStream(bytes) })
        editor.requireViewById<View>(R.id.chooseImageButton).performClick()
        // The picker is not shown; the request is taken from the activity's started-for-result
        // queue and answered with the uri.
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Lets the editor handle the result before saving.
        frame()
        return bytes
    }
}
