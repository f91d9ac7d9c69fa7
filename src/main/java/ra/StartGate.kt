package ra

object StartGate {
    var ready = false
}
