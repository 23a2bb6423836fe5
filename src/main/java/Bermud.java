import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: makes the one GameScreen on the first start and shows it on every start.
 */
public class Bermud extends MIDlet {
	public GameScreen gs=null;
	public void startApp() {
		if(gs==null) gs = new GameScreen(this);
		Display.getDisplay(this).setCurrent(gs);
	}
	public void pauseApp() {
	}
	public void destroyApp(boolean unconditional) {
		// Ends the frame loop; GameScreen.quit then calls notifyDestroyed.
		if(gs!=null) gs.frameLoop.running=false;
	}
}
