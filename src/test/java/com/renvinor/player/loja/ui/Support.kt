package com.renvinor.player.loja.ui

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvinor.player.loja.databinding.ActivityMainBinding
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the manifest's launcher activity, as the launcher does. */
fun start(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(launch.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(cls, launch).setup().get()
}

fun MainActivity.views() = ActivityMainBinding.bind(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

fun MainActivity.client() = shadowOf(views().web).webViewClient

fun MainActivity.loaded(): String? = shadowOf(views().web).lastLoadedUrl

/** Runs the main looper until [done] holds; Bg's work runs on its own threads. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.click(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
