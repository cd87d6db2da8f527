/*
 * Initializes the preference store at process start, before anything reads Prefs.
 */
package com.renvinor.player.loja

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
    }
}
