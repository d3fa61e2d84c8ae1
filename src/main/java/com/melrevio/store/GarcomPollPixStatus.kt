package com.melrevio.store

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Polling stops only once status reports paid; runnable.element must be set before the first call.
 */
internal suspend fun GarcomCheckoutActivity.pollPixStatus(runnable: Ref.ObjectRef<Runnable?>) {
    runCatching { withContext(Dispatchers.IO) { api.pixStatus(orderId) } }
        .onSuccess { s ->
            if (s.paid) {
                binding.pixStatusText.text = "Pago!"
                onPaid()
            } else {
                // Unpaid or failed checks retry after 3000 ms.
                pollHandler.postDelayed(runnable.element ?: throw UninitializedPropertyAccessException("lateinit property runnable has not been initialized"), 3000)
            }
        }
        .onFailure { pollHandler.postDelayed(runnable.element ?: throw UninitializedPropertyAccessException("lateinit property runnable has not been initialized"), 3000) }
}
