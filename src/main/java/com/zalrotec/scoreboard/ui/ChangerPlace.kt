/*
 * Is bound to one number n at construction; each call passes place and n to
 * dialogueChangerSetPlace.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.runtime.MutableState

internal class ChangerPlace(
    private val n: Int,
    private val place: MutableState<Int?>,
) : () -> Unit { override operator fun invoke() { dialogueChangerSetPlace(place, n) } }
