package com.brarazo.jurse

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

/**
 * Activates AppMetrica once per process, before any activity starts, so auto-tracking covers every
 * screen.
 */
class ApplicationMetrica : Application() {
    override fun onCreate() {
        super.onCreate()

        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
