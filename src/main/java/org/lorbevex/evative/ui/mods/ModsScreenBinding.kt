/*
 * A hand-written binding for the mods screen that inflates its layout and looks up the list,
 * progress indicator and settings view once. Each lookup uses !!, so a layout lacking any of these
 * ids throws during construction.
 */
package org.lorbevex.evative.ui.mods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import siren.head.mods.edition.R

class ModsScreenBinding(val root: View) {
    val recyclerViewMods = root.findViewById<RecyclerView>(R.id.recyclerViewMods)!!
    val progressBarMods = root.findViewById<View>(R.id.progressBarMods)!!
    val settingsTv = root.findViewById<View>(R.id.settingsTv)!!

    companion object {
        /**
         * With attachToParent true and a parent given, LayoutInflater returns the parent, which
         * then becomes root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ModsScreenBinding(inflater.inflate(R.layout.mods_screen, parent, attachToParent))
    }
}
