/*
 * Asks the store server for the latest version in the background, then decides on the main thread
 * whether to show an update dialog. The result is filtered in order: a failed query, no newer
 * version, instalado false, then a recent postponement. Only manual checks turn these outcomes
 * into messages. Postponing stores the version and time in Prefs, which wasDismissed reads on
 * later checks. Accepting starts ApkInstaller.
 */
package com.renvinor.player.loja.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import com.renvinor.player.loja.BuildConfig
import com.renvinor.player.loja.Prefs
import com.renvinor.player.loja.data.StoreApi

/**
 * Confere se há versão nova da loja no servidor e, se houver, mostra o aviso.
 * Se a versão estiver marcada como forçada, o aviso não pode ser fechado e
 * volta a aparecer mais cedo depois de adiado. [manual] = true quando o usuário
 * clicou "verificar atualização" (mostra mensagens de "já está na versão mais
 * recente" etc.).
 */
object UpdateChecker {

    /** Por quanto tempo um adiamento vale. 6 horas. */
    private const val REMEMBER_MS = 6L * 60 * 60 * 1000
    /** Atualização forçada: re-pergunta a cada 20 min se o usuário adiar. */
    private const val FORCE_RETRY_MS = 20L * 60 * 1000

    fun check(activity: Activity, manual: Boolean = false) {
        // A null info covers both network errors and exceptions inside StoreApi.update, because
        // Bg.run maps throwables to null.
        Bg.run({ StoreApi.update(Prefs.lojaUrl, Prefs.resellerCode, BuildConfig.LOJA_CODIGO, BuildConfig.VERSION_CODE) }) { info ->
            if (info == null) {
                if (manual) activity.toast("Não foi possível verificar a atualização.")
                return@run
            }
            // A server version equal to or older than this build counts as up to date.
            if (info.versionCode <= BuildConfig.VERSION_CODE) {
                if (manual) activity.toast("Você já está na versão mais recente.")
                return@run
            }
            if (!info.instalado) {
                if (manual) activity.toast("Atualize pela loja depois de instalar.")
                return@run
            }
            // Não incomoda se o usuário já adiou esta versão. A forçada volta a
            // perguntar depois de um tempo; nas outras, a checagem manual ignora o adiamento.
            if (info.forcar) {
                // A forced update stays quiet for only 20 minutes after a postponement, even on a
                // manual check. Postponed 15 minutes ago it is silent; 21 minutes ago it shows
                // again. A non-forced update stays quiet for 6 hours, but a manual check bypasses
                // that. Because the test is code <= stored code, postponing a newer version also
                // silences older ones.
                if (wasDismissed(info.versionCode, FORCE_RETRY_MS)) return@run
            } else if (wasDismissed(info.versionCode, REMEMBER_MS) && !manual) return@run

            val b = AlertDialog.Builder(activity)
                .setTitle("Atualização da loja (v${if (info.versionName.isNotEmpty()) info.versionName else info.versionCode})")
                .setMessage(info.notas.ifEmpty { "Uma nova versão da loja está disponível." })
                .setPositiveButton("Atualizar agora") { _, _ ->
                    if (info.apkUrl.isNotEmpty()) {
                        // The completion callback is empty, so a failed download ends with the
                        // dialog closed and no further message from here.
                        ApkInstaller.downloadAndInstall(activity, info.apkUrl, "a loja") {}
                    } else activity.toast("Link de atualização indisponível.")
                }
            if (info.forcar) {
                // Not cancelable, so back or an outside tap cannot close it. Only this button,
                // which records the postponement, or the update button can close it.
                b.setNegativeButton("Mais tarde") { _, _ -> Prefs.rememberUpdateDismiss(info.versionCode) }
                b.setCancelable(false)
            } else {
                // A cancelable dialog closed with back or an outside tap records nothing, so it
                // reappears on the next check.
                b.setNegativeButton("Depois") { _, _ -> Prefs.rememberUpdateDismiss(info.versionCode) }
                b.setCancelable(true)
            }
            b.show()
        }
    }

    /** True se essa versão já foi adiada e o intervalo ainda não passou. */
    private fun wasDismissed(code: Int, maxAge: Long): Boolean =
        code <= Prefs.updateDismissedCode &&
            (System.currentTimeMillis() - Prefs.updateDismissedAt) < maxAge

    /** Abre um link em outro app (ex.: navegador). */
    fun abrirExterno(activity: Activity, url: String) {
        // A URL with no app to handle it throws, and that becomes a toast.
        try { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        catch (_: Exception) { activity.toast("Não foi possível abrir o link.") }
    }
}
