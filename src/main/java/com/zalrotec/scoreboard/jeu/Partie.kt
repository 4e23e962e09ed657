package com.zalrotec.scoreboard.jeu

import com.zalrotec.scoreboard.data.JoueurCache
import kotlin.math.abs
import kotlin.math.max

/**
 * État d'une partie de snooker.
 * Objet immuable : chaque action produit un nouvel état (ce qui rend l'annulation triviale).
 */
data class Partie(
    val j1: JoueurCache,                 // référence au joueur 1 (et ses records HB passés)
    val j2: JoueurCache,
    val debutMillis: Long,
    val serveurId: Int? = null,
    val score1: Int = 0,
    val score2: Int = 0,
    val actif: Int = 1,
    val maxBreak1: Int = 0,              // records atteints pendant la partie
    val maxBreak2: Int = 0,
    val log1: List<Int> = emptyList(),   // points empochés par tour (joueur 1)
    val log2: List<Int> = emptyList(),
    val freeBall: Boolean = false,
    val prochaine: String = "red",       // "red" ou "color" (phase des couleurs)
    val rouges: Int = 15,                // rouges restantes sur la table
    val phaseCouleurs: Boolean = false,
    val couleurRequise: Int = 2,         // en phase des couleurs : ordre jaune(2)→noire(7)
    val historique: List<Partie> = emptyList(),
    val message: String? = null,
) {
    /**
     * Sums the logged ball values, so a free-ball colour counts at full value here.
     */
    val break1: Int get() = log1.sum()
    val break2: Int get() = log2.sum()
    val ecart: Int get() = abs(score1 - score2)

    /** Points restants dans le cadre. */
    val reste: Int
        get() = if (!phaseCouleurs) rouges * 8 + 27 + (if (prochaine == "color") 7 else 0)
        else couleurRequise.rangeTo(7).sum()

    val joue: Boolean get() = score1 + score2 > 0

    /** Cette bille est-elle jouable selon la règle en cours ? */
    fun billeActive(valeur: Int): Boolean {
        if (freeBall) return true
        return if (!phaseCouleurs) {
            if (prochaine == "red") valeur == 1 && rouges > 0 else valeur != 1
        } else valeur == couleurRequise
    }

    /**
     * Stores a snapshot without its own history, so snapshots never nest; only the 50 most recent
     * are kept.
     */
    private fun memoriser(): Partie =
        copy(historique = (historique + this.copy(historique = emptyList(), message = null)).takeLast(50),
            message = null)

    private fun avecRecords(): Partie =
        copy(maxBreak1 = max(maxBreak1, break1), maxBreak2 = max(maxBreak2, break2))

    /** Empoche une bille de valeur [valeur] pour le joueur actif, avance les règles. */
    fun empocher(valeur: Int): Partie {
        var s = memoriser()
        // Under free ball a colour scores 1 but the log keeps its real value: potting black adds 1
        // point and logs 7.
        val pts = if (s.freeBall && valeur > 1) 1 else valeur
        s = if (s.actif == 1) s.copy(score1 = s.score1 + pts, log1 = s.log1 + valeur)
        else s.copy(score2 = s.score2 + pts, log2 = s.log2 + valeur)

        if (!s.phaseCouleurs) {
            // A red that is not a free ball removes one red and requires a colour next.
            if (valeur == 1 && !s.freeBall) s = s.copy(prochaine = "color",
                rouges = s.rouges - 1)
            else if (valeur > 1 || s.freeBall)
                // Once no reds remain, the colours phase begins at yellow (2). A free ball taken
                // while a red is on acts as a red, so a colour comes next.
                s = if (s.rouges == 0) s.copy(phaseCouleurs = true, couleurRequise = 2)
                else s.copy(prochaine = if (s.freeBall && s.prochaine == "red") "color" else "red")
        } else if (valeur == s.couleurRequise) s = s.copy(couleurRequise = s.couleurRequise + 1)

        // Free ball applies to one pot only.
        return s.copy(freeBall = false).avecRecords()
    }

    /** Faute : points à l'adversaire, changement de joueur et de bille. */
    fun faute(points: Int): Partie {
        val s = memoriser()
        val avecFaute = if (s.actif == 1) s.copy(score2 = s.score2 + points)
        else s.copy(score1 = s.score1 + points)
        return avecFaute.changerMain()
    }

    /** Changement de joueur : le nouveau joueur actif commence un break vide. */
    fun changerJoueur(): Partie = memoriser().changerMain()

    private fun changerMain(): Partie {
        // Only the incoming player's break is cleared.
        val s = if (actif == 1) copy(actif = 2, log2 = emptyList())
        else copy(actif = 1, log1 = emptyList())
        val cadre = if (s.rouges == 0) s.copy(phaseCouleurs = true) else s.copy(prochaine = "red")
        return cadre.copy(freeBall = false).avecRecords()
    }

    /**
     * Not stored in history, so undo does not revert this toggle.
     */
    fun basculerFreeBall(): Partie = copy(freeBall = !freeBall, message = null)

    /**
     * Restores the last snapshot with the remaining history; with an empty history, returns this
     * unchanged.
     */
    fun annuler(): Partie = historique.lastOrNull()?.copy(historique = historique.dropLast(1)) ?: this

    /** Le joueur vient de dépasser son ancien record HB. */
    fun record(joueur: Int): Boolean =
        if (joueur == 1) break1 > j1.hb && break1 > 0 else break2 > j2.hb && break2 > 0
}
