import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 1: the MIDlet starts and its intro leads to the main menu by itself; any key skips the
 * intro. How long the start takes varies (the MIDI player opens after the frame loop starts), so
 * the intro's pictures are read where About replays it (MenuTest).
 */
public class StartTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	@Test
	public void introPlaysThenMainMenu() {
		p = Phone.start();
		p.waitFor("main menu", () -> p.gs.mn.type == Menu.TYPE_MAIN, 60000);
		p.choose(4);
		assertEquals(Menu.TYPE_LOGO, p.gs.mn.type);
		p.key('7');
		assertEquals("a key skips the intro", Menu.TYPE_MAIN, p.gs.mn.type);
	}
}
