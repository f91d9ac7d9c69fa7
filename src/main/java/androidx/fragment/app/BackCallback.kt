package androidx.fragment.app

import androidx.activity.OnBackPressedCallback

fun backCallback(fragment: Fragment) =
    object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = fragment.requireActivity().finish()
    }
