package com.melrevio.store

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Polling stops only once status reports paid.
 */
internal suspend fun GarcomCheckoutActivity.pollPixStatusOnce(runnable: Runnable) {
    runCatching { withContext(Dispatchers.IO) { api.pixStatus(orderId) } }
        .onSuccess { s ->
            if (s.paid) {
                binding.pixStatusText.text = "Pago!"
                onPaid()
            } else {
                // Unpaid or failed checks retry after POLL_MS.
                pollHandler.postDelayed(runnable, GarcomCheckoutActivity.POLL_MS)
            }
        }
        .onFailure { pollHandler.postDelayed(runnable, GarcomCheckoutActivity.POLL_MS) }
}
