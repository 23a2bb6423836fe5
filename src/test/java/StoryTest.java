/*
 * Starts a new game from the main menu and checks the briefing text's scrolling and its bounds
 * through the game's textOffset field and whole-screen comparisons. It then checks the map, where
 * the boat slides in and is steered into the first buoy that opens the duel, and the in-game menu,
 * which pauses the game, switches options, opens Help, resumes or exits.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new game: briefing pages, the map and the in-game menu. */
public class StoryTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	private int offset() {
		// textOffset is the briefing's current scroll line.
		return p.gameInt("textOffset");
	}

	private int[] screen() {
		int[] rgb = new int[130 * 130];
		// Copies the whole 130x130 frame, with a scan length of 130 per row, so two frames can be
		// compared.
		p.gs.scrImg.getRGB(rgb, 0, 130, 0, 0, 130, 130);
		return rgb;
	}

	/** Job 3. */
	@Test
	public void briefingTextScrollsAndFireLeadsToTheMap() {
		p = Phone.atMenu();
		p.newGame();
		assertEquals(0, p.gs.plScores);
		p.waitFor("picture above page 1", () -> p.pixel(65, 10) == 0x5A5A32, 3000);
		int[] before = screen();
		p.key(Phone.DOWN);
		// DOWN and 8 each add one to the offset and UP and 2 each take one away, starting from 1:
		// 1, 2, 3, then back down to 1.
		assertEquals(2, offset());
		p.key('8');
		assertEquals(3, offset());
		// Waits for the frame loop to draw the scrolled text, because the offset changes before
		// the screen does.
		p.waitFor("text scrolled", () -> !java.util.Arrays.equals(before, screen()), 3000);
		p.key(Phone.UP);
		p.key('2');
		assertEquals(1, offset());

		p.key(Phone.SK1);
		p.waitFor("page 2", () -> p.gs.stranicas == 2 && p.gs.gm.State == Game.GS_TEXT, 5000);
		p.key(Phone.SK1);
		p.waitFor("map", () -> p.gs.gm.mode == 2 && p.gs.gm.State != Game.GS_LEVEL, 5000);
		assertEquals(2, p.gs.stranicas);
	}

	/** Text scrolling bounds: UP and 2 stop at 0, 8 at the text's length, DOWN two lines past it. */
	@Test
	public void textScrollStopsAtItsBounds() {
		p = Phone.atMenu();
		p.newGame();
		p.key('2');
		p.key(Phone.UP);
		// Two steps back from the starting offset of 1 stop at 0.
		assertEquals(0, offset());
		int length = p.gs.gm.textlen;
		// textlen equals the number of lines in the first briefing text.
		assertEquals(Strings.history1[0].length, length);
		// length + 1 presses of 8 would pass the end, so the offset stopping at length shows that
		// 8 caps there.
		for (int i = 0; i <= length; i++) p.key('8');
		assertEquals(length, offset());
		for (int i = 0; i < 3; i++) p.key(Phone.DOWN);
		// Three presses of DOWN stop two lines past the text, at length + 2.
		assertEquals(length + 2, offset());
	}

	/** Job 4: the first buoy of a new game opens the torpedo duel. */
	@Test
	public void theBoatSailsToABuoyThatOpensTheMinigame() {
		p = Phone.atMenu();
		p.toMap();
		// Right after the map opens, the boat is still sliding in.
		assertEquals("boat slides in", Game.GS_SDVIG, p.gs.gm.State);
		p.waitFor("boat sails", () -> p.gs.gm.State == Game.GS_PLAYING && p.gameInt("boatX") > 40, 5000);
		p.key(Phone.UP);
		int x = p.gameInt("boatX"), y = p.gameInt("boatY");
		p.waitFor("boat turns up", () -> p.gameInt("boatY") < y - 4, 3000);
		// UP changes only the boat's heading: x stays fixed while y falls by more than 4.
		assertEquals(x, p.gameInt("boatX"));
		assertEquals(Game.GS_PLAYING, p.gs.gm.State);
		p.key('6');
		p.waitFor("phrase screen", () -> p.gs.gm.State == Game.GS_VSTAVKA, 5000);
		assertEquals(3, p.gs.gm.minigame);
		p.waitFor("duel picture", () -> p.pixel(65, 10) == 0x78503C, 3000);
		p.play();
		assertEquals(3, p.gs.gm.minigame);
	}

	/** Job 15. */
	@Test
	public void inGameMenuPausesAndResumesOrEndsTheGame() {
		p = Phone.atMenu();
		p.toMap();
		p.waitFor("map play", () -> p.gs.gm.State == Game.GS_PLAYING, 5000);
		// Pressing 2 sets the boat moving up before the menu opens, so a moving boat can be
		// checked for standing still.
		p.key('2');
		p.key(Phone.SK2);
		assertEquals(Menu.TYPE_INGAME, p.gs.mn.type);
		assertFalse(p.gs.inGame);
		int y = p.gameInt("boatY");
		p.frames(3);
		// Three frames of about 100 ms each pass, and boatY has not changed while the menu is
		// open.
		assertEquals("the game stands still", y, p.gameInt("boatY"));
		// Return, Sounds ON, Vibrate ON, Help, Exit
		p.waitFor("the items' words", () -> p.words(44, 55, 66, 77, 88).equals("6, 6 2, 7 2, 4, 4"), 10000);

		p.choose(1);
		assertFalse(p.gs.Sounds);
		p.choose(2);
		assertFalse(p.gs.Vibrate);
		p.waitFor("Sounds OFF, Vibrate OFF", () -> p.words(55, 66).equals("6 3, 7 3"), 3000);
		p.choose(3);
		assertEquals(Menu.TYPE_HELP_0, p.gs.mn.type);
		p.key(Phone.SK1);
		// Help opened from the in-game menu returns to it on SK1.
		assertEquals(Menu.TYPE_INGAME, p.gs.mn.type);
		p.choose(0);
		assertTrue(p.gs.inGame);
		// After Return the boat moves up again on its earlier heading.
		p.waitFor("the game goes on", () -> p.gameInt("boatY") < y, 3000);

		p.key(Phone.SK2);
		p.choose(4);
		// Item 4, Exit, drops the game object and clears the game flag; toMenu then waits for the
		// main menu.
		assertNull(p.gs.gm);
		assertFalse(p.gs.game);
		p.toMenu();
	}
}
