/*
 * Wraps a Partie as a no-argument callback that passes annuler's result to jouer.
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.jeu.Partie

private class AnnulerAction(private val partie: Partie) : () -> Unit {
    override fun invoke() {
        jouer(partie.annuler())
    }
}
