/*
 * WorkManager job that runs one sync, returning success or asking for a retry.
 */
package com.zalrotec.scoreboard.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Reloads the store from disk when config is null, as in a fresh process.
        if (Store.config.value == null) Store.init(applicationContext)
        return if (Sync.synchroniser()) Result.success() else Result.retry()
    }
}
