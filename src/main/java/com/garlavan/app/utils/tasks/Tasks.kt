package com.garlavan.app.utils.tasks

import android.os.Handler
import android.os.Looper

/** Runs the task on the main thread: at once when called there, otherwise posted to it. */
fun runTask(task: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) task() else Handler(Looper.getMainLooper()).post(task)
}
