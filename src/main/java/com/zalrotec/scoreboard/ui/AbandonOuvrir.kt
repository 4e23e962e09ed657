/*
 * Calls scoreScreenSetAbandon with its abandon state and true on each invocation.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class AbandonOuvrir(
    private val abandon: MutableState<Boolean>,
) : () -> Unit { override operator fun invoke() { scoreScreenSetAbandon(abandon, true) } }
