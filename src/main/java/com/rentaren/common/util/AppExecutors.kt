package com.rentaren.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import javax.inject.Inject

/**
 * Executors shared by the repositories; mainThread posts to the main looper.
 */
class AppExecutors @Inject constructor() {

    val mainThread: Executor = MainThreadExecutor()

    private class MainThreadExecutor : Executor {
        // Bound to the main looper at construction, so any thread may post and the command always
        // runs on the main thread.
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
