/*
 * Checks the main menu and the screens it opens (Options, Help, HI-Scores, About, Exit) by reading
 * menu fields and pixels of the screen image. It also calls GameScreen's writeRecords, readRecords
 * and addRecord directly to check the stored record and the order of the score table. The helpers
 * row and cursorRow find things on screen by colour, scanning one pixel column.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu's items and the records behind them. */
public class MenuTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	/** Top row of the given colour in the screen's column x, or -1. */
	private int row(int x, int rgb) {
		// Scans y from 0 to 129 and returns the first match, so a shape's top edge is reported.
		for (int y = 0; y < 130; y++) if (p.pixel(x, y) == rgb) return y;
		return -1;
	}

	/** Top row of the menu cursor on the screen. */
	private int cursorRow() {
		return row(15, 0xFF5000);
	}

	/** Job 2, without a saved game. */
	@Test
	public void cursorMovesAndFireSelects() {
		p = Phone.atMenu();
		// Without a saved game the menu has six items; MenuTest and the other tests see seven once
		// Continue is offered.
		assertEquals(6, p.menuInt("itemCount"));
		// New Games, Options, Help, HI-Scores, About, Exit
		p.waitFor("the items' words", () -> p.words(54, 66, 78, 90, 102, 114).equals("3 5, 7, 4, 9, 5, 4"), 10000);
		p.waitFor("cursor", () -> cursorRow() >= 0, 10000);
		int top = cursorRow();
		p.key(Phone.DOWN);
		p.key(Phone.RIGHT);
		// DOWN and then RIGHT reach item 2, so RIGHT also moves down one item.
		assertEquals(2, p.menuInt("selected"));
		// Two items down moves the cursor 24 pixels, 12 per item, which matches the 12-pixel row
		// spacing of 54, 66, 78 and so on; 3 pixels of slack allows for a frame caught mid-move.
		p.waitFor("cursor on the third item", () -> Math.abs(cursorRow() - top - 24) <= 3, 2000);
		p.key(Phone.LEFT);
		p.key(Phone.UP);
		p.key(Phone.UP);
		// LEFT moves up like UP, and the second UP at item 0 stays there; Phone.choose relies on
		// this stop when it presses UP ten times.
		assertEquals(0, p.menuInt("selected"));
		p.key(Phone.DOWN);
		p.key(Phone.SK1);
		assertEquals(Menu.TYPE_OPTIONS, p.gs.mn.type);
	}

	/** Job 11. */
	@Test
	public void hiScoresShowTheStoredTable() throws Exception {
		// The table holds 120 and 40 under ALPHA and BETA, with the other eight rows empty.
		p = Phone.withRecord(false, 0, new int[] {120, 40}, "ALPHABETA", 0, 0, 8);
		p.choose(3);
		assertEquals(Menu.TYPE_SCORES, p.gs.mn.type);
		p.waitFor("first name", () -> p.pixel(84, 26) == 0x3C3C3C, 10000);
		assertEquals(0x3C3C3C, p.pixel(84, 37));
		// Name rows lie 11 pixels apart (26, 37, 48), and the third row shows only the background
		// colour.
		assertEquals("third row has no name", 0xF2EDE3, p.pixel(84, 48));
		p.key(Phone.SELECT);
		assertEquals(Menu.TYPE_MAIN, p.gs.mn.type);
	}

	/** Job 12. */
	@Test
	public void optionsSwitchMelodySoundsAndVibrate() {
		p = Phone.atMenu();
		p.choose(1);
		// Melody ON, Sounds ON, Vibrate ON, Back
		p.waitFor("the items' words", () -> p.words(78, 90, 102, 114).equals("6 2, 6 2, 7 2, 4"), 10000);
		// The theme's player exists while Melody is on.
		assertNotNull(p.gs.sndSplash);
		p.choose(0);
		assertFalse(p.gs.Melody);
		// Turning Melody off also releases the theme's player, and turning it on creates a new
		// one.
		assertNull("theme stopped", p.gs.sndSplash);
		// ON and OFF read as 2 and 3 glyph blocks, so the word after Melody changes from 2 to 3.
		p.waitFor("Melody OFF", () -> p.words(78).equals("6 3"), 3000);
		p.choose(0);
		assertTrue(p.gs.Melody);
		assertNotNull("theme started", p.gs.sndSplash);
		p.choose(1);
		assertFalse(p.gs.Sounds);
		p.choose(2);
		assertFalse(p.gs.Vibrate);
		p.waitFor("Melody ON, Sounds OFF, Vibrate OFF", () -> p.words(78, 90, 102, 114).equals("6 2, 6 3, 7 3, 4"), 3000);
		p.choose(3);
		assertEquals(Menu.TYPE_MAIN, p.gs.mn.type);
	}

	/** Job 13, from the main menu. */
	@Test
	public void helpPagesSwitchAndScroll() {
		p = Phone.atMenu();
		p.choose(2);
		assertEquals(Menu.TYPE_HELP_0, p.gs.mn.type);
		p.key(Phone.DOWN);
		p.key(Phone.DOWN);
		p.key(Phone.UP);
		// DOWN, DOWN, UP leaves selected at 1, so the help screen keeps a scroll position in that
		// field.
		assertEquals(1, p.menuInt("selected"));
		p.key(Phone.RIGHT);
		assertEquals(Menu.TYPE_HELP_1, p.gs.mn.type);
		p.key(Phone.RIGHT);
		// RIGHT from the second page wraps to the first, and LEFT from the first goes to the
		// second, so with two pages each key toggles between them.
		assertEquals(Menu.TYPE_HELP_0, p.gs.mn.type);
		p.key(Phone.LEFT);
		assertEquals(Menu.TYPE_HELP_1, p.gs.mn.type);
		// Opened from the main menu, SK1 returns there; StoryTest shows it returning to the
		// in-game menu instead.
		p.key(Phone.SK1);
		assertEquals(Menu.TYPE_MAIN, p.gs.mn.type);
	}

	/** Job 14, and the intro of job 1: the logo slides up, the splash, then the main menu. */
	@Test
	public void aboutReplaysTheIntro() {
		p = Phone.atMenu();
		p.choose(4);
		assertEquals(Menu.TYPE_LOGO, p.gs.mn.type);
		// A one-element array lets the lambda keep the row where the logo was first seen.
		int[] logoY = {-1};
		p.waitFor("logo", () -> (logoY[0] = row(65, 0xC8A000)) > 0, 10000);
		// Passes once the logo's top row is more than 10 pixels above where it was first seen.
		p.waitFor("logo slides up", () -> row(65, 0xC8A000) >= 0 && row(65, 0xC8A000) < logoY[0] - 10, 10000);
		p.waitFor("splash", () -> p.pixel(65, 65) == 0x143C78, 15000);
		p.waitFor("main menu", () -> p.gs.mn.type == Menu.TYPE_MAIN, 20000);
	}

	/** Job 16. */
	@Test
	public void exitAsksThenSavesAndQuits() throws Exception {
		p = Phone.atMenu();
		p.choose(5);
		assertEquals(Menu.TYPE_ASK, p.gs.mn.type);
		p.waitFor("Yes, No", () -> p.words(102, 114).equals("3, 2"), 10000);
		// Item 1 is No and goes back to the main menu without saving.
		p.choose(1);
		assertEquals(Menu.TYPE_MAIN, p.gs.mn.type);
		p.choose(1);
		p.choose(1);
		// Options, then item 1 turns Sounds off, and item 3 is Back; this way Exit's record can be
		// checked for the changed option.
		p.choose(3);
		p.choose(5);
		p.choose(0);
		assertEquals(Menu.TYPE_SCORES, p.gs.mn.type);
		RecordStore rs = RecordStore.openRecordStore("Bermudi_records", false);
		// Exit's Yes leaves exactly one record.
		assertEquals(1, rs.getNumRecords());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		assertTrue("saved game", in.readBoolean());
		assertEquals(0, in.readInt());
		// The record reads a saved flag, the score, and then the Sounds flag, in the order
		// Phone.writeRecord writes them.
		assertFalse("Sounds OFF", in.readBoolean());
		p.key(Phone.SK1);
		p.waitFor("MIDlet quits", () -> MIDletBridge.getCurrentMIDlet() != p.midlet, 3000);
		assertFalse(p.gs.frameLoop.running);
	}

	/** writeRecords and readRecords keep scores, options and progress; only a lone record is read. */
	@Test
	public void recordsRoundTrip() throws Exception {
		p = Phone.atMenu();
		GameScreen gs = p.gs;
		gs.plScores = 1234;
		gs.Sounds = false;
		gs.stranicas = 9;
		gs.evenfazas = 6;
		gs.energy = 3;
		"ZORRO".getChars(0, 5, gs.Names, 45);
		gs.writeRecords();
		// writeRecords itself sets Sgame, which is why the next line clears it before the read.
		assertTrue(gs.Sgame);
		gs.Sgame = false;
		gs.plScores = 0;
		gs.Sounds = true;
		gs.stranicas = 0;
		gs.evenfazas = 0;
		gs.energy = 8;
		gs.readRecords();
		assertTrue(gs.Sgame);
		assertEquals(1234, gs.plScores);
		assertFalse(gs.Sounds);
		// Melody was never changed, so reading it back as true only shows that it is not lost.
		assertTrue(gs.Melody);
		assertEquals(9, gs.stranicas);
		assertEquals(6, gs.evenfazas);
		assertEquals(3, gs.energy);
		// Offset 45 is the tenth 5-character name slot, 45 / 5 = 9.
		assertEquals("ZORRO", new String(gs.Names, 45, 5));

		RecordStore rs = RecordStore.openRecordStore("Bermudi_records", false);
		rs.addRecord(new byte[] {1}, 0, 1);
		rs.closeRecordStore();
		// With two records in the store, readRecords falls back to defaults, so the tenth name
		// becomes blanks.
		gs.readRecords();
		assertEquals("two records: defaults", "     ", new String(gs.Names, 45, 5));
	}

	/** addRecord takes the first row with a lower score, shifts the rest down, and a tie stays below. */
	@Test
	public void addRecordOrdersTheTable() throws Exception {
		p = Phone.atMenu();
		GameScreen gs = p.gs;
		Phone.writeRecord(false, 0, new int[] {50, 40, 30, 30, 20, 20, 10, 10, 5, 5}, "A    B    C    D    E    F    G    H    I    J", 0, 0, 8);
		gs.readRecords();
		gs.plScores = 30;
		// The first score lower than 30 is the 20 at index 4, so the new 30 goes below both
		// existing 30s.
		assertEquals(4, gs.addRecord());
		gs.plScores = 60;
		assertEquals(0, gs.addRecord());
		// The two inserts push the 5s out of the ten rows.
		assertArrayEquals(new int[] {60, 50, 40, 30, 30, 30, 20, 20, 10, 10}, (int[]) Phone.field(gs, "hiScores"));
		assertEquals("     A    B    C    D         E    F    G    H    ", new String(gs.Names));
		gs.plScores = 10;
		// 10 is not lower than the last two 10s, so no row is taken and -1 comes back.
		assertEquals(-1, gs.addRecord());
	}
}
