/*
 * Closes the top-bar menu by clearing its flag, then runs the abandon callback passed in.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class BarreHautAbandon(
    private val onAbandon: () -> Unit,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        onAbandon()
    }
}
