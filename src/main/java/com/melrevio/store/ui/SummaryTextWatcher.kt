/*
 * Debounces phone input in the order-summary dialog and looks the customer up on the server to
 * prefill name, address, neighborhood and city. afterTextChanged cancels any pending lookup on
 * each edit, then schedules a new one 600 ms later if the text has at least 10 characters. The
 * lookup runs on the IO dispatcher inside the view's lifecycle scope, and its results are applied
 * back on that scope's main dispatcher. lookupCustomer makes the same server call synchronously
 * and returns the fields as a CustomerLookup.
 */
package com.melrevio.store.ui

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.lifecycleScope

import com.melrevio.store.databinding.DialogOrderSummaryBinding
import com.melrevio.store.model.obj
import com.melrevio.store.model.string
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SummaryTextWatcher(
    private val lookupHandler: Handler,
    private val fragment: QuickSaleFragment,
    private val summary: DialogOrderSummaryBinding,
) : TextWatcher {
    private var lookupRunnable: Runnable? = null

    override fun afterTextChanged(s: Editable?) {
        // Every edit cancels the lookup left over from the previous edit, so only an edit followed
        // by 600 ms of quiet reaches the server.
        lookupRunnable?.let { lookupHandler.removeCallbacks(it) }
        val phone = s?.toString().orEmpty()
        // Text shorter than 10 characters schedules nothing, and the cancel above has already
        // dropped any earlier lookup.
        if (phone.length < 10) return
        // Look the customer up once typing pauses, filling only empty fields
        lookupRunnable = Runnable {
            // The coroutine belongs to the fragment's view lifecycle, so it is cancelled if the
            // view is destroyed before the reply arrives.
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                // Only onSuccess is handled, so a failed lookup ends without any message to the
                // user.
                runCatching {
                    withContext(Dispatchers.IO) { fragment.api.customerLookup(phone) }
                }.onSuccess { response ->
                    if (response.get("found")?.asBoolean == true) {
                        val customer = response.obj("customer")
                        if (summary.nameInput.text.isNullOrBlank()) summary.nameInput.setText(customer.string("name"))
                        if (summary.addressInput.text.isNullOrBlank()) summary.addressInput.setText(customer.string("address"))
                        if (summary.neighborhoodInput.text.isNullOrBlank()) summary.neighborhoodInput.setText(customer.string("neighborhood"))
                        if (summary.cityInput.text.isNullOrBlank()) summary.cityInput.setText(customer.string("city"))
                        Snackbar.make(summary.root, "Cliente encontrado - dados preenchidos.", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // The runnable is kept so that the next edit can remove it.
        lookupHandler.postDelayed(lookupRunnable!!, 600)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}

/**
 * The customer the server knows by this phone; found is false (and the texts empty) otherwise.
 */
internal data class CustomerLookup(val found: Boolean, val name: String, val address: String, val neighborhood: String, val city: String)

/**
 * Makes the same customerLookup call on the caller's thread, without the delay or the rule of
 * filling only empty fields.
 */
internal fun lookupCustomer(fragment: QuickSaleFragment, phone: String): CustomerLookup {
    val response = fragment.api.customerLookup(phone)
    val customer = response.obj("customer")
    return CustomerLookup(
        response.get("found")?.asBoolean == true,
        customer.string("name"), customer.string("address"), customer.string("neighborhood"), customer.string("city"),
    )
}
