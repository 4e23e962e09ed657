/*
 * Declares the Retrofit calls to scoreboard.php: login and sync post a JSON body, while donnees
 * and file fetch one table's data with the token sent in the Authorization header.
 */
package com.zalrotec.scoreboard.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ScoreboardApi {

    @POST("scoreboard.php")
    suspend fun login(@Body r: LoginRequest): Response<LoginResponse>

    @GET("scoreboard.php?action=donnees")
    suspend fun donnees(@Header("Authorization") auth: String, @Query("table") table: Int): Response<Donnees>

    @GET("scoreboard.php?action=file")
    suspend fun file(@Header("Authorization") auth: String, @Query("table") table: Int): Response<FileResponse>

    /**
     * No action query on this POST; SyncRequest carries action "sync" in its body.
     */
    @POST("scoreboard.php")
    suspend fun sync(@Header("Authorization") auth: String, @Body r: SyncRequest): Response<SyncResponse>
}
