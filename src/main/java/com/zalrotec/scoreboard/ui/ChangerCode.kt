/*
 * Forwards each new string, together with the code state, to dialogueChangerSetCode.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class ChangerCode(
    private val code: MutableState<String>,
) : (String) -> Unit { override operator fun invoke(it: String) { dialogueChangerSetCode(code, it) } }
