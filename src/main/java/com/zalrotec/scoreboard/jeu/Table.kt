package com.zalrotec.scoreboard.jeu

import com.zalrotec.scoreboard.data.EntreeFile
import com.zalrotec.scoreboard.data.JoueurCache
import com.zalrotec.scoreboard.data.Operation
import com.zalrotec.scoreboard.data.ServeurCache
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync
import com.zalrotec.scoreboard.data.TableSalle

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Gestion de la table : démarrage de match, file d'attente (max 6), changement de joueur,
 * et logique de continuation du vainqueur. Écrit dans [Store] et file une opération de sync.
 */
object Table {

    private const val FILE_MAX = 6

    /** Message informatif post-match (null quand rien à afficher). */
    val annonce = MutableStateFlow<String?>(null)

    private val heureMaroc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("Africa/Casablanca") }

    /**
     * Without a configuration this returns 0, and getConfig then matches only a table numbered 0.
     */
    fun getNumero(): Int = Store.config.value?.table ?: 0

    fun getConfig(): TableSalle? = Store.donnees.value?.tables?.find { it.numero == getNumero() }

    fun getNom(): String = getConfig()?.nom ?: "Table ${getNumero()}"

    /** Résout un code joueur contre le cache des données. Code vide ⇒ invité anonyme. */
    fun joueurParCode(code: String): JoueurCache? {
        val d = Store.donnees.value ?: return null
        val c = code.trim().uppercase()
        if (c.isEmpty()) {
            // Uses the cached guest if present, otherwise builds one from guest_id.
            return d.joueurs?.find { it.id == d.guest_id }
                ?: JoueurCache(id = d.guest_id, code = "GUEST", nom = "Joueur Anonyme")
        }
        return d.joueurs?.find { it.code.equals(c, ignoreCase = true) }
    }

    fun serveurParCode(code: String): ServeurCache? {
        val d = Store.donnees.value ?: return null
        return d.serveurs?.find { it.code.equals(code.trim(), ignoreCase = true) }
    }

    fun estInvite(j: JoueurCache): Boolean {
        return j.code == "GUEST" || j.id == Store.donnees.value?.guest_id
    }

    /**
     * Tarif horaire actuellement applicable (heure marocaine), sinon le prix de la table ;
     * null sans configuration de table.
     */
    fun prixActuel(): Double? {
        val config = getConfig() ?: return null
        val maintenant = SimpleDateFormat("HH:mm", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("Africa/Casablanca") }
            .format(Date())
        // Slots are checked in list order, so the first matching slot wins even if later ones
        // overlap it.
        for (p in config.tarifs.orEmpty()) {
            // Début et fin identiques : le tarif s'applique toute la journée.
            if (p.debut == p.fin) return p.prix
            // Zero-padded "HH:mm" strings sort the same way as clock times, so plain string
            // comparison works here.
            val dedans = if (p.debut < p.fin) {
                maintenant >= p.debut && maintenant < p.fin
            } else {
                // When the slot wraps past midnight (for example 22:00 to 06:00), 23:30 matches
                // through the first test and 05:00 through the second.
                maintenant >= p.debut || maintenant < p.fin
            }
            if (dedans) return p.prix
        }
        return config.prix
    }

    // --- Écritures du même appareil ---------------------------------------------------------

    private fun op(o: Operation) { Store.ajouterOperation(o); Sync.lancer() }

    private fun uuid() = UUID.randomUUID().toString()

    /** Lance un nouveau match. Retourne un message d'erreur ou null. */
    fun demarrer(code1: String, code2: String, codeServeur: String?): String? {
        val j1 = joueurParCode(code1)
            ?: return "Le code Joueur 1 est inconnu" +
                (if (!Sync.enLigne.value) " (hors ligne : seuls les joueurs déjà connus de la tablette sont reconnus)" else "") + "."
        val j2 = joueurParCode(code2)
            ?: return "Le code Joueur 2 est inconnu" +
                (if (!Sync.enLigne.value) " (hors ligne : seuls les joueurs déjà connus de la tablette sont reconnus)" else "") + "."
        // Two blank codes are allowed, so two anonymous guests can play each other; only identical
        // non-blank codes are rejected.
        if (code1.isNotBlank() && code1.trim().equals(code2.trim(), ignoreCase = true)) {
            return "Veuillez saisir deux codes différents."
        }
        // Stays null unless the table requires a server.
        var serveurId: Int? = null
        if (getConfig()?.serveur == true) {
            val s = serveurParCode(codeServeur.orEmpty())
                ?: return "Code serveur invalide : le match doit être lancé par un serveur de la salle."
            serveurId = s.id
        }
        commencer(j1, j2, serveurId, null)
        return null
    }

    private fun commencer(j1: JoueurCache, j2: JoueurCache, serveurId: Int?, message: String?, entree: EntreeFile? = null) {
        // Both starting players lose their queue entry. This also consumes the queue head when it
        // takes the second place. Guests share one id, so a guest loses only [entree], the queue
        // entry that brings them to the table, and never another waiting guest's entry.
        retirerDeLaFile(listOf(j1, j2).filterNot { estInvite(it) }.map { it.id })
        if (entree != null && entree in Store.file.value) retirerDeFile(entree)
        annonce.value = null
        Store.setPartie(Partie(
            j1 = j1, j2 = j2, debutMillis = System.currentTimeMillis(),
            serveurId = serveurId, message = message,
        ))
        op(Operation(uuid(), "table", getNumero(), j1 = j1.id, j2 = j2.id))
    }

    /**
     * Fin de match. En cas d'égalité, [reste] désigne le joueur qui reste sur la table :
     * 1, 2, ou 0 pour aucun.
     */
    fun terminer(reste: Int = 0) {
        val p = Store.partie.value ?: return
        // The finished match is recorded before the next one replaces the current match.
        enregistrer(p)

        // Le meilleur score reste sur la table ; à égalité, [reste] décide (0 : personne).
        val vainqueur: JoueurCache? = when {
            p.score1 > p.score2 -> p.j1
            p.score2 > p.score1 -> p.j2
            reste == 1 -> p.j1
            reste == 2 -> p.j2
            else -> null
        }
        val suivant = Store.file.value.firstOrNull()
        if (vainqueur != null && suivant != null) {
            // Le vainqueur reste en place 1, le prochain de la file prend la place 2.
            val nouveau = joueurDeFile(suivant)
            // An unplayed match has nothing to record, so the message only announces the newcomer.
            val msg = if (p.joue) "Match enregistré — ${vainqueur.nom} reste sur la table"
            else "${nouveau.nom} entre sur la table"
            commencer(vainqueur, nouveau, p.serveurId, msg, suivant)
        } else {
            Store.setPartie(null)
            // Unlike the operation sent by commencer, this one carries no players.
            op(Operation(uuid(), "table", getNumero()))
            annonce.value = when {
                // Nothing is announced when the match was not played.
                !p.joue -> null
                Sync.enLigne.value -> "Match enregistré avec succès"
                else -> "Match enregistré · envoi au retour d'internet"
            }
        }
    }

    private fun enregistrer(p: Partie) {
        if (!p.joue) return
        op(Operation(
            uuid(), "match", getNumero(),
            j1 = p.j1.id, j2 = p.j2.id,
            s1 = p.score1, s2 = p.score2,
            mb1 = p.maxBreak1, mb2 = p.maxBreak2,
            debut = heureMaroc.format(Date(p.debutMillis)),
            serveur_id = p.serveurId,
            resume = "${p.j1.nom} ${p.score1} – ${p.score2} ${p.j2.nom}",
        ))
    }

    /** Annule le match en cours sans l'enregistrer. */
    fun abandonner() {
        Store.setPartie(null)
        op(Operation(uuid(), "table", getNumero()))
    }

    /** Remplace la place 1 ou 2 par le prochain de la file (ou par le joueur du code). Retourne un message d'erreur ou null. */
    fun changerJoueur(place: Int, code: String?): String? {
        val p = Store.partie.value ?: return null
        val suivant = if (code == null) Store.file.value.firstOrNull() else null
        val remplacant: JoueurCache = if (code == null) {
            suivant ?: return "Personne n'est en attente."
            joueurDeFile(suivant)
        } else {
            joueurParCode(code) ?: return "Code joueur invalide" +
                (if (!Sync.enLigne.value) " (hors ligne : seuls les joueurs déjà connus de la tablette sont reconnus)" else "") + "."
        }
        // Guests skip this check, so a guest may hold both places.
        if (!estInvite(remplacant) && (remplacant.id == p.j1.id || remplacant.id == p.j2.id)) {
            return "Ce joueur est déjà sur la table."
        }
        // The current scores are recorded before the replacement starts a fresh match.
        enregistrer(p)
        // Any place other than 1 replaces place 2.
        val (nj1, nj2) = if (place == 1) (remplacant to p.j2) else (p.j1 to remplacant)
        commencer(nj1, nj2, p.serveurId, (if (p.joue) "Match enregistré — " else "") +
            "${remplacant.nom} entre sur la table", suivant)
        return null
    }

    // --- File d'attente ----------------------------------------------------------------------

    fun ajouterALaFile(code: String): String? {
        val j = joueurParCode(code)
            ?: return "Code joueur inconnu" +
                (if (!Sync.enLigne.value) " (hors ligne : seuls les joueurs déjà connus de la tablette sont reconnus)" else "") + "."
        val file = Store.file.value
        val partie = Store.partie.value
        val surTable = if (partie != null) listOf(partie.j1.id, partie.j2.id) else emptyList()
        // Guests may be queued several times; only registered players are limited to one place on
        // the table or in the queue.
        if (!estInvite(j)) {
            if (surTable.contains(j.id) || file.any { it.joueur_id == j.id }) {
                return "Ce joueur est déjà sur la table ou en attente."
            }
        }
        // The limit is checked only after the duplicate check, so a seventh entry is refused even
        // when it is a duplicate.
        if (file.size >= FILE_MAX) return "La liste d'attente est pleine."
        val uuid = uuid()
        // The add operation's uuid is stored on the entry so that enleverDuSite can cancel that
        // add while it is still pending.
        Store.setFile(file + EntreeFile(id = null, joueur_id = j.id, nom = j.nom, code = j.code, op = uuid))
        op(Operation(uuid, "vainqueur_ajouter", getNumero(),
            joueur_id = j.id, en_jeu = surTable))
        return null
    }

    fun retirerDeFile(entree: EntreeFile) {
        Store.setFile(Store.file.value - entree)
        enleverDuSite(entree)
    }

    private fun retirerDeLaFile(ids: List<Int>) {
        var file = Store.file.value
        for (id in ids) {
            val e = file.find { it.joueur_id == id } ?: continue
            // Only the first entry for each id is removed; guests never come here (see commencer).
            file = file - e
            enleverDuSite(e)
        }
        Store.setFile(file)
    }

    /** Annule l'opération d'ajout encore en attente, ou demande le retrait de l'entrée côté serveur. */
    private fun enleverDuSite(e: EntreeFile) {
        val id = e.id
        val opFile = e.op
        // An entry with no server id whose add is still queued is dropped by cancelling the add,
        // so no removal request is sent.
        if (id == null && opFile != null && Store.attente.value.any { it.uuid == opFile }) {
            Store.annulerOperation(opFile)
        } else if (id != null) {
            op(Operation(uuid = uuid(), type = "vainqueur_retirer",
                table = getNumero(), entree_id = id))
        }
    }

    private fun joueurDeFile(e: EntreeFile): JoueurCache {
        val d = Store.donnees.value
        return d?.joueurs?.find { it.id == e.joueur_id }
            ?: JoueurCache(id = e.joueur_id, code = e.code, nom = e.nom)
    }
}
