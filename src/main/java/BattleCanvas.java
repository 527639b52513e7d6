/*
 * Runs one stage of a side-scrolling fighting game on a MIDP Canvas. Every call to paint both
 * advances the game by one frame and draws it, so the repaint rate sets the game speed. Each frame
 * ticks the countdown, spawns thugs through spawnOpponent until enemyTotal have appeared, and
 * updates the opponent objects held by the game object. It then steps the player with updateIdle
 * or updateAttack and updateSpecialShot, and draws the backdrop, sprites and HUD. Key handlers
 * only change playerState, action and the menu and pause flags, which the next frame acts on. run
 * loads the stage's images on another thread, resetRound readies a round for the current stage,
 * and a finished round hands the display back to the main canvas by setting its state string.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable only for run, which loads the per-stage images; the per-frame work happens in paint.
 */
public final class BattleCanvas extends Canvas implements Runnable {

	/**
	 * Shared game object. It supplies the display, the main and result canvases, the gameLoop
	 * frame counter and every opponent (enemyA, enemyB and the three boss objects), whose fields
	 * this class reads and writes directly.
	 */
	DemolitionMan_M2 game;
	
	/**
	 * Size of the play area. paint, drawBackdrop and the bottom strip also use the literals 176
	 * and 204 directly, so changing these fields alone does not resize everything.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * World scroll in pixels: walking forward lowers it by 2 per frame and recoiling raises it by
	 * 4. Backdrop tiles are drawn at their offset plus scrollX.
	 */
	int scrollX;
	/**
	 * Counts simulated frames from 0 in each round. Every 45th frame takes a second off timeLeft,
	 * and its parity drives the blinking of the timer and of the bosses.
	 */
	int frameCount;
	/**
	 * Seconds left. resetRound leaves it as it is, and when it is 0 or less during play the frame
	 * sets gameOverPending, so it must be above 0 when a round starts.
	 */
	int timeLeft;
	/**
	 * Draw position of currentSprite before advanceDistance is added. Each pose sets its own pair
	 * so that sprites of different sizes line up, and the hit points are measured from it.
	 */
	int playerX;
	int playerY;
	
	/**
	 * World x positions of the three backdrop tiles. As the view scrolls, the tile in view places
	 * another tile just beyond it, so the three leapfrog and the backdrop never runs out.
	 */
	int bgOffsetA;
	
	int bgOffsetB;
	
	int bgOffsetC;
	
	/**
	 * Cycles from 0 to 7 during the intro: 0 to 3 show standBack1 and 4 to 7 show standBack2, so
	 * each pose lasts four frames.
	 */
	int idleFrame;
	/**
	 * Origin of the player's current blow. Together with damage and knockback it is only written
	 * in this class, and it is set on the frames an attack is live.
	 */
	int hitX;
	int hitY;
	int damage;
	int knockback;
	/**
	 * Frames until the next spawn attempt. spawnOpponent counts it down to -1, tries once and sets
	 * it back to 30, so an attempt comes every 32 calls.
	 */
	int spawnTimer;
	/**
	 * Player health, from 0 to 70. It is also the pixel width of the green bar drawn at x 53, so a
	 * full bar is 70 px.
	 */
	int healthBar;
	/**
	 * Kills so far this round. The HUD shows enemyTotal minus this value, and reaching enemyTotal
	 * in enemyKilled ends the crowd phase.
	 */
	int enemyOffset;
	/**
	 * Result of the last spawn attempt, 0 or 1: 1 tries enemyA and 0 tries enemyB.
	 */
	int spawnRoll;
	/**
	 * Horizontal distance of the stage 2 power shot from the player. It runs from 40 to 80 as
	 * updateSpecialShot moves the shot forward.
	 */
	int fireOffset;
	/**
	 * Highlighted popup entry: 0 for SAMURAI and 1 for IRONBALL. Left and right wrap it within
	 * 0..1.
	 */
	int menuIndex;
	/**
	 * Pixel offset of the selection frame inside the popup, set by paint from menuIndex.
	 */
	int menuDx;
	int menuDy;
	/**
	 * Selected special weapon: -1 none, 0 samurai, 1 iron ball. It picks the special move, its
	 * drain rate and the HUD bar.
	 */
	int weaponType;
	/**
	 * Measured from the 0 digit, and drawNumber spaces every digit by this width. The extra pixel
	 * of height keeps the timer one pixel above the bottom edge.
	 */
	int digitWidth;
	int digitHeight;
	/**
	 * Thugs spawned this round. While it differs from enemyTotal and no boss is active, paint
	 * keeps calling spawnOpponent.
	 */
	int spawnCount;
	/**
	 * Chooses the boss object: 2 is samuraiFoe, 3 is ironballFoe and 4 is thirdFoe. enemyKilled
	 * sets it to the stage number, so stage 2 fights samuraiFoe.
	 */
	int fighterType;
	/**
	 * Vertical offset of the bobbing health sign, kept between -6 and 1 by bobDown.
	 */
	int bobOffset;
	int spareCounter;
	/**
	 * Completed samurai specials. Each one takes 10 px off the 50 px weapon bar, and at 5 the
	 * weapon is lost; ironballUses works the same way for the iron ball.
	 */
	int samuraiUses;
	int ironballUses;
	
	/**
	 * False during the intro, when paint runs updateIdle. It turns true once the turn finishes and
	 * play begins, after which paint runs updateAttack and most keys are honoured.
	 */
	boolean onGround;
	/**
	 * Set when the walk-off ends. The next paint moves to the level change screen or, from stage 4
	 * on, to the game over screen.
	 */
	boolean levelEnded;
	/**
	 * Set by running out of time or health; the next paint switches to the game over screen.
	 */
	boolean gameOverPending;
	/**
	 * True once the crowd of a stage after the first is cleared. It turns on the boss's updates
	 * and drawing, the weapon bar and the weapon popup, and it stops spawning.
	 */
	boolean weaponActive;
	/**
	 * Set the first time the player's approach on the boss reaches 25 px of advance. From then on,
	 * power charges each frame and the '3' key can fire.
	 */
	boolean powerMax;
	/**
	 * The player is walking toward the boss without input, and most keys are ignored until
	 * powerMax is reached.
	 */
	boolean approaching;
	/**
	 * While true, paint calls updateSpecialShot each frame until its twelve-frame run ends.
	 */
	boolean firing;
	/**
	 * Weapons available for the special move. They carry across stages and are cleared only by a
	 * stage 1 reset or by using a weapon five times.
	 */
	boolean weapon1Unlocked;
	boolean weapon2Unlocked;
	/**
	 * While the weapon popup is open, paint only draws the popup over the last frame, so the game
	 * is frozen.
	 */
	boolean menuOpen;
	/**
	 * Pushes the standing player back 4 px a frame and scrolls the world with it, until
	 * advanceDistance reaches 0.
	 */
	boolean recoiling;
	/**
	 * Set by enemyKilled when the stage 1 crowd is cleared. It stops the timer and spawning, and
	 * runs the health sign pickup and walk-off in paint.
	 */
	boolean bossIntro;
	/**
	 * True once the player's box covers the health sign. Health then refills and the player walks
	 * off, with input locked.
	 */
	boolean introDone;
	boolean bobDown;
	
	/**
	 * Current stage, from 1 to 4. It decides which images run loads, the enemy count and whether a
	 * power shot or a weapon move is used; at 4 the game ends instead of changing level.
	 */
	int stage;
	int firstRound = 0;
	/**
	 * Thugs to beat this round: 60 in stage 1 and 5 in later stages.
	 */
	int enemyTotal;
	
	/**
	 * Set to 1 whenever the game ends or results are opened, and set to 0 by a stage 1 reset.
	 */
	int gameOverFlag = 0;
	/**
	 * Score: 10 per kill plus ten per second left at the end of a stage. A stage 1 reset sets it
	 * to zero.
	 */
	int bonusScore;
	int roundOver;
	
	/**
	 * Loaded in the constructor and used in every stage; the backdrop and the special-move, weapon
	 * and popup images are left for run to load per stage.
	 */
	Image factoryBg;
	Image unitUpBar;
	Image downBar;
	Image weaponBar;
	/**
	 * Pose drawn this frame; its height also places the player's shadow.
	 */
	Image currentSprite;
	Image standBack1;
	Image standBack2;
	Image turnSprite;
	Image stand1;
	Image stand2;
	Image jump1;
	Image jump2;
	Image duck1;
	Image duck2;
	Image punch1;
	Image punch2;
	Image punch3;
	Image kick1;
	Image kick2;
	Image kick3;
	Image kick4;
	Image jumpPunch;
	Image jumpKick;
	Image duckPunch;
	Image duckKick1;
	Image duckKick2;

	Image hit1;
	Image hit2;
	Image power1;
	Image power2;
	Image powerShot;
	Image spPower1;
	Image spPower2;
	Image spPower3;
	Image spPower4;
	Image samuraiSprite1;
	Image samuraiSprite2;
	Image samuraiSprite3;
	Image samuraiSprite4;
	Image samuraiBlur;
	Image ironballSprite1;
	Image ironballSprite2;
	Image ironballSprite3;
	Image ironballSprite4;
	Image ironballSprite5;
	Image ironballSprite6;
	Image ironballSprite7;
	Image ironballSprite8;
	Image ironballSprite9;
	Image ironballBlur;
	Image crack1;
	Image crack2;
	Image currentCrack;
	Image ironballWeapon;
	Image ironballWord;
	Image digit0Sprite;
	Image digit1Sprite;
	Image digit2Sprite;
	Image digit3Sprite;
	Image digit4Sprite;
	Image digit5Sprite;
	Image digit6Sprite;
	Image digit7Sprite;
	Image digit8Sprite;
	Image digit9Sprite;
	Image healthSign;
	Image shadow;
	Image walk1;
	Image walk2;
	Image walk3;
	Image walk4;
	Image walk5;
	Image weaponPopup;
	Image weaponSelection;
	Image samuraiWord;
	Image samuraiWeapon;
	
