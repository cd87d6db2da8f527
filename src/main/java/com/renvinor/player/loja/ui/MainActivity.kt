/*
 * Shows a store web page in a WebView and controls where its links go. The store URL comes from
 * urlLoja, which adds the reseller code and an optional search code, and it is loaded by
 * recarregar or by the search box. Each navigation passes through tratarUrl. It sends store, phone
 * and mail links to other apps, and sends APK links to an install prompt. The WebViewClient shows
 * and hides the progress bar, the swipe spinner and the error box. Pages under the store base are
 * saved in Prefs.lastUrl and reopened on a fresh launch. The settings dialog rewrites the URL and
 * the code, clears that saved page and reloads.
 */
package com.renvinor.player.loja.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.renvinor.player.loja.BuildConfig
import com.renvinor.player.loja.Prefs
import com.renvinor.player.loja.R
import com.renvinor.player.loja.databinding.ActivityMainBinding
import com.renvinor.player.loja.util.ApkInstaller
import com.renvinor.player.loja.util.UpdateChecker
import com.renvinor.player.loja.util.toast
import java.net.URLEncoder

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * True while errorBox is shown after a main-frame or SSL error. onPageFinished uses it to hide
     * the box once, and recarregar resets it.
     */
    private var erroVisivel = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupWeb()
        setupBusca()

        // Both pull-to-refresh and retry load the store root again with the spinner on, not the
        // current page.
        binding.swipe.setOnRefreshListener { recarregar(true) }
        binding.btnRetry.setOnClickListener { recarregar(true) }

        // Back goes through WebView history first and closes the activity only when there is no
        // page to go back to.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.web.canGoBack()) binding.web.goBack() else finish()
            }
        })

        // Runs only on a fresh start, so nothing is loaded here on recreation. An empty lastUrl,
        // as on first launch or after saving settings, falls back to the store root without the
        // spinner.
        if (savedInstanceState == null) {
            val ultima = Prefs.lastUrl
            if (ultima.isNotEmpty()) binding.web.loadUrl(ultima) else recarregar(false)
        }

        // Runs on every onCreate, recreation included.
        UpdateChecker.check(this)
    }

    override fun onResume() {
        super.onResume()
        // Passes the activity's resume and pause on to the WebView, which has no lifecycle of its
        // own.
        binding.web.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.web.onPause()
    }

    // A tecla de busca do controle abre a busca por codigo.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            focarBusca()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // The action bar rebuilds the toolbar's menu from here.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_loja, menu)
        return true
    }

    // ------------------------------------------------------------------- UI
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The same menu is also inflated straight into the toolbar. Its clicks are handled by this
        // listener, and any other id returns false so default handling goes on.
        binding.toolbar.inflateMenu(R.menu.menu_loja)
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_buscar -> { focarBusca(); true }
                R.id.menu_atualizar -> { recarregar(true); true }
                R.id.menu_ajustes -> { abrirAjustes(); true }
                else -> false
            }
        }
    }

    /**
     * Shows the hidden code box and selects its old text, so typing replaces the previous code.
     */
    private fun focarBusca() {
        binding.tCode.visibility = View.VISIBLE
        binding.codigo.requestFocus()
        binding.codigo.selectAll()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWeb() {
        binding.web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            // Lets store media play without a tap.
            mediaPlaybackRequiresUserGesture = false
            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
        }

        binding.web.webViewClient = object : WebViewClient() {
            // Se o download vier por link direto (.apk), instala da mesma forma.
            @Deprecated("API < 23")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                url != null && tratarUrl(url)

            // A null request or URL gives false, so the WebView loads the page itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                request?.url?.toString()?.let { tratarUrl(it) } ?: false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progress.visibility = View.VISIBLE
                if (url != null && url.startsWith(Prefs.lojaUrl.substringBefore("?"))) {
                    Prefs.lastUrl = url
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progress.visibility = View.GONE
                binding.swipe.isRefreshing = false
                // The flag makes this hide the box only when an error had shown it.
                if (erroVisivel) {
                    erroVisivel = false
                    binding.errorBox.visibility = View.GONE
                }
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?,
            ) {
                // So mostra o aviso de erro para falha do recurso principal (a pagina).
                if (request?.isForMainFrame != true) return
                binding.progress.visibility = View.GONE
                binding.swipe.isRefreshing = false
                erroVisivel = true
                binding.errorBox.visibility = View.VISIBLE
            }

            @Deprecated("API < 23")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // On M and later the WebResourceRequest overload handles errors, so this returns
                // early and the error is not handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
                binding.progress.visibility = View.GONE
                binding.swipe.isRefreshing = false
                erroVisivel = true
                binding.errorBox.visibility = View.VISIBLE
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Nao aceita certificado invalido.
                handler?.cancel()
                // The host is used only for the message. If parsing fails it is null and the
                // message leaves out the parentheses.
                val host = error?.url?.let { runCatching { Uri.parse(it).host }.getOrNull() }
                // Posts the view changes to the UI thread.
                runOnUiThread {
                    erroVisivel = true
                    binding.errorBox.visibility = View.VISIBLE
                    toast("Conexao segura invalida${host?.let { " ($it)" }.orEmpty()}. Nao foi possivel abrir a loja.")
                }
            }
        }
        // Downloads the WebView starts on its own go to the same install prompt, whatever their
        // MIME type.
        binding.web.setDownloadListener { url, _, _, _, _ -> baixarApk(url) }
    }

    private fun tratarUrl(url: String): Boolean = when {
        // Links da loja Google Play abrem fora.
        url.startsWith("market://") -> { abrirExterno(url); true }
        url.contains("play.google.com") -> { abrirExterno(url); true }
        // Telefone / e-mail abrem fora.
        url.startsWith("tel:") || url.startsWith("mailto:") -> { abrirExterno(url); true }
        // APK: instala dentro do proprio app (sem abrir o navegador).
        url.endsWith(".apk") || url.contains("action=loja_apk") -> { baixarApk(url); true }
        else -> false
    }

    /**
     * If no app takes the intent, abrirNoNavegador sends the same intent again and shows a toast
     * if that fails too.
     */
    private fun abrirExterno(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // Fallback: tenta abrir no navegador.
            abrirNoNavegador(url)
        }
    }

    private fun abrirNoNavegador(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            toast("Não foi possível abrir o link.")
        }
    }

    /**
     * Clears the loading indicators, because no page will load for this URL. The download starts
     * only on "Baixar", and the toast appears only when the callback reports success.
     */
    private fun baixarApk(url: String) {
        binding.progress.visibility = View.GONE
        binding.swipe.isRefreshing = false
        AlertDialog.Builder(this)
            .setTitle("Instalar aplicativo")
            .setMessage("O download vai começar. Na próxima tela, permita a instalação de fontes desconhecidas para concluir.")
            .setPositiveButton("Baixar") { _, _ ->
                ApkInstaller.downloadAndInstall(this, url, "o app") { ok ->
                    if (ok) toast("Abrindo o instalador…")
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    // ----------------------------------------------------------------- busca
    private fun setupBusca() {
        binding.btnBuscar.setOnClickListener {
            // The code is trimmed. A blank code shows a toast and loads nothing.
            val q = binding.codigo.text?.toString()?.trim().orEmpty()
            if (q.isEmpty()) { toast("Digite o código do app."); return@setOnClickListener }
            binding.tCode.visibility = View.GONE
            hideKeyboard()
            binding.web.loadUrl(urlLoja(q))
        }
        // Any editor action, such as IME Done or Enter, runs the search as if the button were
        // pressed.
        binding.codigo.setOnEditorActionListener { _, _, _ -> binding.btnBuscar.performClick(); true }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.codigo.windowToken, 0)
        binding.codigo.clearFocus()
    }

    private fun urlLoja(q: String? = null): String {
        val base = Prefs.lojaUrl.trim()
        val sep = if (base.contains("?")) "&" else "?"
        val sb = StringBuilder(base).append(sep).append("r=").append(enc(Prefs.resellerCode))
        if (!q.isNullOrBlank()) sb.append("&q=").append(enc(q.trim()))
        return sb.toString()
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Clears any error before loading. The swipe spinner is shown only when the reload comes from
     * the user.
     */
    private fun recarregar(mostrarSpinner: Boolean) {
        erroVisivel = false
        binding.errorBox.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        binding.web.loadUrl(urlLoja())
        if (mostrarSpinner) binding.swipe.isRefreshing = true
    }

    // --------------------------------------------------------------- ajustes
    private fun abrirAjustes() {
        val ctx = this
        // 22dp in pixels. At density 2.0 this is 44 px at the sides and 22 px at the top.
        val pad = (22 * ctx.resources.displayMetrics.density).toInt()
        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
        }
        val etUrl = EditText(ctx).apply {
            hint = "URL da loja"; setText(Prefs.lojaUrl); setSingleLine()
        }
        val etR = EditText(ctx).apply {
            hint = "Código da revenda (0 = padrão)"; setText(Prefs.resellerCode)
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        }
        col.addView(etUrl); col.addView(etR)

        AlertDialog.Builder(ctx)
            .setTitle("Ajustes da loja")
            .setView(col)
            .setPositiveButton("Salvar") { _, _ ->
                val u = etUrl.text?.toString()?.trim().orEmpty()
                if (!u.startsWith("https://") || u.length <= 8) {
                    toast("URL inválida. Use https://"); return@setPositiveButton
                }
                Prefs.lojaUrl = u
                // An empty reseller code is stored as BuildConfig.DEFAULT_R.
                Prefs.resellerCode = etR.text?.toString()?.trim().orEmpty().ifEmpty { BuildConfig.DEFAULT_R }
                // Clearing lastUrl makes the next cold start open the new store root, and
                // recarregar loads it now.
                Prefs.lastUrl = ""
                toast("Ajustes salvos.")
                recarregar(false)
            }
            .setNeutralButton("Atualizar loja") { _, _ -> UpdateChecker.check(this, true) }
            .setNegativeButton("Privacidade") { _, _ ->
                UpdateChecker.abrirExterno(this, BuildConfig.PRIVACY_URL)
            }
            .show()
    }
}
