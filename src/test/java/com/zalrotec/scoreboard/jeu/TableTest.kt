/*
 * Tests Table's rules on table 2 with a session the server refuses, so every operation Table
 * queues stays in Store.attente where the tests can read it. Table checks player codes against the
 * cached data and maintains the waiting list, the two players on the table and the queued
 * operations. The tests cover the waiting-list limits, who stays and who enters after terminer,
 * the errors of changerJoueur, and prixActuel choosing between the table's base price and its time
 * slots.
 */
package com.zalrotec.scoreboard.jeu

import com.zalrotec.scoreboard.Essai
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Tarif
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Règles de la table ; la session est refusée par le serveur, les opérations restent en file. */
class TableTest : Essai() {
    @Before
    fun installer() = connecter(table = 2, token = "hors-session")

    /**
     * Gives the ids of the two players in place, or null when no match is running.
     */
    private fun joueurs() = Store.partie.value?.let { listOf(it.j1.id, it.j2.id) }

    @Test
    fun limitesDeLaFile() {
        assertNull(Table.ajouterALaFile("ISN-000003"))
        // Codes are compared ignoring case and surrounding spaces, so this counts as the player
        // already added.
        assertEquals("Ce joueur est déjà sur la table ou en attente.", Table.ajouterALaFile("isn-000003 "))
        repeat(5) { assertNull(Table.ajouterALaFile("")) }          // un invité peut attendre plusieurs fois
        // One member plus five guests makes six entries, after which a known code is refused as
        // full.
        assertEquals("La liste d'attente est pleine.", Table.ajouterALaFile("ISN-000004"))
        // An unknown code is still reported as unknown while the list is full, so the code lookup
        // comes before the capacity check.
        assertTrue(Table.ajouterALaFile("ISN-999999")!!.startsWith("Code joueur inconnu"))
        val ajout = Store.attente.value.first()
        assertEquals(listOf("vainqueur_ajouter", 2, 13), listOf(ajout.type, ajout.table, ajout.joueur_id))
        // The local entry's op holds the uuid of its queued vainqueur_ajouter, which links the two
        // for the sync merge.
        assertEquals(ajout.uuid, Store.file.value.first().op)
        Store.setFile(emptyList())
        assertNull(Table.demarrer("ISN-000001", "ISN-000002", null))
        // A player already on the table counts as a duplicate, and later additions carry en_jeu
        // with the ids in play.
        assertEquals("Ce joueur est déjà sur la table ou en attente.", Table.ajouterALaFile("ISN-000001"))
        assertNull(Table.ajouterALaFile("ISN-000003"))
        assertEquals(listOf(11, 12), Store.attente.value.last().en_jeu)
    }

    @Test
    fun quiResteApresLeMatch() {
        Table.ajouterALaFile("ISN-000003")
        Table.ajouterALaFile("ISN-000004")
        Table.demarrer("ISN-000001", "ISN-000002", null)
        Store.setPartie(Store.partie.value!!.copy(score1 = 10, score2 = 30, maxBreak2 = 21))
        Table.terminer()
        // At 10–30 player 11 leaves, winner 12 moves to place 1 and the first waiting player, 13,
        // takes place 2.
        assertEquals(listOf(12, 13), joueurs())                    // le gagnant en place 1, le suivant entre
        assertEquals(listOf(14), Store.file.value.map { it.joueur_id })
        val m = Store.attente.value.single { it.type == "match" }
        // The queued match records both ids, both scores and both max breaks. mb1 is 0 because no
        // break was set for player 11.
        assertEquals(listOf(11, 12, 10, 30, 0, 21), listOf(m.j1, m.j2, m.s1, m.s2, m.mb1, m.mb2))
        assertEquals("Karim Alaoui 10 – 30 Yassine Benali", m.resume)
        Store.setPartie(Store.partie.value!!.copy(score1 = 5, score2 = 5))
        // On a 5–5 tie terminer(2) keeps the player in place 2 (13), who moves to place 1 while 14
        // enters.
        Table.terminer(2)                                           // égalité : Nadia reste
        assertEquals(listOf(13, 14), joueurs())
        Store.setPartie(Store.partie.value!!.copy(score1 = 0, score2 = 3))
        // With nobody waiting the match is still recorded and announced, but partie becomes null.
        Table.terminer()                                            // file vide : la table se libère
        assertNull(Store.partie.value)
        assertTrue(Table.annonce.value!!.startsWith("Match enregistré"))
        assertEquals(3, Store.attente.value.count { it.type == "match" })
        Table.ajouterALaFile("")                                    // un invité attend
        // A guest uses id 1, both in the waiting list and when starting with an empty code.
        Table.demarrer("", "ISN-000002", null)                      // un autre invité commence
        assertEquals(listOf(1), Store.file.value.map { it.joueur_id })
        Store.setPartie(Store.partie.value!!.copy(score2 = 3))
        Table.terminer()                                            // l'invité de la file entre
        // Winner 12 takes place 1 and the waiting guest enters place 2, which empties the list.
        assertEquals(listOf(12, 1), joueurs())
        assertTrue(Store.file.value.isEmpty())
    }

