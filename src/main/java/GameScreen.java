/*
 * Runs a 130x130 game screen that draws every frame into an off-screen image and copies that image
 * to the display in paint. Each call to draw first hands the one stored key press to either the
 * running Game or the Menu, then lets that object render into scrGrap and requests a repaint. Text
 * is drawn with bitmap glyphs cut from font sheets when the screen is built. A single record-store
 * record keeps the save flags, sound settings, progress bytes, ten high scores and their
 * five-character names. gameAction switches between menu and game and starts or stops the looping
 * theme music around those switches.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas {
	/**
	 * Command codes accepted by gameAction.
	 */
	public final static byte
	GAME_CREATE=0,
	GAME_DELETE=1,
	GAME_GAMEOVER=2;
	private static final int ANCHOR_TOP_LEFT = Graphics.TOP|Graphics.LEFT;
	public GameScreen(Bermud br) {
	    this.br=br;
		setFullScreenMode(true);
		try {
		    scrImg = Image.createImage(scrW,scrH);
		    scrGrap=scrImg.getGraphics();
		}
		catch(Exception e){}
		st = new Strings(this);
		mn = new Menu(this);
		mn.setActive(Menu.TYPE_LOGO);
		scrGrap.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
		fs = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
		fm = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		fl = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
		frameLoop = new FrameLoop(this);
		rnd = new Random();
		// Records are read before the Sgame check and sndStart below, because both use flags that
		// the stored record can override.
		readRecords();
		// Both glyph sets are cut before the frame loop starts, since drawString and
		// drawStringsmall index these arrays on every call.
		loadFont2();
		loadFont();

		if (!Sgame) {newgame=true;}
		frameLoop.start();
		
		sndTemaLoad();
		sndStart();
	}
	/**
	 * Vibrates for 500 ms, and only when the Vibrate setting is on; any platform error is ignored.
	 */
	public void Vibra(){
	if (Vibrate){
	try {
		Display.getDisplay(br).vibrate(500);
		}catch(Exception e){}}}
	/**
	 * Inserts plScores into the descending hiScores table and returns the slot it took, or -1 if
	 * it beats no entry. It takes the first entry strictly lower than the score, so a tie ranks
	 * below the earlier equal score. For example, with 50,40,30,0,… and plScores 35, recnum is 2,
	 * 30 moves to slot 3, and 35 takes slot 2 with a blank name.
	 */
	public int addRecord() {
		int recnum = -1;
		for(int i=0; i<10; i++) if(plScores>hiScores[i]) {recnum=i; break;}
		if(recnum>=0) {
			// The shift runs from the bottom up so that each copy reads an entry not yet
			// overwritten, and the tenth entry drops off.
			int slot = 10-1;
			while(slot>recnum) {
				hiScores[slot] = hiScores[slot-1];
				Names[slot*5]=Names[(slot-1)*5];
				Names[slot*5+1]=Names[(slot-1)*5+1];
				Names[slot*5+2]=Names[(slot-1)*5+2];
				Names[slot*5+3]=Names[(slot-1)*5+3];
				Names[slot*5+4]=Names[(slot-1)*5+4];
				slot--;
			}
			hiScores[recnum] = plScores;
			Names[recnum*5] = ' ';
			Names[recnum*5+1] = ' ';
			Names[recnum*5+2] = ' ';
			Names[recnum*5+3] = ' ';
			Names[recnum*5+4] = ' ';
		}
		return recnum;
	}
	public void deleteRecords(){
		try {RecordStore.deleteRecordStore("Bermudi_records");}catch(Exception e){}
	}
 	public int draw() {
		int fps;
		// keyPressed only stores the latest code, so at most one key is handled per frame, on the
		// thread that calls draw.
		if(pendingKey!=0) {
			if(inGame) {
                    // Soft keys are translated to actions instead of being passed on as they are.
                    if(pendingKey==SK1) gm.keyPressed(FIRE,KEY_NUM5);
                    else if (pendingKey==SK2) {
						// When play() returns true, control passes to the in-game menu. In the
						// text state the menu is activated while inGame stays true, so gm keeps
						// drawing.
						if (gm.play()==true)
					    {
					    inGame=false;
                   		mn.setActive(Menu.TYPE_INGAME); }
					    else if(gm.State==Game.GS_TEXT) mn.setActive(Menu.TYPE_INGAME);
					} else gm.keyPressed(getGameAction(pendingKey),pendingKey);

		        } else {
                   if(pendingKey==SK1) 	mn.keyPressed(FIRE,pendingKey);
                    else if (pendingKey==SK2) mn.commandAction(false);
                    else mn.keyPressed(getGameAction(pendingKey),pendingKey);
		    }

			// Clearing the key makes sure it is acted on only once.
			pendingKey=0;
		}
		if(inGame) fps=gm.draw(); else fps=mn.draw();
		repaint();
		serviceRepaints();
		// A zero from the active drawer is replaced by 100.
		return fps==0?100:fps;
	}
	/**
	 * The white bar is 100 px wide from x=15, so percents maps one-to-one onto its pixels; for
	 * example, 50 fills half of it in red.
	 */
	public void drawLoading(byte percents) {
		scrGrap.setColor(0x000000);
		scrGrap.fillRect(0,0,scrW,scrH);
		scrGrap.setColor(0xFFFFFF);
		scrGrap.fillRect(15,scrH/2,100,7);
		scrGrap.setColor(0xFF0000);
		scrGrap.fillRect(15,scrH/2,percents,7);
		scrGrap.setColor(0xFFFFFF);
		drawString(st.get("Loading"),0,54, true, false);
		repaint();
		serviceRepaints();
	}
	/**
	 * Lists the ten scores as five-digit zero-padded numbers with their names. Rows are 11 px
	 * apart, starting at y=24 and ending at y=123.
	 */
	public void drawRecords() {
		int actLine=0;
		try {
			String tmpStr1 = new String("00000");
			String tmpStr2, tmpStr3;
			drawString(st.get("HI-Scores"),0,10, true, false);
			while(++actLine<=10) {
				tmpStr2 = new String(""+hiScores[actLine-1]);
				// Pads on the left with zeros: 42 gives "00042". A score longer than five digits
				// makes substring throw, which ends the list and goes to the catch.
				tmpStr3 = new String(tmpStr1.substring(0,5-tmpStr2.length()) + tmpStr2);
				drawStringsmall(""+actLine+" ",14,27+11*(actLine-1)-3,false, false);
				drawStringsmall(tmpStr3+" ",35,27+11*(actLine-1)-3,false, false);
				drawStringsmall(new String(Names,5*(actLine-1),5),82,27+11*(actLine-1)-3,false, false);
				tmpStr2=tmpStr3=null;
			}
		} catch(Exception e) {
			repaint();
			serviceRepaints();
		}
	}
	/**
	 * Each character is drawn as a glyph image and the position advances by strW per character.
	 * Upper and lower case share one glyph, and characters with no glyph, such as spaces, leave a
	 * gap. Centring uses the width of bigLetters[0]: for "Loading" with 9 px glyphs, xx =
	 * (130-63)/2 = 33. isGame moves the text down 61 px.
	 */
	public void drawString(String txt, int x, int y, boolean ctr, boolean isGame) {
		try {
		int xx=x,yy=y;
		int txtLen = txt.length();
		char ch;
		if(ctr) xx += ((scrW-txtLen*bigLetters[0].getWidth())>>1);
		if (isGame) {yy=yy+61;}
		for (int i=0; i<txtLen; i++) {
			ch = txt.charAt(i);
			if(ch>='a' && ch<='z') {
				scrGrap.drawImage(bigLetters[ch-97], xx+strW*i, yy, ANCHOR_TOP_LEFT);
				continue;
			}
			if(ch>='A' && ch<='Z') {
				scrGrap.drawImage(bigLetters[ch-LETTER_A], xx+strW*i, yy, ANCHOR_TOP_LEFT);
				continue;
			}
			if(ch>='0' && ch<='9') {
				scrGrap.drawImage(bigDigits[ch-'0'], xx+strW*i, yy, ANCHOR_TOP_LEFT);
				continue;
			}
			// Punctuation uses slots 26–30, which loadFont2 fills from separate images.
			if (ch=='.') scrGrap.drawImage(bigLetters[26], xx+strW*i, yy, ANCHOR_TOP_LEFT);
			else if (ch==',') scrGrap.drawImage(bigLetters[27], xx+strW*i, yy, ANCHOR_TOP_LEFT);
			else if (ch=='?') scrGrap.drawImage(bigLetters[28], xx+strW*i, yy, ANCHOR_TOP_LEFT);
			else if (ch=='!') scrGrap.drawImage(bigLetters[29], xx+strW*i, yy, ANCHOR_TOP_LEFT);
			else if (ch=='-') scrGrap.drawImage(bigLetters[30], xx+strW*i, yy, ANCHOR_TOP_LEFT);
		}}
		catch(Exception e)
		{ System.out.println("Error DrawSting="+e);
		}
	}

