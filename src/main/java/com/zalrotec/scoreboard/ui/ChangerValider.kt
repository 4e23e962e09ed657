/*
 * Evaluates dialogueChangerCode(code) on every call and passes the result, with onFermer, place
 * and erreur, to dialogueChangerAppliquer, where ChangerAppliquer passes null in that position.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class ChangerValider(
    private val code: MutableState<String>,
    private val onFermer: () -> Unit,
    private val place: MutableState<Int?>,
    private val erreur: MutableState<String>,
) : () -> Unit { override operator fun invoke() { dialogueChangerAppliquer(onFermer, place, erreur, dialogueChangerCode(code)) } }
