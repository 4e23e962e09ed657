/*
 * STAND-IN — replaces the hall's server endpoint (scoreboard.php under BuildConfig.API_BASE_URL),
 * which can't be had here. A small working server on the JDK's own HTTP server, started in-process
 * on a free port of 127.0.0.1 by the README's launcher and by the tests. It loads one hall from
 * stubs/salle.json and keeps its state (who is on each table, waiting lists, matches, records) in
 * memory while it runs; given a state file, it reads that state from it at start and writes it after
 * each sync, so that it outlives a restart as a real hall server does. Its token is a digest of the account, so a session outlives a restart. Field names are those of the app's data classes.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zalrotec.scoreboard.data.Donnees
import com.zalrotec.scoreboard.data.EntreeFile
import com.zalrotec.scoreboard.data.FileResponse
import com.zalrotec.scoreboard.data.JoueurCache
import com.zalrotec.scoreboard.data.LoginResponse
import com.zalrotec.scoreboard.data.Operation
import com.zalrotec.scoreboard.data.Rejet
import com.zalrotec.scoreboard.data.SalleInfo
import com.zalrotec.scoreboard.data.ServeurCache
import com.zalrotec.scoreboard.data.SyncRequest
import com.zalrotec.scoreboard.data.SyncResponse
import com.zalrotec.scoreboard.data.TableSalle
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDateTime

class ServeurSalle(fichier: File = File("stubs/salle.json"), private val etat: File? = null) {
    private class Salle(
        val email: String, val password: String, val salle: SalleInfo, val tables: List<TableSalle>,
        val joueurs: List<JoueurCache>, val guest_id: Int, val serveurs: List<ServeurCache>,
    )

    // Ce que le fichier d'état garde d'un lancement à l'autre
    private class Etat(
        val joueurs: List<JoueurCache>, val files: Map<Int, List<EntreeFile>>, val enJeu: Map<Int, List<Int>>,
        val matchs: List<Operation>, val prochainId: Int,
    )

    private val gson = Gson()
    private val salle = gson.fromJson(fichier.readText(), Salle::class.java)
    private val jeton = MessageDigest.getInstance("SHA-256").digest("${salle.email}|${salle.password}".toByteArray())
        .joinToString("") { "%02x".format(it) }
    private val lu = etat?.takeIf { it.exists() }?.let { gson.fromJson(it.readText(), Etat::class.java) }
    private val joueurs = (lu?.joueurs ?: salle.joueurs).toMutableList()
    private val files = lu?.files.orEmpty().mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    private val enJeu = lu?.enJeu.orEmpty().toMutableMap()
    private val matchs = lu?.matchs.orEmpty().toMutableList()
    private var prochainId = lu?.prochainId ?: 100
    private var serveur: HttpServer? = null

    val email: String get() = salle.email
    val password: String get() = salle.password

    /** Démarre sur [port] (0 : un port libre) et rend l'adresse de base à donner à l'app. */
    fun demarrer(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> ex.use { repondre(it) } }
        s.start()
        serveur = s
        return "http://127.0.0.1:${s.address.port}/api/"
    }

    fun arreter() { serveur?.stop(0); serveur = null }

    // État, pour qui veut voir ce que l'app a envoyé
    @Synchronized fun matchs(): List<Operation> = matchs.toList()
    @Synchronized fun joueur(id: Int): JoueurCache? = joueurs.find { it.id == id }
    @Synchronized fun file(table: Int): List<EntreeFile> = files[table].orEmpty().toList()
    @Synchronized fun surTable(table: Int): List<Int> = enJeu[table].orEmpty()

    private fun repondre(ex: HttpExchange) {
        val (code, corps) = if (!ex.requestURI.path.endsWith("/scoreboard.php")) 404 to erreur("Introuvable")
        else traiter(ex.requestMethod, ex.requestURI.rawQuery, ex.requestHeaders.getFirst("Authorization"),
            ex.requestBody.readBytes().decodeToString())
        val octets = gson.toJson(corps).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, octets.size.toLong())
        ex.responseBody.write(octets)
    }

    private fun erreur(texte: String) = mapOf("success" to false, "error" to texte)

    @Synchronized
    private fun traiter(methode: String, requete: String?, auth: String?, texte: String): Pair<Int, Any> {
        val params = requete.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val corps = if (methode == "POST") gson.fromJson(texte, JsonObject::class.java) else null
        val action = corps?.get("action")?.asString ?: params["action"]
        if (action == "login") {
            if (corps?.get("email")?.asString != salle.email || corps.get("password")?.asString != salle.password)
                return 401 to erreur("Email ou mot de passe incorrect.")
            return 200 to LoginResponse(true, jeton, null, salle.salle, salle.tables, joueurs.toList(),
                salle.guest_id, salle.serveurs, maj())
        }
        if (auth != "Bearer $jeton") return 401 to erreur("Session expirée : reconnectez la tablette.")
        val table = params["table"]?.toIntOrNull() ?: 0
        return when {
            action == "donnees" && methode == "GET" -> 200 to Donnees(salle.salle, salle.tables, joueurs.toList(),
                salle.guest_id, salle.serveurs, file(table), maj())
            action == "file" && methode == "GET" -> 200 to FileResponse(file(table))
            action == "sync" && corps != null -> 200 to synchroniser(gson.fromJson(corps, SyncRequest::class.java))
            else -> 400 to erreur("Action inconnue : $action")
        }
    }

    private fun synchroniser(r: SyncRequest): SyncResponse {
        val traitees = mutableListOf<String>()
        val rejetees = mutableListOf<Rejet>()
        for (op in r.operations) {
            val refus = appliquer(op)
            if (refus == null) traitees += op.uuid else rejetees += Rejet(op.uuid, refus)
        }
        etat?.writeText(gson.toJson(Etat(joueurs, files, enJeu, matchs, prochainId)))
        return SyncResponse(true, traitees, rejetees, file(r.table), null)
    }

    /** Applique une opération ; rend le motif du refus, ou null. */
    private fun appliquer(op: Operation): String? {
        val file = files.getOrPut(op.table) { mutableListOf() }
        when (op.type) {
            "table" -> enJeu[op.table] = listOfNotNull(op.j1, op.j2)
            "match" -> {
                matchs += op
                listOf(op.j1 to op.mb1, op.j2 to op.mb2).forEach { (id, mb) ->
                    val i = joueurs.indexOfFirst { it.id == id }
                    if (i >= 0 && mb != null && mb > joueurs[i].hb) joueurs[i] = joueurs[i].copy(hb = mb)
                }
            }
            "vainqueur_ajouter" -> {
                val j = joueurs.find { it.id == op.joueur_id } ?: return "Joueur inconnu : ${op.joueur_id}"
                file += EntreeFile(prochainId++, j.id, j.nom, j.code, op.uuid)
            }
            "vainqueur_retirer" -> if (!file.removeIf { it.id == op.entree_id }) return "Entrée inconnue : ${op.entree_id}"
            else -> return "Type inconnu : ${op.type}"
        }
        return null
    }

    private fun maj() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
}
