/*
 * Calls onTerminer with the constant 1 on each invocation.
 */
package com.zalrotec.scoreboard.ui

internal class FinChoix1(
    private val onTerminer: (Int) -> Unit,
) : () -> Unit { override operator fun invoke() { onTerminer(1) } }
