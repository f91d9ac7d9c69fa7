/*
 * Runs the start screen: it marks StartGate ready, launches a status check, and then either shows
 * an update dialog or moves on to the mods list. The companion functions take the fragment as an
 * argument and check isAdded or cancel earlier work, because they may be called after the fragment
 * has detached. loadJob holds the current load coroutine, so that restarting the load or
 * destroying the view cancels it.
 */
package org.lorbevex.evative.ui.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lorbevex.evative.data.CheckCache
import org.lorbevex.evative.data.ModsViewModel
import org.lorbevex.evative.data.StartLoadState
import siren.head.mods.edition.R

class StartFragment : Fragment() {
    companion object {
        const val INITIAL_STATE = 0

        fun startLoading(startFragment: StartFragment) {
            // Cancelling any earlier job first means at most one load coroutine is tracked at a
            // time; it runs in the view lifecycle scope, so it also stops when the view is
            // destroyed.
            startFragment.loadJob?.cancel()
            startFragment.loadJob =
                startFragment.viewLifecycleOwner.lifecycleScope.launch {
                    StartLoadCoroutine(startFragment)
                }
        }

        fun proceedOrUpdate(startFragment: StartFragment) {
            if (!startFragment.isAdded) return

            // The gate is cleared here and set again in onViewCreated.
            StartGate.ready = false
            // A failed check that carries a download address asks the user to update instead of continuing.
            if (!CheckCache.checkData.value!!.status && !CheckCache.checkData.value!!.url.isNullOrEmpty()) {
                AlertDialog
                    .Builder(startFragment.requireContext())
                    .setTitle(startFragment.getString(R.string.update_app))
                    .setPositiveButton(
                        startFragment.getString(R.string.ok_load),
                        UpdateClickListener(
                            CheckCache.checkData.value!!.url ?: "",
                            startFragment,
                        ),
                    ).create()
                    .show()
            } else {
                // Popping up to and including the start destination removes it from the back
                // stack, so pressing Back on the mods list does not return here.
                startFragment.findNavController().navigate(
                    R.id.modsFragment,
                    null,
                    NavOptions.Builder().setPopUpTo(R.id.startFragment, true).build(),
                )
            }
        }
    }

    private var binding: StartScreenBinding? = null
    private var loadJob: Job? = null
    val viewModel: ModsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = StartScreenBinding.inflate(inflater, container, false)
        viewModel.loadState = StartLoadState
        return binding!!.root
    }

    fun loadStatus() {
        if (!isAdded) return

        viewLifecycleOwner.lifecycleScope.launch {
            StartCheckCoroutine(this@StartFragment)
        }
    }

    override fun onDestroyView() {
        loadJob?.run {
            children.forEach { it.cancel() }
            cancel()
        }
        super.onDestroyView()
        // Cleared after super so the binding no longer holds on to the destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (binding != null) {
            StartGate.ready = true
            loadStatus()
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                StartStatusCoroutine(this@StartFragment)
            }
        }
    }
}
