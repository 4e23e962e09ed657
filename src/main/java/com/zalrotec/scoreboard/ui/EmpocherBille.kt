/*
 * Calls partie.empocher with the given numero and passes its result to scoreScreenJouer.
 */
package com.zalrotec.scoreboard.ui

import com.zalrotec.scoreboard.jeu.Partie

internal class EmpocherBille(
    private val partie: Partie,
) : (Int) -> Unit { override operator fun invoke(numero: Int) { scoreScreenJouer(partie.empocher(numero)) } }
