package com.zalrotec.scoreboard.data

import com.google.gson.Gson
import com.zalrotec.scoreboard.BuildConfig
import java.io.IOException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Accès au serveur de la salle : le service Retrofit et la conversion de chaque réponse en [Resultat].
 */
object Api {
    /** Réglage (propriété système) qui remplace l'adresse du serveur, par exemple pour un serveur local. */
    const val REGLAGE_URL = "scoreboard.api.url"

    private val gson = Gson()

    val service: ScoreboardApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(REGLAGE_URL) ?: BuildConfig.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ScoreboardApi::class.java)
    }

    fun bearer(token: String) = "Bearer $token"

    // Corps d'erreur du serveur : {"error": "..."}
    private class CorpsErreur(val error: String?)

    /** Erreur HTTP → Erreur (nonAutorise sur 401) ; réseau injoignable → HorsLigne. */
    suspend fun <T> appel(requete: suspend () -> Response<T>): Resultat<T> {
        val r = try { requete() } catch (_: IOException) { return Resultat.HorsLigne }
        val corps = r.body()
        if (r.isSuccessful && corps != null) return Resultat.Ok(corps)
        val texte = runCatching { gson.fromJson(r.errorBody()?.string(), CorpsErreur::class.java)?.error }.getOrNull()
        return Resultat.Erreur(texte ?: "Erreur du serveur (${r.code()})", nonAutorise = r.code() == 401)
    }
}