/**
 * Same mapping as drawString, but with the small glyph set and an advance of strW2.
 */
public void drawStringsmall(String txt, int x, int y, boolean ctr, boolean isGame) {
		try {
		int xx=x,yy=y;
		int txtLen = txt.length();
		char ch;
		if(ctr) xx += ((scrW-txtLen*smallLetters[0].getWidth())>>1);
		if (isGame) {yy=yy+61;}
		for (int i=0; i<txtLen; i++) {
			ch = txt.charAt(i);
			if(ch>='a' && ch<='z') {
				scrGrap.drawImage(smallLetters[ch-97], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
				continue;
			}
			if(ch>='A' && ch<='Z') {
				scrGrap.drawImage(smallLetters[ch-LETTER_A], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
				continue;
			}
			if(ch>='0' && ch<='9') {
				scrGrap.drawImage(smallDigits[ch-'0'], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
				continue;
			}
			if (ch=='.') scrGrap.drawImage(smallLetters[26], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
			else if (ch==',') scrGrap.drawImage(smallLetters[27], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
			else if (ch=='?') scrGrap.drawImage(smallLetters[28], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
			else if (ch=='!') scrGrap.drawImage(smallLetters[29], xx+strW2*i, yy, ANCHOR_TOP_LEFT);
			else if (ch=='-') scrGrap.drawImage(smallLetters[30], xx+strW2*i, yy, ANCHOR_TOP_LEFT);}
		}
		catch(Exception e)
		{ System.out.println("Error DrawSting="+e);
		}
	}



	/**
	 * Fills a triangle of h lines in the current colour with its apex at (x,y). Type 0 widens
	 * downward, 1 upward, 2 to the right and 3 to the left; any other type draws nothing.
	 */
	public void drawTriangle(int x, int y,int type,int h){
		for (byte i=0;i<h;i++){
			switch(type){
				case 0:{
					scrGrap.drawLine(x-i,y+i,x+i,y+i);
				} break;
			case 1:{
					scrGrap.drawLine(x-i,y-i,x+i,y-i);
				} break;
			case 2:{
					scrGrap.drawLine(x+i,y-i,x+i,y+i);
				} break;
			case 3:{
					scrGrap.drawLine(x-i,y-i,x-i,y+i);
				} break;
			}
		}

	}
	/**
	 * The inner rectangle is inset 3 px on the top, left and right but leaves an 8 px band at the
	 * bottom. For example, w=100 and h=50 give a 94x39 inner area at (x+3,y+3).
	 */
	public void drawbumaga(int x,int y,int w,int h){
		scrGrap.setColor(0x00E5BAA0);
		scrGrap.fillRect(x,y,w,h);
		scrGrap.setColor(0x0EF2EDE3);
		scrGrap.fillRect(x+3,y+3,w-6,h-11);
	 }


	public void gameAction(byte command) {
		switch(command) {
        // Music stops when play begins. An existing Game object is reused rather than rebuilt.
        case(GAME_CREATE): {
            System.gc();
            sndStop();
            if(gm==null) gm = new Game(this);
            inGame=true;
            game=true;
			break;
		}
		case(GAME_DELETE): {
            if(gm!=null) gm = null;
            sndStart();
            mn.setActive(Menu.TYPE_LOGO);
            inGame=false;
            game=false;
			break;
		}
		case(GAME_GAMEOVER):{
			// Below 8, progress resets and a new game is marked. From 8 on, progress is pinned at
			// 8 and 6 and the saved-game flag stays set.
			if (stranicas<8){
			newgame=true;
			Sgame=false;
			stranicas=0;
			evenfazas=0;}else
		{newgame=false;
			Sgame=true;
			stranicas=8;
			evenfazas=6;
		}
			serviceRepaints();
			// The menu gets the high-score slot, or -1, that addRecord gave this score. The
			// records are not written here.
			mn.setPlace(addRecord());
            gm = null;
            inGame=false;
            game=false;
			break;
		}
		}
	}
	public boolean gameCreated() {
		if(gm==null) return false;
		return true;
	}
	public void keyPressed(int keyCode) {
		pendingKey = keyCode;
		nazhal=true;
			}
	/**
	 * Unlike presses, releases reach the game at once rather than waiting for the next frame.
	 */
	public void keyReleased(int keyCode) {
		if(inGame) {
		gm.keyReleased(getGameAction(keyCode), keyCode);}
		nazhal=false;
	}
	/**
	 * The letter sheet holds 26 glyphs in two rows of 13, so a glyph is a thirteenth of the
	 * sheet's width and half its height. With a 91x14 sheet, letter 15 is taken from column 2 of
	 * row 1 as a 7x7 cut. The digit sheet is a single row of ten.
	 */
	public void loadFont(){
		int fnH = 7, fnW = 7, lettersInRow = 13, lettersCount = 26;
		Image fontIn=null;
		try{fontIn = Image.createImage("/images/letters_7x7.png");
		 }catch(Exception e) {}
		// The starting values of fnW and fnH are replaced here by sizes measured from the sheet.
		fnW = fontIn.getWidth()/lettersInRow;
		fnH = fontIn.getHeight()/2;
		try {
			for(byte i=0; i<lettersCount; i++)
			smallLetters[i] = Image.createImage(fontIn, (i%lettersInRow)*fnW, (i/lettersInRow)*fnH, fnW, fnH, Sprite.TRANS_NONE);
			fontIn = Image.createImage("/images/numbers_7x7.png");
			fnW = fontIn.getWidth()/10; fnH = fontIn.getHeight();
			for(byte i=0; i<10; i++)
			smallDigits[i] = Image.createImage(fontIn, i*fnW, 0, fnW, fnH, Sprite.TRANS_NONE);
			fontIn=null;
			smallLetters[26] = Image.createImage("/images/tck.png");
			smallLetters[27] = Image.createImage("/images/zpt.png");
			smallLetters[28] = Image.createImage("/images/vop.png");
			smallLetters[29] = Image.createImage("/images/vos.png");
			smallLetters[30] = Image.createImage("/images/tir.png");
		} catch(Exception e) {
		System.out.println("Error Load font="+e);
		}
		}
		/**
		 * Builds the big glyph set used by drawString in the same way as loadFont.
		 */
		public void loadFont2(){
		int fnH = 7, fnW = 7, lettersInRow = 13, lettersCount = 26;
		Image fontIn=null;
		try{fontIn = Image.createImage("/images/letters_9x8.png");
		 }catch(Exception e) {}
		fnW = fontIn.getWidth()/lettersInRow;
		fnH = fontIn.getHeight()/2;
		try {
			for(byte i=0; i<lettersCount; i++)
			bigLetters[i] = Image.createImage(fontIn, (i%lettersInRow)*fnW, (i/lettersInRow)*fnH, fnW, fnH, Sprite.TRANS_NONE);
			fontIn = Image.createImage("/images/numbers_9x8.png");
			fnW = fontIn.getWidth()/10; fnH = fontIn.getHeight();
			for(byte i=0; i<10; i++)
			bigDigits[i] = Image.createImage(fontIn, i*fnW, 0, fnW, fnH, Sprite.TRANS_NONE);
			fontIn=null;
			bigLetters[26] = Image.createImage("/images/tck0.png");
			bigLetters[27] = Image.createImage("/images/zpt0.png");
			bigLetters[28] = Image.createImage("/images/vop0.png");
			bigLetters[29] = Image.createImage("/images/vos0.png");
			bigLetters[30] = Image.createImage("/images/tir0.png");
		} catch(Exception e) {
		System.out.println("Error Load font="+e);
		}
		}
	public void loadblank(){
		try{
			Pechatj=Image.createImage("/images/pechatj.png");
			top=Image.createImage("/images/topsecret.png");
			}
		catch(Exception e){System.out.println("Error loadblank");}}
	/**
	 * Loads sea1..sea3 into a new three-element array; if one fails, the remaining slots stay
	 * null.
	 */
	public void loadsea(){
		try {
		sea = new Image[3];
		for(byte i=0; i<3; i++) sea[i] =	Image.createImage("/images/sea"+(i+1)+".png");}
		catch(Exception e) {}
	 }
	protected void paint(Graphics graphics) {
		graphics.drawImage(scrImg,0,0,ANCHOR_TOP_LEFT);
	}
	public void quit() {
		br.destroyApp(false);
		br.notifyDestroyed();
	}
	/**
	 * Defaults are set first: zero scores and fifty spaces. A missing, extra or unreadable record
	 * therefore leaves them in place. The field order must match writeRecords exactly. getChars
	 * needs the stored name string to be at least 50 characters long.
	 */
	public void readRecords() {
		StringBuffer names = new StringBuffer(10*5);
		for(byte i=0; i<10; hiScores[i++]= 0);
		for(byte i=0; i<10; i++) names.append("     ");
		new String(names).getChars(0,10*5,Names,0);
		names=null;
		try {		
			
			RecordStore rs = RecordStore.openRecordStore("Bermudi_records", true);
			// The record is read only when the store holds exactly one record, which is the case
			// writeRecords keeps.
			if(rs.getNumRecords()==1) {
				RecordEnumeration en = rs.enumerateRecords(null, null, true);
				ByteArrayInputStream byteInput = new ByteArrayInputStream(rs.getRecord(en.nextRecordId()));
				DataInputStream input = new DataInputStream(byteInput);
				Sgame=input.readBoolean();
				plScores=input.readInt();
				Sounds=input.readBoolean();
				Melody=input.readBoolean();
				for(byte i=0; i<10; i++) hiScores[i] = input.readInt();
				new String(input.readUTF()).getChars(0,10*5,Names,0);
				stranicas=input.readByte();
				evenfazas=input.readByte();
				energy=input.readByte();
				byteInput=null;
				input=null;
				en=null;
			}
			rs.closeRecordStore();
			rs=null;
		} catch(Exception e) {System.out.println("ERROR readRecords");}
	}
	/**
	 * tick cycles through 0..11. Each time it wraps, flash is set and the menu's flx gets a random
	 * value from 0 to 125. fz becomes tick/4, so it steps 0,1,2 within each cycle.
	 */
	public void schet() {
		if(++tick>11) {tick=0; flash=true;
			mn.flx=Math.abs(rnd.nextInt()%(scrW-4));}
		fz = (byte)(tick/4);}
	/**
	 * The player is reloaded on every start and loops endlessly because setLoopCount(-1) was set
	 * when it was loaded.
	 */
	public void sndStart() {
  if (Melody){
    try	{sndTemaLoad();
    sndSplash.start();}
	catch(Exception e) {}}}

	/**
	 * The player is stopped, deallocated and dropped, so that sndTemaLoad can build a fresh one.
	 */
	public void sndStop(){
	    try{
	    	if(sndSplash!=null)
			{sndSplash.stop();sndSplash.deallocate();
	    sndSplash=null;}} catch(Exception exc) {}}
	public void sndTemaLoad() {
	    try{
	    // A player loaded before is released first, so only one is held.
	    sndStop();
	    sndSplash = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/tema.mid"), "audio/midi");
	    sndSplash.prefetch();
	    sndSplash.setLoopCount(-1);
	    } catch(Exception exc) {}
	}
	/**
	 * Sgame is set true before the write, so every saved record marks a saved game. The first save
	 * adds the record; later saves overwrite the first enumerated record, which keeps the count at
	 * one.
	 */
	public void writeRecords() {
		RecordStore rs = null;
		try {
			Sgame=true;
			rs = RecordStore.openRecordStore("Bermudi_records", true); 
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(byteOutput);
			output.writeBoolean(Sgame);
			output.writeInt(plScores);
			output.writeBoolean(Sounds);
			output.writeBoolean(Melody);
			for(byte i=0; i<10; i++) output.writeInt(hiScores[i]);
			output.writeUTF(new String(Names,0,10*5));
			output.writeByte(stranicas);
			output.writeByte(evenfazas);
			output.writeByte(energy);
			byte[] byteOut = byteOutput.toByteArray();
			if(rs.getNumRecords()==0) rs.addRecord(byteOut,0,byteOut.length);
			else {
				RecordEnumeration en;
				rs.setRecord( 
					(en=rs.enumerateRecords(null, null, true)).nextRecordId(), 
					byteOut, 
					0, 
					byteOut.length); 
			byteOut=null;
			output=null;
			byteOutput=null;
			en=null;
			}
			rs.closeRecordStore();
			rs=null;
		} catch(Exception e) {
			// A failed write still closes the store it opened.
			try {if(rs!=null) rs.closeRecordStore();} catch(Exception e2) {}
			System.out.println("ERROR writeRecords");}
	}
	public Bermud br=null;
	public Font fl,fm,fs;
	public Graphics scrGrap;
	public Image scrImg;
	public Strings st;
	public Random rnd;
	public Menu mn;
	public FrameLoop frameLoop;
	public Game gm;
	/**
	 * inGame decides whether keys and drawing go to gm or to mn.
	 */
	public boolean flash,game,inGame,newgame;
	public Image[] sea;
	public Image Pechatj,top;
	/**
	 * Sgame is stored as the first field of the record and controls newgame at startup.
	 */
	public boolean Sounds=true,Melody=true,Vibrate=true,Sgame=false;
 	public static final int scrW = 130;
 	public static final int scrH = 130;
 	public static final int canvasW = scrW, canvasH = scrH;
	public static final byte strH = 8;
	/**
	 * Horizontal advance in pixels per big glyph; strW2 is the advance for the small set.
	 */
	public byte strW = 9;
	public static final byte strH2 = 8;
	public byte strW2 = 8;
	/**
	 * Raw key codes of the soft keys, compared with keyCode rather than with game actions.
	 */
	public static final byte SK1 = -1, SK2 = -4;
	public Player sndSplash;
	private static final int LETTER_A = 65;
	// five characters per name, ten names
	public char[] Names=new char[10*5];
	/**
	 * pendingKey holds the last pressed key until draw handles it. hiScores stays in descending
	 * order through addRecord.
	 */
	private int pendingKey,hiScores[]=new int[10];
	public int plScores=0;
	/**
	 * 31 slots: 26 letters followed by five punctuation marks.
	 */
	private Image[] smallLetters=new Image[31];
	private Image[] smallDigits=new Image[10];
	private Image[] bigLetters=new Image[31];
	private Image[] bigDigits=new Image[10];
	private byte tick=0;
	public byte fz=0,energy=8;
	public boolean nazhal=false;
    /**
     * Saved as bytes in the record and reset or pinned by the game-over branch of gameAction.
     */
    public byte stranicas=0,evenfazas=0;
	}
