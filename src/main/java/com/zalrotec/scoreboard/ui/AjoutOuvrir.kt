/*
 * Calls scoreScreenSetAjout with its ajout state and true on each invocation.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class AjoutOuvrir(
    private val ajout: MutableState<Boolean>,
) : () -> Unit { override operator fun invoke() { scoreScreenSetAjout(ajout, true) } }
