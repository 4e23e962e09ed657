/*
 * Keeps the login config, server snapshot, current game, queue entries, pending operations and
 * last sync time both in StateFlows for observers and as JSON files under filesDir/scoreboard.
 * init must run first: it creates the folder and loads each file into its flow. After that, each
 * setter updates its flow and then rewrites the matching file while holding the object's lock.
 */
package com.zalrotec.scoreboard.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrotec.scoreboard.jeu.Partie
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Stockage persistant unique (fichiers JSON sur le stockage interne) + état observable.
 */
object Store {
    data class Config(
        val token: String,
        val email: String,
        val table: Int? = null             // id de la table
    )

    private val gson = Gson()
    /**
     * Set only by init, so any write made before init throws on the unset lateinit folder.
     */
    private lateinit var dossier: File

    private val _config = MutableStateFlow<Config?>(null)
    val config: StateFlow<Config?> = _config
    private val _donnees = MutableStateFlow<Donnees?>(null)
    val donnees: StateFlow<Donnees?> = _donnees
    private val _partie = MutableStateFlow<Partie?>(null)
    val partie: StateFlow<Partie?> = _partie
    private val _file = MutableStateFlow<List<EntreeFile>>(emptyList())
    val file: StateFlow<List<EntreeFile>> = _file
    private val _attente = MutableStateFlow<List<Operation>>(emptyList())
    val attente: StateFlow<List<Operation>> = _attente
    private val _derniereSync = MutableStateFlow<Long?>(null)
    val derniereSync: StateFlow<Long?> = _derniereSync

    /**
     * A missing or unreadable file leaves its flow null, or empty for the two lists.
     */
    fun init(context: Context) {
        dossier = File(context.filesDir, "scoreboard").apply { mkdirs() }
        _config.value = lire("config", Config::class.java)
        _donnees.value = lire("donnees", Donnees::class.java)
        _partie.value = lire("partie", Partie::class.java)
        // The TypeToken keeps the element type, which a plain Class would lose to erasure, so Gson
        // builds real EntreeFile and Operation objects.
        _file.value = lireListe("file", object : TypeToken<List<EntreeFile>>() {}) ?: emptyList()
        _attente.value = lireListe("attente", object : TypeToken<List<Operation>>() {}) ?: emptyList()
        _derniereSync.value = lire("sync", Long::class.java)
    }

    @Synchronized
    fun setConfig(c: Config?) { _config.value = c; ecrire("config", c) }

    // Snapshot — réponse serveur pour la table courante.
    @Synchronized
    fun setDonnees(d: Donnees) { _donnees.value = d; ecrire("donnees", d) }
    @Synchronized
    fun setPartie(p: Partie?) { _partie.value = p; ecrire("partie", p) }
    @Synchronized
    fun setFile(f: List<EntreeFile>) { _file.value = f; ecrire("file", f) }

    // File d'attente des opérations, persistée sur disque.
    @Synchronized
    fun ajouterOperation(op: Operation) { _attente.value = _attente.value + op; ecrire("attente", _attente.value) }

    @Synchronized
    fun annulerOperation(uuid: String) { _attente.value = _attente.value.filterNot { it.uuid == uuid }; ecrire("attente", _attente.value) }

    @Synchronized
    fun retirerOperations(uuids: Set<String>) { _attente.value = _attente.value.filterNot { it.uuid in uuids }; ecrire("attente", _attente.value) }

    @Synchronized
    fun marquerSync() { val t = System.currentTimeMillis(); _derniereSync.value = t; ecrire("sync", t) }

    // Déconnexion : config et partie effacées ; file et attente sont conservées.
    @Synchronized
    fun deconnecter() { setConfig(null); setPartie(null) }

    /**
     * Returns null when the file is absent or when reading or parsing throws.
     */
    private fun <T> lire(nom: String, classe: Class<T>): T? =
        runCatching { File(dossier, "$nom.json").takeIf { it.exists() }?.readText()?.let { gson.fromJson(it, classe) } }.getOrNull()

    private fun <T> lireListe(nom: String, type: TypeToken<T>): T? =
        runCatching { File(dossier, "$nom.json").takeIf { it.exists() }?.readText()?.let { gson.fromJson<T>(it, type.type) } }.getOrNull()

    /**
     * Writes to a .tmp file first and renames it over the target, so a crash mid-write leaves the
     * previous file intact.
     */
    private fun ecrire(nom: String, valeur: Any?) {
        val f = File(dossier, "$nom.json")
        if (valeur == null) { f.delete(); return }
        val tmp = File(dossier, "$nom.json.tmp")
        tmp.writeText(gson.toJson(valeur))
        // If the rename fails, for example because the target exists, the old file is deleted and
        // the rename is tried once more.
        if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
    }
}
