package com.renvinor.player.loja.util

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.provider.Settings
import com.renvinor.player.loja.ui.MainActivity
import com.renvinor.player.loja.ui.client
import com.renvinor.player.loja.ui.click
import com.renvinor.player.loja.ui.dialog
import com.renvinor.player.loja.ui.idleUntil
import com.renvinor.player.loja.ui.start
import com.renvinor.player.loja.ui.views
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApkInstallerTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /** Follows an APK link in the page and presses "Baixar". */
    private fun download(allowed: Boolean, response: MockResponse): MainActivity {
        val a = start()
        shadowOf(a.packageManager).setCanRequestPackageInstalls(allowed)
        server.enqueue(response)
        a.client().shouldOverrideUrlLoading(a.views().web, server.url("/apps/tv.apk").toString())
        dialog().click(BUTTON_POSITIVE)
        val progress = ShadowDialog.getLatestDialog()
        idleUntil { shadowOf(progress).hasBeenDismissed() }
        return a
    }

    @Test
    fun downloadOpensTheInstallerThroughTheFileProvider() {
        val a = download(true, MockResponse().setBody("APK"))
        val install = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertTrue(install.dataString!!.startsWith("content://com.renvinor.player.loja.fileprovider/"))
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("APK", File(a.cacheDir, install.data!!.lastPathSegment!!).readText())
        assertEquals("Abrindo o instalador…", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownSourcesNotAllowedOpensTheSetting() {
        val a = download(false, MockResponse().setBody("APK"))
        assertEquals("Permita instalar apps de fontes desconhecidas para concluir.", ShadowToast.getTextOfLatestToast())
        val setting = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.action)
        assertEquals("package:com.renvinor.player.loja", setting.dataString)
    }

    @Test
    fun failedDownloadStartsNoInstaller() {
        val a = download(true, MockResponse().setResponseCode(404))
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(ShadowToast.shownToastCount() > 0)
    }
}
