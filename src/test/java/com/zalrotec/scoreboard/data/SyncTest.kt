/*
 * Exercises Sync.synchroniser against the server that connecter sets up, through Store's two
 * lists: attente, the queued operations, and file, the local waiting list. Each pass sends queued
 * operations, drops them from attente once answered and replaces file with the server's list. The
 * tests cover four cases: per-table batch limits, the handling of rejected operations, how the
 * server list is merged with entries whose operation is still queued, and what survives
 * deconnecter followed by init.
 */
package com.zalrotec.scoreboard.data

import com.zalrotec.scoreboard.Essai
import com.zalrotec.scoreboard.jeu.Partie
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Envoi de la file d'opérations au serveur de remplacement, fusion de la file d'attente, Store. */
class SyncTest : Essai() {
    /**
     * Blocks on the suspending sync so a test can run passes one at a time; per the assertions the
     * result is false while operations stay queued and true once attente is empty.
     */
    private fun passe() = runBlocking { Sync.synchroniser() }

    @Test
    fun lotsDe200ParTable() {
        connecter(table = 1)
        // The 250 table-1 operations exceed the 200-per-table batch, so the first pass leaves
        // t200..t249 queued, while table 2's operation still goes in that same pass.
        repeat(250) { Store.ajouterOperation(Operation("t$it", "table", 1, j1 = 11, j2 = 12)) }
        Store.ajouterOperation(Operation("u", "table", 2, j1 = 13, j2 = 14))
        assertFalse(passe())
        assertEquals((200 until 250).map { "t$it" }, Store.attente.value.map { it.uuid })
        assertEquals(listOf(13, 14), serveur.surTable(2))
        assertTrue(passe())
        assertTrue(Store.attente.value.isEmpty())
    }

    @Test
    fun operationsRejeteesAbandonnees() {
        connecter(table = 1)
        // The server rejects the unknown type and the removal of the missing entry 999, yet both
        // leave attente and the pass still reports true.
        Store.ajouterOperation(Operation("x", "inconnue", 1))
        Store.ajouterOperation(Operation("y", "vainqueur_retirer", 1, entree_id = 999))
        Store.ajouterOperation(Operation("z", "vainqueur_ajouter", 1, joueur_id = 13))
        assertTrue(passe())
        assertTrue(Store.attente.value.isEmpty())
        assertEquals(listOf(13), serveur.file(1).map { it.joueur_id })
        // The local waiting list is replaced by the server's, which now holds the applied addition
        // of player 13.
        assertEquals(listOf(13), Store.file.value.map { it.joueur_id })
    }

    @Test
    fun fusionGardeLesEntreesEnAttente() {
        connecter(table = 1)
        Store.ajouterOperation(Operation("n", "vainqueur_ajouter", 1, joueur_id = 13))
        // This first pass gives player 13's entry a server id, so it comes back with id != null.
        passe()
        // L'ajout d'Omar, 201e opération de la table, attend la passe suivante ; Yassine n'a pas d'opération
        repeat(200) { Store.ajouterOperation(Operation("t$it", "table", 1)) }
        Store.ajouterOperation(Operation("o", "vainqueur_ajouter", 1, joueur_id = 14))
        Store.setFile(Store.file.value + EntreeFile(null, 14, "Omar Fassi", "ISN-000004", "o") +
            EntreeFile(null, 12, "Yassine Benali", "ISN-000002", null))
        // Player 14's entry has no id but is tied to operation o, still queued behind 200 table
        // operations, so the merge keeps it. Player 12's entry has neither id nor operation and is
        // dropped.
        passe()
        assertEquals(listOf(13, 14), Store.file.value.map { it.joueur_id })
        assertEquals(listOf(true, false), Store.file.value.map { it.id != null })
    }

    @Test
    fun deconnecterGardeFileEtAttente() {
        connecter(table = 1)
        Store.setPartie(Partie(JoueurCache(11, "ISN-000001", "Karim Alaoui"), JoueurCache(12, null, null), 0L))
        Store.setFile(listOf(EntreeFile(null, 13, "Nadia Tazi", "ISN-000003", "a")))
        Store.ajouterOperation(Operation("a", "vainqueur_ajouter", 1, joueur_id = 13))
        // After deconnecter and a fresh init, config and partie are cleared while donnees, file
        // and attente are reloaded from storage.
        Store.deconnecter()
        Store.init(contexte)
        assertNull(Store.config.value)
        assertNull(Store.partie.value)
        assertNotNull(Store.donnees.value)
        assertEquals(listOf(13), Store.file.value.map { it.joueur_id })
        assertEquals(listOf("a"), Store.attente.value.map { it.uuid })
    }
}
