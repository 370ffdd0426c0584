/*
 * Global mutable playback position, playing flag and main-thread Handler.
 */
package com.garlavan.media

import android.os.Handler
import android.os.Looper

object PlayerState {

    var position: Long = 0

    var playing = true

    val mainHandler = Handler(Looper.getMainLooper())
}
