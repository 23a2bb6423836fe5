import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The minefield, reached as the first minigame of a saved game from page 8. With gs.rnd seeded
 * 12 the top row holds mines in columns 17, 40, 48, 50, 58, 60 and 63, and columns 0 to 3 none in
 * the two top rows.
 */
public class MinefieldTest {
	private static final long SEED = 12;
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	/**
	 * Job 5 from page 8: shots clear the ship's row, one mine left costs one energy; the duel
	 * after it shows the 7 hearts in two rows from the left edge.
	 */
	@Test
	public void passingTheFieldScoresFiftyAndOpensTheDuel() throws Exception {
		p = Phone.withRecord(true, 100, new int[0], "", 8, 6, 8);
		p.toPage8Minefield(SEED);
		assertEquals(1, p.gs.gm.minigame);
		new Bot(p).minefield(17, 150000);
		assertEquals(7, p.gs.energy);
		assertTrue("rounds spent", p.gameInt("ammo") <= 20 - 6);
		assertEquals(150, p.gs.plScores);
		assertEquals(3, p.gs.gm.minigame);
		p.waitFor("duel's phrase", () -> p.gs.gm.State == Game.GS_VSTAVKA, 10000);
		p.play();
		p.waitFor("the second row of hearts at the left edge", () -> p.pixel(4, 13) == 0xE60028, 5000);
	}

	/**
	 * A mine taking the last energy is a defeat; from page 8 the game over keeps the saved game,
	 * so the menu lists Continue again, which goes on from page 9.
	 */
	@Test
	public void lastEnergyOnAMineIsADefeatThatKeepsThePage8Game() throws Exception {
		p = Phone.withRecord(true, 100, new int[0], "", 8, 6, 1);
		p.toPage8Minefield(SEED);
		p.waitFor("mine hit", () -> p.gs.gm.State == Game.GS_LOSE, 30000);
		assertEquals(0, p.gs.energy);
		p.waitFor("name entry", () -> p.gs.mn.type == Menu.TYPE_ENTER_NAME, 15000);
		p.key(Phone.SK1);
		assertEquals(Menu.TYPE_MAIN, p.gs.mn.type);
		assertFalse(p.gs.newgame);
		assertEquals(7, p.menuInt("itemCount"));
		p.choose(0);
		p.waitFor("page 9", () -> p.gs.gm != null && p.gs.gm.State == Game.GS_TEXT, 5000);
		assertEquals(9, p.gs.stranicas);
		assertEquals(100, p.gs.plScores);
	}
}
