package com.melrevio.store

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Queries the TEF payment status once on the IO dispatcher and updates the screen.
 * While the payment is still pending, or the query fails, the poll is scheduled again in 3 seconds.
 */
suspend fun pollTefStatusOnce(
    activity: GarcomCheckoutActivity,
    manualResult: String?,
    runnable: Runnable
) {
    val resultado = runCatching {
        withContext(Dispatchers.IO) { activity.tefStatusRequest(manualResult) }
    }
    resultado.onSuccess { status ->
        if (status.paid) {
            activity.binding.tefStatusText.text = "Aprovado!"
            activity.onPaid()
        } else if (status.failed) {
            activity.binding.tefStatusText.text = "Pagamento recusado. Tente novamente."
            // Re-enabled so the user can start a new charge.
            activity.binding.tefChargeButton.isEnabled = true
            activity.binding.tefManualButton.visibility = View.GONE
        } else {
            // Neither paid nor failed means pending; reposting the same runnable keeps polling
            // until one arrives.
            activity.pollHandler.postDelayed(runnable, GarcomCheckoutActivity.POLL_MS)
        }
    }
    resultado.onFailure {
        // Query errors are retried like pending, never ending the loop.
        activity.pollHandler.postDelayed(runnable, GarcomCheckoutActivity.POLL_MS)
    }
}
