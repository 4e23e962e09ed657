/*
 * Draws lazy-list row i by passing the Echelle, the index and items[i] to LigneFile. An index
 * outside items throws.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalrotec.scoreboard.data.EntreeFile

internal class PanneauLateralItemContent(
    private val items: List<EntreeFile>,
    private val e: Echelle,
) {
    @Composable
    fun Content(scope: LazyItemScope, i: Int) {
        LigneFile(e, i, items[i])
    }
}
