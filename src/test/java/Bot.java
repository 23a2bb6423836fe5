import java.util.function.BooleanSupplier;

/**
 * Plays the minigames through the keys, as a person watching the screen would, reading where
 * things are from the game's fields.
 */
public class Bot {
	private final Phone p;

	public Bot(Phone p) {
		this.p = p;
	}

	private Object get(String name) {
		return Phone.field(p.gs.gm, name);
	}

	private int num(String name) {
		return p.gameInt(name);
	}

	private boolean flag(String name) {
		return (Boolean) get(name);
	}

	private boolean playing(int minigame) {
		Game g = p.gs.gm;
		return g != null && g.State == Game.GS_PLAYING && g.mode == 6 && g.minigame == minigame;
	}

	static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	/**
	 * Torpedo duel: launches torpedoes where the enemy stern will be when they arrive, and
	 * sidesteps enemy torpedoes, until `hits` stern hits, or on a win until the duel ends.
	 */
	public void duel(int hits, long ms) {
		duel(hits, ms, () -> num("shipsHit") >= hits && num("remaining") != 3);
	}

	/** The same, up to `hits` stern hits, until `done`. */
	public void duel(int hits, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (playing(3) && !done.getAsBoolean() && System.currentTimeMillis() < end) {
			int stern = num("targetX"), x = num("playerX");
			int heading = num("textOffset") == 1 ? 1 : -1;
			// the enemy picks a new heading every 3 s; a torpedo takes about 28 frames
			long turn = (Long) get("lastFrameTime") + 3000 - System.currentTimeMillis();
			int sternThen = clamp(stern + heading * 28, 0, 106);
			int goal = clamp(sternThen - 13, 0, 90);
			int[] sx = (int[]) get("shotX"), sy = (int[]) get("shotY");
			boolean[] flying = {false, flag("shot1Active"), sx.length > 2 && flag("shot2Active")};
			for (int round = 0; round < 2; round++) {
				for (int i = 1; i < 3; i++) {
					if (!flying[i] || sy[i] > 124) continue;
					int frames = Math.max(0, (118 - sy[i]) / 2);
					if (clear(x, goal, frames, sx[i])) continue;
					int left = clamp(sx[i] - 25, 0, 90), right = clamp(sx[i] + 13, 0, 90);
					boolean l = clear(x, left, frames, sx[i]), r = clear(x, right, frames, sx[i]);
					if (l && (!r || Math.abs(left - goal) <= Math.abs(right - goal))) goal = left;
					else if (r) goal = right;
					else goal = Math.abs(left - x) < Math.abs(right - x) ? left : right;
				}
			}
			steer(x, goal);
			boolean sure = turn < 0 || turn > 2900 || turn / 105 >= 29;
			if (!flag("shot0Active") && sure && num("shipsHit") < hits && Math.abs(x + 25 - (sternThen + 12)) <= 10) {
				p.key(Phone.SK1);
			}
			Phone.sleep(25);
		}
	}

	/** Whether the ship, heading from x to goal, is off the torpedo's column when it arrives. */
	private static boolean clear(int x, int goal, int frames, int torpedoX) {
		int at = x + Integer.signum(goal - x) * Math.min(Math.abs(goal - x), frames);
		return at > torpedoX + 11 || at + 20 < torpedoX - 3;
	}

	/** 4 and 6 set the ship's heading in the duel; 2 stops it sideways. */
	private void steer(int x, int goal) {
		int heading = num("direction");
		int want = x < goal - 1 ? 6 : x > goal + 1 ? 4 : 2;
		if (want == 2 && heading != 4 && heading != 6) return;
		if (want != heading) p.key('0' + want);
	}

	/**
	 * Shooting gallery: steps the crosshair onto the standing person that fires soonest and
	 * shoots, reloading when the rounds are spent. Once the quota is met it shoots only while two
	 * others are away, the moment the round ends.
	 */
	public void gallery(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (playing(p.gs.gm.minigame) && p.gs.gm.minigame >= 4 && System.currentTimeMillis() < end) {
			boolean[] visible = (boolean[]) get("personVisible"), dying = (boolean[]) get("personDying");
			int[] fire = (int[]) get("fireTimer"), baseX = (int[]) get("shotX"), baseY = (int[]) get("shotY");
			byte[] offX = (byte[]) get("offsetX"), offY = (byte[]) get("offsetY");
			int target = -1, away = 0;
			for (int i = 0; i < visible.length; i++) {
				if (!visible[i]) away++;
				else if (!dying[i] && (target < 0 || fire[i] < fire[target])) target = i;
			}
			if (target < 0 || (num("remaining") <= 0 && away > 2)) {
				Phone.sleep(20);
				continue;
			}
			int x = num("playerX"), y = num("playerY");
			int dx = baseX[target] + offX[target] - x, dy = baseY[target] - offY[target] + 3 - y;
			int col = dx > 8 ? 2 : dx < -8 ? 0 : 1, row = dy > 10 ? 2 : dy < -10 ? 0 : 1;
			if (col == 1 && row == 1) {
				if (num("ammo") == 0) p.key(Phone.SK1);
				p.key(Phone.SK1);
				Phone.sleep(120);
			} else {
				step("147258369".charAt(col * 3 + row), x, y);
			}
		}
	}

	/** Holds a number key for one 16-pixel step of the crosshair. */
	void step(char key, int x, int y) {
		p.gs.keyPressed(key);
		long end = System.currentTimeMillis() + 1000;
		while (num("playerX") == x && num("playerY") == y && System.currentTimeMillis() < end) Phone.sleep(5);
		p.gs.keyReleased(key);
	}

	/**
	 * Minefield: sends the ship up to the top row (2 keeps it going) and blows up each live mine
	 * that passes under the sight in the ship's row, except those in column `spare`.
	 */
	public void minefield(int spare, long ms) {
		long end = System.currentTimeMillis() + ms;
		p.key('2');
		while (playing(1) && System.currentTimeMillis() < end) {
			int x = num("targetX") - num("scrollX"), row = (num("playerY") + 15 - 32) / 20;
			if (x >= 0 && x / 25 < 75 && x / 25 != spare && p.gs.gm.mini[x / 25][row] == 1) p.key(Phone.SK1);
			Phone.sleep(20);
		}
	}

	/** Torpedo duel: keeps the ship under the enemy stern until its torpedoes end the duel. */
	public void sink(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (playing(3) && System.currentTimeMillis() < end) {
			steer(num("playerX"), clamp(num("targetX") - 2, 0, 90));
			Phone.sleep(25);
		}
	}
}
