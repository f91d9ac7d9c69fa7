/*
 * A process-wide flag that StartLoadCoroutine checks before proceeding past the start screen.
 */
package org.lorbevex.evative.ui.start

object StartGate {
    var ready = false
}
