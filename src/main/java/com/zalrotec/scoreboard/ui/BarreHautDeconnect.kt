/*
 * Closes the top-bar menu by clearing its flag, then calls Store.deconnecter(), in that order.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState
import com.zalrotec.scoreboard.data.Store

internal class BarreHautDeconnect(private val menuState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        Store.deconnecter()
    }
}
