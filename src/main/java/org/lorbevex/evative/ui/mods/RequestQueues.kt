/*
 * Lazily creates a single Volley queue and keeps it in a top-level variable; later calls return it
 * whatever context they pass.
 */
package org.lorbevex.evative.ui.mods

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley

private var sharedQueue: RequestQueue? = null

/** One queue for the app; server.base, when set, replaces the scheme and host of every address (see stubs/). */
fun Context.createRequestQueue(): RequestQueue = sharedQueue ?:
    Volley.newRequestQueue(this, HurlStack { url -> System.getProperty("server.base")?.let { url.replaceFirst(Regex("^\\w+://[^/]+"), it) } ?: url }).also { sharedQueue = it }
