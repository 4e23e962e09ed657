/*
 * Maps a row index to a lazy-list key by calling key(index, items[index]).
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.data.EntreeFile

internal class PanneauLateralKey(
    private val key: (Int, EntreeFile) -> Any,
    private val items: List<EntreeFile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
