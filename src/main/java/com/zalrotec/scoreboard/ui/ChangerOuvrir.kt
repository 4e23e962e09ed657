/*
 * A callback that sets the held boolean Compose state to true; calling it again while the state is
 * already true changes nothing.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

private class ChangerOuvrir(private val changerState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        changerState.value = true
    }
}
