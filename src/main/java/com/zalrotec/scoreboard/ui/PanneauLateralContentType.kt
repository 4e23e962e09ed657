package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.data.EntreeFile

// Aucun type de contenu : toutes les lignes sont du même genre.
internal class PanneauLateralContentType(private val items: List<EntreeFile>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read throws on an out-of-range index. Its value is discarded.
        items[index]
        return null
    }
}
