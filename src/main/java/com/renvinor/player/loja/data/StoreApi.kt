/*
 * Asks the store panel's odjapi.php endpoint whether an update exists for an app code and its
 * installed version, and maps the JSON reply into UpdateInfo. apiBase turns whatever store URL was
 * entered into the endpoint address. update builds the query and runs it on the calling thread
 * with one shared OkHttp client, turning every failure into null.
 */
package com.renvinor.player.loja.data

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

object StoreApi {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    data class UpdateInfo(
        val nome: String,
        val temUpdate: Boolean,
        val instalado: Boolean,
        val versionCode: Int,
        val versionName: String,
        val notas: String,
        val forcar: Boolean,
        val forcarPlay: Boolean,
        val playLink: String,
        val apkUrl: String,
        val paginaUrl: String
    )

    /** Gera o endereco da API dentro do painel de qualquer URL informada. */
    fun apiBase(lojaUrl: String): String {
        val u = lojaUrl.trim().substringBefore("#").substringBefore("?")
        // For example, host/painel/loja.php?x=1 becomes host/painel/odjapi.php,
        // host/p/odjapi.php/extra becomes host/p/odjapi.php, and a string with no slash yields
        // just /odjapi.php.
        return when {
            u.contains("odjapi.php") -> u.substringBefore("/odjapi.php") + "/odjapi.php"
            else -> u.substringBeforeLast('/', "") + "/odjapi.php"
        }
    }

    /** Consulta atualizacao. Falha de rede/HTTP/JSON => null. */
    fun update(lojaUrl: String, r: String, codigo: Int, instalado: Int): UpdateInfo? {
        val url = apiBase(lojaUrl) + "?action=loja_update" +
            "&r=" + enc(r) + "&codigo=" + codigo + "&instalado=" + instalado
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val body = resp.body?.string() ?: return null
                val j = JSONObject(body)
                // A reply without ok set to true counts as failure even with HTTP 200. Missing
                // fields then default to empty strings, false or 0.
                if (!j.optBoolean("ok", false)) return null
                UpdateInfo(
                    nome        = j.optString("nome"),
                    temUpdate   = j.optBoolean("tem_update", false),
                    instalado   = j.optBoolean("instalado", false),
                    versionCode = j.optInt("version_code", 0),
                    versionName = j.optString("version_name"),
                    notas       = j.optString("notas"),
                    forcar      = j.optBoolean("force", false),
                    forcarPlay  = j.optBoolean("forcar_play", false),
                    playLink    = j.optString("play_link"),
                    apkUrl      = j.optString("apk_url"),
                    paginaUrl   = j.optString("pagina_url")
                )
            }
        } catch (_: Exception) { null }
    }

    /**
     * Form-encodes the reseller code as UTF-8, so spaces become plus signs.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
