/*
 * Only when partie.actif is not 1, passes partie.changerJoueur() to scoreScreenJouer; otherwise
 * the call does nothing.
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.jeu.Partie

internal class JouerSiNonActif1(
    private val partie: Partie,
) : () -> Unit { override operator fun invoke() { if (partie.actif != 1) { scoreScreenJouer(partie.changerJoueur()) } } }
