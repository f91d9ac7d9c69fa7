/*
 * A minimal binding for the start screen that only keeps the inflated root; inflate forwards its
 * arguments straight to LayoutInflater.
 */
package org.lorbevex.evative.ui.start

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import siren.head.mods.edition.R

class StartScreenBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            StartScreenBinding(inflater.inflate(R.layout.start_screen, parent, attachToParent))
    }
}
