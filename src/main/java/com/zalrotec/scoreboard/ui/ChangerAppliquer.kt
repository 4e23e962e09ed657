/*
 * Calls dialogueChangerAppliquer with onFermer, place, erreur and a null last argument, where
 * ChangerValider passes dialogueChangerCode(code) instead.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class ChangerAppliquer(
    private val onFermer: () -> Unit,
    private val place: MutableState<Int?>,
    private val erreur: MutableState<String>,
) : () -> Unit { override operator fun invoke() { dialogueChangerAppliquer(onFermer, place, erreur, null) } }
