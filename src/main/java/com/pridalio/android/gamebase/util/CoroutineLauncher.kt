/*
 * Runs labelled suspend blocks in one shared background scope that is never cancelled.
 */
package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs blocks on a background dispatcher. The label names the coroutine and is logged with an
 * uncaught failure, which does not stop other blocks.
 */
object CoroutineLauncher {
    private const val TAG = "CoroutineLauncher"

    private val failureHandler = CoroutineExceptionHandler { context, throwable ->
        Logger.e(TAG, "Uncaught exception in ${context[CoroutineName]?.name}: $throwable")
    }

    /**
     * SupervisorJob keeps one failed block from cancelling the scope or its other blocks.
     * Dispatchers.IO allows blocking calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + failureHandler)

    /**
     * The returned Job lets a caller cancel or join a single block.
     */
    fun launch(label: String, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(CoroutineName(label), block = block)
}
