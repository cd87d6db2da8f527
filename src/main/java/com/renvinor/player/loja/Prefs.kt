/*
 * Wraps one private SharedPreferences file as typed properties for the store URL, the reseller
 * code, the last URL and the record of a dismissed update screen. init must run before any
 * property is touched, because sp is lateinit and reading it earlier throws.
 */
package com.renvinor.player.loja

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var sp: SharedPreferences
    fun init(ctx: Context) { sp = ctx.applicationContext.getSharedPreferences("", Context.MODE_PRIVATE) }

    var lojaUrl: String
        get() = sp.getString("loja_url", BuildConfig.DEFAULT_LOJA) ?: BuildConfig.DEFAULT_LOJA
        set(v) = sp.edit().putString("loja_url", v.trim()).apply()

    var resellerCode: String
        get() = sp.getString("reseller_code", BuildConfig.DEFAULT_R) ?: BuildConfig.DEFAULT_R
        set(v) = sp.edit().putString("reseller_code", v.trim()).apply()

    // Dismiss da tela de update: guarda o versionCode que o user dispensou + timestamp.
    var updateDismissedCode: Int
        get() = sp.getInt("update_dismissed_code", 0)
        set(v) = sp.edit().putInt("update_dismissed_code", v).apply()

    var updateDismissedAt: Long
        get() = sp.getLong("update_dismissed_at", 0L)
        set(v) = sp.edit().putLong("update_dismissed_at", v).apply()

    /** Registra que a tela de update foi dispensada pra versionCode [code] agora. */
    fun rememberUpdateDismiss(code: Int) {
        // Writes the version code and the current epoch milliseconds as two separate apply calls.
        // Before any dismiss is recorded, both read back as 0.
        updateDismissedCode = code
        updateDismissedAt = System.currentTimeMillis()
    }

    var lastUrl: String
        get() = sp.getString("last_url", "") ?: ""
        set(v) = sp.edit().putString("last_url", v).apply()
}
