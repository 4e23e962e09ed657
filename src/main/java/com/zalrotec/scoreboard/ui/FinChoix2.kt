/*
 * Calls onTerminer with the constant 2 on each invocation.
 */
package com.zalrotec.scoreboard.ui

internal class FinChoix2(
    private val onTerminer: (Int) -> Unit,
) : () -> Unit { override operator fun invoke() { onTerminer(2) } }
