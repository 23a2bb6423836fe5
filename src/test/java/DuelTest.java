/*
 * Drives the emulated MIDlet through Phone from the main menu into the torpedo duel and checks how
 * it ends: stern hits score and lead to the gallery's phrase, enemy torpedoes drain energy to a
 * defeat and the score table, a new high score is named on its own row, and a saved exit followed
 * by a restart lets Continue resume with the saved score. Each test makes its own Phone, and the
 * @After method ends that phone's frame loop.
 */
import org.junit.After;
import org.microemu.MIDletBridge;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The torpedo duel, the first minigame of a new game, and the ways a game ends from it. */
public class DuelTest {
	private Phone p;

	@After
	public void stop() {
		// Setting running to false ends the frame loop thread, so a later test's MIDlet does not
		// share the emulator with this one.
		p.stop();
	}

	/** Job 6. */
	@Test
	public void sternHitsScoreAndOpenTheGallery() {
		p = Phone.atMenu();
		p.toDuel();
		// The 4 and 6 keys set a heading rather than a single step, so the test waits for the ship
		// to drift more than 2 pixels each way.
		p.key('4');
		int x = p.gameInt("playerX");
		p.waitFor("ship heads left", () -> p.gameInt("playerX") < x - 2, 3000);
		p.key('6');
		int x2 = p.gameInt("playerX");
		p.waitFor("ship heads right", () -> p.gameInt("playerX") > x2 + 2, 3000);
		p.key(Phone.SK1);
		p.waitFor("torpedo", () -> (Boolean) Phone.field(p.gs.gm, "shot0Active"), 3000);
		int launchedAt = ((int[]) Phone.field(p.gs.gm, "shotX"))[0];
		// FIRE again while the first torpedo is still flying: shotX[0] keeps its launch x, so the
		// second press did not relaunch.
		p.waitFor("ship moves on", () -> p.gameInt("playerX") > launchedAt - 20, 3000);
		p.key(Phone.SK1);
		assertEquals("one torpedo at a time", launchedAt, ((int[]) Phone.field(p.gs.gm, "shotX"))[0]);

		new Bot(p).duel(3, 150000);
		// Three stern hits give 90 points, 30 each, which matches the 30 asserted after one hit
		// below.
		assertEquals(90, p.gs.plScores);
		p.waitFor("gallery's phrase", () -> p.gs.gm.State == Game.GS_VSTAVKA && p.gs.gm.minigame == 4, 10000);
		p.waitFor("torpedo-win picture", () -> p.pixel(65, 10) == 0xB4503C, 3000);
		p.play();
		assertEquals(4, p.gs.gm.minigame);
	}

	/** Job 8, from a game whose score makes no table entry. */
	@Test
	public void enemyTorpedoesEndTheGameInDefeat() {
		p = Phone.atMenu();
		p.toDuel();
		new Bot(p).sink(150000);
		assertEquals(0, p.gs.energy);
		assertEquals(Game.GS_LOSE, p.gs.gm.State);
		p.waitFor("defeat picture", () -> p.pixel(65, 100) == 0x640000, 5000);
		p.waitFor("score table", () -> p.gs.mn.type == Menu.TYPE_SCORES, 10000);
		assertNull(p.gs.gm);
		p.key(Phone.SK1);
		p.waitFor("main menu", () -> p.gs.mn.type == Menu.TYPE_MAIN, 3000);
	}

	/** Job 10: a score between two in the table is typed in on the second row. */
	@Test
	public void aNewScoreIsNamedOnItsOwnRow() throws Exception {
		// The record holds scores 50 and 10 with the names ALPHA and BETA, each in a 5-character
		// slot, so a score of 30 falls on the second row.
		p = Phone.withRecord(false, 0, new int[] {50, 10}, "ALPHABETA", 0, 0, 8);
		p.toDuel();
		Bot bot = new Bot(p);
		bot.duel(1, 150000);
		assertEquals(30, p.gs.plScores);
		bot.sink(150000);
		p.waitFor("name entry", () -> p.gs.mn.type == Menu.TYPE_ENTER_NAME, 15000);
		// The new row starts as dashes and BETA has moved down to the third slot.
		assertEquals("ALPHA-----BETA ", new String(p.gs.Names, 0, 15));
		p.key('2');
		p.key('2');
		p.key('3');
		p.key('6');
		Phone.sleep(1200);
		p.key('9');
		// Two presses of 2 give B, and then 3, 6 and 9 each fill the next place, giving BDMW with
		// one dash left.
		assertEquals("ALPHABDMW-BETA ", new String(p.gs.Names, 0, 15));
		p.key(Phone.SK1);
		p.waitFor("main menu", () -> p.gs.mn.type == Menu.TYPE_MAIN, 3000);
		int[] scores = (int[]) Phone.field(p.gs, "hiScores");
		assertEquals(30, scores[1]);
		// The 10 that was in row 1 has moved down to row 2.
		assertEquals(10, scores[2]);
	}

	/** Job 17, after a saved exit below page 8. */
	@Test
	public void continueGoesOnWithTheSavedScore() throws Exception {
		p = Phone.atMenu();
		p.toDuel();
		new Bot(p).duel(1, 150000);
		// SK2 opens the in-game menu, and item 4 is its Exit, which drops the game.
		p.key(Phone.SK2);
		p.choose(4);
		assertNull(p.gs.gm);
		p.toMenu();
		// Item 5 is the main menu's Exit and item 0 its Yes, which shows the score table; SK1
		// there quits the MIDlet.
		p.choose(5);
		p.choose(0);
		p.waitFor("score table", () -> p.gs.mn.type == Menu.TYPE_SCORES, 3000);
		p.key(Phone.SK1);
		p.waitFor("MIDlet quits", () -> MIDletBridge.getCurrentMIDlet() != p.midlet, 3000);
		assertFalse(p.gs.frameLoop.running);

		p.restart();
		p.toMenu();
		// A seventh main-menu item appears only with a saved game.
		assertEquals(7, p.menuInt("itemCount"));
		p.choose(0);
		p.waitFor("page 1", () -> p.gs.gm != null && p.gs.gm.State == Game.GS_TEXT, 5000);
		assertEquals(1, p.gs.stranicas);
		assertEquals(30, p.gs.plScores);
		assertTrue(p.gs.Sgame);
	}
}
