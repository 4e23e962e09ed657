/*
 * Forwards each new string, together with the code state, to dialogueAjoutSetCode.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class AjoutCodeSaisie(
    private val code: MutableState<String>,
) : (String) -> Unit { override operator fun invoke(it: String) { dialogueAjoutSetCode(code, it) } }
