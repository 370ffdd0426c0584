package com.garlavan.app

import com.garlavan.app.ui.splash.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start, as the host does it (README: `mvn -B -q test -Dtest=Start`): the backend stand-in on
 * 127.0.0.1, the Application and the launcher activity, then the screen the splash opens; prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val host = Host()
        var screen: android.app.Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        println("${screen.javaClass.simpleName}: ${host.texts(screen.window.decorView)}")
        screen = host.next()
        println("${screen.javaClass.simpleName}: ${host.texts(screen.window.decorView)}")
        host.stop()
    }
}
