/*
 * Fetches an order's print payload from the merchant API, formats it with the session's printer
 * settings and sends the bytes to the Bluetooth printer saved in the session. `enqueue` packs the
 * order id and print type into input data and schedules a one-time job that needs a network
 * connection and backs off exponentially from 15 seconds. `doWork` reads those keys back, checks
 * the printer setup, then goes fetch, then format, then print. It maps each failure to a retry or
 * a final failure, putting a readable message under `KEY_MESSAGE`.
 */
package com.melrevio.store.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.printing.BluetoothPrinter
import com.melrevio.store.printing.ReceiptFormatter
import com.melrevio.store.util.SessionManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the print payload for an order and prints it on the paired Bluetooth printer.
 * Temporary API or connection failures are retried by WorkManager.
 */
class BluetoothPrintWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing order id reads as 0, which the check below rejects.
        val orderId = inputData.getInt(KEY_ORDER_ID, 0)
        val session = SessionManager(applicationContext)

        if (orderId <= 0 || session.printerAddress.isBlank()) {
            // Returns failure rather than retry, since retrying cannot supply a missing order or
            // printer address.
            return@withContext Result.failure(message("Impressora não configurada."))
        }

        return@withContext try {
            // The print type falls back to "invoice" when the input data has none.
            val payload = MerchantApi.get(applicationContext).printPayload(orderId, inputData.getString(KEY_TYPE) ?: "invoice")
            BluetoothPrinter(applicationContext).print(
                address = session.printerAddress,
                bytes = ReceiptFormatter.order(
                    payload = payload,
                    charsPerLine = session.printerCharsPerLine,
                    autoCut = session.autoCut,
                    footerMessage = session.printerFooterMessage,
                )
            )
            Result.success(message("Pedido #$orderId impresso."))
        } catch (error: MerchantApi.ApiException) {
            // Statuses 408, 419, 429 and any 5xx are retried under the backoff policy. Any other
            // status, such as 404, ends the job with the exception's message.
            if (error.statusCode in listOf(408, 419, 429) || error.statusCode >= 500) Result.retry()
            else Result.failure(message(error.message ?: "Falha ao imprimir."))
        } catch (error: IOException) {
            // `runAttemptCount` starts at 0, so runs 0 and 1 retry and the third run fails. This
            // gives three connection attempts in all.
            if (runAttemptCount < 2) Result.retry() else Result.failure(message(error.message ?: "Falha ao imprimir."))
        } catch (error: Exception) {
            // Any other exception fails at once without retry.
            Result.failure(message(error.message ?: "Falha ao imprimir."))
        }
    }

    /**
     * Result data for observers of the work, read under `KEY_MESSAGE`.
     */
    private fun message(value: String) = Data.Builder().putString(KEY_MESSAGE, value).build()

    companion object {
        const val KEY_ORDER_ID = "order_id"
        const val KEY_TYPE = "print_type"
        const val KEY_MESSAGE = "message"

        fun enqueue(context: Context, orderId: Int, type: String = "invoice") {
            val data = Data.Builder()
                .putInt(KEY_ORDER_ID, orderId)
                .putString(KEY_TYPE, type)
                .build()

            val request = OneTimeWorkRequestBuilder<BluetoothPrintWorker>()
                .setInputData(data)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
                .build()

            // Jobs for the same printer address share one unique work chain and print in order.
            val session = SessionManager(context)
            // For example, the address "AA:BB:CC:DD:EE:FF" gives the name
            // "bluetooth_print_AABBCCDDEEFF".
            val uniqueWorkName = "bluetooth_print_" + session.printerAddress.replace(":", "")
            // APPEND_OR_REPLACE queues the new job behind the pending jobs for this name. If that
            // chain has already failed or been cancelled, it is replaced, so one failed print does
            // not block later ones.
            WorkManager.getInstance(context).enqueueUniqueWork(
                uniqueWorkName,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request,
            )
        }
    }
}
