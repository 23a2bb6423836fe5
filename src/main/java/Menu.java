/*
 * Drives the game's menu screens as one state machine keyed by type: the intro logo, the main,
 * options and in-game menus, two help pages, high scores, an exit confirmation and high-score name
 * entry. setActive chooses a screen and refills the shared items, itemCount and selected fields.
 * keyPressed turns keys into cursor moves, screen changes or item actions through activateItem,
 * and draw paints the current screen onto the GameScreen's graphics each time it is called. The
 * same fields change meaning per screen: selected is the menu cursor, the help scroll offset, the
 * intro step or the name-entry column, and row and timer are reused the same way. inputEnabled
 * gates both keyPressed and setActive.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
	
	/**
	 * Set by keyPressed and setActive and cleared by draw; it only decides whether a frame is
	 * painted while staticScreen is false.
	 */
	private boolean redraw=false;
	/**
	 * When true, draw repaints on every call whatever redraw says; setActive sets it for every
	 * screen except TYPE_NEWGAMES, TYPE_INGAME and the types it has no case for.
	 */
	private boolean staticScreen=false;
	/**
	 * While false, keyPressed and setActive return at once and drawIngameMenu paints no highlight
	 * bar.
	 */
	private boolean inputEnabled=true;
	
	private GameScreen gameScreen=null;
	
	public int helplen;
	
	private static final int SPACING = 3;
	
	/**
	 * Item IDs stored in items and turned into labels by itemText and into actions by
	 * activateItem, so each value must stay distinct.
	 */
	private static final byte ITEM_ABOUT = 3;
	private static final byte ITEM_BACK = 7;
	private static final byte ITEM_CONTINUE = 0;
	private static final byte ITEM_EXIT = 4;
	private static final byte ITEM_HELP = 1;
	private static final byte ITEM_MELODY = 9;
	private static final byte ITEM_NEW_GAMES = 6;
	private static final byte ITEM_NO = 11;
	private static final byte ITEM_OPTIONS = 2;
	private static final byte ITEM_RETURN = 8;
    private static final byte ITEM_HI_SCORES = 13;
	private static final byte ITEM_SOUNDS = 5;
	private static final byte ITEM_VIBRATE = 12;
	private static final byte ITEM_YES = 10;
	
	private byte selected=0;
	/**
	 * Screen IDs held in type; draw has no case for TYPE_CONTINUE or TYPE_LOADING, so those
	 * screens paint nothing.
	 */
	public static final byte TYPE_ASK = 6;
	public static final byte TYPE_CONTINUE = 10;
	public static final byte TYPE_ENTER_NAME = 11;
	public static final byte TYPE_HELP_0 = 4;
	public static final byte TYPE_HELP_1 = 5;
	public static final byte TYPE_INGAME = 3;
	public static final byte TYPE_LOADING = 12;
	public static final byte TYPE_LOGO = 0;
	public static final byte TYPE_MAIN = 1;
	
	public static final byte TYPE_NEWGAMES = 9;
	public static final byte TYPE_OPTIONS = 2;
	public static final byte TYPE_SCORES = 7;

	private Image cursorImage = null;
	/**
	 * cursorBounceDir picks the direction in updateAnimation, and cursorBounce runs between 0 and
	 * 3 pixels, shifting the menu cursor image down.
	 */
	private byte cursorBounceDir = 0;
	private byte cursorBounce = 0;
	private static final byte TEXT_X = 23;
	private static final byte BOTTOM_MARGIN = 20;
	
	/**
	 * X position of the flash image drawn by drawMenuItems.
	 */
	public int flx = 64;
	
	
	/**
	 * Only the case with no full exit and no created game does anything: it falls back to the main
	 * menu.
	 */
	public void commandAction(boolean fullExit) {
		
		if (!fullExit && !this.gameScreen.gameCreated()) {
			setActive(TYPE_MAIN);
			return;
		}
	}
	
	// Cycles the character under the cursor through the letters of the pressed keypad digit.
	private void changeLetter(int key) {
		// These defaults match KEY_NUM0, and keyPressed only calls this with KEY_NUM0 to KEY_NUM9.
		int lowBound = 32;
		int highBound = 32;
		int wrapChar = 48;
		switch (key) {
			case Canvas.KEY_NUM0:
				lowBound=32;
				highBound=32;
				wrapChar=48;
				break;
			case Canvas.KEY_NUM1:
				lowBound=32;
				highBound=32;
				wrapChar=49;
				break;
			// Example for key 2: 'B' (66) becomes 'C'; 'C' equals highBound and becomes '2' (50);
			// the next press makes 51, which is out of range, so it becomes 'A' again.
			case Canvas.KEY_NUM2:
				lowBound=65;
				highBound=67;
				wrapChar=50;
				break;
			case Canvas.KEY_NUM3:
				lowBound=68;
				highBound=70;
				wrapChar=51;
				break;
			case Canvas.KEY_NUM4:
				lowBound=71;
				highBound=73;
				wrapChar=52;
				break;
			case Canvas.KEY_NUM5:
				lowBound=74;
				highBound=76;
				wrapChar=53;
				break;
			case Canvas.KEY_NUM6:
				lowBound=77;
				highBound=79;
				wrapChar=54;
				break;
			case Canvas.KEY_NUM7:
				lowBound=80;
				highBound=83;
				wrapChar=55;
				break;
			case Canvas.KEY_NUM8:
				lowBound=84;
				highBound=86;
				wrapChar=56;
				break;
			case Canvas.KEY_NUM9:
				lowBound=87;
				highBound=90;
				wrapChar=57;
		}
		// Names holds five characters per score row, so the edited character is at row*5 plus the
		// cursor column.
		if (this.gameScreen.Names[((row*5)+selected)] == highBound) {
			this.gameScreen.Names[((row*5)+selected)] = (char) wrapChar;
		} else {
			// Any character outside the key's letters, such as the '-' placed by setPlace, steps
			// once and then falls back to lowBound. Keys 0 and 1 have a single-character range, so
			// they swap between a space and their digit.
			this.gameScreen.Names[((row*5)+selected)]++;
			if (this.gameScreen.Names[((row*5)+selected)] < lowBound || this.gameScreen.Names[((row*5)+selected)] > highBound) {
				this.gameScreen.Names[((row*5)+selected)] = (char) lowBound;
			}
		}
	}
	
	
	/**
	 * Row of the name being edited on the name-entry screen, and the logo's vertical centre during
	 * the intro.
	 */
	private int row=0;
	
	/**
	 * Frame counter for the help arrows, the intro waits and the name-entry blink.
	 */
	private int timer=0;

	public Menu(GameScreen gamecanvas) {
		this.gameScreen=gamecanvas;
		random = new Random();
	}
	/**
	 * Returns 30 while the logo screen is shown and 0 for every other screen. Screens that are not
	 * static are painted only once per redraw request.
	 */
	public int draw() {
		if (staticScreen == false) {
			if (redraw == false) {
				return 0;
			}
			redraw = false;
		}

		switch (type) {
			case TYPE_LOGO:
				drawLogo();
				return 30;
			case TYPE_MAIN:
				drawMenuItems();

				break;
			case TYPE_INGAME:
				drawIngameMenu();
				break;
			case TYPE_HELP_0:
			case TYPE_HELP_1:
				drawHelp();
				break;
			case TYPE_NEWGAMES:
			case TYPE_OPTIONS:
				drawMenuItems();
				break;
			case TYPE_SCORES:
				drawScores();
				break;
			case TYPE_ASK:
				drawConfirm();
				break;
			case TYPE_ENTER_NAME:
				// after a pause in typing the cursor moves on to the next character
				if (this.lastDigitMs != -1 && DIGIT_TIMEOUT_MS < System.currentTimeMillis() - lastDigitMs) {
					selected++;
					if (selected >= itemCount) {
						selected = 0;
					}
					lastDigitMs = -1;
				}
				this.drawNameEntry();
				break;
		}
		return 0;
	}

	/**
	 * The question is drawn over the Yes/No list at a fixed distance of 55 pixels above the bottom
	 * edge.
	 */
	private void drawConfirm() {
		drawMenuItems();
		gameScreen.drawString(gameScreen.st.get("Are you sure?"),  10, gameScreen.canvasH - 55, false, false);
	}
	
	public static final int helpx0 = 12;
	public int helpy;
	public int helpy0;
	public int helpyn;
	public Image imgFlash=null;
	/**
	 * Number of valid entries in items for menu screens; other screens reuse it as a bound for
	 * selected, such as 80 help scroll steps or 5 name columns.
	 */
	private byte itemCount = 0;
	/**
	 * Key code of the last digit typed in name entry, compared in keyPressed to tell a repeat
	 * press from a new letter.
	 */
	private int lastDigit=0;
	public Image logo=null;
	/**
	 * Time of the last digit press, or -1 when no automatic cursor advance is pending.
	 */
	private long lastDigitMs = 0;
	private static final int DIGIT_TIMEOUT_MS = 1000;
	/**
	 * seaX drifts between -16 and 0 and seaY swings between 0 and 20; their Dir fields select the
	 * direction used by updateAnimation.
	 */
	private byte seaX=-8;
	private long lastWobbleMs=0;
	private static final byte SEA_Y=60;
	private static final int SEA_TILE_STEP=32;
	private byte seaY=15;
	private byte seaYDir=0;
	private byte seaXDir=0;
	private long nowMs = 0;
	public void drawHelp() {
		int fontH = 8;
		// With fontH 8, text starts at helpy0 = 36, and lines are dropped once they would pass
		// helpyn = canvasH - 24.
		helpy0 = 16+((fontH<<1)+4);
		helpyn = (gameScreen.canvasH-16-fontH);
		
		gameScreen.drawbumaga(0, 0, gameScreen.canvasW, gameScreen.canvasH);
		gameScreen.scrGrap.drawImage(this.gameScreen.Pechatj,gameScreen.canvasW-this.gameScreen.Pechatj.getWidth(),gameScreen.canvasH-this.gameScreen.Pechatj.getHeight(),Graphics.TOP|Graphics.LEFT);
		gameScreen.drawString(gameScreen.st.get("Help"),0,16-2,true,false);
		
		// selected is the scroll offset in lines
		int y = helpy0+(-this.selected*fontH)-fontH;
		// helplen is the number of lines in the current language's page; TYPE_HELP_0 reads help1
		// and TYPE_HELP_1 reads control1.
		switch (this.type) {
			case TYPE_HELP_0:helplen = gameScreen.st.help1[gameScreen.st.locint].length;break;
			case TYPE_HELP_1:helplen = gameScreen.st.control1[gameScreen.st.locint].length;break;
		}
		for (int d = 0;d<helplen;d++) {
			y+=fontH+SPACING;
			if (y >= helpy0-fontH) {
				if (y > helpyn) {
					break;
				}
				gameScreen.scrGrap.setColor(16777215);
				switch (this.type) {
					case TYPE_HELP_0:
						gameScreen.drawString(gameScreen.st.help1[gameScreen.st.locint][d],helpx0,y,false,false);
						break;
					case TYPE_HELP_1:
						gameScreen.drawString(gameScreen.st.control1[gameScreen.st.locint][d],helpx0,y,false,false);
						break;
				}
			}
		}
		gameScreen.scrGrap.setColor(0);
		// The scroll range comes from itemCount, which setActive sets to 80, and not from helplen.
		if (this.selected > 0 && itemCount > 0) {
			gameScreen.drawTriangle(gameScreen.canvasW>>1,5-(this.timer>>1),0,5);
		}
		if (this.selected < itemCount-1) {
			gameScreen.drawTriangle(gameScreen.canvasW>>1,gameScreen.canvasH-5-5+(this.timer>>1),1,5);
		}
		// timer cycles from 0 to 9, so timer>>1 moves the arrows by 0 to 4 pixels.
		this.timer++;
		if (this.timer >= 10) {
			this.timer = 0;
		}
		// serviceRepaints blocks until the queued repaint has been processed, so the page is on
		// screen before the method returns.
		gameScreen.repaint();
		gameScreen.serviceRepaints();
	}

	private void drawIngameMenu() {
		int menuW = 100;
		// Each entry takes 8 pixels of text plus SPACING, for example 5 * 11 = 55 pixels, which is
		// centred vertically.
		int lineH = itemCount*(8+SPACING);
		int startY = (gameScreen.canvasH-lineH)>>1;
		gameScreen.scrGrap.setColor(15789025);
		gameScreen.scrGrap.fillRect((gameScreen.canvasW-menuW)>>1, (gameScreen.canvasH-lineH)>>1, menuW, lineH+4);
		for (byte index = 0;index<itemCount;index++) {
			// The highlight bar is placed before startY advances, so it covers the row whose text
			// is drawn 8 pixels above the new startY.
			if (index == selected && inputEnabled == true) {
				gameScreen.scrGrap.setColor(13421772);
				gameScreen.scrGrap.fillRect((gameScreen.canvasW-menuW)>>1, startY+SPACING, menuW, 8);
			}
			startY += 8 + SPACING;
			gameScreen.drawString(itemText(items[index]), 0, startY - 8, true, false);
		}
		gameScreen.scrGrap.setColor(0);
		gameScreen.scrGrap.drawRect((gameScreen.canvasW-menuW)>>1, (gameScreen.canvasH-lineH)>>1, menuW, lineH+SPACING+2);
	}

	private void drawLogo() {
		// selected is the current step of the intro sequence
		switch (this.selected) {
			case 0:
				try
				{
					logo = Image.createImage("/images/logo.png");
				}catch(Exception e) {}
				gameScreen.scrGrap.setColor(0);
				gameScreen.scrGrap.fillRect(0, 0, gameScreen.canvasW, gameScreen.canvasH);
				// The logo is anchored at its centre, so it starts just below the bottom edge.
				// Example: with canvasH 160 and a logo 40 high it starts at 180 and rises one
				// pixel per frame until it reaches 80.
				row = gameScreen.canvasH+(logo.getHeight()>>1);
				this.selected++;
				break;
			case 1:gameScreen.scrGrap.drawImage(logo,(gameScreen.canvasW>>1),row,Graphics.VCENTER|Graphics.HCENTER);row--;
				// Scrolling stops once row reaches half the canvas height.
				if (this.row <= (gameScreen.canvasH>>1)) {
					logo = null;
					this.selected++;
				}
				break;
			case 2:
				try
				{
					splashImage = Image.createImage("/images/zastavka.png");
				}catch(Exception e) {}
				// Steps 2 and 3 load the splash image and then wait 20 frames before step 4 draws
				// it once.
				timer = 0;
				this.selected++;
				break;
			case 3:this.timer++;
				if (this.timer >= 20) {
					this.selected++;
				}
				break;
			case 4:
				gameScreen.scrGrap.drawImage(splashImage,(gameScreen.canvasW>>1),(gameScreen.canvasH>>1),Graphics.VCENTER|Graphics.HCENTER);
				timer = 0;
				this.selected++;
				break;
				case 5:
					// The splash stays up for 100 frames. The images and sea used by drawMenuItems
					// are loaded before the switch to the main menu, the same order keyPressed
					// uses when a key skips the intro.
					this.timer++;
					if (this.timer >= 100) {
						splashImage = null;
						loadimages();
						gameScreen.loadsea();
						setActive(TYPE_MAIN);
					}
					break;
		}
	}

	private void drawMenuItems() {
		// Animation advances once per painted frame, so its speed follows the draw rate.
		updateAnimation();
		gameScreen.scrGrap.setColor(0);
		gameScreen.scrGrap.fillRect(0, 0, gameScreen.canvasW, 90);
		
		try {
			for (byte d=0;d<5;d++) {
				// Five tiles 32 pixels apart start at seaX (between -16 and 0) and rise and fall
				// with seaY.
				gameScreen.scrGrap.drawImage(gameScreen.sea[gameScreen.fz],(SEA_TILE_STEP*d)+(this.seaX),SEA_Y + (this.seaY)-7,Graphics.TOP|Graphics.LEFT);
			}
			gameScreen.schet();
			
				for (byte index = 0;index<itemCount;index++) {
					// Items are anchored to the bottom edge. Example: with 7 items and canvasH
					// 160, item 0 sits at 160 - 20 - 12*6 = 68 and the last one at 140.
					int y = gameScreen.canvasH-BOTTOM_MARGIN-(ROW_HEIGHT*((itemCount-index)-1));
					gameScreen.drawString(itemText(items[index]),TEXT_X,y,false,false);
				}
				int y = gameScreen.canvasH-BOTTOM_MARGIN-(ROW_HEIGHT*((itemCount-selected)-1));
				// The cursor image sits 2 pixels left of the text and bobs with cursorBounce.
				gameScreen.scrGrap.drawImage(this.cursorImage,TEXT_X-this.cursorImage.getWidth()-2,y-this.cursorImage.getHeight()+this.cursorBounce+8,Graphics.TOP|Graphics.LEFT);
			
			// The flash shows for one painted frame each time gameScreen.flash is set, because it
			// is cleared here.
			if (gameScreen.flash) {
					gameScreen.scrGrap.drawImage(this.imgFlash,flx,2,Graphics.TOP|Graphics.LEFT);
					gameScreen.flash = false;
			}
		}catch (Exception je) {
				System.out.println("Error draw main="+je);
		}
	}

	private void drawNameEntry() {
		try {
			gameScreen.drawbumaga(0, 0, gameScreen.canvasW, gameScreen.canvasH);
			gameScreen.scrGrap.drawImage(this.gameScreen.Pechatj,gameScreen.canvasW-this.gameScreen.Pechatj.getWidth(),gameScreen.canvasH-this.gameScreen.Pechatj.getHeight(),Graphics.TOP|Graphics.LEFT);
			gameScreen.drawRecords();
                timer += 1;
                // blinking underline under the character being edited
                if ((timer/5)%2 == 0) {
                	gameScreen.scrGrap.setColor(0);
					int y = (8*4)-5;
					gameScreen.scrGrap.fillRect(82+(selected*gameScreen.strW2),y+4+((8+SPACING)*row), gameScreen.strW2, 2);
                }
		}catch (Exception je) {}
	}
	
	private void drawScores() {
		try {
			gameScreen.drawbumaga(0, 0, gameScreen.canvasW, gameScreen.canvasH);
			gameScreen.scrGrap.drawImage(this.gameScreen.Pechatj,gameScreen.canvasW-this.gameScreen.Pechatj.getWidth(),gameScreen.canvasH-this.gameScreen.Pechatj.getHeight(),Graphics.TOP|Graphics.LEFT);
		}catch (Exception je) {}
		// This runs even when the background drawing above has thrown.
		gameScreen.drawRecords();
	}
	
	private static final byte ROW_HEIGHT = 12;

	private Random random = null;

	// Builds a menu label for an item ID.

	private String itemText(byte item) {
		switch (item) {
			case ITEM_CONTINUE:
				return gameScreen.st.get("Continue");
			case ITEM_HELP:
				return gameScreen.st.get("Help");
			case ITEM_OPTIONS:
				return gameScreen.st.get("Options");
			case ITEM_ABOUT:
				return gameScreen.st.get("About");
			case ITEM_EXIT:
				return gameScreen.st.get("Exit");
			case ITEM_SOUNDS:
				if (this.gameScreen.Sounds==true) {
					return gameScreen.st.get("Sounds ON"); 	
				}	
				return gameScreen.st.get("Sounds OFF");
			case ITEM_BACK:
				return gameScreen.st.get("Back");
			case ITEM_MELODY:
				if (this.gameScreen.Melody==true) {
					return gameScreen.st.get("Melody ON"); 	
				}	
				return gameScreen.st.get("Melody OFF");
			case ITEM_NEW_GAMES:
				return gameScreen.st.get("New Games");
			case ITEM_VIBRATE:
				if (this.gameScreen.Vibrate==true) {
					return gameScreen.st.get("Vibrate ON"); 	
				}	
				return gameScreen.st.get("Vibrate OFF");
			case ITEM_RETURN:
				return gameScreen.st.get("Return");
			case ITEM_HI_SCORES:
				return gameScreen.st.get("HI-Scores");
			case ITEM_YES:
				return gameScreen.st.get("Yes");
			case ITEM_NO:
				return gameScreen.st.get("No");
		}
		// Returns null for an ID with no case here.
		return null;
	}

	// Acts on the currently selected menu item.
	private void activateItem() {
		switch (this.items[selected]) {
			case ITEM_CONTINUE:
				gameScreen.gameAction(GameScreen.GAME_CREATE);
				// The game mode is set after GAME_CREATE.
				this.gameScreen.gm.mode = Game.history;
				return;
			case ITEM_NEW_GAMES:
				// New Games resets the progress fields and the score around GAME_CREATE, in the
				// same way as the start-over branch of Yes.
				gameScreen.newgame=true;
				gameScreen.Sgame=false;
				gameScreen.stranicas = 0;
				gameScreen.evenfazas = 0;
				gameScreen.gameAction(GameScreen.GAME_CREATE);
				gameScreen.plScores=0;
				this.gameScreen.gm.mode = Game.history;
				return;
			case ITEM_OPTIONS:
				setActive(TYPE_OPTIONS);
				return;
			case ITEM_MELODY:
				// While the melody starts or stops, inputEnabled is false, so keyPressed and
				// setActive ignore calls until the toggle completes.
				this.inputEnabled = false;
				this.gameScreen.Melody = !this.gameScreen.Melody;
				if (this.gameScreen.Melody==true) {
					this.gameScreen.sndStart();
				} else {
					this.gameScreen.sndStop();
				}
				this.inputEnabled = true;
				break;
			case ITEM_SOUNDS:
				this.gameScreen.Sounds = !this.gameScreen.Sounds;
				break;
			case ITEM_VIBRATE:
				this.gameScreen.Vibrate = !this.gameScreen.Vibrate;
				break;
			case ITEM_HELP:
					gameScreen.loadblank();
				setActive(TYPE_HELP_0);
				return;
			case ITEM_ABOUT:
				setActive(TYPE_LOGO);
				return;
			case ITEM_HI_SCORES:
				gameScreen.loadblank();
				setActive(TYPE_SCORES);
				return;
			case ITEM_EXIT:
				// Exit from the in-game menu deletes the game directly; from other menus it asks
				// for confirmation first.
				if (type == TYPE_INGAME) {
					this.gameScreen.gameAction(GameScreen.GAME_DELETE);
				} else {
					setActive(TYPE_ASK);
				}
				return;
			case ITEM_YES:
				gameScreen.drawLoading((byte)25);
				gameScreen.drawLoading((byte)45);
                // A stranicas value below 8 resets the progress fields to their start values;
                // otherwise they are set to 8 and 6. This happens before the records are written.
                if (gameScreen.stranicas < 8) {
                	gameScreen.newgame=true;
    				gameScreen.Sgame=false;
    				gameScreen.stranicas = 0;
    				gameScreen.evenfazas = 0;
                } else {
                	gameScreen.newgame=false;
    				gameScreen.Sgame=true;
    				gameScreen.stranicas = 8;
    				gameScreen.evenfazas = 6;
                }
				gameScreen.writeRecords();
				gameScreen.drawLoading((byte)65);
				// gameOver makes the next FIRE on the scores screen quit instead of returning to
				// the menu.
				gameOver = true;
				gameScreen.loadblank();
				setActive(TYPE_SCORES);
				break;
			case ITEM_NO:
				setActive(TYPE_MAIN);
				return;
			case ITEM_BACK:
				setActive(TYPE_MAIN);
				return;
			case ITEM_RETURN:
				gameScreen.gameAction(GameScreen.GAME_CREATE);
				return;
		}
	}
	
	private boolean gameOver = false;
	public void keyPressed(int key, int keyCode) {
		if (inputEnabled == false) {
			return;
		}
		// Any key skips the intro but still loads the images and sea that the main menu needs.
		if (type == TYPE_LOGO) {
			logo = null;
			loadimages();
			gameScreen.loadsea();
			setActive(TYPE_MAIN);
			return;
		}
		if (type == TYPE_ENTER_NAME) {
			// A key that is not a digit cancels the pending automatic advance and then falls
			// through to the normal handling, where FIRE ends name entry.
			if ((keyCode < Canvas.KEY_NUM0) || (keyCode > Canvas.KEY_NUM9)) {
				lastDigitMs = -1;
			} else {
				// a different digit key moves the cursor to the next character
				if (lastDigitMs != -1 && keyCode != lastDigit) {
					selected++;
					if (selected >= itemCount) {
						selected = 0;
					}
				}
				lastDigit = keyCode;
				lastDigitMs = System.currentTimeMillis();
				changeLetter(keyCode);
				redraw=true;
				return;
			}
		}
		if (type == TYPE_HELP_0 || type == TYPE_HELP_1) {
			// On the two help pages, LEFT and RIGHT both switch to the other page, and setActive
			// resets the scroll to the top.
			if (key == Canvas.LEFT) {
				setActive(
					(type==TYPE_HELP_0)?
						TYPE_HELP_1:
						(byte)(type-1)
				);
				return;
			}
			if (key == Canvas.RIGHT) {
				setActive(
					(type==TYPE_HELP_1)?
						TYPE_HELP_0:
						(byte)(type+1)
					);
				return;
			}
		}
		// key holds game actions, so UP/DOWN move the cursor or scroll the help text, and
		// LEFT/RIGHT do the same on the remaining screens.
		switch (key) {
			case Canvas.LEFT:
			case Canvas.UP:moveSelection(false);break;
			case Canvas.RIGHT:
			case Canvas.DOWN:moveSelection(true);break;
			case Canvas.FIRE:
				switch (type) {
					case TYPE_MAIN:
						activateItem();
						break;
					case TYPE_OPTIONS:
						activateItem();
						break;
					case TYPE_INGAME:
						activateItem();
						break;
					case TYPE_NEWGAMES:
						activateItem();
						break;
					case TYPE_SCORES:
						if (gameOver == false) {
							// The theme is loaded and started only when sndSplash is still null.
							if (gameScreen.sndSplash == null) {
								gameScreen.sndTemaLoad();
								gameScreen.sndStart();
							}
							setActive(TYPE_MAIN);
						} else {
							gameScreen.quit();
						}	
						break;
					case TYPE_CONTINUE:
						activateItem();
						break;
					case TYPE_ASK:
						activateItem();
						break;
					case TYPE_HELP_0:
					case TYPE_HELP_1:
						// FIRE on help returns to the paused game when one is running, redrawing
						// it behind the in-game menu, and to the main menu otherwise.
						if (gameScreen.game) {
							gameScreen.gm.draw();
							setActive(TYPE_INGAME);
						} else {
							setActive(TYPE_MAIN);
						}
						break;
					case TYPE_ENTER_NAME:
						gameScreen.sndStart();
						setActive(TYPE_MAIN);
						break;
				}
				
		}
		// Requests a frame for screens that are not static, such as the in-game menu.
		redraw = true;
	}

	/**
	 * A load failure is ignored, leaving the previous images or null.
	 */
	public void loadimages() {
		try {
			imgFlash=Image.createImage("/images/flash.png");
			cursorImage = Image.createImage("/images/buj.png");
		} catch (Exception exi) {
		
		}
	}

	private void updateAnimation() {
		updateWobble();

		// seaY bounces between 0 and 20, one pixel per frame.
		switch (this.seaYDir) {
			case 0:
				this.seaY--;
				if (this.seaY <= 0) {
					this.seaY = 0;
					this.seaYDir = 1;
				}
				break;
			case 1:
				this.seaY++;
				if (this.seaY >= 20) {
					this.seaY = 20;
					this.seaYDir = 0;
				}
				break;
		}

		// seaX moves toward -16 or 0 and then stays clamped until updateWobble picks a new
		// direction.
		switch (this.seaXDir) {
			case 0:
				this.seaX--;
				if (this.seaX <= -16) {
					this.seaX = -16;
				}
				break;
			case 1:
				this.seaX++;
				if (this.seaX >= 0) {
					this.seaX = 0;
				}
				break;
		}

		switch (this.cursorBounceDir) {
			case 0:
				this.cursorBounce--;
				if (this.cursorBounce <= 0) {
					this.cursorBounce = 0;
					this.cursorBounceDir = 1;
				}
				break;
			case 1:
				this.cursorBounce++;
				if (this.cursorBounce >= 3) {
					this.cursorBounce = 3;
					this.cursorBounceDir = 0;
				}
				break;
		}
	}
	
	private void moveSelection(boolean wrap) {
		// true moves forward and false moves back, each by one; both stop at 0 and itemCount-1
		// without wrapping.
		if (wrap) {
			if (selected < itemCount - 1) {
				selected++;
			}
		} else if (selected > 0) {
			selected--;
		}
	}
	
	public byte type=-1;
	/**
	 * Holds up to 9 item IDs; the longest list here is the 7-entry main menu.
	 */
	private byte[] items=new byte[9];
	private Image splashImage=null;
	/**
	 * Every switch resets selected and itemCount, so screens always open at the top.
	 */
	public void setActive(byte type) {
			if(inputEnabled == false) {
				return;
			}
			inputEnabled = true;
			redraw=true;
			staticScreen=false;
			this.type=type;
			this.itemCount=0;
			this.selected=0;
			switch (this.type) {
				case TYPE_LOGO:
					staticScreen=true;
					break;
				case TYPE_MAIN:	
					timer=1;
					row=2;
					int x = 0;
					// Continue is listed first only while newgame is false, giving 7 items instead
					// of 6.
					if (this.gameScreen.newgame==false) {
						x=1;
						this.items[0] = ITEM_CONTINUE;
					}
					this.items[0+x] = ITEM_NEW_GAMES;
					this.items[1+x] = ITEM_OPTIONS;
					this.items[2+x] = ITEM_HELP;
					this.items[3+x] = ITEM_HI_SCORES;
					this.items[4+x] = ITEM_ABOUT;
					this.items[5+x] = ITEM_EXIT;
					this.itemCount = (byte) (6+x);
					staticScreen=true;
					break;
				case TYPE_OPTIONS:
					timer=1;
					row=2;
					this.items[0] =ITEM_MELODY;
					this.items[1] =ITEM_SOUNDS;
					this.items[2] =ITEM_VIBRATE;
					this.items[3] =ITEM_BACK;
					this.itemCount = 4;
					staticScreen=true;
					break;
					// Only itemCount is set here, so entries left in items by the previous screen
					// stay in place.
					case TYPE_NEWGAMES:
						timer=1;
						row=2;
						this.itemCount = 4;
						break;
				case TYPE_INGAME:
						this.items[0] =ITEM_RETURN;
					
					this.items[1] =ITEM_SOUNDS;
					this.items[2] =ITEM_VIBRATE;
					this.items[3] =ITEM_HELP;
					this.items[4] =ITEM_EXIT;
					this.itemCount = 5;
					break;
				case TYPE_HELP_0:
				case TYPE_HELP_1:
					staticScreen=true;
					timer=0;
					// 80 is the help scroll bound and not a number of menu entries.
					this.itemCount = 80;
					break;
				case TYPE_SCORES:
					staticScreen=true;
					this.itemCount = 10;
					break;
				case TYPE_ENTER_NAME:
					staticScreen=true;
					// Five name columns, with no digit pending at the start.
					this.itemCount = 5;
					lastDigitMs = -1;
					lastDigit = 0;
					break;
				case TYPE_ASK:
					this.items[0] =ITEM_YES;
					this.items[1] =ITEM_NO;
					this.itemCount = 2;
					staticScreen=true;
					break;
			}
	}

			/**
			 * i is the row for a new score, or -1 to only show the scores. The new row's five Names
			 * characters are reset to '-' before editing.
			 */
			public void setPlace(int i) {
				if (i != -1) {
					// setActive leaves row alone for TYPE_ENTER_NAME, so this row is the one that
					// changeLetter and drawNameEntry use.
					row = i;
					for(i = 0; i < 5; i++) {
						gameScreen.Names[row*5+i] = '-';
					}
					setActive(Menu.TYPE_ENTER_NAME);
				} else {
					setActive(Menu.TYPE_SCORES);
				}
        	}

		// every 3 seconds picks a random horizontal drift direction for the sea
		private void updateWobble() {
			nowMs = System.currentTimeMillis();
			if (nowMs - lastWobbleMs >= 3000L) {
				lastWobbleMs = nowMs;
				// nextInt() % 2 is -1, 0 or 1, and abs folds that to 0 or 1, the two directions
				// updateAnimation handles.
				this.seaXDir = (byte)Math.abs(this.random.nextInt() % 2);
			}
		}

		
}