    @Test
    fun erreursDeChangerJoueur() {
        // Without a match changerJoueur does nothing and reports no error.
        assertNull(Table.changerJoueur(1, null))                   // pas de match : rien à changer
        Table.demarrer("ISN-000001", "ISN-000002", null)
        assertEquals("Personne n'est en attente.", Table.changerJoueur(1, null))
        assertTrue(Table.changerJoueur(1, "ISN-999999")!!.startsWith("Code joueur invalide"))
        assertEquals("Ce joueur est déjà sur la table.", Table.changerJoueur(1, "ISN-000002"))
        assertNull(Table.changerJoueur(2, ""))
        assertNull(Table.changerJoueur(1, ""))                     // un invité peut tenir les deux places
        assertEquals(listOf(1, 1), joueurs())
        Table.ajouterALaFile("ISN-000003")
        // A place other than 1 means place 2, and a null code takes the first waiting player, here
        // 13.
        assertNull(Table.changerJoueur(5, null))                    // toute autre place que 1 : la place 2
        assertEquals(listOf(1, 13), joueurs())
        assertTrue(Store.file.value.isEmpty())
    }

    @Test
    fun prixSelonLHeure() {
        // The slots are built around the current hour in this zone. hh(d) wraps past midnight, so
        // with h = 23, hh(2) gives 01:00.
        val h = SimpleDateFormat("HH", Locale.US).apply { timeZone = TimeZone.getTimeZone("Africa/Casablanca") }
            .format(Date()).toInt()
        fun hh(d: Int) = "%02d:00".format((h + d) % 24)
        fun prix(vararg tarifs: Tarif): Double? {
            val d = Store.donnees.value!!
            // Sets table 2's base price to 40 and replaces its slots, then reads the price
            // prixActuel gives.
            Store.setDonnees(d.copy(tables = d.tables!!.map { if (it.numero == 2) it.copy(prix = 40.0, tarifs = tarifs.toList()) else it }))
            return Table.prixActuel()
        }
        assertEquals(40.0, prix())
        // A slot starting next hour does not cover now, so the base 40 applies.
        assertEquals(40.0, prix(Tarif(hh(1), hh(2), 10.0)))                          // créneau à venir
        // hh(2)–hh(1) crosses midnight and covers every hour but one, the current one included, so
        // 20 applies.
        assertEquals(20.0, prix(Tarif(hh(1), hh(2), 10.0), Tarif(hh(2), hh(1), 20.0))) // passe minuit
        // Equal start and end (08:00–08:00) also covers now, and here the first slot's 30 is the
        // one returned.
        assertEquals(30.0, prix(Tarif("08:00", "08:00", 30.0), Tarif(hh(2), hh(1), 20.0)))
        Store.setConfig(Store.config.value!!.copy(table = 9))
        // Table 9 has no entry in donnees, so there is no price.
        assertNull(Table.prixActuel())
    }
}
