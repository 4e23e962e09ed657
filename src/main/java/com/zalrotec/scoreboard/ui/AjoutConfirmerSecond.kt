/*
 * Has the same body as AjoutConfirmer: dialogueAjoutCode(code) is evaluated on each call and
 * passed with onFermer and erreur to dialogueAjoutAjouter.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class AjoutConfirmerSecond(
    private val code: MutableState<String>,
    private val onFermer: () -> Unit,
    private val erreur: MutableState<String>,
) : () -> Unit { override operator fun invoke() { dialogueAjoutAjouter(onFermer, erreur, dialogueAjoutCode(code)) } }
