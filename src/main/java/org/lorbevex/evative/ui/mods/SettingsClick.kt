/*
 * Builds a click listener that opens the system language settings from the given fragment.
 */
package org.lorbevex.evative.ui.mods

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment

fun settingsClick(fragment: Fragment, id: Int) =
    View.OnClickListener { fragment.startActivity(Intent(Settings.ACTION_LOCALE_SETTINGS)) }
