/*
 * Runs blocking work on a pool of six threads and delivers its result to the main thread.
 */
package com.renvinor.player.loja.util

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executors

/** Trabalho bloqueante em background e resultado na main thread. */
object Bg {
    private val exec = Executors.newFixedThreadPool(6)
    private val main = Handler(Looper.getMainLooper())
    fun <T> run(work: () -> T, done: (T?) -> Unit) {
        exec.execute {
            // A throwing work and one that returns null look the same to done.
            val r = try { work() } catch (_: Throwable) { null }
            main.post { try { done(r) } catch (_: Throwable) {} }
        }
    }
    fun ui(block: () -> Unit) = main.post { block() }
}
