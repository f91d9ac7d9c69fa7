/*
 * Drives the start screen. The update check runs once and its result is stored in CheckCache
 * before loading starts. The load step moves on only once StartGate allows it. The update dialog's
 * button opens the given address.
 */
package org.lorbevex.evative.ui.start

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.StringRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.lorbevex.evative.data.CheckCache
import org.lorbevex.evative.data.CheckData
import org.lorbevex.evative.ui.mods.createRequestQueue
import siren.head.mods.edition.R
import kotlin.coroutines.resume

/** A failed or unreadable answer counts as a failed check with no address. */
suspend fun StartCheckCoroutine(startFragment: StartFragment) {
    // Skipped once any result is cached, so the network check runs at most once until checkData is
    // reset to null.
    if (CheckCache.checkData.value == null) {
        // Success and error both resume the same continuation, errors with null, which the !!
        // below turns into the default result.
        val answer = suspendCancellableCoroutine<String?> {
            startFragment.requireContext().createRequestQueue()
                .add(StringRequest(startFragment.getString(R.string.check_url), it::resume) { _ -> it.resume(null) })
        }
        // LiveData.setValue throws off the main thread, so this function must resume there.
        CheckCache.checkData.value = runCatching {
            // {"status":true,"url":null} gives CheckData(true, null), while a body lacking status
            // gives CheckData(false, null).
            JSONObject(answer!!).run { CheckData(getBoolean("status"), if (isNull("url")) null else getString("url")) }
        }.getOrDefault(CheckData(false, null))
    }
    StartFragment.startLoading(startFragment)
}

fun StartLoadCoroutine(startFragment: StartFragment) {
    // Does nothing while StartGate.ready is false.
    if (StartGate.ready) StartFragment.proceedOrUpdate(startFragment)
}

fun StartStatusCoroutine(startFragment: StartFragment) = startFragment.loadStatus()

fun UpdateClickListener(url: String, fragment: Fragment) =
    DialogInterface.OnClickListener { _, _ -> fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
