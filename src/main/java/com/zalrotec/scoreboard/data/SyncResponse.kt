/*
 * Sync reply; every field is nullable because Gson leaves absent keys null.
 */
package com.zalrotec.scoreboard.data

data class SyncResponse(val success: Boolean?, val traitees: List<String>?, val rejetees: List<Rejet>?, val file: List<EntreeFile>?, val error: String?)
