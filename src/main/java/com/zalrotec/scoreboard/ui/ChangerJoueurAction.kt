/*
 * A no-argument callback that passes the result of changerJoueur on the held Partie to jouer on
 * each call.
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.jeu.Partie

private class ChangerJoueurAction(private val partie: Partie) : () -> Unit {
    override fun invoke() {
        jouer(partie.changerJoueur())
    }
}
