/*
 * Shared action for top-bar entries that must do nothing when invoked.
 */
package com.zalrotec.scoreboard.ui

internal object BarreHautEmpty : () -> Unit {
    override fun invoke() = Unit
}
