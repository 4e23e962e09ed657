/*
 * Price for the span between a start and end string; TableSalle keeps a list of these.
 */
package com.zalrotec.scoreboard.data

data class Tarif(
    val debut: String,
    val fin: String,
    val prix: Double,
)
