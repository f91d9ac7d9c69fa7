/*
 * A closed set of two singleton loading stages, start and mods.
 */
package org.lorbevex.evative.data

sealed class LoadState

object StartLoadState : LoadState()

object ModsLoadState : LoadState()
