package com.garleza.superapp

import android.app.Application
import com.garleza.superapp.i18n.AppLocaleStore

class Emali2Application : Application() {
    /**
     * This runs before any activity, service or receiver is created.
     */
    override fun onCreate() {
        super.onCreate()
        // Apply the stored app locale before any activity is created.
        AppLocaleStore(this).applyStoredLocaleIfNeeded()
    }
}
