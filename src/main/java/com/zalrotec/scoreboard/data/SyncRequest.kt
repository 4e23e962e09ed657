/*
 * Body posted by sync: the table id plus the pending operations to apply.
 */
package com.zalrotec.scoreboard.data

data class SyncRequest(
    val action: String = "sync",
    val table: Int,
    val operations: List<Operation>
)
