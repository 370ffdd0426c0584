/*
 * Application that owns the app-wide Kodein container and starts the utility library when the app
 * is created.
 */
package com.garlavan.app

import android.app.Application
import android.content.Context
import app.di.appModule
import app.di.networkModule
import app.di.storageModule
import com.blankj.utilcode.util.Utils
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

class GarlavanApplication : Application(), KodeinAware {

    /**
     * Kodein.lazy builds the container on first use. It binds the application under the tag
     * ApplicationContext and imports the app, network and storage modules.
     */
    override val kodein = Kodein.lazy {
        import(androidXModule(this@GarlavanApplication))
        bind<Context>(tag = "ApplicationContext") with instance(this@GarlavanApplication)
        import(appModule)
        import(networkModule)
        import(storageModule)
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
