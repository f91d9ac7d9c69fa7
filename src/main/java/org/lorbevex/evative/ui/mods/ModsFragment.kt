/*
 * Shows a list of mods with affiliate entries once both lists are available, fetching each with
 * Volley only when its cache is empty. onViewCreated sets up the list and Back handling, builds
 * the locale-dependent mods address, and queues one request for mods and one for affiliates.
 * showMods is the only place the adapter is attached, and it waits until both ModsCache and
 * AffiliatesCache hold data.
 */
package org.lorbevex.evative.ui.mods

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import org.lorbevex.evative.data.AffiliatesCache
import org.lorbevex.evative.data.ModsCache
import org.lorbevex.evative.data.ModsLoadState
import org.lorbevex.evative.data.ModsViewModel
import siren.head.mods.edition.R

class ModsFragment : Fragment() {
    companion object {
        const val INITIAL_STATE = 0
    }
    /**
     * Set in onCreateView and not cleared in this class, so the !! reads below depend on
     * onCreateView having run first.
     */
    private var binding: ModsScreenBinding? = null
    /**
     * Scoped to the activity, so it is the same instance other fragments in that activity see;
     * onCreateView sets its loadState each time the view is created.
     */
    val viewModel: ModsViewModel by activityViewModels()

    /**
     * Created on first use, which must happen while the fragment is attached because
     * requireContext throws otherwise; both requests then share this queue.
     */
    private val requestQueue: RequestQueue by lazy { requireContext().createRequestQueue() }

    fun showMods() {
        // Returns early once an adapter exists, so repeated calls do no harm: when both caches are
        // already filled, onViewCreated calls this twice and only the first call builds the list.
        if (binding!!.recyclerViewMods.adapter != null) return

        // The list is shown only once both the mods and the affiliates have been loaded.
        if (ModsCache.mods.isNotEmpty() && AffiliatesCache.affiliates.isNotEmpty()) {
            // The download and affiliate handlers use the same type and the same fragment, and
            // differ only in the integer passed.
            binding!!.recyclerViewMods.adapter = ModsAdapter(
                mods = ModsCache.mods,
                affiliates = AffiliatesCache.affiliates,
                buttonDownloadClick = ModClickHandler(this, 0),
                buttonAffiliateClick = ModClickHandler(this, 1),
            )
            // The spinner stays visible until this point, that is, until both data sets are
            // present.
            binding!!.progressBarMods.visibility = View.INVISIBLE
            binding!!.recyclerViewMods.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ModsScreenBinding.inflate(inflater, container, false)
        viewModel.loadState = ModsLoadState
        return binding!!.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (binding != null) {
            requireActivity().onBackPressedDispatcher
                .addCallback(viewLifecycleOwner, backCallback(this))

            binding!!.recyclerViewMods.layoutManager = LinearLayoutManager(requireContext())
            // A request is sent only when no mods are cached; otherwise the cached list can be
            // shown at once.
            if (ModsCache.mods.isEmpty()) {
                val modsIds = requireContext().resources.getString(R.string.mods_ids)
                // On API 24 and newer the first locale comes from the platform locale list; on
                // older versions it comes from the single legacy locale.
                val locales =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        LocaleListCompat.wrap(
                            Resources.getSystem().configuration.locales
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        LocaleListCompat.create(
                            Resources.getSystem().configuration.locale
                        )
                    }
                // The base address depends on whether the system language is Russian.
                val url =
                    if (locales.get(0)
                            ?.language == "ru"
                    ) {
                        // The first six characters of the decoded text are dropped, and the rest
                        // is the base address to which the posts query is appended.
                        Base64.decode("YmFzZTY0aHR0cHM6Ly9sdWNreW1vZHMucnUvcnUvd3AtanNvbi93cC92Mi8=", Base64.URL_SAFE)
                            .toString(Charsets.UTF_8).substring(
                                startIndex = 6
                            )
                    } else {
                        Base64.decode("YmFzZTY0aHR0cHM6Ly9sdWNreW1vZHMucnUvd3AtanNvbi93cC92Mi8=", Base64.URL_SAFE)
                            .toString(Charsets.UTF_8).substring(
                                startIndex = 6
                            )
                    } + "posts?include=$modsIds&per_page=100&orderby=include"
                // The query takes its post ids from the mods_ids string resource and asks for up
                // to 100 per page; the two callbacks are passed as Volley's success and error
                // listeners.
                requestQueue.add(
                    StringRequest(
                        url,
                        ModsRequestCallback(this, 0),
                        ModsRequestCallback(this, 1)
                    )
                )
            } else showMods()

            // Affiliates are requested separately from the mods branch, using the same pairing of
            // success and error listeners.
            if (AffiliatesCache.affiliates.isEmpty()) {
                requestQueue.add(
                    StringRequest(
                        Base64.decode("aHR0cHM6Ly9hZmZpbGlhdGVzLm1vcmUtYXBwcy5ydS9hcGkvcHJvamVjdHMvYXBwcy9OMTAw", Base64.URL_SAFE)
                            .toString(Charsets.UTF_8),
                        ModsRequestCallback(this, 2),
                        ModsRequestCallback(this, 3)
                    )
                )
            } else showMods()

            binding!!.settingsTv.setOnClickListener(settingsClick(this, 15))
        } else {
            viewLifecycleOwner.lifecycleScope.launch { ModsLoadCoroutine(this@ModsFragment) }
        }
    }
}
