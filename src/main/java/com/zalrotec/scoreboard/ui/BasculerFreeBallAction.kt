/*
 * A no-argument callback that hands the result of basculerFreeBall on the held Partie to jouer.
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.jeu.Partie

private class BasculerFreeBallAction(private val partie: Partie) : () -> Unit {
    override fun invoke() {
        jouer(partie.basculerFreeBall())
    }
}
