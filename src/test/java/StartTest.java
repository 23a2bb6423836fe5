import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: the MIDlet starts, the intro plays (logo slides up, splash) and the main menu opens. */
public class StartTest {
	private Phone p;

	@After
	public void stop() {
		p.stop();
	}

	@Test
	public void introPlaysThenMainMenu() {
		p = Phone.start();
		assertEquals(Menu.TYPE_LOGO, p.gs.mn.type);
		int[] logoY = {-1};
		p.waitFor("logo", () -> (logoY[0] = row(0xC8A000)) > 0, 5000);
		p.waitFor("logo slides up", () -> row(0xC8A000) >= 0 && row(0xC8A000) < logoY[0] - 10, 5000);
		p.waitFor("splash", () -> p.pixel(65, 65) == 0x143C78, 10000);
		p.waitFor("main menu", () -> p.gs.mn.type == Menu.TYPE_MAIN, 10000);
	}

	/** Top row of the screen's middle column in the given colour, or -1. */
	private int row(int rgb) {
		for (int y = 0; y < 130; y++) if (p.pixel(65, y) == rgb) return y;
		return -1;
	}
}
