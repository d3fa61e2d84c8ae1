package com.melrevio.store

import com.melrevio.store.model.CartLine
import com.melrevio.store.model.ProductAddon
import com.melrevio.store.model.SelectedAddon
import com.melrevio.store.model.StoreProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The quick sale's cart rules: which lines merge (their signature) and what a line costs. */
class CartRulesTest {
    private val burger = StoreProduct(1, "X-Burger", "", 25.9, "", 1, "Lanches", true)
    private val bacon = ProductAddon(11, "Bacon", 4.0)
    private val egg = ProductAddon(13, "Ovo", 2.5)

    @Test
    fun linesWithTheSameProductAddonsAndNoteShareASignature() {
        val line = CartLine(burger, 1, "sem cebola", listOf(SelectedAddon(bacon, "Adicionais", 2), SelectedAddon(egg, "Adicionais")))
        // Add-on order, the quantity of the line and blanks around the note do not matter...
        assertEquals(line.signature, CartLine(burger, 3, " sem cebola ", listOf(SelectedAddon(egg, "Adicionais"), SelectedAddon(bacon, "Adicionais", 2))).signature)
        // ...while another add-on count, another note or no add-ons make another line.
        assertNotEquals(line.signature, line.copy(addons = listOf(SelectedAddon(bacon, "Adicionais", 1), SelectedAddon(egg, "Adicionais"))).signature)
        assertNotEquals(line.signature, line.copy(notes = "bem passado").signature)
        assertNotEquals(line.signature, line.copy(addons = emptyList()).signature)
    }

    @Test
    fun subtotalCountsEachAddonPerUnitOfTheLine() {
        val line = CartLine(burger, 3, "", listOf(SelectedAddon(bacon, "Adicionais", 2), SelectedAddon(egg, "Adicionais")))
        assertEquals(25.9 + 2 * 4.0 + 2.5, line.unitPrice, 0.0001)
        assertEquals(3 * 36.4, line.subtotal, 0.0001)
        assertEquals(25.9, CartLine(burger).subtotal, 0.0001)
    }
}
