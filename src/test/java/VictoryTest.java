import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: the page-8 chain of a saved game, minefield, duel and both galleries, to the medal; the
 * saved game holds 3 hearts, fewer than the galleries' 4 persons.
 */
public class VictoryTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	private void next(int minigame) {
		p.waitFor("phrase of minigame " + minigame,
				() -> p.gs.gm.State == Game.GS_VSTAVKA && p.gs.gm.minigame == minigame, 15000);
		p.play();
	}

	private int offset() {
		return p.gameInt("textOffset");
	}

	@Test
	public void clearingTheLastGalleryWinsTheMedal() throws Exception {
		p = Phone.withRecord(true, 0, new int[0], "", 8, 6, 3);
		p.toPage8Minefield(12);
		Bot bot = new Bot(p);
		bot.minefield(-1, 150000);
		next(3);
		bot.duel(5, 200000);
		next(4);
		bot.gallery(240000);
		next(5);
		bot.gallery(240000);

		assertEquals(Game.GS_COMPLETE, p.gs.gm.State);
		p.waitFor("medal", () -> p.pixel(65, 38) == 0xE6BE1E, 3000);
		assertEquals(1, offset());
		p.key(Phone.UP);
		p.key('2');
		assertEquals(3, offset());
		p.key(Phone.DOWN);
		p.key('8');
		assertEquals(1, offset());
		p.waitFor("game over", () -> p.gs.mn.type == Menu.TYPE_ENTER_NAME, 20000);
		assertTrue(p.gs.newgame);
		assertEquals(0, p.gs.stranicas);
	}
}
