/*
 * Reads the code through dialogueAjoutCode at the moment of the click, then hands it with onFermer
 * and erreur to dialogueAjoutAjouter.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class AjoutConfirmer(
    private val code: MutableState<String>,
    private val onFermer: () -> Unit,
    private val erreur: MutableState<String>,
) : () -> Unit { override operator fun invoke() { dialogueAjoutAjouter(onFermer, erreur, dialogueAjoutCode(code)) } }
