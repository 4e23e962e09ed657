/*
 * Does nothing when invoked and holds no state, as a singleton object.
 */
package com.zalrotec.scoreboard.ui

internal object ChangerAucune : () -> Unit { override operator fun invoke() {} }
