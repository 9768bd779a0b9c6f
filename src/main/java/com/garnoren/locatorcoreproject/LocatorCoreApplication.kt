package com.garnoren.locatorcoreproject

import android.app.Application
import com.garnoren.locatorcoreproject.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application class that the manifest names; it starts DI before any screen or service runs.
 */
class LocatorCoreApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@LocatorCoreApplication)
            modules(appModule)
        }
    }
}
