/*
 * Turns Volley string answers into Items, appends them to the shared mod or affiliate cache, and
 * asks the fragment to redraw. The adapter shows one flat list, mods first and then affiliates.
 * Clicks open an item's url by looking up its index in the caches themselves. That index only
 * matches when the adapter was built over those same cache lists.
 */
package org.lorbevex.evative.ui.mods

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray
import org.lorbevex.evative.data.AffiliatesCache
import org.lorbevex.evative.data.Item
import org.lorbevex.evative.data.ModsCache
import siren.head.mods.edition.R

fun ModsLoadCoroutine(modsFragment: ModsFragment) = modsFragment.showMods()

/** 0: the mods, 2: the affiliates; 1 and 3: their errors. */
class ModsRequestCallback(private val fragment: ModsFragment, private val kind: Int) : Response.Listener<String>, Response.ErrorListener {
    // Items are built in full before anything is added, so any parse failure adds nothing and is
    // routed to onErrorResponse(null). A parse failure includes a body that is not an array or an
    // object missing a key.
    override fun onResponse(response: String) {
        // A late answer for a detached fragment is dropped without touching the cache.
        if (!fragment.isAdded) return
        val items = runCatching {
            JSONArray(response).run {
                List(length()) {
                    getJSONObject(it).run {
                        // Mods carry their title as HTML under title.rendered, decoded to styled
                        // text, with link as the address. Every other kind reads plain name and
                        // url.
                        if (kind == 0) Item(HtmlCompat.fromHtml(getJSONObject("title").getString("rendered"), HtmlCompat.FROM_HTML_MODE_LEGACY), getString("link"))
                        else Item(getString("name"), getString("url"))
                    }
                }
            }
        }.getOrElse { return onErrorResponse(null) }
        (if (kind == 0) ModsCache.mods else AffiliatesCache.affiliates).addAll(items)
        // Appends rather than replaces, so the same answer delivered twice lists its items twice.
        fragment.showMods()
    }

    // Reached both from Volley and from a failed parse with null; requireContext throws when
    // detached, hence the isAdded guard.
    override fun onErrorResponse(error: VolleyError?) {
        if (fragment.isAdded) Toast.makeText(fragment.requireContext(), R.string.load_error, Toast.LENGTH_SHORT).show()
    }
}

class ModsAdapter(
    private val mods: List<Item>,
    private val affiliates: List<Item>,
    private val buttonDownloadClick: (Int) -> Unit,
    private val buttonAffiliateClick: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mod_item, parent, false)) {}

    override fun getItemCount() = mods.size + affiliates.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With 2 mods and 2 affiliates, position 3 gives isMod false and index 1, showing the
        // second affiliate and calling buttonAffiliateClick(1).
        val isMod = position < mods.size
        val index = if (isMod) position else position - mods.size
        holder.itemView.findViewById<TextView>(R.id.itemTitle)!!.text = (if (isMod) mods else affiliates)[index].title
        // The click receives the index within its own list, not the adapter position.
        holder.itemView.findViewById<TextView>(R.id.itemButton)!!.setOnClickListener { (if (isMod) buttonDownloadClick else buttonAffiliateClick)(index) }
    }
}

/**
 * Opens entry index as a view intent; kind 0 reads mods and any other kind reads affiliates.
 */
class ModClickHandler(private val fragment: ModsFragment, private val kind: Int) : (Int) -> Unit {
    override fun invoke(index: Int) =
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse((if (kind == 0) ModsCache.mods else AffiliatesCache.affiliates)[index].url)))
}
