/*
 * Downloads an APK into the app cache on a background thread while a modal progress dialog shows
 * the percentage. It then hands the file to the system installer through a content URI. Control
 * runs from downloadAndInstall through Bg.run, then to install on the main thread. The caller's
 * done callback gets false when any step fails and true only once the installer screen has been
 * started.
 */
package com.renvinor.player.loja.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Baixa um APK (ex.: a loja) e abre a tela de instalação. Usa o FileProvider
 * e, no Android 8+, cuida da permissão "instalar apps de fontes desconhecidas"
 * para este app.
 */
object ApkInstaller {

    /**
     * Shared by every download. The 120-second read timeout applies to each read from the socket,
     * not to the whole transfer, so a large file that keeps arriving is not cut off.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /** Baixa e dispara a instalação. [done] é chamado com o resultado (na main). */
    fun downloadAndInstall(activity: Activity, url: String, nomeApp: String, done: (Boolean) -> Unit) {
        // The dialog is created and shown on the calling thread before the work starts, so this
        // has to be called from the main thread. The user cannot cancel it; it is closed only in
        // the done branch below.
        val box = buildDialog(activity, "Baixando $nomeApp…")
        Bg.run(
            work = {
                try {
                    val req = Request.Builder().url(url).build()
                    val resp = client.newCall(req).execute()
                    // A non-2xx reply ends the work with null, which the done branch turns into
                    // done(false).
                    if (!resp.isSuccessful) { resp.close(); return@run null }
                    val body = resp.body ?: return@run null
                    // contentLength is -1 when the server sends no length. In that case the bar is
                    // never updated and stays indeterminate.
                    val total = body.contentLength()
                    // The name is fixed inside cacheDir, so each download overwrites the previous
                    // APK and only one such file is kept.
                    val dest = File(activity.cacheDir, "odj_loja_apk.apk")
                    FileOutputStream(dest).use { out ->
                        body.byteStream().use { input ->
                            val buf = ByteArray(8192)
                            var lido = 0L
                            while (true) {
                                val n = input.read(buf); if (n == -1) break
                                out.write(buf, 0, n); lido += n
                                if (total > 0) {
                                    // For example, 2,500,000 bytes read of 10,000,000 gives
                                    // 250,000,000 / 10,000,000 = 25. The multiplication is done in
                                    // Long, so large files do not overflow before the division.
                                    val pct = (lido * 100 / total).toInt()
                                    // Posted once per 8 KB chunk, because the bar may only be
                                    // touched on the main thread.
                                    Bg.ui { box.progress(pct) }
                                }
                            }
                        }
                    }
                    // Any exception during the request, read or write falls to the catch and
                    // yields null, so a partial file is never passed to install.
                    dest
                } catch (_: Exception) { null }
            },
            done = { arquivo ->
                box.dismiss()
                if (arquivo == null) done(false) else install(activity, arquivo, done)
            }
        )
    }

    /**
     * Runs on the main thread from the done branch. It either sends the user to the permission
     * settings or launches the installer. Nothing retries the install after the permission is
     * granted, so the caller gets false and the flow has to be run again.
     */
    private fun install(activity: Activity, file: File, done: (Boolean) -> Unit) {
        // Android 8+ precisa da permissão de instalar apps de fontes desconhecidas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()) {
            activity.toast("Permita instalar apps de fontes desconhecidas para concluir.")
            try {
                // Opens the per-app unknown-sources screen for this package. A failure to open it
                // is ignored, since the toast has already told the user what to do.
                activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}")))
            } catch (_: Exception) {}
            done(false)
            return
        }
        try {
            // The file is exposed as a content URI under the authority packageName +
            // ".fileprovider", because the installer cannot read this app's private cache
            // directly.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the URI, and NEW_TASK starts it in its
                // own task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(intent)
            // True means only that the installer screen opened, not that the user finished
            // installing.
            done(true)
        } catch (_: Exception) {
            activity.toast("Não foi possível abrir o instalador.")
            done(false)
        }
    }

    // ---- diálogo de progresso ----
    private class Box(val d: Dialog, val bar: ProgressBar) {
        /**
         * Leaving indeterminate mode on the first update turns the bar from a looping animation
         * into a filled bar.
         */
        fun progress(p: Int) { bar.isIndeterminate = false; bar.progress = p }
        /**
         * Wrapped in runCatching so that a dismiss which throws, for example once the activity has
         * gone away, does not escape.
         */
        fun dismiss() { runCatching { if (d.isShowing) d.dismiss() } }
    }

    private fun buildDialog(activity: Activity, msg: String): Box {
        // 26 dp converted to pixels, e.g. 26 * 3.0 = 78 px on a density-3 screen. The bar's top
        // margin is half of that.
        val pad = (26 * activity.resources.displayMetrics.density).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val txt = TextView(activity).apply { text = msg; setTextColor(0xFFFFFFFF.toInt()); textSize = 15f }
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            isIndeterminate = true; max = 100
        }
        root.addView(txt, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = pad / 2 })

        val d = Dialog(activity).apply {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            setContentView(root); setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The dialog takes 86% of the screen width, e.g. 1080 px gives 928 px (928.8
            // truncated).
            window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.86f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setGravity(Gravity.CENTER)
        }
        d.show()
        return Box(d, bar)
    }
}
