/*
 * Calls onTerminer with the constant 0 on each invocation.
 */
package com.zalrotec.scoreboard.ui

internal class FinChoix0(
    private val onTerminer: (Int) -> Unit,
) : () -> Unit { override operator fun invoke() { onTerminer(0) } }
