/*
 * Runs a game of several screens as a per-frame state machine: draw() is called once per frame,
 * and key events arrive through keyPressed and keyReleased. State picks the screen: loading, play,
 * completion, defeat, history text, the map slide-in, the fraza screen or the GS_RASSTREL
 * sequence. mode picks what gets loaded, and minigame picks the play mode: 1 scrolls a 75-column
 * grid of mines past the player's ship, 3 is a torpedo duel against an enemy stern moving along
 * the top, and 4 and 5 are a shooting scene where persons appear and fire back. The key handlers
 * only set direction and the shot flags; draw uses them in the same frame through moveObject and
 * the collision checks. A move to a new mode or minigame passes through GS_LEVEL with loadPhase 0,
 * so drawLoading frees the old assets and loads the new ones. Many fields are shared by all modes
 * and mean different things in each, so each loader resets the ones it uses.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Game {
    /**
     * Values of State. draw() switches on them once per frame, and each state except GS_PLAYING
     * runs its own multi-frame sequence driven by loadPhase and phaseTimer.
     */
    public static final byte GS_LEVEL = 0;
    public static final byte GS_PLAYING = 1;
    public static final byte GS_COMPLETE = 2;
    public static final byte GS_LOSE = 3;
    public static final byte GS_GAMEOVER = 4;
    public static final byte GS_TEXT = 5;
    public static final byte GS_SDVIG = 6;
    public static final byte GS_VSTAVKA = 7;
    public static final byte GS_RASSTREL = 8;

    /**
     * Values of mode. The class uses history, map, fraza and game.
     */
    public static final byte history = 1;
    public static final byte map = 2;
    public static final byte zadanie = 3;
    public static final byte text = 4;
    public static final byte fraza = 5;
    public static final byte game = 6;

    /**
     * Fixed logical screen size in pixels. Every clamp in moveObject, each HUD position and each
     * random placement is computed from these two values.
     */
    private static final int SCREEN_W = 130;
    private static final int SCREEN_H = 130;

    /**
     * The GameScreen given to the constructor. All drawing here goes through its scrGrap, and the
     * shared score, energy, page and round counters and random source are read and written through
     * it.
     */
    public GameScreen gs = null;
    /**
     * Current screen, one of the GS_ values. Code that sets it to GS_LEVEL, GS_COMPLETE or
     * GS_RASSTREL usually clears loadPhase too, so the next sequence starts at its first step.
     */
    public byte State = 0;
    public Image muzzleFlashImage = null;
    /**
     * Grid of 75 columns by 6 rows for minigame 1. A cell holds 0 when empty and 1 for a mine. It
     * holds 2 while the blast plays, and goes back to 0 when the shared blast sprite shows frame
     * 3.
     */
    public int[][] mini;
    /**
     * Which play mode runs while mode is game: 1, 3, 4 or 5. drawLoading, draw and both key
     * handlers switch on it.
     */
    public byte minigame = 0;
    public byte mode = 0;
    /**
     * Gate for GS_PLAYING: draw does nothing in that state until a loader sets this true. FIRE on
     * a history or fraza screen clears it before the next load.
     */
    public boolean mozhno = false;
    /**
     * Players for the tunes started by playMusic. Each is created on first use; playMusic closes
     * the other one and sndPlay closes both.
     */
    public Player sndConec = null;
    public Player sndConec2 = null;
    /**
     * Effect players for codes 0, 1 and 3 of sndPlay. playMusic closes and drops all three.
     */
    public Player sndShoot0 = null;
    public Player sndShoot1 = null;
    public Player sndShoot2 = null;
    /**
     * Moved one step by the arrow keys alongside direction in map and game modes.
     */
    public int testx = 0;
    public int testy = 0;
    /**
     * Row count of the text drawn last by drawTextLines or drawTextLinesNext. The key handlers use
     * it as the upper limit for textOffset.
     */
    public int textlen;

    /**
     * Size used by moveObject for the right and bottom clamps. Each loader sets its own: 17 by 26
     * on the map, 21 by 44 in minigame 1, 40 by 40 in minigame 3, and the aim sprite's size in 4
     * and 5.
     */
    private byte objWidth = 17;
    private byte objHeight = 26;
    /**
     * Millisecond timestamps for the timed ticks. updateTimers advances frameIndex each 1000 ms
     * and updateEnemyTimers turns the enemy each 3000 ms, both measured from lastFrameTime.
     */
    private long frameTime = 0L;
    private long lastFrameTime = 0L;
    /**
     * In minigame 1, updateTimers keeps timestamps here for a 330 ms tick. In minigame 3,
     * spawnShot reuses them as a frame counter and a random wait for the first enemy launcher.
     * loadMinigame3 does not reset them.
     */
    private long shot1Counter = 0L;
    private long shot1Delay = 0L;
    /**
     * Move direction laid out like the number keys: 1 up-left, 2 up, 3 up-right, 4 left, 6 right,
     * 7 down-left, 8 down, 9 down-right. 5 and 10 match no move case, so either one stands still.
     */
    private byte direction = 5;
    /**
     * Step inside the running multi-frame sequence (loading, completion, defeat, GS_RASSTREL).
     * Each sequence starts at 0 and advances by one step per call.
     */
    private byte loadPhase = 0;
    /**
     * Frame counter for waits inside those sequences. drawLoading does not clear it on entry, so a
     * value left by an earlier sequence carries over.
     */
    private int phaseTimer = 0;
    /**
     * Animation frame shared by two modes. In minigame 1, updateTimers cycles it 0 to 2. In
     * minigame 3 it is the player torpedo's frame, which moveTorpedoes takes from the torpedo's
     * height.
     */
    private byte frameIndex = 0;
    /**
     * Frame indexes into enemyTorpedo1Frames and enemyTorpedo2Frames in minigame 3, set from each
     * torpedo's height by moveTorpedoes.
     */
    private byte torpedoFrame1 = 0;
    private byte torpedoFrame2 = 0;
    /**
     * Player position in the minigames. Minigame 1 stores only playerY, minigame 3 only playerX,
     * and 4 and 5 store both.
     */
    private int playerX = 0;
    private int playerY = 100;
    private Image ammoImage = null;
    /**
     * In minigame 3 it is set while the player's torpedo hit on the stern shows. In 4 and 5
     * onPlayerHit sets it, and the overlay it triggers shows for a single frame.
     */
    private boolean hitFlash = false;
    private Image lineImage = null;
    private Image shipIconImage = null;
    /**
     * X of mine column 0 in minigame 1, so column c sits at c * 25 + scrollX. It starts at
     * SCREEN_W and drops by 2 each frame in updateScroll.
     */
    private int scrollX = 0;
    /**
     * Horizontal offset of the background image. Minigame 1 moves it one pixel per wave wrap, and
     * updateExplosion shifts it while recentring waveX.
     */
    private int bgX = 0;
    /**
     * Offset of the 32-pixel wave tiles in minigames 1 and 3. It is kept within one tile width, so
     * five tiles always cover the 130-pixel width.
     */
    private int waveX = 0;
    /**
     * Extra x of the ship icon in minigame 1, raised by one each time updateScroll wraps the
     * waves.
     */
    private int shipOffsetX = 0;
    /**
     * Frames counted by updateAlertTimer; at 35 the current minigame 3 alert ends.
     */
    private byte flashTimer = 0;
    /**
     * Frames since textDirty was last set in minigame 3. updateEnemyTimers sets textDirty again
     * after 20.
     */
    private byte idleTimer = 0;
    /**
     * Frame counter and random wait for the second enemy launcher in minigame 3, used by spawnShot
     * case 3.
     */
    private byte shot2Counter = 0;
    private byte shot2Delay = 0;
    // kills left in the shooting minigames, result code in the torpedo minigame
    private byte remaining = 0;
    /**
     * Part of the enemy stern that the player's torpedo struck: 1 left, 2 middle, 3 right.
     */
    private byte hitSide = 0;
    /**
     * In minigame 3, true while an enemy torpedo's hit on the player shows. drawEffect clears it
     * after 31 frames.
     */
    private boolean damageFlash = false;
    /**
     * Shot flags. In minigame 3, index 0 is the player's torpedo and 1 and 2 are enemy torpedoes
     * in flight. In 1, 4 and 5 a fire press sets shot0 and shot1 for one frame: shot0 to draw the
     * fired weapon and shot1 to run the hit test.
     */
    private boolean shot0Active = false;
    private boolean shot1Active = false;
    private boolean shot2Active = false;
    /**
     * While this is true, drawMinigame3 calls updateAlertTimer each frame.
     */
    private boolean timerActive = false;
    /**
     * Hits on the enemy stern scored by the player's torpedo in minigame 3; reaching shipsToSink
     * wins the duel.
     */
    private byte shipsHit = 0;
    private Image holeImage = null;
    /**
     * Slot of holeX and holeY that onPlayerHit overwrites. drawMinigame45 draws slots 0 up to
     * holeIndex.
     */
    private byte holeIndex = 0;
    private byte crateCount = 0;
    /**
     * True until FIRE on a fraza screen clears it. Minigame 3 moves the enemy only while it is
     * false.
     */
    private boolean enemyPaused = true;
    /**
     * Left margin of every text line.
     */
    private int textX = 12;
    private Image overlayImage = null;
    private Image sternImage = null;
    // text scroll position, also the enemy ship's direction in the torpedo minigame
    private byte textOffset = 1;
    /**
     * Byte copy of textlen; the text draw loops run this many rows.
     */
    private byte textLines = 1;
    /**
     * Request for a text redraw. drawIntro paints only while it is set, drawTextLinesNext clears
     * it, and the scroll keys set it.
     */
    private boolean textDirty = false;
    /**
     * Set when the backdrop behind the text must be repainted before the lines are drawn.
     * drawTextLinesNext sets it again after each call.
     */
    private boolean redrawBackground = false;
    /**
     * Number of buoys on the map, chosen by setTargets from gs.evenfazas.
     */
    private int buoyCount = 0;
    /**
     * Image reused by each mode. It is the buoy on the map and the mine in minigame 1. In minigame
     * 3 it is the icon beside the fire indicator, and in 4 and 5 the overlay drawn when the player
     * is hit.
     */
    private Image objectImage = null;
    private Image mapImage = null;
    /**
     * Vertical offset of the map or fraza image. A history page sets it to -98, and updateStartup
     * counts it up to 0. The minigame loaders set it as well.
     */
    private int scrollY = 0;
    /**
     * Boat position on the map. releaseResources does not clear it, so the boat reappears where it
     * was when the map is loaded again.
     */
    private int boatX = 40;
    private int boatY = 95;
    /**
     * Last minigame entered from the map; checkBoatHit uses it to choose the next one.
     */
    private byte lastMinigame = 0;

    /**
     * Index 0 is the idle weapon; index 1 is drawn on the frame a shot is fired.
     */
    private Image[] weaponImages;
    /**
     * Aim centre at the moment a person was hit. The hit animation is drawn 12 pixels up and left
     * of it.
     */
    private int[] hitX;
    private int[] hitY;
    /**
     * Shots left. Minigame 1 has no reload; in 4 and 5 a fire press with none left refills to 6.
     */
    private byte ammo;
    /**
     * In minigames 1 and 3, blast frames of 30 by 28. In 4 and 5, a single image centred on the
     * aim and used as the shot's hit area.
     */
    private Sprite blastSprite;
    /**
     * Buoy positions, parallel arrays of length buoyCount.
     */
    private int[] buoyX;
    private int[] buoyY;
    /**
     * The burn sprite beside the player in minigames 1 and 3; in 4 and 5 it is the ammo icon.
     */
    private Sprite burnSprite;
    private Image skullImage;
    private int[] holeX;
    private int[] holeY;
    /**
     * Set for a person when its fire timer runs out. drawMinigame45 clears it once the shot has
     * landed on the player.
     */
    private boolean[] personFiring;
    private Image flagImage;
    private Sprite effectSprite;
    /**
     * Sight in minigames 1 and 3. In 4 and 5 it is the 20 by 20 hit animation, shared by all
     * persons.
     */
    private Sprite sightSprite;
    /**
     * Player sprite: 32 by 32 frames on the map, a single image in minigames 1 and 3, and the aim
     * in 4 and 5.
     */
    private Sprite boatSprite;
    private Image heartImage;
    private Image[] crateImages;
    private int[] crateX;
    private int[] crateY;
    /**
     * Frames until a hidden person reappears, set by resetPerson.
     */
    private int[] respawnTimer;
    /**
     * Position of the weapon image at the bottom of the scene in 4 and 5. Every move shifts it one
     * pixel the same way.
     */
    private int weaponX;
    private int weaponY;
    /**
     * Slide offsets of each person from its start in shotX and shotY. x is added and y subtracted
     * when drawing, so a positive y raises the person.
     */
    private byte[] offsetX;
    private byte[] offsetY;
    private Image[] personImages;
    private Image[] personFireImages;
    /**
     * When set, the person's firing image is drawn in place of its normal one.
     */
    private boolean[] personShowFire;
    private Image[] personDeadImages;
    /**
     * The person was hit and shows its dead image and hit animation until that animation reaches
     * frame 2.
     */
    private boolean[] personDying;
    /**
     * Frames of the damage blast in drawEffect kind 2.
     */
    private int effectTimer;
    /**
     * Animated mine frames of 25 by 19 in minigame 1; the 8 by 8 fire-ready indicator in minigame
     * 3.
     */
    private Sprite mineSprite;
    /**
     * Hits on the stern needed to win minigame 3.
     */
    private byte shipsToSink;
    /**
     * Kills needed in 4 and 5, copied into remaining when the scene loads.
     */
    private byte killsRequired;
    /**
     * Whether each person is on screen; hidden ones count down respawnTimer.
     */
    private boolean[] personVisible;
    /**
     * Persons in minigames 4 and 5, 3 or 4. This value sizes every per-person array.
     */
    private byte personCount;
    /**
     * Player torpedo in minigame 3, frames of 9 by 10.
     */
    private Sprite torpedoSprite;
    /**
     * Two 9 by 10 frames each for the first and second enemy torpedo.
     */
    private Image[] enemyTorpedo1Frames;
    private Image[] enemyTorpedo2Frames;
    /**
     * In minigame 3, torpedo positions: index 0 is the player's and 1 and 2 are the enemy's. In 4
     * and 5, each person's start before its slide offset.
     */
    private int[] shotX;
    private int[] shotY;
    /**
     * Frames until each visible person fires; restarted at fireDelay after each shot.
     */
    private int[] fireTimer;
    private byte fireDelay;
    /**
     * In minigame 1, the sight position. In minigame 3, the top-left of the enemy stern image.
     */
    private int targetX;
    private int targetY;

    /**
     * Starts at step 0 of the loading sequence. mode is still 0 here and matches no loader, so if
     * nothing sets mode before the first draw, loading runs through to GS_PLAYING with mozhno
     * false and nothing is drawn.
     */
    public Game(GameScreen gs) {
        this.gs = gs;
        State = GS_LEVEL;
        loadPhase = 0;
    }

    /**
     * Moves a point one step in the current direction, then writes it back to the field the
     * current mode owns, since x and y arrive as copies. The owner is the map boat, the minigame 1
     * ship or sight, the minigame 3 ship, or the aim in 4 and 5. The step is 2 on the map, 1 for
     * the minigame 1 ship and 4 for its sight, 16 in 4 and 5, and 1 otherwise.
     */
    private void moveObject(int x, int y, boolean isSight) {
        int stepX = 1;
        int stepY = 1;
        if (mode == map) {
            stepX = 2;
            stepY = 2;
        } else if (mode == game) {
            switch (minigame) {
                case 1:
                    if (isSight) {
                        stepX = 4;
                        stepY = 4;
                        break;
                    }
                    stepX = 1;
                    stepY = 1;
                    break;
                case 4:
                case 5:
                    // In 4 and 5 the aim moves only while gs.nazhal is set. Otherwise direction is
                    // cleared to 10 before the move switch, so this frame and later ones stay
                    // still.
                    if (!gs.nazhal) {
                        direction = 10;
                    }
                    stepX = 16;
                    stepY = 16;
                    break;
                default:
                    break;
            }
        }

        // Besides the point, every move nudges weaponX and weaponY one pixel the same way; only
        // minigames 4 and 5 clamp and draw the weapon.
        switch (direction) {
            case 1:
                // True when mode is neither map nor game, or in minigames 4 and 5: x and y then
                // stop at 0. On the map and in minigames 1 and 3 they stop at the step instead, so
                // with step 2 an x of 1 becomes 2.
                if (mode != map && (mode != game || minigame >= 4)) {
                    if (x > 0) {
                        x -= stepX;
                    } else {
                        x = 0;
                    }
                    if (y > 0) {
                        y -= stepY;
                    } else {
                        y = 0;
                    }
                } else {
                    if (x > stepX) {
                        x -= stepX;
                    } else {
                        x = stepX;
                    }
                    if (y > stepY) {
                        y -= stepY;
                    } else {
                        y = stepY;
                    }
                }
                weaponX--;
                weaponY--;
                break;
            case 2:
                if (y > stepY) {
                    y -= stepY;
                } else {
                    y = stepY;
                }
                weaponY--;
                break;
            case 3:
                // The right bound is checked before adding, so a point can pass it by up to one
                // step for one frame. On the map, with width 17 and step 2, an x of 112 becomes
                // 114 (right edge 131), and the next right move clamps it to 113.
                if (x + objWidth < SCREEN_W) {
                    x += stepX;
                } else {
                    x = SCREEN_W - objWidth;
                }
                if (y > stepY) {
                    y -= stepY;
                } else {
                    y = stepY;
                }
                weaponX++;
                weaponY--;
                break;
            case 4:
                if (mode != map && (mode != game || minigame >= 4)) {
                    if (x > 0) {
                        x -= stepX;
                    } else {
                        x = 0;
                    }
                } else {
                    // On the map and in minigames 1 and 3 the left bound is the step while y is
                    // under 178; from 178 down it is 38.
                    if (y < 178) {
                        if (x > stepX) {
                            x -= stepX;
                        } else {
                            x = stepX;
                        }
                    } else if (x > 38) {
                        x -= stepX;
                    } else {
                        x = 38;
                    }
                    // In minigame 1 a left step clears the direction unless gs.nazhal is set. draw
                    // moves the ship before the sight, so when the ship's call clears it, the
                    // sight's call in the same frame gets direction 10 and does not move.
                    if (mode == game && minigame == 1 && !gs.nazhal) {
                        direction = 10;
                    }
                }
                weaponX--;
                break;
            case 5:
                break;
            case 6:
                if (x + objWidth < SCREEN_W) {
                    x += stepX;
                } else {
                    x = SCREEN_W - objWidth;
                }
                if (mode == game && minigame == 1 && !gs.nazhal) {
                    direction = 10;
                }
                weaponX++;
                break;
            case 7:
                if (mode != map && (mode != game || minigame >= 4)) {
                    if (x > 0) {
                        x -= stepX;
                    } else {
                        x = 0;
                    }
                    if (y + objHeight < SCREEN_H) {
                        y += stepY;
                    } else {
                        y = SCREEN_H - objHeight;
                    }
                } else if (x > 28) {
                    if (x > stepX) {
                        x -= stepX;
                    } else {
                        x = stepX;
                    }
                    if (y + objHeight < SCREEN_H) {
                        y += stepY;
                    } else {
                        y = SCREEN_H - objHeight;
                    }
                } else if (y < 178) {
                    if (x > stepX) {
                        x -= stepX;
                    } else {
                        x = stepX;
                    }
                    if (y + objHeight < SCREEN_H) {
                        y += stepY;
                    } else {
                        y = SCREEN_H - objHeight;
                    }
                } else {
                    if (y + objHeight > 177 && x >= 29) {
                        x -= stepX;
                    }
                    if (x < 29 && y + objHeight < 178) {
                        y += stepY;
                    }
                }
                weaponX--;
                weaponY++;
                break;
            case 8:
                // Moving down lets the object run 10 pixels past the bottom: the limit is SCREEN_H
                // + 10 - objHeight, which is 114 for the 26-pixel boat. On the map at x 28 or less
                // the bottom edge may reach 188 instead, so y may reach 162.
                if (x > 28) {
                    if (y + objHeight < SCREEN_H + 10) {
                        y += stepY;
                    } else {
                        y = SCREEN_H - objHeight + 10;
                    }
                } else if (mode == map) {
                    if (y + objHeight < 188) {
                        y += stepY;
                    } else {
                        y = 188 - objHeight;
                    }
                } else {
                    if (y + objHeight < SCREEN_H + 10) {
                        y += stepY;
                    } else {
                        y = SCREEN_H - objHeight + 10;
                    }
                }
                weaponY++;
                break;
            case 9:
                if (x + objWidth < SCREEN_W) {
                    x += stepX;
                } else {
                    x = SCREEN_W - objWidth;
                }
                if (y + objHeight < SCREEN_H) {
                    y += stepY;
                } else {
                    y = SCREEN_H - objHeight;
                }
                weaponX++;
                weaponY++;
                break;
            default:
                break;
        }

        // Write-back with each owner's own bounds. Minigame 3 keeps only x, so its ship never
        // moves vertically.
        if (mode == game) {
            switch (minigame) {
                case 1:
                    // The sight takes the new x, but its y is pinned 5 pixels below the ship's, so
                    // up and down reach the sight only through the ship.
                    if (isSight) {
                        targetX = x;
                        targetY = playerY + 5;
                        break;
                    }
                    playerY = y;
                    // The ship stays between y 27 and SCREEN_H + 4 - objHeight, which is 90 for
                    // its height of 44.
                    if (playerY < 27) {
                        playerY = 27;
                        break;
                    }
                    if (playerY + objHeight > SCREEN_H + 4) {
                        playerY = SCREEN_H + 4 - objHeight;
                    }
                    break;
                case 3:
                    playerX = x;
                    if (playerX < 0) {
                        playerX = 0;
                        break;
                    }
                    if (playerX + objWidth > SCREEN_W) {
                        playerX = SCREEN_W - objWidth;
                    }
                    break;
                // Both coordinates are kept on screen. The weapon is then held so that between all
                // and half of its height shows: for a height of 40, its y stays within 90 to 110.
                case 4:
                case 5:
                    playerY = y;
                    if (playerY < stepY) {
                        playerY = stepY;
                    } else {
                        if (playerY + objHeight > SCREEN_H) {
                            playerY = SCREEN_H - objHeight;
                        }
                    }
                    playerX = x;
                    if (playerX < 0) {
                        playerX = 0;
                    } else {
                        if (playerX + objWidth > SCREEN_W) {
                            playerX = SCREEN_W - objWidth;
                        }
                    }
                    if (weaponY < SCREEN_H - weaponImages[0].getHeight()) {
                        weaponY = SCREEN_H - weaponImages[0].getHeight();
                    } else {
                        if (weaponY > SCREEN_H - (weaponImages[0].getHeight() >> 1)) {
                            weaponY = SCREEN_H - (weaponImages[0].getHeight() >> 1);
                        }
                    }
                    // The weapon's x runs from 0 to the point where half its width is past the
                    // right edge.
                    if (weaponX < 0) {
                        weaponX = 0;
                        break;
                    }
                    if (weaponX > SCREEN_W - (weaponImages[0].getWidth() >> 1)) {
                        weaponX = SCREEN_W - (weaponImages[0].getWidth() >> 1);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Any mode other than game writes the map boat.
            boatX = x;
            boatY = y;
        }
    }

    /**
     * Tests the shot against person i, pixel by pixel. The blast image is placed by drawMinigame45
     * on the aim centre, and the person image at its drawn position. A hit starts the person's
     * death, records the aim centre for the hit animation, and counts one kill worth 10 points.
     */
    private void checkPersonHit(int i) {
        try {
            if (blastSprite.collidesWith(personImages[i], shotX[i] + offsetX[i], shotY[i] - offsetY[i], true)) {
                hitX[i] = playerX + (boatSprite.getWidth() >> 1);
                hitY[i] = playerY + (boatSprite.getHeight() >> 1);
                personDying[i] = true;
                personShowFire[i] = false;
                remaining--;
                gs.plScores = gs.plScores + 10;
                // Once the kill count is reached it is held at 0. Each later hit drops it to -1
                // and comes back here, so the ending test runs again.
                if (remaining <= 0) {
                    remaining = 0;
                    // The ending waits until exactly two persons are hidden. The person just hit
                    // still counts as visible, because drawMinigame45 hides it only when its hit
                    // animation ends. Once no kills remain, resetPerson keeps hidden persons away
                    // for 500 frames.
                    byte hidden = 0;
                    for (byte j = 0; j < personCount; j++) {
                        if (!personVisible[j]) {
                            hidden++;
                        }
                    }
                    if (hidden == 2) {
                        // From gs.stranicas 8 on, minigame 4 leads through a fraza screen into
                        // minigame 5, and minigame 5 ends the game with GS_COMPLETE. Before that,
                        // the scene ends with the GS_RASSTREL sequence.
                        if (gs.stranicas >= 8) {
                            if (minigame == 4) {
                                minigame = 5;
                                mode = fraza;
                                loadPhase = 0;
                                State = GS_LEVEL;
                            } else {
                                loadPhase = 0;
                                State = GS_COMPLETE;
                            }
                        } else {
                            loadPhase = 0;
                            State = GS_RASSTREL;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and that hit test is dropped for this frame.
            System.out.println("ERROR COLLISION ==" + e);
        }
    }

    /**
     * Runs each map frame after the boat is painted, because collidesWith uses the sprite's
     * painted position and frame. Touching any buoy opens a minigame through its fraza screen.
     * From gs.stranicas 8 on it is always minigame 1. Before that, lastMinigame picks the next in
     * a cycle: none yet goes to 3, 3 to 4, 4 to 1, 5 to 3, and 1 to a random 3, 4 or 5.
     */
    private void checkBoatHit() {
        for (int i = 0; i < buoyCount; i++) {
            if (boatSprite.collidesWith(objectImage, buoyX[i], buoyY[i], true)) {
                if (gs.stranicas >= 8) {
                    gs.newgame = false;
                    minigame = 1;
                    loadPhase = 0;
                    mode = fraza;
                    State = GS_LEVEL;
                } else {
                    switch (lastMinigame) {
                        case 0:
                            minigame = 3;
                            lastMinigame = minigame;
                            break;
                        case 1:
                            // nextInt() % 3 lies between -2 and 2, so its absolute value is 0, 1
                            // or 2, and adding 3 gives 3, 4 or 5. Minigames 4 and 5 share one
                            // loader and one draw method.
                            minigame = (byte) Math.abs(gs.rnd.nextInt() % 3);
                            minigame += 3;
                            lastMinigame = minigame;
                            break;
                        case 3:
                            minigame = 4;
                            lastMinigame = minigame;
                            break;
                        case 4:
                            minigame = 1;
                            lastMinigame = minigame;
                            break;
                        case 5:
                            minigame = 3;
                            lastMinigame = minigame;
                            break;
                        default:
                            break;
                    }
                }
                // The loop carries on after a hit, so the remaining buoys are still tested in the
                // same frame.
                loadPhase = 0;
                mode = fraza;
                State = GS_LEVEL;
            }
        }
    }

    /**
     * drawMinigame1 calls this only for a cell that holds 1 and is at least partly on screen. The
     * cell sits at x column * 25 + scrollX and y row * 20 + 32. A hit with under 2 energy ends the
     * run with GS_LOSE. Otherwise it costs one energy, and a hit in the last column, 74, also
     * finishes the grid for 50 points.
     */
    private void checkMineHit(int column, int row) {
        if (mini[column][row] == 1 && boatSprite.collidesWith(objectImage, column * 25 + scrollX, row * 20 + 32, true)) {
            if (gs.energy < 2) {
                gs.Vibra();
                sndPlay(1);
                gs.energy = 0;
                State = GS_LOSE;
            } else {
                gs.Vibra();
                sndPlay(1);
                gs.energy--;
                if (column == 74) {
                    if (gs.stranicas >= 8) {
                        minigame = 3;
                        mode = fraza;
                    } else {
                        mode = history;
                    }
                    gs.plScores = gs.plScores + 50;
                    loadPhase = 0;
                    State = GS_LEVEL;
                }
            }
            // Whatever the energy, the struck cell turns into a blast, so the same mine cannot be
            // hit twice.
            mini[column][row] = 2;
        }
        // the last column scrolled off the screen: the minefield is passed
        if (column == 74 && column * 25 + scrollX < 0) {
            // Passing or hitting the last column leads, from gs.stranicas 8 on, to the fraza
            // screen for minigame 3; before that it returns to a history page.
            if (gs.stranicas >= 8) {
                minigame = 3;
                mode = fraza;
            } else {
                mode = history;
            }
            loadPhase = 0;
            gs.plScores = gs.plScores + 50;
            State = GS_LEVEL;
        }
    }

    /**
     * Maps a screen point to its grid cell, column (x - scrollX) / 25 and row (y - 32) / 20. If
     * that cell holds 1, it becomes a blast. For example, with scrollX -100 the point (100, 96) is
     * column 8, row 3. Shooting the last column ends the grid the same way as passing it.
     */
    private void checkMineShot(int x, int y) {
        try {
            if (sightSprite.collidesWith(objectImage, x, y, true) && mini[(x - scrollX) / 25][(y - 32) / 20] == 1) {
                mini[(x - scrollX) / 25][(y - 32) / 20] = 2;
                sndPlay(1);
                gs.Vibra();
                if ((x - scrollX) / 25 == 74) {
                    if (gs.stranicas >= 8) {
                        minigame = 3;
                        mode = fraza;
                    } else {
                        mode = history;
                    }
                    gs.plScores = gs.plScores + 50;
                    loadPhase = 0;
                    State = GS_LEVEL;
                }
            }
        } catch (Exception e) {
            // A point left of column 0 or past column 74 gives an index outside mini. At the
            // start, scrollX 130 and x 100 give column -1. The exception is printed and the shot
            // is lost.
            System.out.println("ERROR COLLISION MINA");
        }
    }

    /**
     * Pixel test for one torpedo. Code 1 is the player's torpedo against the enemy stern; 2 and 3
     * are the enemy torpedoes against the player's boat sprite.
     */
    private void checkTorpedoHit(byte torpedoToCheck) {
        switch (torpedoToCheck) {
            case 1:
                try {
                    if (torpedoSprite.collidesWith(sternImage, targetX, targetY, true)) {
                        gs.Vibra();
                        // Picks the struck part from the torpedo's x relative to the stern. With
                        // targetX 62, an x of 70 is left (1), 75 is middle (2) and 78 is right
                        // (3).
                        if (shotX[0] < targetX + 9) {
                            hitSide = 1;
                        } else if (shotX[0] > targetX + 15) {
                            hitSide = 3;
                        } else {
                            hitSide = 2;
                        }
                        hitFlash = true;
                        shot0Active = false;
                        flashTimer = 0;
                        gs.plScores = gs.plScores + 30;
                        shipsHit++;
                        if (shipsHit >= shipsToSink) {
                            // remaining 3 marks the duel as won. When the flash ends,
                            // updateAlertTimer goes to the fraza screen for minigame 4, and
                            // drawPhrase and loadOverlay pick their win variants.
                            remaining = 3;
                        }
                        timerActive = true;
                        textDirty = true;
                    }
                } catch (Exception e) {
                    System.out.println("ERROR collisiontorpeda1");
                }
                break;
            case 2:
                try {
                    // The test uses the boat sprite's position and transform as drawMinigame3 last
                    // set them, rotated by 270 degrees. The torpedo frame is lifted 5 pixels from
                    // where it is drawn.
                    if (boatSprite.collidesWith(enemyTorpedo1Frames[torpedoFrame1], shotX[1], shotY[1] - 5, true)) {
                        gs.Vibra();
                        damageFlash = true;
                        shot1Active = false;
                        flashTimer = 0;
                        // Energy stops at 0 here. The defeat itself waits until drawEffect has
                        // shown the damage for 31 frames.
                        if (gs.energy < 2) {
                            gs.energy = 0;
                        } else {
                            gs.energy--;
                        }
                    }
                } catch (Exception e) {
                    System.out.println("ERROR collisiontorpeda2");
                }
                break;
            case 3:
                try {
                    if (boatSprite.collidesWith(enemyTorpedo2Frames[torpedoFrame2], shotX[2], shotY[2] - 5, true)) {
                        gs.Vibra();
                        damageFlash = true;
                        shot2Active = false;
                        flashTimer = 0;
                        if (gs.energy < 2) {
                            gs.energy = 0;
                        } else {
                            gs.energy--;
                        }
                    }
                } catch (Exception e) {
                    System.out.println("ERROR collisiontorpeda3");
                }
                break;
            default:
                break;
        }
    }

    public int draw() {
        // Advances the current state by one frame and draws it. In play, moveObject runs before
        // drawing, so each frame shows the new positions.
        switch (State) {
            case GS_LEVEL:
                drawLoading();
                break;
            case GS_PLAYING:
                if (mozhno) {
                    switch (mode) {
                        case map:
                            moveObject(boatX, boatY, false);
                            drawMap();
                            break;
                        case game:
                            switch (minigame) {
                                case 1:
                                    moveObject(playerX, playerY, false);
                                    moveObject(targetX, targetY, true);
                                    updateTimers();
                                    drawMinigame1();
                                    break;
                                // Minigame 3 draws first and moves the enemy and torpedoes
                                // afterwards, so the torpedo tests use the boat sprite exactly as
                                // it was just painted.
                                case 3:
                                    moveObject(playerX, playerY, false);
                                    drawMinigame3();
                                    if (!enemyPaused) {
                                        moveEnemy();
                                    }
                                    // The first enemy launcher gets a chance every frame its
                                    // torpedo is not in flight. The second joins once gs.evenfazas
                                    // is past 2, which is also when loadMinigame3 gives shotX and
                                    // shotY a third slot.
                                    if (!shot1Active) {
                                        spawnShot((byte) 2);
                                    }
                                    if (gs.evenfazas > 2 && !shot2Active) {
                                        spawnShot((byte) 3);
                                    }
                                    if (shot0Active || shot1Active || shot2Active) {
                                        moveTorpedoes();
                                    }
                                    break;
                                case 4:
                                case 5:
                                    moveObject(playerX, playerY, false);
                                    drawMinigame45();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case GS_COMPLETE:
                updateComplete();
                break;
            case GS_LOSE:
                updateLose();
                break;
            case GS_TEXT:
                drawIntro();
                break;
            case GS_SDVIG:
                updateStartup();
                break;
            case GS_VSTAVKA:
                drawPhrase();
                break;
            case GS_RASSTREL:
                updateExplosion();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Completion sequence. Step 0 resets the page and round counters in gs, starts tune 0 and
     * loads the image. Step 1 redraws the page, the image and the text every frame while the keys
     * scroll textOffset. Step 2 hands over with GAME_GAMEOVER.
     */
    private void updateComplete() {
        switch (loadPhase) {
            case 0:
                gs.stranicas = 0;
                gs.evenfazas = 0;
                gs.newgame = true;
                gs.Sgame = false;
                playMusic(0);
                try {
                    flagImage = null;
                    flagImage = Image.createImage("/images/medalj.png");
                    gs.loadblank();
                } catch (Exception e) {
                }
                phaseTimer = 0;
                loadPhase++;
                break;
            case 1:
                gs.drawbumaga(0, 0, SCREEN_W, SCREEN_H);
                gs.scrGrap.drawImage(gs.top, SCREEN_W >> 1, 13, Graphics.VCENTER | Graphics.HCENTER);
                gs.scrGrap.drawImage(gs.Pechatj, SCREEN_W - gs.Pechatj.getWidth(),
                        SCREEN_H - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                gs.scrGrap.drawImage(flagImage, SCREEN_W >> 1, 38, Graphics.VCENTER | Graphics.HCENTER);
                drawTextLines(Strings.pobeda);
                // phaseTimer was cleared in step 0, so step 1 lasts until it passes 150, which
                // takes 151 frames.
                phaseTimer++;
                if (phaseTimer > 150) {
                    loadPhase++;
                }
                break;
            case 2:
                loadPhase = 0;
                phaseTimer = 0;
                gs.gameAction(GameScreen.GAME_GAMEOVER);
                break;
            default:
                break;
        }
    }

    /**
     * Loading sequence in three steps. Step 0 clears the screen and frees the old assets through
     * releaseResources. Step 1 loads the assets of the current mode or minigame. Step 2 shows the
     * bar at 90 and waits for phaseTimer to pass 9, then switches to the state that mode plays in.
     */
    public void drawLoading() {
        switch (loadPhase) {
            case 0:
                gs.scrGrap.setColor(0);
                gs.scrGrap.fillRect(0, 0, SCREEN_W, SCREEN_H);
                releaseResources();
                gs.drawLoading((byte) 5);
                loadPhase++;
                break;
            case 1:
                gs.drawLoading((byte) 10);
                if (mode == history) {
                    loadblank();
                    // Each history load moves gs.stranicas on by one page before loadStage reads
                    // it.
                    gs.stranicas++;
                    loadStage();
                } else if (mode == map) {
                    loadMap();
                    // The map goes straight to the updateStartup slide-in, so step 2 never runs
                    // for it.
                    State = GS_SDVIG;
                } else if (mode == game) {
                    switch (minigame) {
                        case 1:
                            loadMinigame1();
                            break;
                        case 3:
                            loadMinigame3();
                            break;
                        case 4:
                        case 5:
                            loadMinigame45();
                            break;
                        default:
                            break;
                    }
                } else if (mode == fraza) {
                    loadblank();
                    loadOverlay();
                }
                loadPhase++;
                break;
            case 2:
                gs.drawLoading((byte) 90);
                // The wait counts on phaseTimer without clearing it first. From 0 it takes 11
                // frames, but a sequence that left it above 9, such as updateExplosion at 41,
                // passes at once.
                if (phaseTimer > 9) {
                    if (mode == history) {
                        // History pages draw their backdrop once here; drawIntro then adds the
                        // lines while textDirty is set.
                        State = GS_TEXT;
                        drawOverlayText();
                        phaseTimer = 0;
                        loadPhase = 0;
                        textDirty = true;
                    } else if (mode == fraza) {
                        drawTextBackground();
                        phaseTimer = 0;
                        loadPhase = 0;
                        scrollY = 0;
                        textDirty = true;
                        State = GS_VSTAVKA;
                    } else {
                        State = GS_PLAYING;
                        phaseTimer = 0;
                        loadPhase = 0;
                    }
                    break;
                }
                phaseTimer++;
                break;
            default:
                break;
        }
    }

    /**
     * Defeat sequence. Step 0 covers the screen and starts tune 1. Step 1 draws the image and
     * message once. Step 2 waits 41 frames, then hands over with GAME_GAMEOVER.
     */
    private void updateLose() {
        switch (loadPhase) {
            case 0:
                // In 4 and 5 a red fill rises from the bottom. onPlayerHit left phaseTimer at 130,
                // and each frame takes 15, so the top edge goes 115, 100 and on. It falls below 0
                // on the ninth frame.
                if (minigame > 3) {
                    phaseTimer -= 15;
                    gs.scrGrap.setColor(0xD10120);
                    gs.scrGrap.fillRect(0, phaseTimer, SCREEN_W, SCREEN_H - phaseTimer);
                    if (phaseTimer < 0) {
                        playMusic(1);
                        phaseTimer = 0;
                        loadPhase++;
                    }
                    break;
                }
                // The other minigames clear to black at once.
                gs.scrGrap.setColor(0);
                gs.scrGrap.fillRect(0, 0, SCREEN_W, SCREEN_H);
                playMusic(1);
                phaseTimer = 0;
                loadPhase++;
                break;
            case 1:
                try {
                    overlayImage = null;
                    overlayImage = Image.createImage("/images/looser.png");
                    gs.scrGrap.drawImage(overlayImage, SCREEN_W >> 1, SCREEN_H - 30,
                            Graphics.VCENTER | Graphics.HCENTER);
                    gs.drawString(gs.st.get("You have not"), 0, 20, true, false);
                    gs.drawString(gs.st.get("executed the"), 0, 35, true, false);
                    gs.drawString(gs.st.get("    task.   "), 0, 50, true, false);
                } catch (Exception e) {
                }
                loadPhase++;
                break;
            case 2:
                // Step 2 counts up from the 0 set in step 0, so the wait ends on its 41st frame.
                phaseTimer++;
                if (phaseTimer > 40) {
                    loadPhase = 0;
                    phaseTimer = 0;
                    overlayImage = null;
                    gs.gameAction(GameScreen.GAME_GAMEOVER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws one map frame, then tests the buoys. The boat frame is direction minus one, so moving
     * right (6) shows frame 5. keyReleased ignores the map, so the boat keeps going in its last
     * direction until another key changes it.
     */
    private void drawMap() {
        try {
            gs.scrGrap.drawImage(mapImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
            boatSprite.setRefPixelPosition(boatX, boatY);
            boatSprite.setFrame(direction - 1);
            boatSprite.paint(gs.scrGrap);
            for (int i = 0; i < buoyCount; i++) {
                gs.scrGrap.drawImage(objectImage, buoyX[i], buoyY[i], Graphics.TOP | Graphics.LEFT);
            }
            checkBoatHit();
        } catch (Exception e) {
            // Any exception is printed, and the rest of this map frame is skipped.
            System.out.println("Error Draw Map");
        }
    }

    /**
     * Draws the text of the current history page, but only while textDirty is set. Pages 8 to 10
     * share one text.
     */
    private void drawIntro() {
        if (textDirty) {
            switch (gs.stranicas) {
                case 1:
                    drawTextLinesNext(Strings.history1);
                    break;
                case 2:
                    drawTextLinesNext(Strings.history2);
                    break;
                case 3:
                    drawTextLinesNext(Strings.history3);
                    break;
                case 4:
                    drawTextLinesNext(Strings.history4);
                    break;
                case 5:
                    drawTextLinesNext(Strings.history5);
                    break;
                case 6:
                    drawTextLinesNext(Strings.history6);
                    break;
                case 7:
                    drawTextLinesNext(Strings.history7);
                    break;
                case 8:
                case 9:
                case 10:
                    drawTextLinesNext(Strings.history8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs every frame on a fraza screen and redraws through drawTextLinesNext each time, choosing
     * the text by minigame. Minigame 4 reached by winning the duel (remaining 3) gets its own
     * text.
     */
    private void drawPhrase() {
        switch (minigame) {
            case 1:
                drawTextLinesNext(Strings.fraza1);
                break;
            case 3:
                drawTextLinesNext(Strings.fraza3);
                break;
            case 4:
                if (remaining != 3) {
                    drawTextLinesNext(Strings.fraza4);
                    break;
                }
                drawTextLinesNext(Strings.fraza6);
                break;
            case 5:
                drawTextLinesNext(Strings.fraza5);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame of minigame 1 from back to front: background, line and ship icon, five wave
     * tiles, the mine grid with the ship placed among its rows, then the sight and the HUD. Mine
     * collisions are tested while the grid is drawn, and the scroll for the next frame is applied
     * at the end.
     */
    private void drawMinigame1() {
        try {
            gs.scrGrap.drawImage(mapImage, bgX, 0, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(lineImage, 3, 2, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(shipIconImage, 26 + shipOffsetX, 18, Graphics.TOP | Graphics.LEFT);
            gs.schet();
            for (byte i = 0; i < 5; i++) {
                // Wave tiles are 32 wide, so five of them from waveX (between -32 and 0) cover the
                // 130-pixel width. Their y, scrollY - 7, is 25 after loadMinigame1.
                gs.scrGrap.drawImage(gs.sea[gs.fz], i * 32 + waveX, scrollY - 7, Graphics.TOP | Graphics.LEFT);
            }

            // rows up to the ship's row are drawn before the ship, the rest over it
            int currentShipRow = (playerY + 20 - 1 - 32) / 20;
            // currentShipRow rounds (playerY - 32) / 20 up: playerY 27 gives row 0, 53 gives row
            // 2, and 90 gives row 3.
            for (int row = 0; row < 6; row++) {
                for (int column = 0; column < 75; column++) {
                    // Only columns whose cell overlaps the screen are drawn and tested. At the
                    // start, scrollX is 130, so no column is visible yet.
                    if (column * 25 + scrollX + objWidth > 0 && column * 25 + scrollX < SCREEN_W) {
                        if (row <= currentShipRow) {
                            switch (mini[column][row]) {
                                case 1:
                                    gs.scrGrap.drawImage(objectImage, column * 25 + scrollX + 4, row * 20 + 32 - 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    checkMineHit(column, row);
                                    mineSprite.setRefPixelPosition(column * 25 + scrollX, row * 20 + 32);
                                    mineSprite.setFrame(frameIndex);
                                    mineSprite.paint(gs.scrGrap);
                                    break;
                                case 2:
                                    // All blasts share one sprite, so each exploding cell drawn
                                    // advances the same frame count. A cell is cleared when that
                                    // shared count shows frame 3.
                                    blastSprite.setRefPixelPosition(column * 25 + scrollX, row * 20 + 32);
                                    blastSprite.nextFrame();
                                    blastSprite.paint(gs.scrGrap);
                                    if (blastSprite.getFrame() == 3) {
                                        mini[column][row] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The ship and its burn sprite are painted after each visible cell of
                            // their own row, so they end on top of that row and under the rows
                            // below.
                            if (currentShipRow == row) {
                                boatSprite.setRefPixelPosition(playerX, playerY);
                                boatSprite.setFrame(0);
                                boatSprite.paint(gs.scrGrap);
                                burnSprite.setRefPixelPosition(playerX - 2, playerY + 25);
                                burnSprite.setFrame(frameIndex);
                                burnSprite.paint(gs.scrGrap);
                            }
                        } else {
                            switch (mini[column][row]) {
                                case 1:
                                    gs.scrGrap.drawImage(objectImage, column * 25 + scrollX + 4, row * 20 + 32 + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    checkMineHit(column, row);
                                    mineSprite.setRefPixelPosition(column * 25 + scrollX, row * 20 + 32);
                                    mineSprite.setFrame(frameIndex);
                                    mineSprite.paint(gs.scrGrap);
                                    break;
                                case 2:
                                    blastSprite.setRefPixelPosition(column * 25 + scrollX, row * 20 + 32);
                                    blastSprite.nextFrame();
                                    blastSprite.paint(gs.scrGrap);
                                    if (blastSprite.getFrame() == 3) {
                                        mini[column][row] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            sightSprite.setRefPixelPosition(targetX, targetY);
            sightSprite.paint(gs.scrGrap);
            gs.scrGrap.setColor(0xFFFFFF);
            gs.scrGrap.drawImage(ammoImage, 2, SCREEN_H - ammoImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.setColor(0);
            // A black box behind the ammo count gives the number a plain background.
            gs.scrGrap.fillRect(ammoImage.getWidth() + gs.strW, SCREEN_H - 8 - 2, gs.strW << 1, 8);
            gs.drawString(" " + ammo, ammoImage.getWidth(), SCREEN_H - 8 - 2, false, false);
            // The scroll is applied after this frame is drawn, so the next frame shows the grid 2
            // pixels further left.
            updateScroll();
            for (byte energyCount = 0; energyCount < gs.energy; energyCount++) {
                gs.scrGrap.drawImage(heartImage, 48 + energyCount * 10, 2, Graphics.TOP | Graphics.LEFT);
            }
            gs.drawString(gs.st.get("menu"), SCREEN_W - 38, SCREEN_H - 8, false, false);
        } catch (Exception e) {
            // Any exception in the frame is shown in an error Alert set as the current display.
            Alert alert = new Alert("draw game1", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
    }

    /**
     * Draws one frame of the torpedo duel: background, waves and hearts, then one skull per hit
     * still needed, the torpedoes with their trails and the enemy stern. Last come the player's
     * boat with its burn sprites, the fire-ready indicator and the alert timer.
     */
    private void drawMinigame3() {
        try {
            gs.scrGrap.drawImage(mapImage, bgX, 0, Graphics.TOP | Graphics.LEFT);
            gs.schet();
            for (byte i = 0; i < 5; i++) {
                gs.scrGrap.drawImage(gs.sea[gs.fz], i * 32 + waveX, 21, Graphics.TOP | Graphics.LEFT);
            }
            // Hearts go in rows of five: the first five at y 0, the rest at y 10.
            for (byte i = 0; i < gs.energy; i++) {
                if (i > 4) {
                    gs.scrGrap.drawImage(heartImage, (i - 5) * 10, 10, Graphics.TOP | Graphics.LEFT);
                } else {
                    gs.scrGrap.drawImage(heartImage, i * 10, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Skulls fill in from the right edge, one per hit still needed. The flag stays left of
            // the room that all of them would take.
            for (byte i = 0; i < shipsToSink - shipsHit; i++) {
                gs.scrGrap.drawImage(skullImage, SCREEN_W - (i + 1) * skullImage.getWidth(), 2,
                        Graphics.TOP | Graphics.LEFT);
            }
            gs.scrGrap.drawImage(flagImage, SCREEN_W - 26 - shipsToSink * skullImage.getWidth(), 1,
                    Graphics.TOP | Graphics.LEFT);
            effectSprite.nextFrame();
            if (shot0Active) {
                effectSprite.setTransform(Sprite.TRANS_NONE);
                // frameIndex here comes from moveTorpedoes, so the trail sits one pixel lower for
                // each step of the torpedo's frame.
                effectSprite.setRefPixelPosition(shotX[0] - (torpedoSprite.getWidth() >> 1), shotY[0] - 2 + frameIndex);
                effectSprite.paint(gs.scrGrap);
                torpedoSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                torpedoSprite.setRefPixelPosition(shotX[0] - (torpedoSprite.getWidth() >> 1), shotY[0]);
                torpedoSprite.setFrame(frameIndex);
                torpedoSprite.paint(gs.scrGrap);
            }
            if (shot1Active) {
                effectSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                effectSprite.setRefPixelPosition(shotX[1], shotY[1] + 2 - torpedoFrame1 * 2);
                effectSprite.paint(gs.scrGrap);
                // torpedoFrame1 is shotY / 65, and an active enemy torpedo stays above y 128, so
                // the index is 0 or 1 and fits the two frames.
                gs.scrGrap.drawImage(enemyTorpedo1Frames[torpedoFrame1], shotX[1], shotY[1],
                        Graphics.TOP | Graphics.LEFT);
            }
            if (shot2Active) {
                effectSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                effectSprite.setRefPixelPosition(shotX[2], shotY[2] + 2 - torpedoFrame2 * 2);
                effectSprite.paint(gs.scrGrap);
                gs.scrGrap.drawImage(enemyTorpedo2Frames[torpedoFrame2], shotX[2], shotY[2],
                        Graphics.TOP | Graphics.LEFT);
            }
            gs.scrGrap.drawImage(sternImage, targetX, targetY, Graphics.TOP | Graphics.LEFT);
            if (hitFlash) {
                drawEffect(hitSide, 1);
            }
            // The sight marker follows the boat along the top edge, 5 pixels right of playerX.
            sightSprite.setRefPixelPosition(playerX + 5, 5);
            sightSprite.paint(gs.scrGrap);
            // The burn frames advance twice per frame, once for each side of the boat.
            burnSprite.setTransform(Sprite.TRANS_ROT270);
            burnSprite.setRefPixelPosition(playerX + 23, playerY + 48);
            burnSprite.nextFrame();
            burnSprite.paint(gs.scrGrap);
            burnSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
            burnSprite.setRefPixelPosition(playerX + burnSprite.getWidth() - 1, playerY + 48);
            burnSprite.nextFrame();
            burnSprite.paint(gs.scrGrap);
            // The boat is drawn rotated 270 degrees from a reference point one sprite height below
            // playerY.
            boatSprite.setRefPixelPosition(playerX, playerY + boatSprite.getHeight());
            boatSprite.setTransform(Sprite.TRANS_ROT270);
            boatSprite.paint(gs.scrGrap);
            if (damageFlash) {
                drawEffect(hitSide, 2);
            }
            gs.scrGrap.drawImage(objectImage, 2, SCREEN_H - 32 - objectImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            mineSprite.setRefPixelPosition(2, SCREEN_H - 30);
            // The indicator shows frame 1 while the player's torpedo is in flight and a new one
            // cannot be fired.
            if (!shot0Active) {
                mineSprite.setFrame(0);
            } else {
                mineSprite.setFrame(1);
            }
            mineSprite.paint(gs.scrGrap);
            if (timerActive) {
                updateAlertTimer();
            }
            gs.drawString(gs.st.get("menu"), SCREEN_W - 36, SCREEN_H - 8, false, false);
        } catch (Exception e) {
            Alert alert = new Alert("draw game3", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
    }

    /**
     * Draws one frame of the shooting scene and runs its rules: person timers, slide-ins, shots at
     * the player, hit tests for a shot fired this frame, and the HUD. updateExplosion also calls
     * it while State is GS_RASSTREL, and then the timers are frozen.
     */
    private void drawMinigame45() {
        try {
            if (State != GS_RASSTREL) {
                updateRespawn();
            }
            // waveX serves here as a vertical offset of the background. Both offsets are 0 after
            // loading and, in this scene, move only in updateExplosion.
            gs.scrGrap.drawImage(mapImage, 0 + bgX, 0 + waveX, Graphics.TOP | Graphics.LEFT);
            for (byte i = 0; i < gs.energy; i++) {
                if (i > 4) {
                    gs.scrGrap.drawImage(heartImage, 2 + (i - 5) * 10, 12, Graphics.TOP | Graphics.LEFT);
                } else {
                    gs.scrGrap.drawImage(heartImage, 2 + i * 10, 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            for (byte i = 0; i < personCount; i++) {
                if (personVisible[i]) {
                    moveOffset(i);
                    // A firing person shows its firing image; a dying one shows only the dead
                    // image drawn below.
                    if (personShowFire[i]) {
                        gs.scrGrap.drawImage(personFireImages[i], shotX[i] + offsetX[i], shotY[i] - offsetY[i],
                                Graphics.TOP | Graphics.LEFT);
                    } else if (!personDying[i]) {
                        gs.scrGrap.drawImage(personImages[i], shotX[i] + offsetX[i], shotY[i] - offsetY[i],
                                Graphics.TOP | Graphics.LEFT);
                    }
                    // Every person's shot lands. The muzzle flashes are drawn at points set for
                    // each person, its timer restarts at fireDelay, and onPlayerHit takes one
                    // energy.
                    if (personFiring[i]) {
                        switch (i) {
                            case 0:
                                gs.scrGrap.drawImage(muzzleFlashImage, shotX[i] + offsetX[i] + 16,
                                        shotY[i] - offsetY[i] + 27, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 1:
                                gs.scrGrap.drawImage(muzzleFlashImage, shotX[i] + offsetX[i] + 3,
                                        shotY[i] - offsetY[i] + 24, Graphics.TOP | Graphics.LEFT);
                                gs.scrGrap.drawImage(muzzleFlashImage, shotX[i] + offsetX[i] + 21,
                                        shotY[i] - offsetY[i] + 24, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                gs.scrGrap.drawImage(muzzleFlashImage, shotX[i] + offsetX[i] + 12,
                                        shotY[i] - offsetY[i] + 26, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                gs.scrGrap.drawImage(muzzleFlashImage, shotX[i] + offsetX[i] + 1,
                                        shotY[i] - offsetY[i] + 25, Graphics.TOP | Graphics.LEFT);
                                gs.scrGrap.drawImage(muzzleFlashImage, shotX[i] + offsetX[i] + 17,
                                        shotY[i] - offsetY[i] + 24, Graphics.TOP | Graphics.LEFT);
                                break;
                            default:
                                break;
                        }
                        personFiring[i] = false;
                        fireTimer[i] = fireDelay;
                        onPlayerHit();
                    }
                    if (personDying[i]) {
                        gs.scrGrap.drawImage(personDeadImages[i], shotX[i] + offsetX[i], shotY[i] - offsetY[i],
                                Graphics.TOP | Graphics.LEFT);
                        sightSprite.setRefPixelPosition(hitX[i] - 12, hitY[i] - 12);
                        sightSprite.nextFrame();
                        sightSprite.paint(gs.scrGrap);
                        // The hit animation is shared by all persons, so its frame count advances
                        // once for each dying person drawn. The person is hidden and rescheduled
                        // when that count shows frame 2.
                        if (sightSprite.getFrame() == 2) {
                            personDying[i] = false;
                            personVisible[i] = false;
                            resetPerson(i);
                        }
                    }
                }
            }

            // Crates are drawn after the persons, so they cover them.
            switch (minigame) {
                case 4:
                    for (byte i = 0; i < crateCount; i++) {
                        gs.scrGrap.drawImage(crateImages[0], crateX[i], crateY[i], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 5:
                    for (byte i = 0; i < crateCount; i++) {
                        switch (i) {
                            case 0:
                                gs.scrGrap.drawImage(crateImages[1], crateX[i], crateY[i],
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                gs.scrGrap.drawImage(crateImages[2], crateX[i], crateY[i],
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            boatSprite.setRefPixelPosition(playerX, playerY);
            boatSprite.paint(gs.scrGrap);
            // A shot fired this frame centres the blast image on the aim and tests every person
            // not already dying. The flag is then cleared, so each press tests for hits once.
            if (shot1Active) {
                blastSprite.setRefPixelPosition(playerX + (boatSprite.getWidth() >> 1) - (blastSprite.getWidth() >> 1),
                        playerY + (boatSprite.getHeight() >> 1) - (blastSprite.getHeight() >> 1));
                blastSprite.paint(gs.scrGrap);
                for (byte i = 0; i < personCount; i++) {
                    if (!personDying[i]) {
                        checkPersonHit(i);
                    }
                }
                shot1Active = false;
            }

            // holeIndex stays 0 after loading, so only slot 0 is drawn, and onPlayerHit moves it.
            // updateExplosion sets holeIndex to -10, so no hole is drawn then.
            for (byte j = 0; j < holeIndex + 1; j++) {
                if (holeX[j] >= 0) {
                    gs.scrGrap.drawImage(holeImage, holeX[j], holeY[j], Graphics.TOP | Graphics.LEFT);
                }
            }

            // The fired weapon image shows only on the frame of the shot.
            if (shot0Active) {
                gs.scrGrap.drawImage(weaponImages[1], weaponX, weaponY, Graphics.TOP | Graphics.LEFT);
                shot0Active = false;
            } else {
                gs.scrGrap.drawImage(weaponImages[0], weaponX, weaponY, Graphics.TOP | Graphics.LEFT);
            }

            for (byte i = 0; i < ammo; i++) {
                burnSprite.setRefPixelPosition(2 + i * burnSprite.getWidth(), SCREEN_H - burnSprite.getHeight() - 2);
                burnSprite.paint(gs.scrGrap);
            }

            // The overlay after a hit on the player shows for one frame.
            if (hitFlash) {
                gs.scrGrap.drawImage(objectImage, SCREEN_W >> 1, SCREEN_H >> 1, Graphics.VCENTER | Graphics.HCENTER);
                hitFlash = false;
            }

            gs.scrGrap.drawImage(skullImage, SCREEN_W - 39, 2, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.setColor(0);
            gs.scrGrap.fillRect(SCREEN_W - 20, 2, gs.strW << 1, 8);
            gs.drawString(" " + remaining, SCREEN_W - 29, 2, false, false);
            gs.scrGrap.drawImage(flagImage, SCREEN_W - 64, 2, Graphics.TOP | Graphics.LEFT);
            gs.drawString(gs.st.get("menu"), SCREEN_W - 36, SCREEN_H - 8, false, false);
        } catch (Exception e) {
            System.out.println("ERROR ");
            Alert alert = new Alert("draw game4", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
    }

    /**
     * GS_RASSTREL sequence, reached from minigames 4 and 5 before gs.stranicas 8. Step 0 hides
     * every person, loads the blast frames, starts tune 0 and clears the holes. Step 1 draws the
     * frozen scene with three blasts at random spots each frame for 41 frames. Step 2 returns to a
     * history page.
     */
    private void updateExplosion() {
        switch (loadPhase) {
            case 0:
                playMusic(0);
                try {
                    Image explosionImage = Image.createImage("/images/boom.png");
                    effectSprite = new Sprite(explosionImage, 30, 28);
                    explosionImage = null;
                } catch (Exception e) {
                }
                holeX = new int[3];
                holeY = new int[3];
                for (byte i = 0; i < personCount; i++) {
                    personVisible[i] = false;
                }
                // drawMinigame45 draws holes 0 to holeIndex, so -10 draws none.
                holeIndex = -10;
                phaseTimer = 0;
                loadPhase++;
                gs.Vibra();
                break;
            case 1:
                drawMinigame45();
                effectSprite.nextFrame();
                if (effectSprite.getFrame() == 3) {
                    gs.Vibra();
                }
                for (int i = 0; i < 3; i++) {
                    // Both ranges use the sprite height, 28, so x and y each fall between 0 and
                    // 101.
                    holeX[i] = Math.abs(gs.rnd.nextInt() % (SCREEN_W - effectSprite.getHeight()));
                    holeY[i] = Math.abs(gs.rnd.nextInt() % (SCREEN_H - effectSprite.getHeight()));
                    effectSprite.setRefPixelPosition(holeX[i], holeY[i]);
                    effectSprite.paint(gs.scrGrap);
                }
                // Steps waveX one pixel toward 0 or 1 and moves bgX the opposite way.
                if (waveX > 1) {
                    waveX--;
                    bgX++;
                } else if (waveX < 0) {
                    waveX++;
                    bgX--;
                }
                phaseTimer++;
                if (phaseTimer > 40) {
                    loadPhase++;
                }
                break;
            case 2:
                // mode history with loadPhase 0 makes drawLoading load the next history page.
                mode = history;
                loadPhase = 0;
                State = GS_LEVEL;
                break;
            default:
                break;
        }
    }

    /**
     * Moves the mine grid 2 pixels left each frame, and the wave tiles with it. When waveX reaches
     * -32 the tiles wrap by one tile width, and the background and ship icon move one pixel. From
     * 0, the first wrap comes on the 17th frame (waveX -32 becomes -2); after that a wrap comes
     * every 16 frames.
     */
    private void updateScroll() {
        int step = 2;
        if (waveX > -32) {
            waveX -= step;
            scrollX -= step;
        } else {
            waveX = 32 + waveX - step;
            bgX--;
            shipOffsetX++;
            scrollX -= step;
        }
    }

    /**
     * Slides person i one step per frame toward its resting offset, then holds it there. A step
     * can overshoot for one frame: person 0 rises 3 at a time, 18 becomes 21, and the next frame
     * sets 20. In minigame 4, person 1 reaches 36 after 9 steps of 4.
     */
    private void moveOffset(byte i) {
        switch (minigame) {
            case 4:
                switch (i) {
                    case 0:
                        if (offsetY[i] < 20) {
                            offsetY[i] = (byte) (offsetY[i] + 3);
                            break;
                        }
                        offsetY[i] = 20;
                        break;
                    case 1:
                        if (offsetX[i] < 36) {
                            offsetX[i] = (byte) (offsetX[i] + 4);
                            break;
                        }
                        offsetX[i] = 36;
                        break;
                    case 2:
                        if (offsetX[i] > -30) {
                            offsetX[i] = (byte) (offsetX[i] - 5);
                            break;
                        }
                        offsetX[i] = -30;
                        break;
                    case 3:
                        if (offsetX[i] < 30) {
                            offsetX[i] = (byte) (offsetX[i] + 5);
                            break;
                        }
                        offsetX[i] = 30;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (i) {
                    case 0:
                        if (offsetY[i] < 20) {
                            offsetY[i] = (byte) (offsetY[i] + 3);
                            break;
                        }
                        offsetY[i] = 20;
                        break;
                    case 1:
                        if (offsetX[i] > -32) {
                            offsetX[i] = (byte) (offsetX[i] - 4);
                            break;
                        }
                        offsetX[i] = -32;
                        break;
                    case 2:
                        if (offsetX[i] < 32) {
                            offsetX[i] = (byte) (offsetX[i] + 5);
                            break;
                        }
                        offsetX[i] = 32;
                        break;
                    case 3:
                        if (offsetX[i] > -26) {
                            offsetX[i] = (byte) (offsetX[i] - 5);
                            break;
                        }
                        offsetX[i] = -26;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Backdrop of a fraza screen: the fraza image at scrollY, then gs.drawbumaga over the area
     * below y 32, plus two images from gs.
     */
    private void drawTextBackground() {
        try {
            gs.scrGrap.drawImage(overlayImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
            gs.drawbumaga(0, 32, SCREEN_W, SCREEN_H - 32);
            gs.scrGrap.drawImage(gs.top, 17, 35, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(gs.Pechatj, SCREEN_W - gs.Pechatj.getWidth(),
                    SCREEN_H - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            System.out.println(" ERROR Frazi+" + e);
        }
    }

    /**
     * Handles a key press. Outside play, history and fraza screens, only GS_COMPLETE reacts, by
     * scrolling its text. Otherwise both gameAction and keyCode are switched, so a call that
     * carries both, such as UP with NUM2, acts twice. fireHandled stops FIRE with NUM5 from
     * shooting twice.
     */
    public void keyPressed(int gameAction, int keyCode) {
        if (State != GS_PLAYING && State != GS_TEXT && State != GS_VSTAVKA) {
            if (State == GS_COMPLETE) {
                switch (gameAction) {
                    // On the completion screen UP raises textOffset and DOWN lowers it, within 0
                    // to textlen.
                    case Canvas.UP:
                        if (textOffset < textlen) {
                            textOffset++;
                        }
                        break;
                    case Canvas.DOWN:
                        if (textOffset > 0) {
                            textOffset--;
                        }
                        break;
                    default:
                        break;
                }
                switch (keyCode) {
                    case Canvas.KEY_NUM2:
                        if (textOffset < textlen) {
                            textOffset++;
                        }
                        break;
                    case Canvas.KEY_NUM8:
                        if (textOffset > 0) {
                            textOffset--;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            boolean fireHandled = false;
            switch (gameAction) {
                case Canvas.UP:
                    switch (mode) {
                        case history:
                        case fraza:
                            redrawBackground = true;
                            // On text screens UP and NUM2 scroll back toward 0; DOWN goes up to
                            // textlen + 2 and NUM8 up to textlen.
                            if (textOffset > 0) {
                                textOffset--;
                            }
                            textDirty = true;
                            break;
                        case map:
                        case game:
                            direction = 2;
                            testy--;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.LEFT:
                    switch (mode) {
                        // On a history page LEFT and RIGHT change textOffset by one with no range
                        // check. They do not set textDirty, so drawIntro shows the change only at
                        // its next redraw.
                        case history:
                            redrawBackground = true;
                            textOffset--;
                            break;
                        case map:
                        case game:
                            testx--;
                            direction = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.RIGHT:
                    switch (mode) {
                        case history:
                            redrawBackground = true;
                            textOffset++;
                            break;
                        case map:
                        case game:
                            testx++;
                            direction = 6;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.DOWN:
                    switch (mode) {
                        case history:
                        case fraza:
                            redrawBackground = true;
                            if (textOffset < textlen + 2) {
                                textOffset++;
                            }
                            textDirty = true;
                            break;
                        case map:
                        case game:
                            testy++;
                            direction = 8;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.FIRE:
                    fireHandled = true;
                    switch (mode) {
                        case history:
                            // Page 1 keeps mode history, so FIRE loads page 2 straight after it. From
                            // page 2 on, FIRE opens the map.
                            if (gs.stranicas > 1) {
                                mode = map;
                            }
                            mozhno = false;
                            State = GS_LEVEL;
                            break;
                        case fraza:
                            // remaining 3 marks a won duel for the fraza text and image; it is
                            // cleared before the minigame loads.
                            if (remaining == 3) {
                                remaining = 0;
                            }
                            // Starting a minigame unpauses the enemy and clears mozhno, so draw
                            // waits until the loader sets it again.
                            enemyPaused = false;
                            mode = game;
                            mozhno = false;
                            State = GS_LEVEL;
                            break;
                        case game:
                            switch (minigame) {
                                case 1:
                                case 4:
                                case 5:
                                    // A shot needs ammo. It sets shot0 and shot1 for one frame and
                                    // costs one round; in minigame 1 it tests the grid cell 10
                                    // pixels below the sight at once. In 4 and 5, a press with no
                                    // ammo reloads 6 instead of firing. Either way the press stops
                                    // movement.
                                    if (ammo > 0) {
                                        shot0Active = true;
                                        shot1Active = true;
                                        ammo--;
                                        if (minigame == 1) {
                                            checkMineShot(targetX, targetY + 10);
                                        } else {
                                            sndPlay(0);
                                        }
                                    } else if (minigame != 1) {
                                        ammo = 6;
                                    }
                                    direction = 10;
                                    break;
                                case 3:
                                    // Only one player torpedo at a time. It starts at playerX +
                                    // 25, 4 pixels above playerY.
                                    if (!shot0Active) {
                                        sndPlay(3);
                                        shot0Active = true;
                                        shotX[0] = playerX + 25;
                                        shotY[0] = playerY - 4;
                                        idleTimer = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    if (State == GS_RASSTREL) {
                        mode = history;
                        loadPhase = 0;
                        State = GS_LEVEL;
                    } else if (State == GS_COMPLETE) {
                        loadPhase = 0;
                        phaseTimer = 0;
                        gs.gameAction(GameScreen.GAME_GAMEOVER);
                    }
                    break;
                default:
                    break;
            }

            switch (keyCode) {
                case Canvas.KEY_NUM1:
                    switch (mode) {
                        case map:
                        case game:
                            direction = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM2:
                    switch (mode) {
                        case history:
                        case fraza:
                            redrawBackground = true;
                            if (textOffset > 0) {
                                textOffset--;
                            }
                            textDirty = true;
                            break;
                        case map:
                        case game:
                            direction = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM3:
                    switch (mode) {
                        case map:
                        case game:
                            direction = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    switch (mode) {
                        case map:
                        case game:
                            direction = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM5:
                    // NUM5 fires the same way as FIRE, unless FIRE already did so for this press.
                    if (!fireHandled) {
                        switch (mode) {
                            case game:
                                switch (minigame) {
                                    case 1:
                                    case 4:
                                    case 5:
                                        if (ammo > 0) {
                                            shot0Active = true;
                                            shot1Active = true;
                                            ammo--;
                                            if (minigame == 1) {
                                                checkMineShot(targetX, targetY + 10);
                                            } else {
                                                sndPlay(0);
                                            }
                                        } else if (minigame != 1) {
                                            ammo = 6;
                                        }
                                        direction = 10;
                                        break;
                                    case 3:
                                        if (!shot0Active) {
                                            sndPlay(3);
                                            shot0Active = true;
                                            shotX[0] = playerX + 25;
                                            shotY[0] = playerY - 4;
                                            idleTimer = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        if (State == GS_RASSTREL) {
                            mode = history;
                            loadPhase = 0;
                            State = GS_LEVEL;
                        } else if (State == GS_COMPLETE) {
                            loadPhase = 0;
                            phaseTimer = 0;
                            gs.gameAction(GameScreen.GAME_GAMEOVER);
                        }
                    }
                    break;
                case Canvas.KEY_NUM6:
                    switch (mode) {
                        case map:
                        case game:
                            direction = 6;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM7:
                    switch (mode) {
                        case map:
                        case game:
                            direction = 7;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    switch (mode) {
                        case history:
                        case fraza:
                            redrawBackground = true;
                            if (textOffset < textlen) {
                                textOffset++;
                            }
                            textDirty = true;
                            break;
                        case map:
                        case game:
                            direction = 8;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM9:
                    switch (mode) {
                        case map:
                        case game:
                            direction = 9;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops movement on release, but only in some minigames: in minigame 1 when left or right is
     * released, in 4 and 5 when any direction is. Vertical moves in minigame 1, all moves in
     * minigame 3 and moves on the map go on until another key sets a new direction.
     */
    public void keyReleased(int gameAction, int keyCode) {
        if (mode == game) {
            if (minigame != 4 && minigame != 5) {
                if (minigame == 1) {
                    switch (keyCode) {
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM6:
                            direction = 10;
                            break;
                        default:
                            break;
                    }
                    switch (gameAction) {
                        case Canvas.LEFT:
                        case Canvas.RIGHT:
                            direction = 10;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                switch (keyCode) {
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM7:
                    case Canvas.KEY_NUM8:
                    case Canvas.KEY_NUM9:
                        direction = 10;
                        break;
                    default:
                        break;
                }
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        direction = 10;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loads minigame 1 during step 1 of drawLoading, updating the bar between loads. It counts a
     * round on gs.evenfazas before loadMinefield reads it for ammo and energy, and sizes the ship
     * at 21 by 44 for moveObject.
     */
    private void loadMinigame1() {
        gs.drawLoading((byte) 15);
        try {
            gs.drawLoading((byte) 20);
            Image boatImage = Image.createImage("/images/korablj.png");
            gs.drawLoading((byte) 30);
            boatSprite = new Sprite(boatImage);
            boatImage = null;
            lineImage = Image.createImage("/images/linija.png");
            shipIconImage = Image.createImage("/images/korablik.png");
            gs.drawLoading((byte) 40);
            gs.loadsea();
            gs.drawLoading((byte) 50);
            heartImage = Image.createImage("/images/serdce.png");
            gs.drawLoading((byte) 60);
            Image burnImage = Image.createImage("/images/burnos.png");
            gs.drawLoading((byte) 70);
            burnSprite = new Sprite(burnImage, 27, 11);
            burnImage = null;
            gs.drawLoading((byte) 80);
            Image explosionImage = Image.createImage("/images/boom.png");
            gs.drawLoading((byte) 90);
            blastSprite = new Sprite(explosionImage, 30, 28);
        } catch (Exception e) {
            // A failed image load shows an error Alert; the setup below still runs.
            Alert alert = new Alert("loadResources", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
        gs.evenfazas++;
        objHeight = 44;
        objWidth = 21;
        initMines();
        loadMinefield();
        shipOffsetX = 0;
        // scrollY 32 puts the wave tiles at y 25, just above the grid's first row at 32.
        scrollY = 32;
        mode = game;
        mozhno = true;
    }

    /**
     * Loads the torpedo duel and resets its state. Difficulty follows gs.evenfazas after the
     * increment below: up to 3 the player needs 3 hits, at 4 and 5 it needs 4, and from 6 on it
     * needs 5.
     */
    private void loadMinigame3() {
        gs.drawLoading((byte) 15);
        try {
            objectImage = Image.createImage("/images/torpeda.png");
            Image buttonImage = Image.createImage("/images/kn1.png");
            mineSprite = new Sprite(buttonImage, 8, 8);
            buttonImage = null;
            sternImage = Image.createImage("/images/zadkor.png");
            gs.drawLoading((byte) 20);
            Image burnImage = Image.createImage("/images/burnos.png");
            burnSprite = new Sprite(burnImage, 27, 11);
            skullImage = Image.createImage("/images/cherep.png");
            Image boatImage = Image.createImage("/images/korablj.png");
            gs.drawLoading((byte) 30);
            boatSprite = new Sprite(boatImage);
            boatImage = null;
            Image pricelImage = Image.createImage("/images/pricel.png");
            sightSprite = new Sprite(pricelImage);
            pricelImage = null;
            heartImage = Image.createImage("/images/serdce.png");
            flagImage = Image.createImage("/images/flag.png");
            gs.drawLoading((byte) 40);
            mapImage = Image.createImage("/images/fon.png");
            gs.drawLoading((byte) 50);
            gs.loadsea();
            gs.drawLoading((byte) 60);
            Image torpedoImage = Image.createImage("/images/torpedi.png");
            enemyTorpedo1Frames = new Image[2];
            // Each enemy torpedo has two 9 by 10 frames cut from the same image, at x 0 and 9.
            for (byte i = 0; i < 2; i++) {
                enemyTorpedo1Frames[i] = Image.createImage(torpedoImage, i * 9, 0, 9, 10, Sprite.TRANS_NONE);
            }
            // This test runs before the increment, so gs.evenfazas 2 or more here means more than
            // 2 after it. That matches the third shot slot below and the second launcher in draw.
            if (gs.evenfazas >= 2) {
                enemyTorpedo2Frames = new Image[2];
                for (byte i = 0; i < 2; i++) {
                    enemyTorpedo2Frames[i] = Image.createImage(torpedoImage, i * 9, 0, 9, 10, Sprite.TRANS_NONE);
                }
            }
            gs.drawLoading((byte) 70);
            torpedoSprite = new Sprite(torpedoImage, 9, 10);
            torpedoImage = null;
            gs.drawLoading((byte) 80);
            Image explosionImage = Image.createImage("/images/boom.png");
            blastSprite = new Sprite(explosionImage, 30, 28);
            explosionImage = null;
            Image tailImage = Image.createImage("/images/hvost.png");
            effectSprite = new Sprite(tailImage, 9, 10);
            tailImage = null;
            gs.drawLoading((byte) 90);

            gs.evenfazas++;
            objHeight = 40;
            objWidth = 40;
            bgX = 0;
            waveX = 0;
            playerX = 30;
            playerY = SCREEN_H - 32;
            targetX = 62;
            targetY = 7;
            effectTimer = 0;
            if (gs.evenfazas > 3 && gs.evenfazas < 6) {
                shipsToSink = 4;
            } else if (gs.evenfazas > 5) {
                shipsToSink = 5;
            } else {
                shipsToSink = 3;
            }
            // Before gs.stranicas 8 the duel starts with 2 energy; later, energy carries over.
            if (gs.stranicas < 8) {
                gs.energy = 2;
            }
            remaining = 0;
            shipsHit = 0;
            shot0Active = false;
            shot1Active = false;
            shot2Active = false;
            hitFlash = false;
            damageFlash = false;
            if (gs.evenfazas > 2) {
                shot2Counter = 0;
                shot2Delay = 120;
                shotX = new int[3];
                shotY = new int[3];
                shotY[0] = playerY;
                // Enemy torpedoes start at y 32, below the stern.
                shotY[1] = 32;
                shotY[2] = 32;
            } else {
                shotX = new int[2];
                shotY = new int[2];
                shotY[0] = playerY;
                shotY[1] = 32;
            }
            scrollY = 32;
            flashTimer = 0;
            mozhno = true;
            textDirty = true;
            // The alert timer runs from the start; with remaining 0 it only clears the flags after
            // 35 frames.
            timerActive = true;
        } catch (Exception e) {
            Alert alert = new Alert("loadResources3", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
        mode = game;
    }

    /**
     * Loads the shooting scene for minigame 4 or 5. Image names are built from minigame and from
     * person numbers 1 to personCount. Difficulty comes from gs.evenfazas after the increment. Up
     * to 3 it is 3 persons, fire every 55 frames and 35 kills; at 4 and 5 it is 4 persons, 55
     * frames and 40; from 6 on it is 4 persons, 50 frames and 45.
     */
    private void loadMinigame45() {
        gs.evenfazas++;
        if (gs.evenfazas > 3 && gs.evenfazas < 6) {
            personCount = 4;
            fireDelay = 55;
            killsRequired = 40;
        } else if (gs.evenfazas > 5) {
            personCount = 4;
            fireDelay = 50;
            killsRequired = 45;
        } else {
            personCount = 3;
            fireDelay = 55;
            killsRequired = 35;
        }
        gs.drawLoading((byte) 15);
        try {
            mapImage = Image.createImage("/images/firefon" + minigame + ".png");
            Image sightImage = Image.createImage("/images/pricel2.png");
            gs.drawLoading((byte) 20);
            boatSprite = null;
            // The aim image replaces the boat sprite, so moveObject and checkPersonHit work on the
            // aim.
            boatSprite = new Sprite(sightImage);
            sightImage = null;
            gs.drawLoading((byte) 30);
            objectImage = Image.createImage("/images/krovj.png");
            gs.drawLoading((byte) 40);
            muzzleFlashImage = Image.createImage("/images/firep.png");
            Image fireImage = Image.createImage("/images/firep.png");
            blastSprite = new Sprite(fireImage);
            fireImage = null;
            gs.drawLoading((byte) 50);
            weaponImages = new Image[2];
            weaponImages[0] = Image.createImage("/images/oruzhie1.png");
            weaponImages[1] = Image.createImage("/images/oruzhie2.png");
            gs.drawLoading((byte) 60);
            flagImage = Image.createImage("/images/flag.png");
            skullImage = Image.createImage("/images/cherep.png");
            heartImage = Image.createImage("/images/serdce.png");
            Image bulletImage = Image.createImage("/images/pulja.png");
            gs.drawLoading((byte) 70);
            burnSprite = new Sprite(bulletImage);
            bulletImage = null;
            personImages = new Image[personCount];
            personFireImages = new Image[personCount];
            personDeadImages = new Image[personCount];
            for (byte i = 0; i < personCount; i++) {
                personImages[i] = Image.createImage("/images/chel" + (i + 1) + ".png");
            }
            for (byte i = 0; i < personCount; i++) {
                personFireImages[i] = Image.createImage("/images/chelf" + (i + 1) + ".png");
            }
            for (byte i = 0; i < personCount; i++) {
                personDeadImages[i] = Image.createImage("/images/chelp" + (i + 1) + ".png");
            }
            gs.drawLoading((byte) 80);
            Image bloodImage = Image.createImage("/images/krovj2.png");
            sightSprite = new Sprite(bloodImage, 20, 20);
            bloodImage = null;
            holeImage = Image.createImage("/images/dirka.png");
            gs.drawLoading((byte) 90);
        } catch (Exception e) {
            Alert alert = new Alert("loadResources4-1", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
            System.out.println("ERROR ");
        }

        try {
            // Before gs.stranicas 8, energy is topped up to 8.
            if (gs.stranicas < 8 && gs.energy < 8) {
                gs.energy = 8;
            }
            objHeight = (byte) boatSprite.getHeight();
            objWidth = (byte) boatSprite.getWidth();
            bgX = 0;
            waveX = 0;
            playerX = SCREEN_W >> 1;
            playerY = SCREEN_H >> 1;
            weaponX = SCREEN_W - weaponImages[0].getWidth();
            weaponY = SCREEN_H - weaponImages[0].getHeight() + 10;
            targetX = 62;
            targetY = 46;
            effectTimer = 0;
            ammo = 6;
            // remaining must be set before the loop below, because resetPerson picks a short
            // random respawn only while kills remain.
            remaining = killsRequired;
            personDying = new boolean[personCount];
            personVisible = new boolean[personCount];
            personShowFire = new boolean[personCount];
            hitX = new int[personCount];
            hitY = new int[personCount];
            fireTimer = new int[personCount];
            personFiring = new boolean[personCount];
            respawnTimer = new int[personCount];
            offsetX = new byte[personCount];
            offsetY = new byte[personCount];
            shotX = new int[personCount];
            shotY = new int[personCount];
            holeX = new int[personCount];
            holeY = new int[personCount];
            for (int i = 0; i < personCount; i++) {
                personDying[i] = false;
                personVisible[i] = false;
                personShowFire[i] = false;
                hitX[i] = -20;
                hitY[i] = -20;
                holeX[i] = -100;
                holeY[i] = -100;
                // Each person starts hidden, with a respawn of 0 to 89 frames and its start
                // position.
                resetPerson((byte) i);
            }
            shot0Active = false;
            shot1Active = false;
            hitFlash = false;
            direction = 10;
            holeIndex = 0;
            // loadCrates must run after shotX and offsetX exist, because it calls initOffset again
            // for each person.
            loadCrates();
            scrollY = 52;
            flashTimer = 0;
            mozhno = true;
        } catch (Exception e) {
            Alert alert = new Alert("loadResources4-2", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
            System.out.println("ERROR ");
        }
        mode = game;
    }

    /**
     * Prepares a blank page through gs.loadblank and puts the text scroll back at 1.
     */
    public void loadblank() {
        try {
            gs.loadblank();
        } catch (Exception e) {
            System.out.println("Error loadblank");
        }
        textLines = 1;
        textOffset = 1;
    }

    /**
     * Boat sprite cut into 32 by 32 frames; drawMap picks the frame from direction.
     */
    private void loadBoat() {
        boatSprite = null;
        try {
            Image boatImage = Image.createImage("/images/boat.png");
            boatSprite = new Sprite(boatImage, 32, 32);
            boatImage = null;
        } catch (Exception e) {
            System.out.println(" ERROR loadboat");
        }
    }

    /**
     * Chooses the buoys for the map from gs.evenfazas. Each minigame loader raises that value, so
     * each map visit after a minigame gets the next layout. From 6 to 13 a single buoy sits at
     * (55, 105). Outside 0 to 13 neither switch assigns, so buoyCount keeps its last value and the
     * new arrays hold zeros.
     */
    private void setTargets() {
        switch (gs.evenfazas) {
            case 0:
                buoyCount = 1;
                break;
            case 1:
                buoyCount = 3;
                break;
            case 2:
                buoyCount = 2;
                break;
            case 3:
                buoyCount = 1;
                break;
            case 4:
                buoyCount = 1;
                break;
            case 5:
                buoyCount = 3;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                buoyCount = 1;
                break;
            default:
                break;
        }

        buoyX = new int[buoyCount];
        buoyY = new int[buoyCount];
        switch (gs.evenfazas) {
            case 0:
                buoyX[0] = 90;
                buoyY[0] = 100;
                break;
            case 1:
                buoyX[0] = 110;
                buoyY[0] = 36;
                buoyX[1] = 54;
                buoyY[1] = 54;
                buoyX[2] = 65;
                buoyY[2] = 100;
                break;
            case 2:
                buoyX[0] = 77;
                buoyY[0] = 21;
                buoyX[1] = 35;
                buoyY[1] = 40;
                break;
            case 3:
                buoyX[0] = 100;
                buoyY[0] = 24;
                break;
            case 4:
                buoyX[0] = 33;
                buoyY[0] = 100;
                break;
            case 5:
                buoyX[0] = 80;
                buoyY[0] = 11;
                buoyX[1] = 100;
                buoyY[1] = 65;
                buoyX[2] = 95;
                buoyY[2] = 100;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                buoyX[0] = 55;
                buoyY[0] = 105;
                break;
            default:
                break;
        }
    }

    /**
     * Loads the grid images and places everything for minigame 1. scrollX SCREEN_W puts column 0
     * just past the right edge. Ammo and energy come from gs.evenfazas. Up to 3 it is 30 rounds
     * and 5 energy, at 4 and 5 it is 25 and 4, and from 6 on 20 rounds, with energy set to 3 only
     * before gs.stranicas 8.
     */
    private void loadMinefield() {
        try {
            objectImage = Image.createImage("/images/mina.png");
            Image mineImage = Image.createImage("/images/minb.png");
            mineSprite = new Sprite(mineImage, 25, 19);
            mineImage = null;
            mapImage = Image.createImage("/images/fon.png");
            Image sightImage = Image.createImage("/images/pricel2.png");
            sightSprite = new Sprite(sightImage);
            sightImage = null;
            ammoImage = Image.createImage("/images/pulja.png");
        } catch (Exception e) {
        }
        bgX = 0;
        waveX = 0;
        playerX = 0;
        playerY = 100;
        scrollX = SCREEN_W;
        targetX = 100;
        targetY = 86;
        if (gs.evenfazas > 3 && gs.evenfazas < 6) {
            ammo = 25;
            gs.energy = 4;
        } else if (gs.evenfazas > 5) {
            ammo = 20;
            if (gs.stranicas < 8) {
                gs.energy = 3;
            }
        } else {
            ammo = 30;
            gs.energy = 5;
        }
    }

    /**
     * Prepares a history page; page 1 also loads the image drawOverlayText shows on it. The map is
     * placed 98 pixels up, and loadMap and releaseResources leave scrollY alone. So the same value
     * is still there when the map loads, and updateStartup slides the map in from it.
     */
    private void loadStage() {
        switch (gs.stranicas) {
            case 1:
                scrollY = -98;
                try {
                    sternImage = Image.createImage("/images/ukaz.png");
                    loadMap();
                } catch (Exception e) {
                    System.out.println("Error loadhistory");
                }
                break;
            default:
                break;
        }
        scrollY = -98;
        // Before gs.stranicas 8, energy is topped up to 8 on each page.
        if (gs.stranicas < 8 && gs.energy < 8) {
            gs.energy = 8;
        }
        loadMap();
    }

    /**
     * Loads the map and buoy images, sizes the boat at 17 by 26 for moveObject, rebuilds the boat
     * sprite and the buoys, and opens play.
     */
    private void loadMap() {
        mapImage = null;
        objectImage = null;
        try {
            mapImage = Image.createImage("/images/map.png");
            objectImage = Image.createImage("/images/buj.png");
        } catch (Exception e) {
            System.out.println("Error loadmap");
        }
        objWidth = 17;
        objHeight = 26;
        loadBoat();
        setTargets();
        mozhno = true;
    }

    /**
     * The fraza image is named after minigame, or a separate image is used when remaining is 3.
     */
    private void loadOverlay() {
        overlayImage = null;
        try {
            if (remaining != 3) {
                overlayImage = Image.createImage("/images/vstavka" + minigame + ".png");
            } else {
                overlayImage = Image.createImage("/images/vstavka6.png");
            }
        } catch (Exception e) {
            System.out.println("Error loadvstavka");
        }
    }

    /**
     * Moves the enemy stern one pixel per frame in the direction held in textOffset, which
     * updateEnemyTimers rerolls. Until the stern reaches an edge the waves scroll with it, and
     * waveX wraps within -31 to 0.
     */
    private void moveEnemy() {
        updateEnemyTimers();
        switch (textOffset) {
            case 0: {
                boolean atEdge = false;
                targetX--;
                if (targetX <= 0) {
                    targetX = 0;
                    atEdge = true;
                }
                if (!atEdge) {
                    waveX--;
                }
                if (waveX <= -31) {
                    waveX = 0;
                }
                break;
            }
            case 1: {
                boolean atEdge = false;
                targetX++;
                if (targetX + sternImage.getWidth() >= SCREEN_W) {
                    targetX = SCREEN_W - sternImage.getWidth();
                    atEdge = true;
                }
                if (!atEdge) {
                    waveX++;
                }
                if (waveX > 0) {
                    waveX = -31;
                }
                break;
            }
            default:
                break;
        }
    }

    private void drawTextLinesNext(String[][] lines) {
        try {
            textlen = lines[gs.st.locint].length;
            textLines = (byte) textlen;
            if (redrawBackground) {
                if (mode == fraza) {
                    drawTextBackground();
                } else {
                    drawOverlayText();
                }
                redrawBackground = false;
            }
            for (int i = 0; i < textLines; i++) {
                int y = 65 + (8 + 3) * i + 8 * 2;
                gs.scrGrap.setColor(0);
                if (y - textOffset * 8 > 55 && y - textOffset * 8 <= 115) {
                    gs.drawStringsmall("" + lines[gs.st.locint][i], textX, y - textOffset * 8, false, false);
                }
            }
            gs.scrGrap.setColor(0);
            gs.scrGrap.setFont(gs.fs);
            gs.drawStringsmall(gs.st.get("next"), 5, SCREEN_H - 8, false, false);
        } catch (Exception e) {
            System.out.println("Error movetext" + e);
        }
        // Setting redrawBackground after every call makes the next call repaint the backdrop,
        // which clears the old lines before new ones are drawn.
        redrawBackground = true;
        textDirty = false;
        gs.repaint();
        gs.serviceRepaints();
    }

    /**
     * Clears person i's slide and sets its start. Persons that start off screen slide in. In
     * minigame 4, person 1 starts at -25 and rests at 11 after its 36-pixel slide, and person 2
     * starts at SCREEN_W and rests at 100.
     */
    private void initOffset(byte i) {
        offsetX[i] = 0;
        offsetY[i] = 0;
        switch (minigame) {
            case 4:
                switch (i) {
                    case 0:
                        shotX[0] = 55;
                        shotY[0] = 90;
                        break;
                    case 1:
                        shotX[1] = -25;
                        shotY[1] = 7;
                        break;
                    case 2:
                        shotX[2] = SCREEN_W;
                        shotY[2] = 17;
                        break;
                    case 3:
                        shotX[3] = 0;
                        shotY[3] = 80;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (i) {
                    case 0:
                        shotX[0] = 32;
                        shotY[0] = 99;
                        break;
                    case 1:
                        shotX[1] = SCREEN_W - 24;
                        shotY[1] = 20;
                        break;
                    case 2:
                        shotX[2] = -25;
                        shotY[2] = 27;
                        break;
                    case 3:
                        shotX[3] = SCREEN_W;
                        shotY[3] = 89;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the per-mode arrays, sprites and images before a load and asks for garbage collection.
     * overlayImage, sternImage, muzzleFlashImage, the sound players and all positions and counters
     * are kept.
     */
    private void releaseResources() {
        mini = null;
        shotX = null;
        shotY = null;
        personDying = null;
        personVisible = null;
        personFiring = null;
        personShowFire = null;
        hitX = null;
        hitY = null;
        fireTimer = null;
        respawnTimer = null;
        offsetX = null;
        offsetY = null;
        crateX = null;
        crateY = null;
        holeX = null;
        holeY = null;
        buoyX = null;
        buoyY = null;
        blastSprite = null;
        burnSprite = null;
        mineSprite = null;
        torpedoSprite = null;
        effectSprite = null;
        sightSprite = null;
        boatSprite = null;
        ammoImage = null;
        heartImage = null;
        lineImage = null;
        shipIconImage = null;
        enemyTorpedo1Frames = null;
        enemyTorpedo2Frames = null;
        skullImage = null;
        flagImage = null;
        personImages = null;
        personFireImages = null;
        personDeadImages = null;
        weaponImages = null;
        crateImages = null;
        holeImage = null;
        objectImage = null;
        mapImage = null;
        System.gc();
    }

    public boolean play() {
        return State == GS_PLAYING;
    }

    /**
     * Runs the person timers once per frame. A hidden person counts down to reappear with a full
     * fire timer, and a visible one counts down to fire. With fireDelay 55 it fires every 55
     * frames, since drawMinigame45 restarts the timer after each shot.
     */
    private void updateRespawn() {
        for (byte i = 0; i < personCount; i++) {
            if (!personVisible[i]) {
                respawnTimer[i]--;
                if (respawnTimer[i] <= 0) {
                    respawnTimer[i] = 0;
                    fireTimer[i] = fireDelay;
                    personVisible[i] = true;
                    personShowFire[i] = false;
                }
            } else if (!personFiring[i]) {
                fireTimer[i]--;
                if (fireTimer[i] <= 0) {
                    fireTimer[i] = 0;
                    personFiring[i] = true;
                    personShowFire[i] = true;
                }
            }
        }
    }

    /**
     * Moves each torpedo in flight 2 pixels per frame and sets its frame from its height, y / 65:
     * 0 in the top half and 1 below. Then it tests for hits.
     */
    private void moveTorpedoes() {
        int step = 2;
        if (shot0Active) {
            shotY[0] = shotY[0] - step;
            frameIndex = (byte) (shotY[0] / (SCREEN_H >> 1));
            if (frameIndex > 3) {
                frameIndex = 3;
            } else if (frameIndex < 0) {
                frameIndex = 0;
            }
            checkTorpedoHit((byte) 1);
            // The player's torpedo ends at y 32; from playerY - 4, which is 94, that takes 31
            // frames. A miss with no flash showing sets remaining to 1 and starts the alert timer,
            // which ends it after 35 frames.
            if (shotY[0] <= 32) {
                shot0Active = false;
                if (!damageFlash && !hitFlash) {
                    flashTimer = 0;
                    remaining = 1;
                    timerActive = true;
                    textDirty = true;
                }
            }
        }
        if (shot1Active) {
            shotY[1] = shotY[1] + step;
            torpedoFrame1 = (byte) (shotY[1] / (SCREEN_H >> 1));
            if (torpedoFrame1 > 3) {
                torpedoFrame1 = 3;
            } else if (torpedoFrame1 < 0) {
                torpedoFrame1 = 0;
            }
            // Enemy torpedoes are removed before they reach the bottom, and tested only while
            // still in flight.
            if (shotY[1] + step >= SCREEN_H) {
                shot1Active = false;
            } else {
                checkTorpedoHit((byte) 2);
            }
        }
        if (shot2Active) {
            shotY[2] = shotY[2] + step;
            torpedoFrame2 = (byte) (shotY[2] / (SCREEN_H >> 1));
            if (torpedoFrame2 > 3) {
                torpedoFrame2 = 3;
            } else if (torpedoFrame2 < 0) {
                torpedoFrame2 = 0;
            }
            if (shotY[2] + step >= SCREEN_H) {
                shot2Active = false;
            } else {
                checkTorpedoHit((byte) 3);
            }
        }
    }

    /**
     * One person's shot in minigames 4 and 5. It puts the hole image at a random spot, costs one
     * energy, sets the overlay flash and calls gs.Vibra(). At 0 energy it leaves phaseTimer at
     * SCREEN_H for the rising red fill in updateLose.
     */
    private void onPlayerHit() {
        holeX[holeIndex] = Math.abs(gs.rnd.nextInt() % (SCREEN_W - holeImage.getWidth()));
        holeY[holeIndex] = Math.abs(gs.rnd.nextInt() % (SCREEN_H - holeImage.getHeight()));
        gs.energy--;
        hitFlash = true;
        gs.Vibra();
        if (gs.energy <= 0) {
            phaseTimer = SCREEN_H;
            State = GS_LOSE;
        }
    }

    /**
     * Returns a new width by height image holding the part of image at column index, shifted by y.
     * With width 9 and index 1, the source's x 9 to 17 lands at x 0.
     */
    public Image razrezka(Image image, int width, int height, int index, int y) {
        Image piece = Image.createImage(width, height);
        piece.getGraphics().drawImage(image, -index * width, y, Graphics.TOP | Graphics.LEFT);
        return piece;
    }

    /**
     * Backdrop for a history page, drawn once when the page opens and again by drawTextLinesNext.
     * It is the map at scrollY with the text area, plus the page 1 image, or the boat, and from
     * page 3 on the buoys, all shifted by scrollY.
     */
    private void drawOverlayText() {
        try {
            switch (gs.stranicas) {
                case 1:
                    gs.scrGrap.drawImage(mapImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
                    gs.drawbumaga(0, 32, SCREEN_W, SCREEN_H - 32);
                    gs.scrGrap.drawImage(gs.top, 17, 35, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.Pechatj, SCREEN_W - gs.Pechatj.getWidth(),
                            SCREEN_H - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(sternImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    gs.scrGrap.drawImage(mapImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
                    gs.drawbumaga(0, 32, SCREEN_W, SCREEN_H - 32);
                    gs.scrGrap.drawImage(gs.top, 17, 35, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.Pechatj, SCREEN_W - gs.Pechatj.getWidth(),
                            SCREEN_H - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                    boatSprite.setRefPixelPosition(boatX, boatY + scrollY);
                    boatSprite.setFrame(5);
                    boatSprite.paint(gs.scrGrap);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    gs.scrGrap.setColor(0);
                    gs.scrGrap.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    gs.scrGrap.drawImage(mapImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
                    gs.drawbumaga(0, 32, SCREEN_W, SCREEN_H - 32);
                    gs.scrGrap.drawImage(gs.top, 17, 35, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.Pechatj, SCREEN_W - gs.Pechatj.getWidth(),
                            SCREEN_H - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < buoyCount; i++) {
                        gs.scrGrap.drawImage(objectImage, buoyX[i], buoyY[i] + scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                    boatSprite.setRefPixelPosition(boatX, boatY + scrollY);
                    boatSprite.setFrame(5);
                    boatSprite.paint(gs.scrGrap);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(" ERROR risovanie");
        }
    }

    /**
     * Makes the next timed tick count from the last recorded frame time instead of from its
     * previous start.
     */
    public void sbros() {
        lastFrameTime = frameTime;
    }

    /**
     * Slides the map down into place by 10 pixels a frame, then starts map play with the boat
     * heading right. From -98 it reaches -8 after nine frames and 2 on the tenth. The eleventh
     * frame sets 0 and switches to GS_PLAYING.
     */
    private void updateStartup() {
        if (scrollY < 0) {
            scrollY += 10;
        } else {
            scrollY = 0;
            mode = map;
            State = GS_PLAYING;
            direction = 6;
        }
        gs.scrGrap.drawImage(mapImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
        // Only the first buoy is drawn during the slide.
        gs.scrGrap.drawImage(objectImage, buoyX[0], buoyY[0] + scrollY, Graphics.TOP | Graphics.LEFT);
        boatSprite.setRefPixelPosition(boatX, boatY + scrollY);
        boatSprite.setFrame(5);
        boatSprite.paint(gs.scrGrap);
    }

    /**
     * When gs.Sounds is set, starts tune 0 (completion and GS_RASSTREL) or tune 1 (defeat). It
     * closes the other tune and all effect players first, and reuses an existing player for the
     * same tune.
     */
    private void playMusic(int sound) {
        if (gs.Sounds) {
            try {
                // Closes and drops the effect players so only the music player is held.
                if (sndShoot0 != null) sndShoot0.close();
                if (sndShoot1 != null) sndShoot1.close();
                if (sndShoot2 != null) sndShoot2.close();
                sndShoot0 = null;
                sndShoot1 = null;
                sndShoot2 = null;
            } catch (Exception e) {
            }
            try {
                switch (sound) {
                    case 0:
                        try {
                            if (sndConec2 != null) sndConec2.close();
                            sndConec2 = null;
                        } catch (Exception e) {
                        }
                        try {
                            if (sndConec == null) {
                                sndConec = Manager.createPlayer(getClass().getResourceAsStream("/sounds/pobeda.mid"),
                                        "audio/midi");
                                sndConec.prefetch();
                            }
                        } catch (Exception e) {
                        }
                        sndConec.start();
                        break;
                    case 1:
                        try {
                            if (sndConec != null) sndConec.close();
                            sndConec = null;
                        } catch (Exception e) {
                        }
                        if (sndConec2 == null) {
                            try {
                                sndConec2 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/proigrishj.mid"),
                                        "audio/midi");
                                sndConec2.prefetch();
                            } catch (Exception e) {
                            }
                        }
                        sndConec2.start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * When gs.Sounds is set, plays an effect: 0 on a shot in 4 and 5, 1 on a mine blast, 3 on a
     * torpedo launch. Each effect player is created once and stopped before each start.
     */
    public void sndPlay(int sound) {
        if (gs.Sounds) {
            try {
                // Closes and drops both music players before an effect sound. Code 2 has no sound.
                if (sndConec != null) sndConec.close();
                sndConec = null;
            } catch (Exception e) {
            }
            try {
                if (sndConec2 != null) sndConec2.close();
                sndConec2 = null;
            } catch (Exception e) {
            }
            try {
                switch (sound) {
                    case 0:
                        if (sndShoot0 == null) {
                            sndShoot0 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/vistrel.mid"),
                                    "audio/midi");
                            sndShoot0.prefetch();
                        }
                        sndShoot0.stop();
                        sndShoot0.start();
                        break;
                    case 1:
                        if (sndShoot1 == null) {
                            sndShoot1 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/vzriv.mid"),
                                    "audio/midi");
                            sndShoot1.prefetch();
                        }
                        sndShoot1.stop();
                        sndShoot1.start();
                        break;
                    case 3:
                        if (sndShoot2 == null) {
                            sndShoot2 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/zapusk.mid"),
                                    "audio/midi");
                            sndShoot2.prefetch();
                        }
                        sndShoot2.stop();
                        sndShoot2.start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws a text page's rows the way drawTextLinesNext does, without the backdrop or next label.
     * The completion screen calls it every frame, and the keys scroll it through textOffset.
     */
    private void drawTextLines(String[][] lines) {
        try {
            textlen = lines[gs.st.locint].length;
            textLines = (byte) textlen;
            for (int i = 0; i < textLines; i++) {
                int y = 65 + (8 + 3) * i + 8 * 2;
                gs.scrGrap.setColor(0);
                if (y - textOffset * 8 > 55 && y - textOffset * 8 <= 115) {
                    gs.drawStringsmall("" + lines[gs.st.locint][i], textX, y - textOffset * 8, false, false);
                }
            }
        } catch (Exception e) {
            System.out.println("Error movetext" + e);
        }
        gs.repaint();
        gs.serviceRepaints();
    }

    /**
     * Counts frames for one enemy launcher and fires once the count passes its wait, then draws a
     * new wait: 0 to 34 frames for the first, 0 to 59 for the second. Each torpedo leaves 5 pixels
     * right of the stern's x at y 32. loadMinigame3 sets the second launcher's first wait to 120.
     */
    private void spawnShot(byte which) {
        switch (which) {
            case 2:
                shot1Counter += 1L;
                if (shot1Counter > shot1Delay) {
                    shot1Counter = 0L;
                    shot1Delay = Math.abs(gs.rnd.nextInt() % 35);
                    sndPlay(3);
                    shotX[1] = targetX + 5;
                    shotY[1] = 32;
                    shot1Active = true;
                }
                break;
            case 3:
                shot2Counter++;
                if (shot2Counter > shot2Delay) {
                    shot2Counter = 0;
                    shot2Delay = (byte) Math.abs(gs.rnd.nextInt() % 60);
                    sndPlay(3);
                    shotX[2] = targetX + 5;
                    shotY[2] = 32;
                    shot2Active = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Timed animation for minigame 1. frameIndex cycles 0, 1, 2 once per second for the mines and
     * the burn sprite. torpedoFrame1 cycles 0 to 3 every 330 ms, with shot1Counter and shot1Delay
     * used as timestamps.
     */
    private void updateTimers() {
        frameTime = System.currentTimeMillis();
        shot1Counter = System.currentTimeMillis();
        if (frameTime - lastFrameTime >= 1000L) {
            lastFrameTime = frameTime;
            frameIndex++;
            if (frameIndex > 2) {
                frameIndex = 0;
            }
        }
        if (shot1Counter - shot1Delay >= 330L) {
            shot1Delay = shot1Counter;
            torpedoFrame1++;
            if (torpedoFrame1 > 3) {
                torpedoFrame1 = 0;
            }
        }
    }

    /**
     * Per-frame timers of the duel: the direction change below, and a textDirty refresh after 20
     * frames without one.
     */
    private void updateEnemyTimers() {
        frameTime = System.currentTimeMillis();
        // the enemy ship picks a new direction every three seconds
        if (frameTime - lastFrameTime >= 3000L) {
            lastFrameTime = frameTime;
            textOffset = (byte) Math.abs(gs.rnd.nextInt() % 2);
        }
        if (!textDirty) {
            idleTimer++;
            if (idleTimer >= 20) {
                idleTimer = 0;
                textDirty = true;
            }
        }
    }

    /**
     * Ends a minigame 3 alert after 35 frames by clearing both flashes and the timer, then acts on
     * remaining. 2 returns to the map, and 3 goes to the fraza screen for minigame 4 and records
     * it in lastMinigame. Any other value only ends the alert.
     */
    private void updateAlertTimer() {
        try {
            flashTimer++;
            if (flashTimer >= 35) {
                flashTimer = 0;
                hitFlash = false;
                damageFlash = false;
                timerActive = false;
                switch (remaining) {
                    case 2:
                        loadPhase = 0;
                        mode = map;
                        State = GS_LEVEL;
                        break;
                    case 3:
                        loadPhase = 0;
                        mode = fraza;
                        minigame = 4;
                        lastMinigame = minigame;
                        State = GS_LEVEL;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("Error timer 4");
        }
    }

    /**
     * Draws a blast in minigame 3: kind 1 on the enemy stern, kind 2 on the player. After 31
     * frames of kind 2 the damage flash ends, and at 0 energy the duel is lost.
     */
    private void drawEffect(byte side, int kind) {
        switch (kind) {
            case 1:
                blastSprite.setRefPixelPosition(targetX, targetY + 5);
                blastSprite.nextFrame();
                blastSprite.paint(gs.scrGrap);
                break;
            case 2:
                blastSprite.setRefPixelPosition(playerX + 10, playerY + 10);
                blastSprite.nextFrame();
                blastSprite.paint(gs.scrGrap);
                effectTimer++;
                if (effectTimer > 30) {
                    effectTimer = 0;
                    damageFlash = false;
                    if (gs.energy <= 0) {
                        State = GS_LOSE;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places the crates of minigame 4 (3 crates) or 5 (5 crates) and sets each person's start
     * again. Some crates begin partly off screen, such as x -36 in minigame 4.
     */
    private void loadCrates() {
        switch (minigame) {
            case 4:
                crateCount = 3;
                crateX = new int[crateCount];
                crateY = new int[crateCount];
                crateImages = new Image[personCount];
                try {
                    crateImages[0] = Image.createImage("/images/jashik1.png");
                    crateImages[1] = Image.createImage("/images/jashik2.png");
                    crateImages[2] = Image.createImage("/images/jashik3.png");
                } catch (Exception e) {
                }
                crateX[0] = -36;
                crateY[0] = 97;
                crateX[1] = -36;
                crateY[1] = 59;
                crateX[2] = 53;
                crateY[2] = 101;
                for (byte i = 0; i < personCount; i++) {
                    initOffset(i);
                }
                break;
            case 5:
                crateCount = 5;
                crateX = new int[crateCount];
                crateY = new int[crateCount];
                crateImages = new Image[personCount];
                try {
                    crateImages[0] = Image.createImage("/images/jashik1.png");
                    crateImages[1] = Image.createImage("/images/jashik2.png");
                    crateImages[2] = Image.createImage("/images/jashik3.png");
                } catch (Exception e) {
                }
                crateX[0] = 31;
                crateY[0] = 106;
                crateX[1] = 56;
                crateY[1] = 134;
                crateX[2] = 56;
                crateY[2] = 110;
                crateX[3] = SCREEN_W - 31;
                crateY[3] = 46;
                crateX[4] = SCREEN_W - 24;
                crateY[4] = 22;
                for (byte i = 0; i < personCount; i++) {
                    initOffset(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each column's row comes from the absolute value of nextInt() % 6, so it is 0 to 5.
     */
    private void initMines() {
        // one mine in a random row of each of the 75 columns
        mini = new int[75][6];
        for (int i = 0; i < 75; i++) {
            byte row = (byte) Math.abs(gs.rnd.nextInt() % 6);
            mini[i][row] = 1;
        }
    }

    /**
     * Schedules person id's return: 0 to 89 frames while kills remain, 500 frames once none do,
     * which keeps persons away during checkPersonHit's ending test. It also puts the person back
     * at its start.
     */
    private void resetPerson(byte id) {
        if (remaining > 0) {
            respawnTimer[id] = Math.abs(gs.rnd.nextInt() % 90);
        } else {
            respawnTimer[id] = 500;
        }
        initOffset(id);
    }
}
