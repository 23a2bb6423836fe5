import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shooting gallery after the torpedo duel of a new game. */
public class GalleryTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	/** Job 7 before page 8, then the next buoy (after gallery 4: the minefield). */
	@Test
	public void clearingTheGalleryLeadsToTheNextPage() {
		p = Phone.atMenu();
		p.toDuel();
		Bot bot = new Bot(p);
		bot.duel(3, 150000);
		p.waitFor("gallery's phrase", () -> p.gs.gm.State == Game.GS_VSTAVKA && p.gs.gm.minigame == 4, 10000);
		p.play();
		assertEquals(8, p.gs.energy);
		int x = p.gameInt("playerX"), y = p.gameInt("playerY");
		bot.step('3', x, y);
		assertEquals(x + 16, p.gameInt("playerX"));
		assertEquals(y - 16, p.gameInt("playerY"));
		for (int i = 0; i < 6; i++) p.key('5');
		assertEquals(0, p.gameInt("ammo"));
		p.key(Phone.SK1);
		assertEquals("reloaded", 6, p.gameInt("ammo"));
		p.waitFor("a person fires back", () -> p.gs.energy < 8, 20000);

		int score = p.gs.plScores;
		bot.gallery(240000);
		assertTrue(p.gs.plScores - score >= 350);
		assertEquals(Game.GS_RASSTREL, p.gs.gm.State);
		p.waitFor("page 3", () -> p.gs.gm.State == Game.GS_TEXT && p.gs.stranicas == 3, 15000);

		p.key(Phone.SK1);
		p.waitFor("map", () -> p.gs.gm.State == Game.GS_PLAYING && p.gs.gm.mode == 2, 5000);
		p.key('2');
		p.waitFor("phrase", () -> p.gs.gm.State == Game.GS_VSTAVKA, 10000);
		assertEquals(1, p.gs.gm.minigame);
	}
}
