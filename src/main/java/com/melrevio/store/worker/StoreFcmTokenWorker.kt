/*
 * Uploads the stored FCM token to the merchant API in a background job. `schedule` enqueues unique
 * work named "store_fcm_sync" with REPLACE, so only the newest request stays queued. `doWork`
 * reads the session when it runs, so the job sends the token held at that moment. It skips the
 * upload when the user is logged out or has no token, and it sorts API errors into permanent
 * failures or retries.
 */
package com.melrevio.store.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.util.SessionManager
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sends the store's FCM token to the merchant API while logged in.
 */
class StoreFcmTokenWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val session = SessionManager(applicationContext)
        // Returns success rather than failure so that nothing retries when there is nothing to
        // send.
        if (!session.loggedIn || session.fcmToken.isBlank()) return Result.success()

        return try {
            MerchantApi.get(applicationContext).saveFcmToken(session.fcmToken)
            Result.success()
        } catch (error: MerchantApi.ApiException) {
            // Client errors (4xx) are final except 408, 419 and 429. Those three and every other
            // status, including 5xx, retry with backoff from 20 seconds.
            if (error.statusCode in 400..499 && error.statusCode !in listOf(408, 419, 429)) Result.failure()
            else Result.retry()
        } catch (_: IOException) {
            // Unlike the print worker, this job puts no cap on retries after connection errors.
            Result.retry()
        }
    }

    companion object {
        fun schedule(context: Context) {
            val request = OneTimeWorkRequestBuilder<StoreFcmTokenWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20, TimeUnit.SECONDS)
                .build()
            // REPLACE cancels any queued or running sync before starting this one.
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                "store_fcm_sync",
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }
    }
}
