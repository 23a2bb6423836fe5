import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the Bermud MIDlet in MicroEmulator's headless mode, with the device profile from stubs/,
 * and hands it keys as the emulator does: keyPressed, then keyReleased once a frame has taken it.
 */
public class Phone {
	public static final int SK1 = -1, SK2 = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -26;
	public Bermud midlet;
	public GameScreen gs;

	public static Phone start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/default/phone.xml",
				"--appclassloader", "system", "Bermud"});
		Phone p = new Phone();
		p.attach();
		return p;
	}

	private void attach() {
		midlet = (Bermud) MIDletBridge.getCurrentMIDlet();
		gs = midlet.gs;
	}

	/** Starts the MIDlet again on the same phone, record store kept. */
	public void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(false);
		attach();
	}

	public void stop() {
		if (gs != null) gs.frameLoop.running = false;
	}

	/** Starts the MIDlet, skips the intro with a key and waits for the main menu. */
	public static Phone atMenu() {
		Phone p = start();
		p.toMenu();
		return p;
	}

	/**
	 * Skips the intro with a key, if it is still on: a slow start (the MIDI player opens after the
	 * frame loop starts) may find it over. '0' does nothing on the main menu, should it open first.
	 */
	public void toMenu() {
		waitFor("intro or main menu", () -> gs.mn.type == Menu.TYPE_LOGO || gs.mn.type == Menu.TYPE_MAIN, 60000);
		key('0');
		waitFor("main menu", () -> gs.mn.type == Menu.TYPE_MAIN, 60000);
	}

	/** Writes the one record a saved exit leaves, in writeRecords' field order. */
	public static void writeRecord(boolean saved, int score, int[] hiScores, String names, int page, int phase,
			int energy) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(saved);
		out.writeInt(score);
		out.writeBoolean(true);
		out.writeBoolean(true);
		for (int i = 0; i < 10; i++) out.writeInt(i < hiScores.length ? hiScores[i] : 0);
		out.writeUTF(String.format("%-50s", names));
		out.writeByte(page);
		out.writeByte(phase);
		out.writeByte(energy);
		RecordStore rs = RecordStore.openRecordStore("Bermudi_records", true);
		byte[] b = bytes.toByteArray();
		if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length); else rs.setRecord(1, b, 0, b.length);
		rs.closeRecordStore();
	}

	/** Starts the MIDlet on a phone whose record store holds the given record. */
	public static Phone withRecord(boolean saved, int score, int[] hiScores, String names, int page, int phase,
			int energy) throws Exception {
		Phone p = start();
		writeRecord(saved, score, hiScores, names, page, phase, energy);
		p.stop();
		p.restart();
		p.toMenu();
		return p;
	}

	/** From a main menu without Continue: a new game and its two pages, to the map's slide-in. */
	public void toMap() {
		newGame();
		key(SK1);
		waitFor("page 2", () -> gs.stranicas == 2 && gs.gm.State == Game.GS_TEXT, 5000);
		key(SK1);
		waitFor("map", () -> gs.gm.mode == 2 && gs.gm.State != Game.GS_LEVEL, 5000);
	}

	/** On from the map: the boat sails into the first buoy, which opens the duel. */
	public void toDuel() {
		toMap();
		waitFor("phrase", () -> gs.gm.State == Game.GS_VSTAVKA && gs.gm.minigame == 3, 10000);
		play();
	}

	/** FIRE on a phrase screen, then waits for the minigame. */
	public void play() {
		key(SK1);
		waitFor("minigame", () -> gs.gm.State == Game.GS_PLAYING && gs.gm.mode == 6, 10000);
	}

	/** Continue from the main menu of a phone with a saved page-8 game, on to the minefield. */
	public void toPage8Minefield(long seed) {
		choose(0);
		waitFor("page 9", () -> gs.gm != null && gs.gm.State == Game.GS_TEXT && gs.stranicas == 9, 5000);
		key(SK1);
		waitFor("phrase", () -> gs.gm.State == Game.GS_VSTAVKA && gs.gm.minigame == 1, 10000);
		// the field's mines come from gs.rnd
		gs.rnd = new java.util.Random(seed);
		play();
	}

	/** Presses and releases a key, the release after the frame that takes the press. */
	public void key(int keyCode) {
		gs.keyPressed(keyCode);
		waitFor("key taken", () -> (Integer) field(gs, "pendingKey") == 0, 10000);
		gs.keyReleased(keyCode);
	}

	/** Selects main-menu or in-game item by its position, then FIRE. */
	public void choose(int index) {
		for (int i = 0; i < 10; i++) key(UP);
		for (int i = 0; i < index; i++) key(DOWN);
		key(SELECT);
	}

	/** New Games from a main menu without Continue, on to the first briefing page. */
	public void newGame() {
		choose(0);
		waitFor("page 1", () -> gs.gm != null && gs.gm.State == Game.GS_TEXT && gs.stranicas == 1, 5000);
	}

	public void waitFor(String what, BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	/** Waits for the given number of frames of the game or menu, about 100 ms each. */
	public void frames(int n) {
		sleep(n * 100L);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Colour of a pixel of the 130x130 screen image. */
	public int pixel(int x, int y) {
		int[] rgb = new int[1];
		gs.scrImg.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * What the big font writes on the given screen rows: per row the words' lengths in 9-px glyph
	 * blocks, rounded (the placeholder glyphs are flat blocks; a frame may cover a glyph's edge),
	 * rows joined by ", ". "New Games" reads "3 5".
	 */
	public String words(int... rows) {
		StringBuilder s = new StringBuilder();
		for (int y : rows) {
			if (s.length() > 0) s.append(", ");
			int run = 0, start = s.length();
			for (int x = 0; x <= 130; x++) {
				if (x < 130 && pixel(x, y) == 0x282828) run++;
				else if (run > 0) {
					s.append(s.length() > start ? " " : "").append((run + 4) / 9);
					run = 0;
				}
			}
		}
		return s.toString();
	}

	/** Reads a field the code keeps private. */
	public static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public int gameInt(String name) {
		return ((Number) field(gs.gm, name)).intValue();
	}

	public int menuInt(String name) {
		return ((Number) field(gs.mn, name)).intValue();
	}
}
