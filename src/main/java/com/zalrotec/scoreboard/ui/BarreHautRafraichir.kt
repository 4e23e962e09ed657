/*
 * Closes the top-bar menu, then starts Sync.synchroniser(true) in a new coroutine on the given
 * scope. invoke returns without waiting for the sync to finish.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState
import com.zalrotec.scoreboard.data.Sync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BarreHautRafraichir(
    private val scope: CoroutineScope,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        scope.launch { Sync.synchroniser(true) }
    }
}
