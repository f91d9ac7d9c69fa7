/*
 * Builds an always-enabled back handler that finishes the hosting activity instead of navigating
 * back.
 */
package org.lorbevex.evative.ui.mods

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

fun backCallback(fragment: Fragment) =
    object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = fragment.requireActivity().finish()
    }
