package wa

sealed class LoadState

object StartLoadState : LoadState()

object ModsLoadState : LoadState()
