/*
 * Tests the snooker frame rules on Partie, whose actions each return a new value rather than
 * changing the old one. The tests follow the red-then-colour alternation, the fixed colour order
 * once reds run out and the free ball. They also cover fouls, the undo history with its 50-entry
 * cap, and break records compared against a player's hb.
 */
package com.zalrotec.scoreboard.jeu

import com.zalrotec.scoreboard.data.JoueurCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Règles du cadre de snooker. */
class PartieTest {
    /**
     * Player 11 has a recorded best break hb of 10, which record compares against; player 12 keeps
     * the default.
     */
    private val karim = JoueurCache(11, "ISN-000001", "Karim", hb = 10)
    private val yassine = JoueurCache(12, "ISN-000002", "Yassine")
    private fun partie() = Partie(karim, yassine, 0L)

    @Test
    fun rougesPuisCouleurs() {
        var p = partie()
        // 147 is 15 reds at 1 plus 7 each, giving 120, plus the final colours 2+3+4+5+6+7 = 27.
        // Potting a red lowers reste by only that red's 1, to 146.
        assertEquals(147, p.reste)
        assertTrue(p.billeActive(1))
        assertFalse(p.billeActive(7))
        p = p.empocher(1)
        assertEquals(listOf("color", 14, 146), listOf(p.prochaine, p.rouges, p.reste))
        assertFalse(p.billeActive(1))
        assertTrue(p.billeActive(7))
        p = p.empocher(7)
        assertEquals(listOf("red", 8, 8), listOf(p.prochaine, p.score1, p.break1))
    }

    @Test
    fun ordreDesCouleurs() {
        // With a single red left, red then black empties the reds, so the colours phase starts
        // with 27 remaining and only yellow (2) active. Potting yellow makes 3 required and leaves
        // 25.
        var p = partie().copy(rouges = 1).empocher(1).empocher(7)
        assertTrue(p.phaseCouleurs)
        assertEquals(27, p.reste)
        assertTrue(p.billeActive(2))
        assertFalse(p.billeActive(3))
        p = p.empocher(2)
        assertEquals(listOf(3, 25), listOf(p.couleurRequise, p.reste))
        assertTrue(p.billeActive(3))
        // Dernière rouge suivie d'une faute : les couleurs commencent au jaune
        val f = partie().copy(rouges = 1).empocher(1).faute(4)
        assertEquals(listOf(true, 2), listOf(f.phaseCouleurs, f.couleurRequise))
    }

    @Test
    fun freeBall() {
        var p = partie().basculerFreeBall()
        assertTrue(p.billeActive(5))
        // Under free ball the potted 6 counts as a red: rouges stays 15, a colour is next and the
        // flag clears.
        p = p.empocher(6)
        assertEquals(1, p.score1)
        assertEquals(listOf(6), p.log1)
        assertEquals(6, p.break1)
        assertFalse(p.freeBall)
        assertEquals(listOf("color", 15), listOf(p.prochaine, p.rouges))   // jouée comme une rouge : une couleur suit
        // La bascule n'entre pas dans l'historique
        assertTrue(partie().empocher(1).basculerFreeBall().annuler().freeBall.not())
        assertTrue(partie().basculerFreeBall().annuler().freeBall)
    }

    @Test
    fun faute() {
        // The foul's 4 goes to the opponent and play passes to player 2. Player 2's red and foul 7
        // then give player 1 8 in total and clear log1.
        val p = partie().empocher(1).faute(4)
        assertEquals(listOf(1, 4, 2), listOf(p.score1, p.score2, p.actif))
        assertEquals("red", p.prochaine)
        assertEquals(listOf(1), p.log1)
        val q = p.empocher(1).faute(7)
        assertEquals(listOf(8, 5, 1), listOf(q.score1, q.score2, q.actif))
        assertTrue(q.log1.isEmpty())
        assertEquals(listOf(1), q.log2)
    }

    @Test
    fun historiqueDAnnulation() {
        val a = partie().empocher(1).empocher(5).annuler()
        assertEquals(listOf(1, 1), listOf(a.score1, a.historique.size))
        assertEquals("color", a.prochaine)
        assertEquals(0, a.annuler().score1)
        val vide = partie()
        // With an empty history annuler returns the very same instance.
        assertSame(vide, vide.annuler())
        var r = partie()
        repeat(60) { r = r.changerJoueur() }
        // 60 changes of player keep only the last 50 snapshots, and each snapshot is stored
        // without its own history.
        assertEquals(50, r.historique.size)
        assertTrue(r.historique.all { it.historique.isEmpty() })
    }

    @Test
    fun record() {
        var p = partie().empocher(1).empocher(7)
        // A break of 8 stays under hb 10. After red-black twice the break reaches 16, and
        // maxBreak1 keeps 16 after the turn passes.
        assertFalse(p.record(1))                       // 8, sous le record de 10
        p = p.empocher(1).empocher(7)
        assertTrue(p.record(1))
        assertEquals(16, p.maxBreak1)
        p = p.changerJoueur()
        assertEquals(16, p.maxBreak1)
        // An empty break is never a record, but a single red (1) beats player 12's default best.
        assertFalse(p.record(2))                       // break vide : pas de record, même à 0
        assertTrue(p.empocher(1).record(2))
    }
}
