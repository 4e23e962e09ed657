/*
 * Holds one fixed value v and passes it to onChoix.
 */
package com.zalrotec.scoreboard.ui

internal class FauteChoix(
    private val onChoix: (Int) -> Unit,
    private val v: Int,
) : () -> Unit { override operator fun invoke() { onChoix(v) } }
