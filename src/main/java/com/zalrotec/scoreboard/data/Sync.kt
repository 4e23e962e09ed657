package com.zalrotec.scoreboard.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * SYNCHRONISATION — envoi de la file d'attente par lot groupé par table,
 * 200 opérations au plus par requête, puis lecture de la file de la table
 * active et, sur demande, rafraîchissement complet des données.
 */
object Sync {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val verrou = Mutex()
  private lateinit var appContext: Context

  private val _enLigne = MutableStateFlow(false)
  val enLigne: StateFlow<Boolean> = _enLigne
  private val _enCours = MutableStateFlow(false)
  val enCours: StateFlow<Boolean> = _enCours

  private val _sessionExpiree = MutableStateFlow(false)
  val sessionExpiree: StateFlow<Boolean> = _sessionExpiree

  fun init(context: Context) {
    appContext = context.applicationContext
    val cm = appContext.getSystemService(ConnectivityManager::class.java)
    fun estEnLigne(): Boolean {
      val actif = cm.activeNetwork ?: return false
      val caps = cm.getNetworkCapabilities(actif) ?: return false
      return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
    _enLigne.value = estEnLigne()
    cm.registerNetworkCallback(NetworkRequest.Builder()
      .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
      object : ConnectivityManager.NetworkCallback() {
        // réseau disponible : relance une sync
        override fun onAvailable(network: Network) { _enLigne.value = true; lancer() }
        // réseau perdu : en ligne seulement si un autre réseau reste actif
        override fun onLost(network: Network) {
          // Online only if an active network remains and it is not the one just lost.
          _enLigne.value = cm.activeNetwork != null && cm.activeNetwork != network
        }
      })
    // Minimum Android des WorkRequests périodiques = 15 min.
    WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
      "sync-periodique", ExistingPeriodicWorkPolicy.KEEP,
      PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
        .setConstraints(reseau()).build())
  }

  private fun reseau() = Constraints.Builder()
    .setRequiredNetworkType(NetworkType.CONNECTED).build()

  /** Déclenche une sync en arrière-plan. */
  fun lancer() {
    // The mutex runs passes one at a time, so a call made during a pass waits for it and then runs
    // its own.
    scope.launch { synchroniser() }
    // Worker de secours : s'il reste des opérations en attente, le worker
    // les envoie dès qu'un réseau est disponible.
    if (::appContext.isInitialized && Store.attente.value.isNotEmpty()) {
      // REPLACE keeps a single pending backup job. A newer request replaces the one still waiting.
      WorkManager.getInstance(appContext).enqueueUniqueWork(
        "sync-attente", ExistingWorkPolicy.REPLACE,
        OneTimeWorkRequestBuilder<SyncWorker>().setConstraints(reseau()).build())
    }
  }

  /**
   * Une passe complète. Retourne true si la file d'attente est vide à la fin
   * (ou s'il n'y a pas de configuration).
   * [rafraichirDonnees] = recharger aussi les données complètes.
   */
  suspend fun synchroniser(rafraichirDonnees: Boolean = false): Boolean = verrou.withLock {
    // With no configuration there is nothing to send, and the pass returns true.
    val cfg = Store.config.value ?: return@withLock true
    val maTable = cfg.table ?: 0
    val bearer = Api.bearer(cfg.token)
    _enCours.value = true

    try {
      // 1) envoi groupé par table, 200 opérations au plus par requête.
      for ((table, ops) in Store.attente.value.groupBy { it.table }) {
        // Only the first 200 operations of each table go in one pass. The rest stay queued, so the
        // pass returns false until they are sent.
        when (val r = Api.appel { Api.service.sync(bearer,
            SyncRequest(table = table, operations = ops.take(200))) }) {
          is Resultat.Ok -> {
            val traitees = r.data.traitees ?: emptyList()
            val rejetees = r.data.rejetees?.mapNotNull { it.uuid } ?: emptyList()
            // Rejected operations are also removed, so they are never resent. Rejected entries
            // with no uuid stay queued.
            Store.retirerOperations((traitees + rejetees).toSet())
            // la file renvoyée n'est fusionnée que pour la table active
            if (table == maTable) r.data.file?.let { fusionnerFile(it) }
          }
          is Resultat.Erreur -> {
            if (r.nonAutorise) _sessionExpiree.value = true  // jeton refusé → session expirée
            // One failure ends the pass. Later tables, steps 2 and 3, and marquerSync are skipped.
            _enCours.value = false
            return@withLock false
          }
          Resultat.HorsLigne -> { _enLigne.value = false; _enCours.value = false
            return@withLock false }
        }
      }
      // Reached only when every table group was accepted, or the queue was empty.
      _enLigne.value = true

      // 2) lecture de la file de la table active, sauf si une opération
      // « vainqueur » est encore en attente
      if (maTable > 0 && Store.attente.value.none { it.type.startsWith("vainqueur") }) {
        when (val f = Api.appel { Api.service.file(bearer, maTable) }) {
          is Resultat.Ok -> f.data.file?.let { fusionnerFile(it) }
          else -> {}   // échec ignoré
        }
      }

      // 3) rafraîchissement complet
      if (rafraichirDonnees) {
        when (val d = Api.appel { Api.service.donnees(bearer, maTable) }) {
          is Resultat.Ok -> Store.setDonnees(d.data)
          is Resultat.Erreur -> if (d.nonAutorise) _sessionExpiree.value = true
          Resultat.HorsLigne -> _enLigne.value = false
        }
      }

      // Marked even when step 2 or 3 failed.
      Store.marquerSync()
      val videFin = Store.attente.value.isEmpty()
      _enCours.value = false
      videFin
    } catch (e: Throwable) {
      _enCours.value = false
      throw e
    }
  }

  /** Remplace la file par celle du serveur, en gardant les entrées liées à
   * une opération encore en attente (fusion par uuid). */
  private fun fusionnerFile(fileServeur: List<EntreeFile>) {
    val uuids = Store.attente.value.map { it.uuid }.toSet()
    // Entries with a null op are dropped. Server entries come first. For example, server [A, B]
    // plus local entry L whose op is still pending gives [A, B, L].
    val locales = Store.file.value.filter { it.op != null && it.op in uuids }
    Store.setFile(fileServeur + locales)
  }

  fun reinitialiserSession() { _sessionExpiree.value = false }

  /** Choix de la table : gardée dans la configuration, puis chargement de ses données. */
  suspend fun prendreLaTable(numero: Int) {
    val cfg = Store.config.value ?: return
    Store.setConfig(cfg.copy(table = numero))
    synchroniser(true)
  }
}
