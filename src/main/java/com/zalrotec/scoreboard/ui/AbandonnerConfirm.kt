/*
 * Passes false to scoreScreenSetAbandon first and only then calls Table.abandonner(), so the
 * abandon state is reset before the table is touched.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState
import com.zalrotec.scoreboard.jeu.Table

internal class AbandonnerConfirm(
    private val abandon: MutableState<Boolean>,
) : () -> Unit { override operator fun invoke() { scoreScreenSetAbandon(abandon, false); Table.abandonner() } }
