/*
 * Holds app-wide state in singleton objects: the start check result as observable LiveData, and
 * the mod and affiliate lists, which outlive activity recreation.
 */
package org.lorbevex.evative.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ModsViewModel : ViewModel() {
    var loadState: LoadState? = null
}

data class CheckData(val status: Boolean, val url: String?)

class Item(val title: CharSequence, val url: String)

object CheckCache {
    val checkData = MutableLiveData<CheckData>()
}

object ModsCache {
    val mods = mutableListOf<Item>()
}

object AffiliatesCache {
    val affiliates = mutableListOf<Item>()
}
