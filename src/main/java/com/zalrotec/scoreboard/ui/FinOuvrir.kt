/*
 * Calls scoreScreenSetFin with its fin state and true on each invocation.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class FinOuvrir(
    private val fin: MutableState<Boolean>,
) : () -> Unit { override operator fun invoke() { scoreScreenSetFin(fin, true) } }
