/*
 * A callback that sets fauteState to true on each call; this class never sets it back to false.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

private class FauteOuvrir(private val fauteState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        fauteState.value = true
    }
}
