package com.renvinor.player.loja.util

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import com.renvinor.player.loja.Prefs
import com.renvinor.player.loja.R
import com.renvinor.player.loja.ui.MainActivity
import com.renvinor.player.loja.ui.click
import com.renvinor.player.loja.ui.dialog
import com.renvinor.player.loja.ui.message
import com.renvinor.player.loja.ui.start
import com.renvinor.player.loja.ui.title
import com.renvinor.player.loja.ui.views
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val server = MockWebServer()
    /** The panel holds each request until the test gives it its answer. */
    private val answers = LinkedBlockingQueue<MockResponse>()
    private lateinit var a: MainActivity

    @Before
    fun startOnPanel() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answers.take()
        }
        server.start()
        Prefs.lojaUrl = server.url("/painel/loja.php").toString()
        Prefs.resellerCode = "5"
        a = start()
    }

    @After
    fun stop() = server.shutdown()

    /** Answers the check waiting on the panel and handles the answer; true when it showed a dialog. */
    private fun answer(ok: Boolean = true, versionCode: Int = 3, instalado: Boolean = true, force: Boolean = false): Boolean {
        val shown = ShadowDialog.getShownDialogs().size
        answers.put(MockResponse().setBody(JSONObject()
            .put("ok", ok).put("instalado", instalado).put("tem_update", versionCode > 2)
            .put("version_code", versionCode).put("version_name", "1.1").put("notas", "Novidades")
            .put("force", force).put("apk_url", server.url("/loja.apk")).toString()))
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (main.isIdle) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(10) }
        main.idle()
        return ShadowDialog.getShownDialogs().size > shown
    }

    /** "Atualizar loja" in the settings dialog. */
    private fun checkManually() {
        a.views().toolbar.menu.performIdentifierAction(R.id.menu_ajustes, 0)
        dialog().click(BUTTON_NEUTRAL)
    }

    @Test
    fun startAsksThePanelAndOffersANewerVersion() {
        assertTrue(answer())
        assertEquals("/painel/odjapi.php?action=loja_update&r=5&codigo=1&instalado=2", server.takeRequest().path)
        assertEquals("Atualização da loja (v1.1)", dialog().title())
        assertEquals("Novidades", dialog().message())
        assertTrue(shadowOf(dialog()).isCancelable)

        answers.put(MockResponse().setBody("APK"))
        dialog().click(BUTTON_POSITIVE)
        assertEquals("/loja.apk", server.takeRequest().path)
    }

    @Test
    fun postponedUpdatesWaitTheirTime() {
        assertTrue(answer())
        dialog().click(BUTTON_NEGATIVE)
        UpdateChecker.check(a)
        assertFalse(answer())
        checkManually()
        assertTrue(answer())
        Prefs.updateDismissedAt -= 7 * 60 * 60 * 1000
        UpdateChecker.check(a)
        assertTrue(answer())

        UpdateChecker.check(a)
        assertTrue(answer(force = true))
        assertFalse(shadowOf(dialog()).isCancelable)
        dialog().click(BUTTON_NEGATIVE)
        checkManually()
        assertFalse(answer(force = true))
        Prefs.updateDismissedAt -= 21 * 60 * 1000
        UpdateChecker.check(a)
        assertTrue(answer(force = true))
    }

    @Test
    fun manualCheckSaysWhyThereIsNoUpdate() {
        assertFalse(answer(versionCode = 2))
        checkManually()
        answer(ok = false)
        assertEquals("Não foi possível verificar a atualização.", ShadowToast.getTextOfLatestToast())
        checkManually()
        answer(versionCode = 2)
        assertEquals("Você já está na versão mais recente.", ShadowToast.getTextOfLatestToast())
        checkManually()
        answer(instalado = false)
        assertEquals("Atualize pela loja depois de instalar.", ShadowToast.getTextOfLatestToast())
    }
}