	/**
	 * Player command: "", "punch", "kick", "right" (walking) or "specialpower". It is compared
	 * with ==, which matches because every value assigned here is a string literal.
	 */
	String action;
	/**
	 * "fire" on the frames a blow is live and "" otherwise; paint uses it to decide when to call
	 * drawBody on the enemies and the boss.
	 */
	String fireAction;
	
	/**
	 * Used only for the spawn pick in spawnOpponent.
	 */
	Random random;
	/**
	 * While true, paint draws only the PAUSED banner, so the game does not advance.
	 */
	boolean paused = false;

	/**
	 * Sets start values and loads the images used in every stage. An exception while loading ends
	 * the try, so images after the failing one stay null and digitWidth stays 0.
	 */
	BattleCanvas(DemolitionMan_M2 game) {
		action = "";
		fireAction = "";
		random = new Random();
		this.game=game;
		screenWidth = 176;
		screenHeight = 204;
		scrollX = 0;
		frameCount = 0;
		timeLeft = 0;
		playerX = 10;
		playerY = 108;
		bgOffsetA = 0;
		// The tiles begin 528 px apart here; resetRound sets them back to back at 0, 176 and 352.
		bgOffsetB = 528;
		bgOffsetC = 1056;
		playerState = 0;
		onGround = false;
		healthBar = 70;
		spawnTimer = 30;
		enemyOffset = 0;
		try {
			standBack1 = Image.createImage("/rajani/standback1.png");
			standBack2 = Image.createImage("/rajani/standback2.png");
			turnSprite = Image.createImage("/rajani/turn.png");
			stand1 = Image.createImage("/rajani/stand1.png");
			stand2 = Image.createImage("/rajani/stand2.png");
			jump1 = Image.createImage("/rajani/jump1.png");
			jump2 = Image.createImage("/rajani/jump2.png");
			duck1 = Image.createImage("/rajani/duck1.png");
			duck2 = Image.createImage("/rajani/duck2.png");
			punch1 = Image.createImage("/rajani/punch1.png");
			punch2 = Image.createImage("/rajani/punch2.png");
			punch3 = Image.createImage("/rajani/punch3.png");
			kick1 = Image.createImage("/rajani/kick1.png");
			kick2 = Image.createImage("/rajani/kick2.png");
			kick3 = Image.createImage("/rajani/kick3.png");
			kick4 = Image.createImage("/rajani/kick4.png");
			jumpPunch = Image.createImage("/rajani/jumppunch.png");
			jumpKick = Image.createImage("/rajani/jumpkick.png");
			duckPunch = Image.createImage("/rajani/duckpunch.png");
			duckKick1 = Image.createImage("/rajani/duckkick1.png");
			duckKick2 = Image.createImage("/rajani/duckkick2.png");

			hit1 = Image.createImage("/rajani/hit1.png");
			hit2 = Image.createImage("/rajani/hit2.png");
			shadow = Image.createImage("/shadow.png");
			walk1 = Image.createImage("/rajani/walk1.png");
			walk2 = Image.createImage("/rajani/walk2.png");
			walk3 = Image.createImage("/rajani/walk3.png");
			walk4 = Image.createImage("/rajani/walk4.png");
			walk5 = Image.createImage("/rajani/walk5.png");
			
			// The intro starts on the standing-back pose.
			currentSprite = standBack1;
			unitUpBar = Image.createImage("/unit/upunit.png");
			downBar = Image.createImage("/unit/downbar.png");
			weaponBar = Image.createImage("/unit/weaponbar.png");
			
			healthSign = Image.createImage("/healthsign.png");
			
			digit0Sprite = Image.createImage("/unit/nos/0.png");
			digit1Sprite = Image.createImage("/unit/nos/1.png");
			digit2Sprite = Image.createImage("/unit/nos/2.png");
			digit3Sprite = Image.createImage("/unit/nos/3.png");
			digit4Sprite = Image.createImage("/unit/nos/4.png");
			digit5Sprite = Image.createImage("/unit/nos/5.png");
			digit6Sprite = Image.createImage("/unit/nos/6.png");
			digit7Sprite = Image.createImage("/unit/nos/7.png");
			digit8Sprite = Image.createImage("/unit/nos/8.png");
			digit9Sprite = Image.createImage("/unit/nos/9.png");
			digitWidth = digit0Sprite.getWidth();
			digitHeight = digit0Sprite.getHeight() + 1;
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads the main canvas's menu image if it was dropped, so that it is there when this canvas
	 * is hidden and the main canvas shows.
	 */
	protected final void hideNotify() {
		try {
			Thread.sleep(0L);
			
			if(game.mainCanvas.menuImage == null) {
				game.mainCanvas.menuImage = Image.createImage("/menu.png");
				
			}
		} catch (Exception e) {
		
		}
	}

	/**
	 * Drops the main canvas's menu image while the battle is on screen, and starts hofScreen.
	 */
	protected final void showNotify() {
		try {
			game.hofScreen.start();
			if(game.mainCanvas.menuImage != null ) {
				game.mainCanvas.menuImage=null;	
			}
		} catch (Exception e) {
		}
	}

	/** Loads the level images; meant to be run on its own thread */
	public final void run() {
		// False while loading and true after. Stage 2 adds the power punch frames, stage 3 and up
		// add the samurai set and the weapon popup, and stage 4 also adds the iron ball set. The
		// null checks keep what is already loaded, so apart from the backdrop only images cleared
		// by releaseLargeImages are read again.
		assetsLoaded = false;
		try {
			factoryBg = Image.createImage("/factorybg.png");
			if (stage == 2) {
				if(power1 == null)power1 = Image.createImage("/rajani/sp1/power1.png");
				if(power2 == null)power2 = Image.createImage("/rajani/sp1/power2.png");
				if(spPower1 == null)spPower1 = Image.createImage("/rajani/sp1/sppower1.png");
				if(spPower2 == null)spPower2 = Image.createImage("/rajani/sp1/sppower2.png");
				if(spPower3 == null)spPower3 = Image.createImage("/rajani/sp1/sppower3.png");
				if(spPower4 == null)spPower4 = Image.createImage("/rajani/sp1/sppower4.png");
				// The shot starts on its first frame; updateSpecialShot swaps it as the shot
				// moves.
				if(powerShot == null)powerShot = spPower1;
			}
	
			if (stage >= 3) {
				if(samuraiSprite1 == null)samuraiSprite1 = Image.createImage("/rajani/sp2/samurairajani1.png");
				if(samuraiSprite2 == null)samuraiSprite2 = Image.createImage("/rajani/sp2/samurairajani2.png");
				if(samuraiSprite3 == null)samuraiSprite3 = Image.createImage("/rajani/sp2/samurairajani3.png");
				if(samuraiSprite4 == null)samuraiSprite4 = Image.createImage("/rajani/sp2/samurairajani4.png");
				if(samuraiBlur == null)samuraiBlur = Image.createImage("/rajani/sp2/samurairajaniblur.png");
				if(weaponPopup == null)weaponPopup = Image.createImage("/weaponselection/weaponpopup.png");
				if(weaponSelection == null)weaponSelection = Image.createImage("/weaponselection/weaponselection.png");
				if(samuraiWeapon == null)samuraiWeapon = Image.createImage("/weaponselection/samuraiweapon.png");
				if(samuraiWord == null)samuraiWord = Image.createImage("/unit/samuraiword.png");
			}
			if (stage >= 4) {
				if(ironballSprite1 == null)ironballSprite1 = Image.createImage("/rajani/sp3/ironballrajani1.png");
				if(ironballSprite2 == null)ironballSprite2 = Image.createImage("/rajani/sp3/ironballrajani2.png");
				if(ironballSprite3 == null)ironballSprite3 = Image.createImage("/rajani/sp3/ironballrajani3.png");
				if(ironballSprite4 == null)ironballSprite4 = Image.createImage("/rajani/sp3/ironballrajani4.png");
				if(ironballSprite5 == null)ironballSprite5 = Image.createImage("/rajani/sp3/ironballrajani5.png");
				if(ironballSprite6 == null)ironballSprite6 = Image.createImage("/rajani/sp3/ironballrajani6.png");
				if(ironballSprite7 == null)ironballSprite7 = Image.createImage("/rajani/sp3/ironballrajani7.png");
				if(ironballSprite8 == null)ironballSprite8 = Image.createImage("/rajani/sp3/ironballrajani8.png");
				if(ironballSprite9 == null)ironballSprite9 = Image.createImage("/rajani/sp3/ironballrajani9.png");
				if(ironballBlur == null)ironballBlur = Image.createImage("/rajani/sp3/ironballrajaniblur.png");
				if(crack1 == null)crack1 = Image.createImage("/ironball/crack1.png");
				if(crack2 == null)crack2 = Image.createImage("/ironball/crack2.png");
				if(currentCrack == null)currentCrack = crack1;
				if(ironballWeapon == null)ironballWeapon = Image.createImage("/weaponselection/ironballweapon.png");
				if(ironballWord == null)ironballWord = Image.createImage("/unit/ironballword.png");
	
			}
		} catch (Exception e) {
		}
		// Set after the try, so it turns true even if a load threw.
		assetsLoaded = true;
		
	}

	/**
	 * Clears the backdrop and the large special-move sprites and asks for garbage collection. run
	 * reloads any of them the current stage needs, since it loads only images that are null.
	 */
	public final void releaseLargeImages() {
		if (factoryBg != null)
			factoryBg = null;
		if (spPower1 != null)
			spPower1 = null;
		if (spPower2 != null)
			spPower2 = null;
		if (spPower3 != null)
			spPower3 = null;
		if (spPower4 != null)
			spPower4 = null;
		if (samuraiSprite1 != null)
			samuraiSprite1 = null;
		if (samuraiSprite2 != null)
			samuraiSprite2 = null;
		if (samuraiSprite3 != null)
			samuraiSprite3 = null;
		if (samuraiSprite4 != null)
			samuraiSprite4 = null;
		if (ironballSprite1 != null)
			ironballSprite1 = null;
		if (ironballSprite2 != null)
			ironballSprite2 = null;
		if (ironballSprite3 != null)
			ironballSprite3 = null;
		if (ironballSprite4 != null)
			ironballSprite4 = null;
		if (ironballSprite5 != null)
			ironballSprite5 = null;
		if (ironballSprite6 != null)
			ironballSprite6 = null;
		if (ironballSprite7 != null)
			ironballSprite7 = null;
		if (ironballSprite8 != null)
			ironballSprite8 = null;
		if (ironballSprite9 != null)
			ironballSprite9 = null;
		if (samuraiBlur != null)
			samuraiBlur = null;
		System.gc();
	}

	/**
	 * Each call first simulates a frame and then draws it. The popup and pause branches skip the
	 * simulation, and a finished level or a game over only switches the display.
	 */
	public final void paint(Graphics g) {
		if (menuOpen) {
			// The popup is drawn on top of whatever the last frame left, without clearing.
			g.drawImage(weaponPopup, screenWidth / 2 - 30, screenHeight / 2 - 35, Graphics.TOP | Graphics.LEFT);
			g.setColor(0, 0, 0);
			g.fillRect(screenWidth / 2 - 30, screenHeight / 2 - 35 - 22, 60, 20);
			// menuDx moves the selection frame onto the chosen icon: -1 for samurai and 33 for the
			// iron ball, both 16 px down.
			switch (menuIndex) {
			case 0:
				menuDx = -1;
				menuDy = 16;
				BitmapFont.drawString(g, "SAMURAI", screenWidth / 2, (screenHeight / 2 - 35) - 15, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
				break;
			case 1:
				menuDx = 33;
				menuDy = 16;
				BitmapFont.drawString(g, "IRONBALL", screenWidth / 2, (screenHeight / 2 - 35) - 15, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
				break;
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(weaponSelection, screenWidth / 2 - 30 + menuDx, screenHeight / 2 - 35 + menuDy, Graphics.TOP | Graphics.LEFT);
			if (weapon1Unlocked) {
				g.drawImage(samuraiWeapon, screenWidth / 2 - 30 + 15, screenHeight / 2 - 35 + 20, Graphics.TOP | Graphics.LEFT);
			}
			if (weapon2Unlocked) {
				g.drawImage(ironballWeapon, screenWidth / 2 - 30 + 44, screenHeight / 2 - 35 + 22, Graphics.TOP | Graphics.LEFT);
			}
		} else if (!paused) {
			if (levelEnded) {
				// Time left becomes bonus points; for example, 25 seconds adds 250. Stage 4 leads
				// to game over instead of a level change.
				if (stage < 4) {
					game.mainCanvas.state = "levelchange";
					bonusScore += timeLeft * 10;
				} else {
					game.mainCanvas.state = "gameover";
					bonusScore += timeLeft * 10;
					gameOverFlag = 1;
				}
				// From here the main canvas is current and shows the chosen state.
				game.display.setCurrent(game.mainCanvas);
			} else if (gameOverPending) {
				game.mainCanvas.state = "gameover";
				gameOverFlag = 1;
				game.display.setCurrent(game.mainCanvas);
			} else {
				frameCount++;
				// One second passes per 45 frames, and the health sign sequence freezes the
				// countdown.
				if (frameCount % 45 == 0 && !bossIntro)
					timeLeft--;
				if (timeLeft <= 0 && !levelEnded) {
					gameOverPending = true;
				}
				if (!bossIntro) {
					// Thugs keep coming until spawnCount reaches enemyTotal. After that, or once
					// the boss is up, an empty field with power not yet full sets the player
					// walking toward the boss.
					if(!weaponActive && enemyTotal != spawnCount) {
						spawnOpponent();
					} else {
						if (!powerMax && !game.enemyA.active && !game.enemyB.active) {
							approaching = true;
							playerState = 3;
						}
					}
				}
				
				// Opponents move before the player, so the player's state step reads their hit
				// flags as updated this frame.
				if (game.enemyA.active)
					game.enemyA.update();
				if (game.enemyB.active)
					game.enemyB.update();
				// Only the boss chosen by fighterType updates.
				if (weaponActive) {
					switch (fighterType) {
					case 2:
						game.samuraiFoe.update();
						break;
					case 3:
						game.ironballFoe.update();
						break;
					case 4:
						game.thirdFoe.update();
						break;
					}
				}
				// updateIdle plays the intro until onGround turns true; after that, updateAttack
				// runs the player state machine.
				if (onGround) {
					updateAttack();
				} else {
					updateIdle();
				}
				// With power full and no shot running, the charge climbs 1 per frame to 70 in
				// stage 2 or when a weapon is unlocked. Otherwise it stays 0, which keeps the '3'
				// key from working.
				if (weaponActive && stage != 1) {
					if (firing) {
						updateSpecialShot();
					} else if (powerMax) {
						if (stage == 2 || weapon1Unlocked || weapon2Unlocked) {
							powerCharge++;
							if (powerCharge >= 70)
								powerCharge = 70;
						} else {
							powerCharge = 0;
						}
						if (fireFrame >= 12) {
							fireFrame = 0;
							fireOffset = 40;
							firing = false;
							fireAction = "";
						}
					}

				}
				
				// drawBody is called only on frames when a blow is live, and before drawBackdrop
				// fills the play area.
				if(game.enemyA.active && fireAction == "fire") game.enemyA.drawBody(g);
				if(game.enemyB.active && fireAction == "fire") game.enemyB.drawBody(g);
				// An attacking enemyB that is not dead is reset and its attack drawn. Otherwise,
				// in phase 1 and from frame 8, drawHit runs.
				if(game.enemyB.attacking && !game.enemyB.dead) {
					game.enemyB.reset();
					game.enemyB.drawAttack(g);
				} else {
					if(game.enemyB.active && game.enemyB.phase == 1 && !game.enemyB.attacking && game.enemyB.frame >= 8) {
						game.enemyB.drawHit(g);
					}
				}
				
				if(weaponActive && fireAction == "fire") {
					switch (fighterType) {
					case 2:
						game.samuraiFoe.drawBody(g);
						break;
					case 3:
						game.ironballFoe.drawBody(g);
						break;
					case 4:
						if(game.thirdFoe.visible) {
							game.thirdFoe.drawBody(g);
						}
						break;
					}
				}
			
				// Each boss's drawAttack runs only on that boss's strike frames: 5 to 7 for
				// samuraiFoe, 6, 7, 9 and 10 for ironballFoe, and 5 to 10 for thirdFoe.
				if(weaponActive) {
					switch (fighterType) {
					case 2:
						if(!game.samuraiFoe.hidden && game.samuraiFoe.frame >= 5 && game.samuraiFoe.frame < 8) 
							game.samuraiFoe.drawAttack(g);
						break;
					case 3:
						if(!game.ironballFoe.hidden && (game.ironballFoe.frame == 6 || game.ironballFoe.frame == 7 || game.ironballFoe.frame == 9 || game.ironballFoe.frame == 10)) 
							game.ironballFoe.drawAttack(g);
						break;
					case 4:
						if(!game.thirdFoe.hidden && game.thirdFoe.frame >= 5 && game.thirdFoe.frame <= 10) 
							game.thirdFoe.drawAttack(g);
						break;
					}
				}
				
				
				// Everything drawn from here stacks on the backdrop in order: shadows, thirdFoe,
				// the player, enemyB, the effects, the other bosses and then the HUD.
				drawBackdrop(g);
				// In play, state 0 is the jump, so the shadow is hidden only mid-jump. It sits 5
				// px up into the sprite's bottom.
				if(!onGround || playerState != 0) {
					g.drawImage(shadow, playerX + advanceDistance - 5, playerY + currentSprite.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
				}
				if (game.enemyA.active)
					game.enemyA.drawShadow(g);
				// thirdFoe's hit pose is drawn before the player while the other two bosses come
				// after, so the player appears in front of thirdFoe only.
				if(weaponActive && fighterType == 4) {
					if(!game.thirdFoe.hidden || (game.thirdFoe.blinkTimer != 0 && (frameCount % 2) == 0) || game.thirdFoe.frame >= 10) {
						game.thirdFoe.drawHit(g);
					}
				}
				/** Drawing player */
				g.drawImage(currentSprite, playerX + advanceDistance, playerY, Graphics.TOP | Graphics.LEFT);
				if (game.enemyB.active)
					game.enemyB.drawFlash(g);
				
				
				if (game.enemyB.active && game.enemyB.armed)
				{
					if (!game.enemyB.stunned && !game.enemyB.dead)
					{
						game.enemyB.drawWeapon(g);
					}
				}
				// The power shot rides at a fixed y of 125, fireOffset px ahead of the player.
				if(stage == 2 && firing) g.drawImage(powerShot, playerX + advanceDistance + fireOffset, 125, Graphics.TOP | Graphics.LEFT);
				
				// updateAttack has already advanced stateFrame this frame, so these windows are
				// one past the values that chose the pose.
				if (weaponType == 0 && action == "specialpower") {
					if (stateFrame == 10 || stateFrame == 11) {
						g.drawImage(samuraiBlur, playerX + advanceDistance, playerY, Graphics.TOP | Graphics.LEFT);
					}	
				}	
				if (weaponType == 1 && action == "specialpower") {
					if (stateFrame >= 17 && stateFrame < 19) {
						g.drawImage(ironballBlur, effectX2, effectY2, Graphics.TOP | Graphics.LEFT);
					}
					if ((stateFrame >= 9 && stateFrame < 13) || (stateFrame >= 17 && stateFrame < 21)) {
						g.drawImage(currentCrack, effectX, effectY, Graphics.TOP | Graphics.LEFT);
					}
				}
				// A boss is drawn every frame while not hidden and every other frame while its
				// blinkTimer runs, which makes it flash. samuraiFoe is also shown once its timer
				// reaches 50.
				if(weaponActive) {
					switch (fighterType) {
					case 2:
						if(!game.samuraiFoe.hidden || (game.samuraiFoe.blinkTimer != 0 && (frameCount % 2) == 0) || game.samuraiFoe.timer >= 50) 
							game.samuraiFoe.drawHit(g);
						break;
					case 3:
						if(game.ironballFoe.visible) {
							if(!game.ironballFoe.hidden || (game.ironballFoe.blinkTimer != 0 && (frameCount % 2) == 0)) game.ironballFoe.drawHit(g);
						}
						break;
					}
				}
				g.drawImage(unitUpBar, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
				/** Health pickup, then walk off screen to end the level */
				if (bossIntro) {
					// Until the sign is picked up, it bobs one step every other gameLoop frame.
					if (!introDone) {
						if ((game.gameLoop.frameCount % 2) == 0) {
							if (!bobDown) {
								bobOffset--;
							} else {
								bobOffset++;
							}
						}
						// bobOffset swings between -6 and 1, stepping on every other value of
						// game.gameLoop.frameCount.
						if (bobOffset < -5) {
							bobDown = true;
						} else if (bobOffset > 0) {
							bobDown = false;
						}
						g.drawImage(healthSign, screenWidth / 2 + 30, (screenHeight - 70) + bobOffset, Graphics.HCENTER | Graphics.VCENTER);
						// The sign's centre is tested as a 1x1 box against the player's box, so
						// pickup happens when the player's body covers it. For example, in the
						// walk1 pose with playerX 20 and hitWidth 23, the sign at x 118 is reached
						// once advanceDistance is at least 76.
						introDone = isSpriteInRect(g, playerX + advanceDistance, playerY, hitWidth, hitHeight, screenWidth / 2 + 30, screenHeight - 70, 1, 1);
						// At full health the walk-off starts at once; otherwise the else branch
						// refills health first.
						if (introDone && healthBar == 70) {
							playerState = 3;
							stateFrame = 0;
							action = "right";
						}
					} else {
						// Health refills 1 per frame under a blinking red outline; from 40, for
						// example, that takes 30 frames. The player then walks right until
						// advanceDistance reaches screenWidth, and the level ends.
						if (healthBar < 70) {
							healthBar++;
							if ((game.gameLoop.frameCount % 2) == 0) {
								g.setColor(255, 0, 0);
								g.drawRect(51, 8, 72, 6);
							}
							if (healthBar == 70) {
								playerState = 3;
								stateFrame = 0;
								action = "right";
							}
						} else {
							if (advanceDistance < screenWidth) {
								action = "right";
							} else {
								// bossIntro ends here, and levelEnded makes the next paint leave
								// for the level change screen.
								bossIntro = false;
								levelEnded = true;
								introDone = false;
							}
						}
					}
					// Every frame of this sequence also resets and drops the three boss objects
					// and requests garbage collection.
					if (game.samuraiFoe != null)
						game.samuraiFoe.reset();
					if (game.samuraiFoe != null)
						game.samuraiFoe = null;
					if (game.ironballFoe != null)
						game.ironballFoe.reset();
					if (game.ironballFoe != null)
						game.ironballFoe = null;
					if (game.thirdFoe != null)
						game.thirdFoe.reset();
					if (game.thirdFoe != null)
						game.thirdFoe = null;
					System.gc();
					
				}
			
				
				// Red power gauge, 0 to 70 px wide, following powerCharge.
				if (powerMax) {
					g.setColor(255, 0, 0);
					g.fillRect(52, 19, powerCharge, 2);
				}
				g.drawImage(downBar, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(weaponBar, 0, screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
				// Remaining uses as a 50 px bar, 10 px per use left: after 2 uses it is 30 px, and
				// after 5 it is empty.
				if (weaponActive) {
					switch (weaponType) {
					case 0:
						g.setColor(0, 244, 217);
						g.fillRect(0, screenHeight - 15, 50 - samuraiUses * 10, 2);
						g.drawImage(samuraiWord, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
						break;
					case 1:
						g.setColor(250, 227, 0);
						g.fillRect(0, screenHeight - 15, 50 - ironballUses * 10, 2);
						g.drawImage(ironballWord, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
						break;
					}
				}
					
				// Below 10 seconds the timer shows on even frames only, so it blinks.
				if (timeLeft >= 10 || (timeLeft < 10 && frameCount % 2 == 0)) {
					drawNumber(g, timeLeft, screenWidth / 2, screenHeight - digitHeight);
				}
				// Remaining thugs; for example, 60 in total with 12 kills shows 48.
				drawNumber(g, enemyTotal - enemyOffset, screenWidth - 20, screenHeight - 23);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(25, 172, 15);
				g.fillRect(53, 10, healthBar, 2);
			}
		} else if (paused) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0, 0, 0);
			g.fillRect(0, (screenHeight / 2) - 10, screenWidth, 20);
			g.setColor(133, 130, 121);
			g.drawString("PAUSED", screenWidth / 2, (screenHeight / 2) - 9, Graphics.TOP | Graphics.HCENTER);
		}
	
		// Widens the clip to 176x220 and blacks out the strip below the 204 px play area.
		g.setClip(0, 0, 176, 220);
		g.setColor(0, 0, 0);
		g.fillRect(0, 204, 176, 20);
	}
	
	
	/*******************************************************************
	 * Returns true if the rectangle (sx, sy, sw, sh) lies entirely inside
	 * the rectangle (rx, ry, rw, rh). The graphics context is not used.
	 ********************************************************************/
	public final boolean isSpriteInRect(Graphics g, int rx, int ry, int rw, int rh, int sx, int sy, int sw, int sh) {
		return (sx >= rx && (sx + sw) <= (rx + rw)) && (sy >= ry && (sy + sh) <= (ry + rh));
	}

	/** A blow from any opponent: health falls by it, never below 0, and at 0 the game is over. */
	final void hurtPlayer(int blow) {
		// For example, 8 health and a blow of 10 gives -2, which is clamped to 0, and the next
		// frame switches to game over.
		healthBar -= blow;
		if (healthBar <= 0) {
			healthBar = 0;
			gameOverPending = true;
		}
	}

	/**
	 * A thug or thrower is killed. The kill that reaches enemyTotal ends the crowd: stage 1 goes to
	 * the health pickup and walk-off, later stages bring the stage's boss.
	 */
	final void enemyKilled() {
		// With enemyTotal at 5 in stage 3, the fifth kill sets fighterType to 3, so ironballFoe
		// becomes the boss.
		enemyOffset++;
		bonusScore += 10;
		if (enemyOffset == enemyTotal) {
			if (stage == 1) {
				bossIntro = true;
			} else {
				fighterType = stage;
				weaponActive = true;
			}
		}
	}
	
	
	/**
	 * Called each frame of the crowd phase. One attempt per spawnTimer cycle picks a thug at
	 * random; if that one is already on the field, nothing spawns until the next attempt.
	 */
	public final void spawnOpponent() {
    	if(spawnTimer < 0){
    		// nextInt() % 2 is -1, 0 or 1, so the absolute value is 0 or 1 with about even odds.
    		spawnRoll = Math.abs(random.nextInt() % 2);
    		
    		 if(spawnRoll == 1 && !game.enemyA.active) {
    			game.enemyA.active  = true;
    			game.enemyA.hit = false;
    			game.enemyA.falling = false;
    			// New thugs start 50 px (enemyA) or 100 px (enemyB) past the right edge, less
    			// scrollX: with scrollX at -100, enemyA starts at 326.
    			game.enemyA.posX = screenWidth + 50 - scrollX;
    			game.enemyA.posY = 121;
    			spawnCount++;
    			// With fighterType 3 or 4, the spawn also drops the boss object of the earlier
    			// type, samuraiFoe or ironballFoe.
    			switch (fighterType) {
    			case 3:
    				if(game.samuraiFoe != null)game.samuraiFoe.reset();
    				if(game.samuraiFoe != null) game.samuraiFoe = null;
    				break;
    			case 4:
    				if(game.ironballFoe != null)game.ironballFoe.reset();
    				if(game.ironballFoe != null) game.ironballFoe = null;
    				break;
    			}
    			System.gc();
    		} else if(spawnRoll == 0 && !game.enemyB.active) {
    			game.enemyB.active  = true;
    			game.enemyB.hit = false;
    			game.enemyB.flip = true;
    			game.enemyB.posX = 100 - scrollX + screenWidth;
    			game.enemyB.posY = 118;
    			
    			// enemyB starts in phase 1 with timer 60 and a 2 px range from minX to maxX.
    			game.enemyB.timer = 60;
    			game.enemyB.minX = game.enemyB.posX;
    			game.enemyB.maxX = game.enemyB.posX + 2;
    			game.enemyB.groundY = 159;
    			game.enemyB.phase = 1;
    			spawnCount++;
    			switch (fighterType) {
    			case 3:
    				if(game.samuraiFoe != null)game.samuraiFoe.reset();
    				if(game.samuraiFoe != null) game.samuraiFoe = null;
    				break;
    			case 4:
    				if(game.ironballFoe != null)game.ironballFoe.reset();
    				if(game.ironballFoe != null) game.ironballFoe = null;
    				break;
    			}
    			System.gc();
    		}
    		spawnTimer = 30;
    	} else {
    		spawnTimer--;
    	}
    }
	
	
	/**
	 * Intro: the player stands facing back until stateFrame passes 80, then shows the turn pose
	 * until it passes 82. At that point onGround hands over to updateAttack with playerState 1 and
	 * stateFrame 0. The RIGHT key skips ahead by setting stateFrame to 80.
	 */
	public final void updateIdle() {
		switch (playerState) {
		case 0:
			if (idleFrame < 4) {
				currentSprite = standBack1;
			} else {
				currentSprite = standBack2;
			}
			idleFrame++;
			if (idleFrame >= 8) {
				idleFrame = 0;
			}
			stateFrame++;
			if (stateFrame > 80 ) {
				playerState++;
			}
			break;
		case 1:
			currentSprite = turnSprite;
			stateFrame++;
			if (stateFrame > 82) {
				stateFrame = 0;
				onGround = true;
				
			}
			break;
		}
	} 
	
        
	/**
	 * Player state machine: playerState 0 is the jump, 1 stand and attacks, 2 duck, 3 walk and 4
	 * hit. Each case chooses sprite, position and box from stateFrame and then advances
	 * stateFrame. For punches and kicks, fireAction is "fire" on a single frame per blow.
	 */
	public final void updateAttack() {
		switch (playerState) {
		case 0:
			// The jump lasts 16 frames. The blow is live only at frame 6, so a punch or kick
			// pressed later in the jump shows the pose but lands nothing.
			if (stateFrame < 2) {
				currentSprite = jump1;
				playerX = 9;
				playerY = 81;
				hitWidth = 30;
				hitHeight = 50;
				fireAction = "";
			} else if (stateFrame < 6) {
				playerX = 9;
				playerY = 96;
				currentSprite = jump2;
				hitWidth = 30;
				hitHeight = 40;
				fireAction = "";
			} else if (stateFrame < 14) {
				if (action == "punch") {
					currentSprite = jumpPunch;
					playerX = 9;
					playerY = 96;
					hitWidth = 30;
					hitHeight = 40;
					// For example, playerX 9 gives hitX 46 and hitY 123.
					hitX = playerX + 50 - 13;
					hitY = playerY + 27;
					damage = 10;
					knockback = 5;
					if(stateFrame == 6) fireAction = "fire";
					else fireAction = "";
				} else if (action == "kick") {
					currentSprite = jumpKick;
					playerX = 9;
					playerY = 90;
					hitWidth = 30;
					hitHeight = 40;
					hitX = playerX + 50 - 3;
					hitY = playerY + 33;
					damage = 8;
					knockback = 8;
					if(stateFrame == 6) fireAction = "fire";
					else fireAction = "";
				} else {
					playerX = 9;
					playerY = 81;
					currentSprite = jump2;
					hitWidth = 30;
					hitHeight = 40;
					fireAction = "";
				}
			} else if (stateFrame < 16) {
					playerX = 9;
					playerY = 96;
					currentSprite = jump2;
					hitWidth = 30;
					hitHeight = 40;
					action = "";
					fireAction = "";
			}
			stateFrame++;
			// After landing, a hit flag on enemyA sends the player to the hit state 4; otherwise
			// the player returns to standing.
			if (stateFrame >= 16) {
				if(game.enemyA.hit) playerState = 4;
				else playerState = 1;
				stateFrame = 0;
			}
			break;
		case 1:
			// Punch: 16 frames, with the blow live at frame 6. hitX uses playerX from the previous
			// frame, which is 6 once the punch has started, giving 56.
			if (action == "punch") {
				if (stateFrame < 4) {
					currentSprite = punch1;
					hitWidth = 38;
					hitHeight = 50;
					fireAction = "";
				} else if (stateFrame < 6) {
					currentSprite = punch2;
					hitWidth = 38;
					hitHeight = 50;
					fireAction = "";
				} else if (stateFrame < 14) {
					currentSprite = punch3;
					hitWidth = 60;
					hitHeight = 40;
					hitX = playerX + 50;
					hitY = playerY + 15;
					damage = 10;
					knockback = 7;
					if(stateFrame == 6){
						fireAction = "fire";
						if(game.enemyA.hit || game.enemyB.hit){
							hitX = playerX + 50;
						}
					}
					else fireAction = "";
				} else if (stateFrame < 16) {
					currentSprite = punch2;
					hitWidth = 38;
					hitHeight = 50;
					fireAction = "";
				}
				stateFrame++;
				if (stateFrame >= 16) {
					stateFrame = 0;
					action = "";
					if(game.enemyA.hit || game.enemyB.hit) {
						playerState = 4;
					}
				}
				
				// The pose's position is set after the animation step, so it is what paint draws
				// and what the next frame's hit point uses.
				playerX = 6;
				playerY = 115;
			} else if (action == "kick") {
				// Kick: 18 frames with two blows, at frame 6 (knockback 25) and at frame 10
				// (knockback 8).
				if (stateFrame < 4) {
					currentSprite = kick1;
					hitWidth = 30;
					hitHeight = 50;
					fireAction = "";
				} else if (stateFrame < 6) {
					currentSprite = kick2;
					hitWidth = 30;
					hitHeight = 50;
					fireAction = "";
				} else if (stateFrame < 10) {
					currentSprite = kick3;
					hitWidth = 42;
					hitHeight = 50;
					hitX = playerX + 32;
					hitY = playerY + 18;
					damage = 10;
					knockback = 25;
					if(stateFrame == 6) fireAction = "fire";
					else fireAction = "";
				} else if (stateFrame < 16) {
					currentSprite = kick4;
					hitWidth = 65;
					hitHeight = 50;
					hitX = playerX + 53;
					hitY = playerY + 13;
					damage = 8;
					knockback = 8;
					if(stateFrame == 10) fireAction = "fire";
					else fireAction = "";
				} else if (stateFrame < 18) {
					currentSprite = kick3;
					hitWidth = 42;
					hitHeight = 50;
					fireAction = "";
				}
				stateFrame++;
				if (stateFrame >= 18) {
					stateFrame = 0;
					action = "";
					if(game.enemyA.hit || game.enemyB.hit) playerState = 4;
				}
				
				playerX = 11;
				playerY = 110;
				
			} else if (action == "specialpower") {
				// Stage 2's power punch: frames 4 to 7 set firing, and paint then runs
				// updateSpecialShot until the shot's twelve frames end.
				if(stage == 2) {
					if (stateFrame < 2) {
						currentSprite = punch1;
						hitWidth = 38;
						hitHeight = 50;
					} else if (stateFrame < 4) {
						currentSprite = power1;
					} else if (stateFrame < 8) {
						currentSprite = power2;
						firing = true;
					} else if (stateFrame < 10) {
						currentSprite = punch1;
						hitWidth = 38;
						hitHeight = 50;
					}
					stateFrame++;
					if (stateFrame >= 10) {
						stateFrame = 0;
						action = "";
					}
					playerX = 6;
					playerY = 115;
				} else {
					switch (weaponType) {
					case 0:
						// Samurai slash: 16 frames, live on each of frames 10 to 13 at 5 damage.
						// The finished move counts a use, and the fifth use drops the weapon and
						// switches to the iron ball if it is unlocked with uses left, or else to
						// none.
						if (stateFrame < 4) {
							currentSprite = samuraiSprite1;
							hitWidth = 50;
							hitHeight = 55;
							fireAction = "";
						}
						else if (stateFrame < 8) {
							currentSprite = samuraiSprite2;
							hitWidth = 50;
							hitHeight = 60;
							fireAction = "";
						}
						else if (stateFrame < 10) {
							currentSprite = samuraiSprite3;
							hitWidth = 50;
							hitHeight = 55;
							fireAction = "";
						}
						else if (stateFrame < 14) {
							currentSprite = samuraiSprite4;
							hitWidth = 45;
							hitHeight = 50;
							hitX = playerX + 50 + 15;
							hitY = playerY + 30;
							damage = 5;
							knockback = 2;
							fireAction = "fire";
							firing = true;
						}
						else if (stateFrame < 16) {
							currentSprite = samuraiSprite2;
							hitWidth = 50;
							hitHeight = 60;
							fireAction = "";
							firing = false;
						}
						stateFrame++;
						if (stateFrame >= 16) {
							stateFrame = 0;
							action = "";
							samuraiUses++;
							if (samuraiUses >= 5) {
								weapon1Unlocked = false;
								if (weapon2Unlocked && ironballUses < 5) {
									weaponType = 1;
								} else {
									weaponType = -1;
								}
							}
						}
						playerX = 6;
						playerY = 95;
						break;
					case 1:
						// Iron ball: 22 frames, live on frames 8 to 11. The crack sprite switches
						// at frame 10 and again at 18, and effectX2 and effectY2 place the blur on
						// frames 16 and 17.
						if (stateFrame < 2) {
							currentSprite = ironballSprite1;
							hitWidth = 50;
							hitHeight = 57;
							fireAction = "";
						}
						else if (stateFrame < 4) {
							currentSprite = ironballSprite2;
							hitWidth = 50;
							hitHeight = 57;
							fireAction = "";
						}
						else if (stateFrame < 6) {
							currentSprite = ironballSprite3;
							hitWidth = 60;
							hitHeight = 67;
							fireAction = "";
						}
						else if (stateFrame < 8) {
							currentSprite = ironballSprite4;
							hitWidth = 90;
							hitHeight = 42;
							fireAction = "";
						}
						else if (stateFrame < 12) {
							currentSprite = ironballSprite5;
							hitWidth = 95;
							hitHeight = 42;
							hitX = playerX + 50 + 36;
							hitY = playerY + 50;
							damage = 10;
							knockback = 1;
							fireAction = "fire";
							firing = true;
							effectX = playerX + advanceDistance + 50 + 27;
							effectY = playerY + 50 + 11;
							if (stateFrame < 10) {
								currentCrack = crack1;
							} else {
								currentCrack = crack2;
							}
						}
						else if (stateFrame < 14) {
							currentSprite = ironballSprite6;
							hitWidth = 70;
							hitHeight = 42;
							fireAction = "";
						}
						else if (stateFrame < 16) {
							currentSprite = ironballSprite7;
							hitWidth = 50;
							hitHeight = 65;
							fireAction = "";
						}
						else if (stateFrame < 20) {
							currentSprite = ironballSprite8;
							hitWidth = 85;
							hitHeight = 52;
							fireAction = "";
							effectX = playerX + advanceDistance + 50 + 21;
							effectY = playerY + 50 + 11;
							if (stateFrame < 18) {
								currentCrack = crack1;
								effectX2 = playerX + advanceDistance + 50 - 9;
								effectY2 = playerY + 8;
							} else {
								currentCrack = crack2;
							}
						}
						else if (stateFrame < 22) {
							currentSprite = ironballSprite9;
							hitWidth = 40;
							hitHeight = 55;
							fireAction = "";
						}
						stateFrame++;
						if (stateFrame >= 22) {
							stateFrame = 0;
							action = "";
							ironballUses++;
							if (ironballUses >= 5) {
								weapon2Unlocked = false;
								if (weapon1Unlocked && samuraiUses < 5) {
									weaponType = 0;
								} else {
									weaponType = -1;
								}
							}
						}
						playerX = -1;
						playerY = 99;
						break;
					}
				}		
			} else {
				// Standing: stateFrame cycles from 1 to 7, so stand1 shows on frames 1 to 3 and
				// stand2 on 4 to 7. At each wrap, an enemy hit flag sends the player to state 4.
				if (stateFrame < 4) {
					currentSprite = stand1;
				} else {
					currentSprite = stand2;
				}
				// Recoil reverses the walk: the tile to the left of the one in view is placed 176
				// px before it, so the backdrop fills in as the view moves back.
				if (recoiling) {
					advanceDistance -= 4;
					if (advanceDistance <= 0) {
						advanceDistance = 0;
						recoiling = false;
					} else {
						scrollX += 4;
					}
					if (((bgOffsetA + scrollX) >= 0) && ((bgOffsetA + scrollX) < 176)) {
						bgOffsetC = bgOffsetA - 176;
					} else if (((bgOffsetB + scrollX) >= 0) && ((bgOffsetB + scrollX) < 176)) {
						bgOffsetA = bgOffsetB - 176;
					} else if (((bgOffsetC + scrollX) >= 0) && ((bgOffsetC + scrollX) < 176)) {
						bgOffsetB = bgOffsetC - 176;
					}
				}
				
				
				stateFrame++;
				if (stateFrame > 7) {
					stateFrame = 1;
					if(game.enemyA.hit || game.enemyB.hit) playerState = 4;
				}
				
				
				// Standing resets the position and a 35x50 box every frame, after any recoil.
				playerX = 10;
				playerY = 108;
				hitWidth = 35;
				hitHeight = 50;
				fireAction = "";
			}
			break;
		case 2:
			// Duck: duck1 shows only on entry, since the loop returns stateFrame to 2 after 17.
			// Punches are live at frame 6 and kicks at frame 8.
			if (stateFrame < 2) {
				currentSprite = duck1;
				playerX = -3;
				playerY = 115;
				hitWidth = 45;
				hitHeight = 50;
				fireAction = "";
			} else if (action == "punch") {
				if (stateFrame >= 6 && stateFrame < 14) {
					currentSprite = duckPunch;
					if(stateFrame == 6) fireAction = "fire";
					else fireAction = "";
				} else if (stateFrame >= 14) {
					action = "";
				}
				hitWidth = 35;
				hitHeight = 35;
				hitX = playerX + 40;
				hitY = playerY + 30;
				damage = 10;
				knockback = 10;
			} else if (action == "kick") {
				if (stateFrame >= 6 && stateFrame < 8) {
					currentSprite = duckKick1;
					hitWidth = 30;
					hitHeight = 35;
					fireAction = "";
				} else if (stateFrame >= 8 && stateFrame < 14) {
					currentSprite = duckKick2;
					hitWidth = 30;
					hitHeight = 35;
					hitX = playerX + 45;
					hitY = playerY + 45;
					damage = 3;
					knockback = 5;
					if(stateFrame == 8) fireAction = "fire";
					else fireAction = "";
				} else if (stateFrame >= 14 && stateFrame < 16) {
					currentSprite = duckKick1;
					hitWidth = 30;
					hitHeight = 35;
					fireAction = "";
				} else if (stateFrame >= 16) {
					action = "";
					fireAction = "";
				}
			} else {
				playerX = -4;
				playerY = 115;
				currentSprite = duck2;
				hitWidth = 40;
				hitHeight = 60;
				fireAction = "";
			}
			
			stateFrame++;
			if (stateFrame >= 18) {
				stateFrame = 2;				
			}
			break;
		case 3:
			// Walk cycle: five poses of 3 frames each. A hit flag on either enemy turns the walk
			// back into standing.
			if(!game.enemyA.hit && !game.enemyB.hit) {
				if (stateFrame < 3) {
					currentSprite = walk1;
					playerX = 20;
					playerY = 115;
					hitWidth = 23;
					hitHeight = 50;
				} else if (stateFrame < 6) {
					currentSprite = walk2;
					playerX = 20;
					playerY = 115;
					hitWidth = 23;
					hitHeight = 50;
				} else if (stateFrame < 9) {
					currentSprite = walk3;
					playerX = 20;
					playerY = 115;
					hitWidth = 27;
					hitHeight = 50;
				} else if (stateFrame < 12) {
					currentSprite = walk4;
					playerX = 20;
					playerY = 116;
					hitWidth = 23;
					hitHeight = 50;
				} else if (stateFrame < 15) {
					currentSprite = walk5;
					playerX = 21;
					playerY = 114;
					hitWidth = 23;
					hitHeight = 50;
				}
				
				stateFrame++;
				if (stateFrame >= 15) {
					stateFrame = 0;
					if(game.enemyA.hit) playerState = 4;
				}
				fireAction = "";
				if(weaponActive) {
					switch (fighterType) {
					// The player advances 2 px a frame only once the boss's right side plus 30 px
					// is on screen; until then the world scrolls and the boss's offsetX moves with
					// it. The first stop at 25 sets powerMax and ends the approach, and later
					// walks stop at 40.
					case 2:
						if(game.samuraiFoe.baseX + game.samuraiFoe.offsetX + game.samuraiFoe.sprite.getWidth() + 30 > 0 && (game.samuraiFoe.baseX + game.samuraiFoe.offsetX + game.samuraiFoe.sprite.getWidth() + 30) < screenWidth) {
							advanceDistance += 2;
							if(!powerMax && advanceDistance >= 25) {
								advanceDistance = 25;
								powerMax = true;
								playerState = 1;
								approaching = false;
							} else if(powerMax && advanceDistance >= 40){
								advanceDistance = 40;
								playerState = 1;
							}
						} else {
							scrollX -= 2;
							game.samuraiFoe.offsetX -= 2;
						}
						break;
					case 3:
						if(game.ironballFoe.baseX + game.ironballFoe.offsetX + game.ironballFoe.sprite.getWidth() + 40 > 0 && (game.ironballFoe.baseX + game.ironballFoe.offsetX + game.ironballFoe.sprite.getWidth() + 40) < screenWidth) {
							advanceDistance += 2;
							if(!powerMax && advanceDistance >= 25) {
								advanceDistance = 25;
								powerMax = true;
								playerState = 1;
								approaching = false;
							} else if(powerMax && advanceDistance >= 40){
								advanceDistance = 40;
								playerState = 1;
							}
						} else {
							scrollX -= 2;
							game.ironballFoe.offsetX -= 2;
						}
						break;
					case 4:
						if(game.thirdFoe.baseX + game.thirdFoe.offsetX + game.thirdFoe.sprite.getWidth() + 40 > 0 && (game.thirdFoe.baseX + game.thirdFoe.offsetX + game.thirdFoe.sprite.getWidth() + 40) < screenWidth) {
							advanceDistance += 2;
							if(!powerMax && advanceDistance >= 25) {
								advanceDistance = 25;
								powerMax = true;
								playerState = 1;
								approaching = false;
							} else if(powerMax && advanceDistance >= 40){
								advanceDistance = 40;
								playerState = 1;
							}
						} else {
							scrollX -= 2;
							game.thirdFoe.offsetX -= 2;
						}
						break;
					}
				} else {
						// Outside a boss fight the walk scrolls the world, except during the
						// health sign sequence, where the player moves instead.
						if(bossIntro) {
							advanceDistance += 2;
						} else {
							scrollX -= 2;
						}
						
				}
				
				// Leapfrog ahead: the tile in view places the next one 176 px to its right. With
				// scrollX at -100, tile B at 176 sits at screen x 76, so C becomes 352.
				if (((bgOffsetA + scrollX) >= 0) && ((bgOffsetA + scrollX) < 176)) {
					bgOffsetB = bgOffsetA + 176;
				} else if (((bgOffsetB + scrollX) >= 0) && ((bgOffsetB + scrollX) < 176)) {
					bgOffsetC = bgOffsetB + 176;
				} else if (((bgOffsetC + scrollX) >= 0) && ((bgOffsetC + scrollX) < 176)) {
					bgOffsetA = bgOffsetC + 176;
				}
			} else {
				playerState = 1;
			}
			break;
		case 4:
			// Hit: 6 frames, hit1 then hit2. During a boss fight the player also slides back 1 px
			// on each of the first 3 frames, never below 0.
			if (stateFrame < 3) {
				currentSprite = hit1;
				action = "";
				hitWidth = 38;
				hitHeight = 50;
				if (powerMax) {
					advanceDistance--;
					if (advanceDistance <= 0)
						advanceDistance = 0;
				} 
			} else if (stateFrame < 6) {
				currentSprite = hit2;
				hitWidth = 25;
				hitHeight = 50;
			} 
			stateFrame++;
			if (stateFrame >= 6) {
				playerState = 1;
				stateFrame = 0;
				action = "";
			}
			playerX = 10;
			playerY = 116;
			break;
		}
	} 
	
	/**
	 * Runs each frame while firing. It drains powerCharge by 20 for the samurai or by 7 otherwise,
	 * so a full 70 lasts 4 or 10 frames, and it ends the shot after 12 frames.
	 */
	public final void updateSpecialShot() {
		fireAction = "fire";
		// In stage 2, weaponType is -1, so the shot drains at the rate of 7.
		if(weaponType == 0) powerCharge -= 20;
		else powerCharge -= 7;
		if(powerCharge <= 0) powerCharge = 0;
		// In stage 2, the odd frames 1 to 11 swap the shot sprite and push it forward from 40 to
		// 80 px; the hit point is a quarter of the way into the sprite.
		if(stage == 2) {
			switch (fireFrame) {
			case 1:
				powerShot = spPower1;
				fireOffset = 40;
				hitX = playerX + fireOffset + powerShot.getWidth()/4;
				hitY = 125;
				damage = 24;
				knockback = 40;
				break;
			case 3:
				powerShot = spPower2;
				fireOffset = 50;
				hitX = playerX + fireOffset + powerShot.getWidth()/4;
				hitY = 125;
				damage = 24;
				knockback = 40;
				break;
			case 5:
				powerShot = spPower3;
				fireOffset = 60;
				hitX = playerX + fireOffset + powerShot.getWidth()/4;
				hitY = 125;
				damage = 24;
				knockback = 40;
				break;
			case 7:
				powerShot = spPower4;
				fireOffset = 70;
				hitX = playerX + fireOffset + powerShot.getWidth()/4;
				hitY = 125;
				damage = 24;
				knockback = 40;
				break;
			case 9:
				powerShot = spPower2;
				fireOffset = 75;
				hitX = playerX + fireOffset + powerShot.getWidth()/4;
				hitY = 125;
				damage = 24;
				knockback = 40;
				break;
			case 11:
				powerShot = spPower3;
				fireOffset = 80;
				hitX = playerX + fireOffset + powerShot.getWidth()/4;
				hitY = 125;
				damage = 24;
				knockback = 40;
				break;
			}
		}
			// Outside stage 2 only the count runs, so the shot lasts 12 frames with no sprite of
			// its own.
			fireFrame++;
			if(fireFrame >= 12) {
				fireFrame = 0;
				fireOffset = 40;
				firing = false;
				fireAction = "";
			}
	}
	/**
	 * Clears the play area and draws each backdrop tile whose screen x lies from -528 to 175; the
	 * four tests split that range into screen-wide bands. Tiles are drawn 10 px above the top.
	 */
	public final void drawBackdrop(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (((bgOffsetA + scrollX) >= 0 && (bgOffsetA + scrollX) < 176) || ((bgOffsetA + scrollX + (screenWidth * 1)) >= 0 && (bgOffsetA + scrollX + (screenWidth * 1)) < 176)
				|| ((bgOffsetA + scrollX + (screenWidth * 2)) >= 0 && (bgOffsetA + scrollX + (screenWidth * 2)) < 176)
				|| ((bgOffsetA + scrollX + (screenWidth * 3)) >= 0 && (bgOffsetA + scrollX + (screenWidth * 3)) < 176)) {
			g.drawImage(factoryBg, bgOffsetA + scrollX, -10, Graphics.TOP | Graphics.LEFT);
		}
		if (((bgOffsetB + scrollX) >= 0 && (bgOffsetB + scrollX) < 176) || ((bgOffsetB + scrollX + (screenWidth * 1)) >= 0 && (bgOffsetB + scrollX + (screenWidth * 1)) < 176)
				|| ((bgOffsetB + scrollX + (screenWidth * 2)) >= 0 && (bgOffsetB + scrollX + (screenWidth * 2)) < 176)
				|| ((bgOffsetB + scrollX + (screenWidth * 3)) >= 0 && (bgOffsetB + scrollX + (screenWidth * 3)) < 176)) {
			g.drawImage(factoryBg, bgOffsetB + scrollX, -10, Graphics.TOP | Graphics.LEFT);
		}
		if (((bgOffsetC + scrollX) >= 0 && (bgOffsetC + scrollX) < 176) || ((bgOffsetC + scrollX + (screenWidth * 1)) >= 0 && (bgOffsetC + scrollX + (screenWidth * 1)) < 176)
				|| ((bgOffsetC + scrollX + (screenWidth * 2)) >= 0 && (bgOffsetC + scrollX + (screenWidth * 2)) < 176)
				|| ((bgOffsetC + scrollX + (screenWidth * 3)) >= 0 && (bgOffsetC + scrollX + (screenWidth * 3)) < 176)) {
			g.drawImage(factoryBg, bgOffsetC + scrollX, -10, Graphics.TOP | Graphics.LEFT);
		} 
	}
	
	
	/**
	 * Draws the timer and the enemy count centred on x; any n from 0 upward is handled.
	 */
	public final void drawNumber(Graphics g, int n, int x, int y) {
		int digitCount = 0;
		int i = n;
		// Digits are drawn right to left, and the last one sits at offset digitCount/2 so the
		// number centres on x. For example, 123 gives digitCount 3 and offsets 1, 0, -1; 45 gives
		// offsets 1, 0 plus the half-digit shift; 7 gives offset 0. A negative n skips the loop and
		// hands a negative digit to drawDigit, which draws nothing.
		while (i > 9) {
			i /= 10;
			digitCount++;
		}
		digitCount++;
		int offset = digitCount / 2;
		i = n;
		// two-digit numbers are shifted left by half a digit
		int shift;
		if (n <= 99 && n >= 10) {
			shift = 2;
		} else {
			shift = 1;
		}
		int digit;
		// Digits come off the low end, so the ones digit is drawn first, at the rightmost offset.
		while (i > 9) {
			digit = i % 10;
			drawDigit(g, digit, offset, x, y, shift);
			i = i / 10;
			offset--;
		}
		digit = i;
		drawDigit(g, digit, offset, x, y, shift);
	}

	/**
	 * offset is signed, from x in digitWidth units, and shift selects the half-digit shift (2) or
	 * none (1). A digit outside 0..9, or any other shift, draws nothing.
	 */
	public final void drawDigit(Graphics g, int digit, int offset, int x, int y, int shift) {
		switch (shift) {

		case 1:
			switch (digit) {
			case 0:
				g.drawImage(digit0Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 1:
				g.drawImage(digit1Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 2:
				g.drawImage(digit2Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 3:
				g.drawImage(digit3Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 4:
				g.drawImage(digit4Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 5:
				g.drawImage(digit5Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 6:
				g.drawImage(digit6Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 7:
				g.drawImage(digit7Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 8:
				g.drawImage(digit8Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 9:
				g.drawImage(digit9Sprite, x + offset * digitWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			break;
		// Shift 2 moves every digit left by half a digit width; with a digitWidth of 8, for
		// example, that is 4 px.
		case 2:
			switch (digit) {
			case 0:
				g.drawImage(digit0Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 1:
				g.drawImage(digit1Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 2:
				g.drawImage(digit2Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 3:
				g.drawImage(digit3Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 4:
				g.drawImage(digit4Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 5:
				g.drawImage(digit5Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 6:
				g.drawImage(digit6Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 7:
				g.drawImage(digit7Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 8:
				g.drawImage(digit8Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			case 9:
				g.drawImage(digit9Sprite, x + offset * digitWidth - digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			break;
		}
	}

	/**
	 * Readies a round for the current stage, so stage must be set first. A stage 1 reset starts a
	 * new game and clears the score, weapon unlocks and uses; later stages keep them. At stage 3
	 * and up the weapon defaults to the samurai, else to the iron ball, else stays as it was.
	 */
	public final void resetRound() {
		
		scrollX = 0;
		frameCount = 0;
		healthBar = 70;
		playerX = 10;
		advanceDistance = 0;
		playerY = 108;
		playerState = 0;
		spawnTimer = 30;
		powerCharge = 0;
		fireOffset = 40;
		stateFrame = 0;
		menuIndex = 0;
		fighterType = 2;
		hitWidth = 0;
		hitHeight = 0;
		hitX = 0;
		hitY = 0;
		damage = 0;
		knockback = 0;
		spawnRoll = 0;
		menuDx = 0;
		menuDy = 0;
		bobOffset = 0;
		spareCounter = 0;
		bgOffsetA = 0;
		// Tiles back to back, covering world x 0 to 527.
		bgOffsetB = 176;
		bgOffsetC = 352;
		if (stage >= 3) {
			if (weapon1Unlocked) {
				weaponType = 0;
			} else if (weapon2Unlocked) {
				weaponType = 1;
			}
		} else {
			weaponType = -1;
		}
		
		
		onGround = false;
		levelEnded = false;
		gameOverPending = false;
		weaponActive = false;
		powerMax = false;
		approaching = false;
		firing = false;
		menuOpen = false;
		recoiling = false;
		bossIntro = false;
		introDone = false;
		bobDown = false;
		
		action = "";
		fireAction = "";
		
		if (stage == 1) {
			enemyTotal = 60;
			spawnCount = 0;
			enemyOffset = 0;
			bonusScore = 0;
			firstRound = 1;
			gameOverFlag = 0;
			samuraiUses = 0;
			ironballUses = 0;
			weapon1Unlocked = false;
			weapon2Unlocked = false;
		} else {
			enemyTotal = 5;
			spawnCount = 0;
			enemyOffset = 0;
		}
		
	}
	
	
	/**
	 * Records the score table, then opens the result screen if bonusScore beats any of the first
	 * five table scores. Otherwise it only sets the main canvas state to "wannacompete".
	 */
	public final void openResults() {
		gameOverFlag = 1;
		// Indexes 0 to 4 of ScoreTable.scores are read, so the table holds at least five scores.
		ScoreTable.record(ScoreTable.names, ScoreTable.scores);
		if (bonusScore > ScoreTable.scores[0] || bonusScore > ScoreTable.scores[1] || bonusScore > ScoreTable.scores[2]
				|| bonusScore > ScoreTable.scores[3] || bonusScore > ScoreTable.scores[4]) {
			game.resultCanvas = new ResultCanvas(game);
			game.display.setCurrent(game.resultCanvas);
			game.mainCanvas.scoreHighlight = true;
		} else {
			game.mainCanvas.state = "wannacompete";
		}
		
	}
	
	/**
	 * Maps keys to commands. Where getGameAction gives UP, LEFT, RIGHT, DOWN or FIRE for the 2, 4,
	 * 6, 8 and 5 keys, those keys take the first cases; otherwise the default branch repeats the
	 * same logic for them.
	 */
	public final void keyPressed(int key) {
		switch (getGameAction(key)) {
			case Canvas.UP : 	if (!paused && (action != "right") 
										&& (action != "punch") && (action != "kick") 
										&& (action != "specialpower") && onGround
										&& !levelEnded && !approaching && !recoiling && !introDone) {
									// UP steps the stance: duck 2 becomes standing 1, standing
									// becomes the jump 0, and the hit state 4 goes straight to the
									// jump.
									if (playerState == 4) {
										playerState = 0;
										break;
									}
									playerState--;
									if (playerState < 0) {
										playerState = 0;
										break;
									}
									stateFrame = 0;
									break;
								}
								break;
			case Canvas.LEFT : 
				if (!paused && menuOpen) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 1;
					} 
				}
				break;
			case Canvas.RIGHT : 	
								if (!paused && !levelEnded) {
									if (!onGround) {
										// Before play starts, RIGHT skips the intro by jumping to
										// the turn pose, which ends two frames later.
										stateFrame = 80;
										playerState = 1;
										break;
									}
	
									if (menuOpen) {
										menuIndex++;
										if (menuIndex > 1) {
											menuIndex = 0;
										}
									} else if ((action != "right") && (action != "punch") && (action != "kick") && (action != "specialpower") && !approaching && !recoiling && !introDone) {
										playerState = 3;
										stateFrame = 0;
										action = "right";
										break;
									}
								}
								break;
			case Canvas.DOWN : 
							 	if (!paused && (action != "right") 
							 			&& (action != "punch") && (action != "kick") 
							 			&& (action != "specialpower") && onGround
							 			&& !levelEnded && !approaching && !recoiling && !introDone) {
							 		// DOWN steps from jump to stand to duck and stops at duck 2;
							 		// from the hit state 4 it also lands on 2.
							 		playerState++;
							 		if (playerState > 2) {
							 			playerState = 2;
							 			break;
							 		}
							 		stateFrame = 0;
							 		break;
							 		}
							 	break;
							
			case Canvas.FIRE : 
								if (!paused) {
									if (menuOpen) {
										// Choosing a locked weapon leaves the popup open.
										switch (menuIndex) {
										case 0:
											if (weapon1Unlocked) {
												weaponType = 0;
												menuOpen = false;
											}
											break;
										case 1:
											if (weapon2Unlocked) {
												weaponType = 1;
												menuOpen = false;
											}
											break;
										}

									} else if (onGround && !levelEnded && !approaching && (action != "kick") && (action != "specialpower") && (playerState != 4) && !recoiling && !introDone) {
										action = "punch";
										break;
									}
								} 	
								break;
			default :
				if (key == -6 || key == '*' || key == -21 || key == 21) {
					// left soft key or '*': back to the sub menu
					if(!paused && !menuOpen) {
						game.mainCanvas.selectedIndex = 0;
						game.mainCanvas.state = "submenu";
						game.display.setCurrent(game.mainCanvas);
					}
				} else if (key == -7 || key == '#' || key == -22 || key == 22) {
					// right soft key or '#': toggle pause
					if (!menuOpen) {
						// The pause cannot toggle while the popup is open, and the popup cannot
						// open while paused, so the two never overlap.
						if (paused) {
							paused = false;
						} else if (!paused) {
							paused = true;
						}
					}
				} else if (key == '0') {
					// weapon selection popup
					if (!paused && stage >= 3 && weaponActive && (action != "specialpower")) {
						// Opening the popup points it at the weapon in use.
						if (!menuOpen) {
							menuOpen = true;
							switch (weaponType) {
							case 0:
								menuIndex = 0;
								break;
							case 1:
								menuIndex = 1;
								break;
							}
						} else {
							menuOpen = false;
						}
					}
				} else if (key == '2') {
					if (!paused && (action != "right") && (action != "punch") && (action != "kick") && (action != "specialpower") && onGround && !levelEnded && !approaching && !recoiling && !introDone) {
						if (playerState == 4) {
							playerState = 0;
							break;
						}
						playerState--;
						if (playerState < 0) {
							playerState = 0;
							break;
						}
						stateFrame = 0;
					}
				} else if (key == '3') {
					// The special move needs powerMax, a full charge of 70 and the standing state
					// 1.
					if (!paused && powerMax && !approaching && (powerCharge == 70) && action != "punch" && action != "kick" && playerState == 1 && !introDone) {
						action = "specialpower";
					}
				} else if (key == '4') {
					if (!paused && menuOpen) {
						menuIndex--;
						if (menuIndex < 0) {
							menuIndex = 1;
						}
					}
				} else if (key == '5') {
					if (!paused) {
						if (menuOpen) {
							switch (menuIndex) {
							case 0:
								if (weapon1Unlocked) {
									weaponType = 0;
									menuOpen = false;
								}
								break;
							case 1:
								if (weapon2Unlocked) {
									weaponType = 1;
									menuOpen = false;
								}
								break;
							}
						} else if (onGround && !levelEnded && !approaching && (action != "kick") && (action != "specialpower") && (playerState != 4) && !recoiling && !introDone) {
							action = "punch";
						}
					}
				} else if (key == '6') {
					if (!paused && !levelEnded) {
						if (!onGround) {
							stateFrame = 80;
							playerState = 1;
							break;
						}

						if (menuOpen) {
							menuIndex++;
							if (menuIndex > 1) {
								menuIndex = 0;
							}
						} else if ((action != "right") && (action != "punch") && (action != "kick") && (action != "specialpower") && !approaching && !recoiling && !introDone) {
							playerState = 3;
							stateFrame = 0;
							action = "right";
						}
					}
				} else if (key == '7') {
					// A kick cannot interrupt a punch or a special move, just as a punch cannot
					// interrupt a kick.
					if (!paused && onGround && !levelEnded && !approaching && (action != "punch") && (action != "specialpower") && (playerState != 4) && !recoiling && !introDone) {
						action = "kick";
					}
				} else if (key == '8') {
					if (!paused && (action != "right") && (action != "punch") && (action != "kick") && (action != "specialpower") && onGround && !levelEnded && !approaching && !recoiling && !introDone) {
						playerState++;
						if (playerState > 2) {
							playerState = 2;
							break;
						}
						stateFrame = 0;
					}
				}
				break;
		}
	}
				
			
	/**
	 * Releasing RIGHT or 6 stops walking: the player returns to standing with stateFrame 0 and
	 * action cleared.
	 */
	public final void keyReleased(int key) {
		switch (getGameAction(key)) {
			case Canvas.RIGHT : 
				if (!paused && action != "weaponselection" && onGround && !approaching && !introDone) {
					playerState = 1;
					stateFrame = 0;
					action = "";
				}	
				break;
			default:
				if (key == '6' && !paused && action != "weaponselection" && onGround && !approaching && !introDone) {
					playerState = 1;
					stateFrame = 0;
					action = "";
				}	
				break;
		}

	}
	

	
	/**
	 * How far the player has moved right on screen, added to playerX when drawing. It rises while
	 * approaching a boss (to 25, later 40) and during the walk-off, and it falls in the hit and
	 * recoil states.
	 */
	int advanceDistance;
	
	/**
	 * Screen position of the iron ball crack; effectX2 and effectY2 place its blur.
	 */
	int effectX;
	int effectY;
	
	int effectX2;
	int effectY2;
	
	
	/**
	 * Special charge, from 0 to 70. It fills by one per frame after powerMax and drains while a
	 * shot runs.
	 */
	int powerCharge;
	/**
	 * Frame of the running shot, from 0 to 11.
	 */
	int fireFrame;

	
	/**
	 * Size of the player's box, measured from playerX plus advanceDistance and from playerY; the
	 * health sign pickup tests against it.
	 */
	int hitWidth;
	int hitHeight;
	/**
	 * In the intro, 0 is standing back and 1 the turn; in play, 0 is the jump, 1 stand, 2 duck, 3
	 * walk and 4 hit.
	 */
	int playerState;
	
	/**
	 * Frame within the current state, reset on state changes.
	 */
	int stateFrame;
	
	
	/**
	 * False while run loads images and true after.
	 */
	boolean assetsLoaded = false;
}
