package com.renvinor.player.loja

import android.graphics.Bitmap
import android.graphics.Canvas
import com.renvinor.player.loja.ui.dialog
import com.renvinor.player.loja.ui.idleUntil
import com.renvinor.player.loja.ui.loaded
import com.renvinor.player.loja.ui.message
import com.renvinor.player.loja.ui.start
import com.renvinor.player.loja.ui.title
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The README's start, not a test: Robolectric is the host. Points the store URL at -Dloja.url, launches the
 * manifest's launcher activity, lets the automatic update check answer, prints the screen (the latest toast) and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp {
    @Test
    fun run() {
        System.getProperty("loja.url")?.let { Prefs.lojaUrl = it }
        val activity = start()
        val end = System.currentTimeMillis() + 10_000
        idleUntil { ShadowDialog.getLatestDialog() != null || System.currentTimeMillis() > end }
        println("WebView: ${activity.loaded()}")
        ShadowDialog.getLatestDialog()?.let { println("Dialog: ${dialog().title()}\n  ${dialog().message()}") }
        if (ShadowToast.shownToastCount() > 0) println("Toast: ${ShadowToast.getTextOfLatestToast()}")

        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.window?.decorView?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
