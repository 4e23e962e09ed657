/*
 * Only when partie.actif is not 2, passes partie.changerJoueur() to scoreScreenJouer; otherwise
 * the call does nothing.
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.jeu.Partie

internal class JouerSiNonActif2(
    private val partie: Partie,
) : () -> Unit { override operator fun invoke() { if (partie.actif != 2) { scoreScreenJouer(partie.changerJoueur()) } } }
