package com.renvinor.player.loja.ui

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.LinearLayout
import com.renvinor.player.loja.App
import com.renvinor.player.loja.BuildConfig
import com.renvinor.player.loja.Prefs
import com.renvinor.player.loja.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val store = BuildConfig.DEFAULT_LOJA

    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(store)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun MainActivity.menuItem(id: Int) = views().toolbar.menu.findItem(id)

    @Test
    fun startLoadsTheStoreOrReopensTheLastPage() {
        val a = start()
        assertTrue(a.application is App)
        assertEquals("$store?r=0", a.loaded())
        assertEquals(View.GONE, a.views().tCode.visibility)
        Prefs.lastUrl = "$store?r=0&q=7"
        assertEquals("$store?r=0&q=7", start().loaded())
    }

    @Test
    fun browsingRemembersStorePagesAndBackWalksHistory() {
        val a = start()
        val v = a.views()
        a.client().onPageStarted(v.web, "$store?r=0&q=5", null)
        assertEquals(View.VISIBLE, v.progress.visibility)
        a.client().onPageStarted(v.web, "https://elsewhere.example/", null)
        a.client().onPageFinished(v.web, "https://elsewhere.example/")
        assertEquals(View.GONE, v.progress.visibility)
        assertEquals("$store?r=0&q=5", Prefs.lastUrl)

        shadowOf(v.web).setCanGoBack(true)
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(v.web).goBackInvocations)
        assertFalse(a.isFinishing)
        shadowOf(v.web).setCanGoBack(false)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun loadErrorsShowTheErrorBoxAndRetryReloads() {
        val a = start()
        val v = a.views()
        a.client().onReceivedError(v.web, request(false), null)
        assertEquals(View.GONE, v.errorBox.visibility)
        a.client().onReceivedError(v.web, request(true), null)
        assertEquals(View.VISIBLE, v.errorBox.visibility)
        v.web.loadUrl("about:blank")
        v.btnRetry.performClick()
        assertEquals(View.GONE, v.errorBox.visibility)
        assertEquals("$store?r=0", a.loaded())

        val cert = SslCertificate("loja", "ca", "2026-01-01", "2027-01-01")
        a.client().onReceivedSslError(v.web, null, SslError(SslError.SSL_UNTRUSTED, cert, "https://bad.example/x"))
        assertEquals(View.VISIBLE, v.errorBox.visibility)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(bad.example)"))
    }

    @Test
    fun searchByAppCode() {
        Prefs.resellerCode = "5"
        val a = start()
        val v = a.views()
        assertTrue(v.toolbar.menu.performIdentifierAction(R.id.menu_buscar, 0))
        assertEquals(View.VISIBLE, v.tCode.visibility)
        v.btnBuscar.performClick()
        assertEquals("Digite o código do app.", ShadowToast.getTextOfLatestToast())
        assertEquals("$store?r=5", a.loaded())

        v.codigo.setText(" 12 a ")
        v.btnBuscar.performClick()
        assertEquals("$store?r=5&q=12+a", a.loaded())
        assertEquals(View.GONE, v.tCode.visibility)

        a.onKeyDown(KeyEvent.KEYCODE_SEARCH, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH))
        assertEquals(View.VISIBLE, v.tCode.visibility)
        v.codigo.setText("7")
        v.codigo.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("$store?r=5&q=7", a.loaded())
    }

    @Test
    fun toolbarMenuHasItsThreeItems() {
        val a = start()
        a.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        val titles = listOf(R.id.menu_buscar, R.id.menu_atualizar, R.id.menu_ajustes).map { a.menuItem(it).title }
        assertEquals(listOf("Buscar", "Atualizar", "Ajustes"), titles)
        assertNull(a.views().toolbar.title)

        a.views().web.loadUrl("about:blank")
        a.views().toolbar.menu.performIdentifierAction(R.id.menu_atualizar, 0)
        assertEquals("$store?r=0", a.loaded())
        assertTrue(a.views().swipe.isRefreshing)
        a.views().toolbar.menu.performIdentifierAction(R.id.menu_ajustes, 0)
        assertEquals("Ajustes da loja", dialog().title())
    }

    @Test
    fun settingsSaveTheStoreAndResellerCode() {
        val a = start()
        Prefs.lastUrl = "$store?r=0&q=9"
        fun save(url: String, code: String) {
            a.views().toolbar.menu.performIdentifierAction(R.id.menu_ajustes, 0)
            val fields = dialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as LinearLayout
            (fields.getChildAt(0) as EditText).setText(url)
            (fields.getChildAt(1) as EditText).setText(code)
            dialog().click(BUTTON_POSITIVE)
        }
        save("http://nova.example/loja.php", "8")
        assertEquals("URL inválida. Use https://", ShadowToast.getTextOfLatestToast())
        assertEquals(store, Prefs.lojaUrl)
        assertEquals("0", Prefs.resellerCode)

        save("https://nova.example/loja.php", "8")
        assertEquals("https://nova.example/loja.php?r=8", a.loaded())
        assertEquals("", Prefs.lastUrl)
        save("https://nova.example/loja.php", "")
        assertEquals("0", Prefs.resellerCode)

        a.views().toolbar.menu.performIdentifierAction(R.id.menu_ajustes, 0)
        dialog().click(BUTTON_NEGATIVE)
        val privacy = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals(BuildConfig.PRIVACY_URL, privacy.dataString)
    }

    @Test
    fun linksOpenOutsideOrAskToInstall() {
        val a = start()
        val web = a.views().web
        for (url in listOf("market://details?id=x", "https://play.google.com/store/apps", "tel:123", "mailto:a@b.example")) {
            assertTrue(a.client().shouldOverrideUrlLoading(web, url))
            assertEquals(url, shadowOf(a).nextStartedActivity.dataString)
        }
        assertFalse(a.client().shouldOverrideUrlLoading(web, "$store?r=0&q=3"))

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(a.client().shouldOverrideUrlLoading(web, "tel:123"))
        assertEquals("Não foi possível abrir o link.", ShadowToast.getTextOfLatestToast())

        for (url in listOf("https://x.example/app.apk", "https://x.example/odjapi.php?action=loja_apk&codigo=3")) {
            assertTrue(a.client().shouldOverrideUrlLoading(web, url))
            assertEquals("Instalar aplicativo", dialog().title())
            dialog().click(BUTTON_NEGATIVE)
        }
        shadowOf(web).downloadListener.onDownloadStart("https://x.example/d", "", "", "", 0)
        assertEquals("Instalar aplicativo", dialog().title())
    }
}
