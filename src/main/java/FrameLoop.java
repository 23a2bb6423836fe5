/**
 * The frame loop: draws a frame, then sleeps as many milliseconds as draw returns, while the
 * MIDlet runs.
 */
public class FrameLoop extends Thread {
	public volatile boolean running=true;
	private GameScreen gs=null;
	public FrameLoop(GameScreen gs) {
		this.gs=gs;
	}
	public void run() {
		while(running) {
			int ms=gs.draw();
			try {Thread.sleep(ms);} catch(InterruptedException e) {}
		}
	}
}
