/*
 * Calls scoreScreenSetAbandon with its abandon state and false, the opposite value to
 * AbandonOuvrir.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class AbandonnerAnnuler(
    private val abandon: MutableState<Boolean>,
) : () -> Unit { override operator fun invoke() { scoreScreenSetAbandon(abandon, false) } }
