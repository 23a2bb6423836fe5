import java.util.stream.IntStream;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The shooting gallery after the torpedo duel of a game below page 8. */
public class GalleryTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	/**
	 * Job 7 before page 8, in a game begun with Continue from the record a saved exit below page
	 * 8 writes (Continue opens page 1 as New Games does). Left at page 3 with the in-game Exit and
	 * continued, its first buoy's duel (phase 2) launches the second enemy torpedo and draws on.
	 */
	@Test
	public void clearingTheGalleryLeadsToTheNextPage() throws Exception {
		p = Phone.withRecord(true, 0, new int[0], "", 0, 0, 8);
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
		p.key(Phone.SK2);
		p.choose(4);
		p.toMenu();
		p.choose(0);
		p.waitFor("page 4", () -> p.gs.gm != null && p.gs.gm.State == Game.GS_TEXT && p.gs.stranicas == 4, 5000);
		p.key(Phone.SK1);
		p.waitFor("map", () -> p.gs.gm.State == Game.GS_PLAYING && p.gs.gm.mode == 2, 5000);
		p.key('2');
		p.waitFor("duel's phrase", () -> p.gs.gm.State == Game.GS_VSTAVKA && p.gs.gm.minigame == 3, 10000);
		p.play();
		bot.duel(0, 60000, () -> (Boolean) Phone.field(p.gs.gm, "shot2Active") && ((int[]) Phone.field(p.gs.gm, "shotY"))[2] > 40);
		p.waitFor("the player's ship", () -> IntStream.range(0, 130).anyMatch(c -> p.pixel(c, 126) == 0x6E6E78), 5000);
		assertSame("no error alert", p.gs, Display.getDisplay(p.midlet).getCurrent());
	}
}
