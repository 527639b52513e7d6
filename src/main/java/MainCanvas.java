/*
 * Draws and drives the game's front-end screens on a fixed 176-pixel-wide canvas: loading, intro,
 * main menu, pause submenu, level loading, level-complete and game-over scorecards, instructions,
 * top scores, about and score-submission prompts. The String field state picks which branch
 * paint() draws, and paint() also advances the per-frame counters (frameTick, loadProgress,
 * scrollOffset), so loading and scrolling only move forward as repaints arrive. keyPressed and
 * keyReleased change state, selectedIndex and scrollDirection, and hand the display to the battle
 * screen or other screens. Memory is managed by hand: images and the game's level, sprite and
 * effect resources are released before each level load and reloaded through the AssetLoader
 * objects.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

	/**
	 * Shared game object; this class reads and writes its battle, loaders, display, score table
	 * and resource fields directly.
	 */
	DemolitionMan_M2 game;
	/**
	 * loadProgress is both a step counter, tested at multiples of 5, and the pixel width of the
	 * progress bar. scrollDirection is 0 when idle, 1 while up is held and 2 while down is held.
	 * frameTick counts paints and drives the blinking.
	 */
	int screenWidth, screenHeight, selectedIndex = 0, loadProgress = 0, scrollOffset, scrollDirection = 0, frameTick = 0;
	/**
	 * Counts game-over paints up to 20; FIRE or '5' on the game-over screen is ignored until it
	 * reaches 20.
	 */
	int gameOverTimer;
	Image arrowUpImage, arrowDownImage, introImage, menuImage;
	/**
	 * Compared both with equals() and with ==. The == tests hold only because every value assigned
	 * here is a string literal, and Java interns literals.
	 */
	String state = "loading";
	/**
	 * The position of each entry matches the selectedIndex branches in keyPressed, 0 to 5. Entry 0
	 * is relabelled in paint, and its text decides what FIRE on it does.
	 */
	String[] menuItems = { "START GAME", "INSTRUCTIONS", "TOP SCORE", "GLOBAL SCORECARD", "ABOUT PEBBLEWORKS",
			"EXIT" };
	/**
	 * Indices 0 to 3 resume the battle, start a new game at stage 1, return to the menu and exit,
	 * in that order.
	 */
	String[] submenuItems = { "CONTINUE", "NEW GAME", "MENU", "EXIT" };
	/**
	 * Scrolled on the level-load screen for stage 1 only. With 28 lines at 18 pixels each, the
	 * text runs from y=75 to 579, well past the visible band.
	 */
	String[] introLines = {
											"WHEN THE STREETS", "ARE MEAN", "AND THE HOODS", "ARE TOUGH,",
											"WHEN YOU TRY", "TO GET THINGS CLEAN,", "BUT THE GOING", "IS ROUGH.",
											"TO DO THE JOB,", "YOU NEED A NEW MAN,", "THE ONE", "THAT YOU NEED",
											"IS THE", "DEMOLITION MAN.", "HE IS A MAN OF IRON", "WITH FISTS OF STEEL,",
											"A ONE MAN ARMY", "WITH A", "TIME BOMB TICKING,", "HE'S OUT THERE",
											"TO GIVE THE GOONS", "A LICKING.", "GIVE HIM HIS SPACE,", "LET HIM WORK",
											"TO HIS PLAN,", "JUST MAKE SURE", "YOU DON'T MESS WITH",
											"THE DEMOLITION MAN.", };
	/**
	 * Twelve lines shown in the scrolling window of the about screen.
	 */
	public String[] aboutLines = { "DID YOU KNOW THAT",                          "FUGU IS A",
                                                        "FATAL DELICACY?",
                                                        "NOW EXPERIENCE THE",
                                                        "SAME HEART POUNDING",
                                                        "BUT YET",
                                                        "DELICIOUSLY PREPARED,",
                                                        "MENU OF GAMES @",
                                                        "www.pebbleworks.example.",
                                                        "WHAT R U",
                                                        "WAITING FOR?",
														"GET HOOKED!"};


	/**
	 * Fixed text for the global scorecard screen; it is not scrolled.
	 */
	public String[] hofLines =              {   "RETRIEVAL OF",
											"GLOBAL SCORECARD",
											"WILL DEPEND UPON",
											"CARRIER NETWORKS &",
                                            "HANDSET CAPABILITY." };
	/**
	 * Fixed text for the submit-score prompt, drawn from y=60 at 18-pixel steps.
	 */
	public String[] competeLines =  {   "SUBMIT YOUR SCORE TO",
										"COMPETE WITH GAMERS",
									    "ALL ROUND THE GLOBE.",
										"(THIS FEATURE WILL",
                                        "DEPEND ON CARRIER",
									    "NETWORKS & HANDSET",
										"COMPATIBILITY.)" };
	/**
	 * 22 lines shown four or so at a time in the instructions window, which spans y=100 to 160.
	 */
	public String[] instructionLines = {
										 "CONTROL THE",
									 	 "DEMOLITION MAN",
										 "AND CLEAR THE AREA",
										 "OF ALL THE HOODS.",
										 "TAKE ON THE BOSS",
 										 "AT THE END",
										 "OF EACH LEVEL.",
										 "PRESS 6",
										 "TO MOVE FORWARD,",
										 "2 TO JUMP,",
										 "8 TO CROUCH,",
										 "5 TO PUNCH,",
										 "7 TO KICK",
										 "AND 3 TO USE WEAPON.",
										 "THE FURTHER",
										 "YOU PROGRESS,",
										 "THE MORE WEAPONS",
                                         "YOU COLLECT.",
										 "PRESS 0 TO CHOOSE",
									 	 "YOUR WEAPON,",
										 "PICK THE RIGHT WEAPON",
										 "TO TAKE ON THE BOSS." };
	/**
	 * When true, the top-score screen blinks the row at ScoreTable.newEntryIndex. It is cleared
	 * when that screen moves on to the submit prompt.
	 */
	boolean scoreHighlight;
	/**
	 * Set by paint once level loading has finished; FIRE or '5' on the level-load screen starts
	 * play only while it is true, and then clears it.
	 */
	boolean levelReady;

	/**
	 * The screen size is fixed here rather than read from the canvas. BitmapFont.init() must run
	 * before the scorecards call BitmapFont.drawString.
	 */
	MainCanvas(DemolitionMan_M2 demolitionMan_M2) {
		game = demolitionMan_M2;
		screenWidth = 176;
		screenHeight = 204;
		BitmapFont.init();
	}

	/**
	 * Reloads the menu background that hideNotify dropped. A load failure is swallowed, which
	 * leaves menuImage null.
	 */
	public final void showNotify() {
		try {
			if (menuImage == null)
				menuImage = Image.createImage("/menu.png");
		} catch (Exception exception) {
		}
	}

   /**
    * Drops the menu background while the canvas is hidden so its memory can be reclaimed;
    * showNotify loads it again.
    */
   public final void hideNotify() {
      if (menuImage != null)
         menuImage = null;
   }

	/**
	 * Runs on the thread that paint starts on the first loading frame. The four images load in
	 * order, so if one throws, the images after it stay null.
	 */
	public final void run() {
		try {
			arrowUpImage = Image.createImage("/arrup.png");
			arrowDownImage = Image.createImage("/arrdown.png");
			introImage = Image.createImage("/intro.png");
			menuImage = Image.createImage("/menu.png");
		} catch (Exception exception) {
		}
	}

	/**
	 * Clears a white area taller than the screen, then counts the frame. The "frameTick % 8 != 0"
	 * tests further down skip drawing one frame in eight, which makes prompts and arrows blink.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, screenWidth, 260);
		frameTick++;
		// Each paint moves loadProgress up by 5, and the if-chain fires one step per value. At 0
		// it starts the image thread, at 10 it creates the two loaders, and at 15 it starts their
		// threads. Once the value reaches the loading image's width, the next paint switches to
		// the intro. For example, a 100-pixel-wide image takes 20 frames to fill, and the switch
		// comes on the paint that sees 100.
		if (state.equals("loading")) {
			try {
				if (loadProgress == 0) {
					new Thread(this).start();
				} 
				else if (loadProgress == 10) {
					game.loader1 = new AssetLoader(game, 1);
					game.loader2 = new AssetLoader(game, 2);
				}
				else if (loadProgress == 15) {
					new Thread(game.loader1).start();
					new Thread(game.loader2).start();
				}
				
				else if (loadProgress >= game.loadingImage.getWidth())
					state = "intro";
	      }
	      catch (Exception ex) {}

			// The clamp keeps the red fill from growing wider than the black track drawn under the
			// image.
			loadProgress += 5;
			if(loadProgress >= game.loadingImage.getWidth()) loadProgress = game.loadingImage.getWidth();


			// The black track spans the loading image's width, 10 pixels below it; the red fill
			// over it is loadProgress pixels wide.
			graphics.drawImage(game.loadingImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(screenWidth / 2 - game.loadingImage.getWidth()/2, screenHeight / 2 + game.loadingImage.getHeight()/2 + 10, game.loadingImage.getWidth(), 5);
			graphics.setColor(255, 0, 0);
			graphics.fillRect(screenWidth / 2 - game.loadingImage.getWidth()/2, screenHeight / 2 + game.loadingImage.getHeight()/2 + 10, loadProgress, 5);

		} 		
      else if (state.equals("intro")) {
         // The loading image is not needed after loading, so its reference is dropped for the
         // garbage collector.
         if(game.loadingImage != null) game.loadingImage = null;

         graphics.drawImage(introImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      } 
		else if (state.equals("submenu")) {
			// Rows sit 18 pixels apart from y=100. The selected row is grey and the others are
			// red.
			int spaceBetweenMenuItems = 0;

			graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			for (int index = 0; index < submenuItems.length; index++) {
				if (index == selectedIndex)
					graphics.setColor(133, 130, 121);
				else
					graphics.setColor(255, 0, 0);
				graphics.drawString(submenuItems[index], screenWidth / 2, 100 + index * (12 + spaceBetweenMenuItems + 6), Graphics.TOP | Graphics.HCENTER);
				// Restores a full-screen clip on every row.
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
		} 
		else if (state.equals("menu")) {
			int spaceBetweenMenuItems = 0;

			// The intro image is dropped the first time the menu is shown.
			if(introImage!=null) introImage = null;
         graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);


			// Relabels entry 0 from the battle flags. "CONTINUE" makes FIRE resume the current
			// battle, while "PLAY AGAIN", like the default label, starts over at stage 1.
			if(game.battle.roundOver == 1 && game.battle.firstRound == 0) {
				menuItems[0] = "CONTINUE";
			}
			else if(game.battle.roundOver == 1 && game.battle.firstRound == 1) {
				menuItems[0] = "PLAY AGAIN";
			}

			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			// Unselected items in red, the selected one in grey.
			for (int loop = 0; loop < menuItems.length; loop++) {
				if (loop == selectedIndex)
					graphics.setColor(133, 130, 121);
				else
					graphics.setColor(255, 0, 0);
				// Six rows from y=75 at 18-pixel steps, so the last row sits at y=165.
				graphics.drawString(menuItems[loop], screenWidth / 2, 75 + loop * (12 + spaceBetweenMenuItems + 6), Graphics.TOP | Graphics.HCENTER);
			}
		} 

		else if (state == "levelload") {
			int spaceBetweenLines = 0;

			graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			graphics.setColor(251, 125, 1);

			// Lines are drawn only while their top lies strictly between 70 and 155. Scrolling
			// moves 5 pixels per paint while a key is held. Upward it stops at offset 0. Downward
			// it stops once 579 + offset - 20 is no longer above 140, which happens at offset
			// -420. At that point the last line sits at y=141 and is still visible.
			if (game.battle.stage == 1) {
				for (int i = 0; i < introLines.length; i++) {
					if (75 + scrollOffset + i * (12 + spaceBetweenLines + 6) > 70 && 75 + scrollOffset + i * (12 + spaceBetweenLines + 6) < 155) {
						graphics.drawString(introLines[i], screenWidth / 2, 75 + scrollOffset + i * (12 + spaceBetweenLines + 6), Graphics.TOP | Graphics.HCENTER);
					}
				}
				if (75 + introLines.length * (12 + spaceBetweenLines + 6) > 140) {
					if (scrollOffset < 0 && frameTick % 8 != 0)
						graphics.drawImage(arrowUpImage, screenWidth - 5, 60, Graphics.TOP | Graphics.RIGHT);
					if (75 + introLines.length * (12 + spaceBetweenLines + 6) + scrollOffset - 20 > 140 && frameTick % 8 != 0)
						graphics.drawImage(arrowDownImage, screenWidth - 5, 170, Graphics.TOP | Graphics.RIGHT);
					if (scrollDirection == 1) {
						if (scrollOffset < 0)
							scrollOffset += 5;
					} 
					else if (scrollDirection == 2) {
						if (75 + introLines.length * (12 + spaceBetweenLines + 6) + scrollOffset - 20 > 140)
							scrollOffset -= 5;
					}
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// Level loading runs one step per paint. At 5 the battle thread starts, and at 10 and
			// 15 the two loaders' loadLevel() run right here on the paint call. The first paint
			// after nullingimages sees 0 and does nothing. The prompt only appears once the
			// counter is capped at 80 and the battle reports assetsLoaded. levelReady then stays
			// true until FIRE, which also hides "PLEASE WAIT...".
			try {
				if (loadProgress == 5) {
					new Thread(game.battle).start();
				} 
				else if (loadProgress == 10) {
					game.loader1.loadLevel();
				} 
				else if (loadProgress == 15) {
					game.loader2.loadLevel();
				} 
				else if (loadProgress >= 80 && game.battle.assetsLoaded) {
					levelReady = true;
					graphics.setColor(255, 215, 75);
					if (frameTick % 8 != 0) 
						graphics.drawString("PRESS '5'/JOYSTICK", screenWidth / 2, screenHeight - 28, Graphics.TOP | Graphics.HCENTER);
				}
				if (!levelReady) {
					graphics.setColor(255, 255, 255);
					if (frameTick % 8 != 0)
						graphics.drawString("PLEASE WAIT...", screenWidth / 2, screenHeight - 28, Graphics.TOP | Graphics.HCENTER);
				}
			} 
			catch (Exception ex) {
			}

			// Capped at 80 to match the 80-pixel track drawn below.
			loadProgress += 5;
			if (loadProgress >= 80)
				loadProgress = 80;

			graphics.setColor(255, 255, 255);
			graphics.fillRect(screenWidth / 2 - 40, screenHeight - 8, 80, 3);
			graphics.setColor(253, 120, 0);
			graphics.fillRect(screenWidth / 2 - 40, screenHeight - 8, loadProgress, 3);
		} 
		else if (state == "nullingimages") {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			game.battle.releaseLargeImages();
			if (game.levelResources != null) game.levelResources.release();
			if (game.levelResources != null) game.levelResources = null;
			if (game.spriteResources != null) game.spriteResources.release();
			if (game.spriteResources != null) game.spriteResources = null;
			if (game.effectResources != null) game.effectResources.release();
			if (game.effectResources != null) game.effectResources = null;
			System.gc();
			if (loadProgress >= 80) {
				loadProgress = 80;
			} else
				loadProgress += 5;
			graphics.setColor(255, 255, 255);
			graphics.fillRect(screenWidth / 2 - 40, screenHeight - 8, 80, 3);
			graphics.setColor(2, 56, 247);
			graphics.fillRect(screenWidth / 2 - 40, screenHeight - 8, loadProgress, 3);
			loadProgress = 0;
			game.scoreTable.counter = 0;
			state = "levelload";
		} 
      else if (state == "levelchange") {
         graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			game.battle.releaseLargeImages();
			if (game.levelResources != null) game.levelResources.release();
			if (game.levelResources != null) game.levelResources = null;
			if (game.spriteResources != null) game.spriteResources.release();
			if (game.spriteResources != null) game.spriteResources = null;
			if (game.effectResources != null) game.effectResources.release();
			if (game.effectResources != null) game.effectResources = null;
			System.gc();
         graphics.setColor(255, 0, 0);
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         graphics.drawString("LEVEL "+ game.battle.stage, screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("COMPLETED", screenWidth / 2, 85 , Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("SUCCESSFULLY", screenWidth / 2, 105 , Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(255, 215, 75);

			graphics.drawString("SCORECARD", screenWidth / 2, 125 , Graphics.TOP | Graphics.HCENTER);

			// The boss line and its number appear only after stage 1. The text rows at
			// +45/+60/+75/+90 pair with the numbers at offsetY + 0/15/30/45.
			if(game.battle.stage != 1) BitmapFont.drawString(graphics,"Boss Killed:", screenWidth/2-10, screenHeight/2+45, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
			BitmapFont.drawString(graphics,"Kills:",screenWidth/2-10, screenHeight/2+60, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
			BitmapFont.drawString(graphics,"Time Bonus:",screenWidth/2-10, screenHeight/2+75, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
			BitmapFont.drawString(graphics,"Total Score:",screenWidth/2-20, screenHeight/2+90, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);

			graphics.setClip(0, 0, screenWidth, screenHeight);
			final int offsetX = 30+10;
			final int offsetY = 44;
			// The numbers, in order, are battle.spareCounter for bosses, enemyOffset for kills,
			// timeLeft*10 for the time bonus (37 seconds left shows 370), and bonusScore for the
			// total. The kills number is shifted 20 pixels left, like its label.
			if(game.battle.stage != 1) game.battle.drawNumber(graphics, game.battle.spareCounter, screenWidth/2+offsetX, screenHeight/2+offsetY);
			game.battle.drawNumber(graphics, game.battle.enemyOffset, screenWidth/2+offsetX - 20, screenHeight/2+offsetY+15 );
			game.battle.drawNumber(graphics, game.battle.timeLeft*10, screenWidth/2+offsetX, screenHeight/2+offsetY+30 );
			game.battle.drawNumber(graphics, game.battle.bonusScore, screenWidth/2+offsetX, screenHeight/2+offsetY+45 );

      }

      else if (state == "gameover") {
			
			// Frees the level's resources before drawing, like levelchange. The heading reads
			// "GAME COMPLETED SUCCESSFULLY" when battle.levelEnded is set, otherwise "GAME OVER".
			game.battle.releaseLargeImages();
			if (game.levelResources != null) game.levelResources.release();
			if (game.levelResources != null) game.levelResources = null;
			if (game.spriteResources != null) game.spriteResources.release();
			if (game.spriteResources != null) game.spriteResources = null;
			if (game.effectResources != null) game.effectResources.release();
			if (game.effectResources != null) game.effectResources = null;
			System.gc();

         graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         graphics.setColor(255, 0, 0);
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         graphics.drawString("GAME", screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
			if(game.battle.levelEnded) {
				graphics.drawString("COMPLETED", screenWidth / 2, 85 , Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("SUCCESSFULLY", screenWidth / 2, 105 , Graphics.TOP | Graphics.HCENTER);
			}
			else {
				graphics.drawString("OVER", screenWidth / 2, 85 , Graphics.TOP | Graphics.HCENTER);
			}
			
			//show scorecard
			graphics.setColor(255, 215, 75);

			graphics.drawString("SCORECARD", screenWidth / 2, 125 , Graphics.TOP | Graphics.HCENTER);

			if(game.battle.stage != 1) BitmapFont.drawString(graphics,"Boss Killed:", screenWidth/2-10, screenHeight/2+45, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
			BitmapFont.drawString(graphics,"Kills:",screenWidth/2-10, screenHeight/2+60, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
			BitmapFont.drawString(graphics,"Time Bonus:",screenWidth/2-10, screenHeight/2+75, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);
			BitmapFont.drawString(graphics,"Total Score:",screenWidth/2-20, screenHeight/2+90, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.defaultFont);

			graphics.setClip(0, 0, screenWidth, screenHeight);
			final int offsetX = 30+10;
			final int offsetY = 44;
			if(game.battle.stage != 1) game.battle.drawNumber(graphics, game.battle.spareCounter, screenWidth/2+offsetX, screenHeight/2+offsetY);
			game.battle.drawNumber(graphics, game.battle.enemyOffset, screenWidth/2+offsetX - 20, screenHeight/2+offsetY+15 );
			game.battle.drawNumber(graphics, game.battle.timeLeft*10, screenWidth/2+offsetX, screenHeight/2+offsetY+30 );
			game.battle.drawNumber(graphics, game.battle.bonusScore, screenWidth/2+offsetX, screenHeight/2+offsetY+45 );

         // Capped at 20 so the counter stays at the value keyPressed waits for.
         gameOverTimer++;
         if(gameOverTimer>=20) gameOverTimer = 20;
		}
		else if (state.equals("instruction")) {
			int lineSpacing = 0;
			graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(255, 0, 0);
			graphics.drawString("INSTRUCTIONS", screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(255, 255, 255);
			// Only rows whose top falls in [100,160) are drawn, about four at a time. Scrolling
			// down continues while 496 + offset > 160 and stops at -340, which leaves the last
			// line at y=138.
			for (int loop = 0; loop < instructionLines.length; loop++) {
				if (100 + loop * (12 + lineSpacing + 6) + scrollOffset >= 100
						&& 100 + loop * (12 + lineSpacing + 6) + scrollOffset < 160) {
					graphics.drawString(instructionLines[loop], screenWidth / 2, 100 + loop * (12 + lineSpacing + 6)
							+ scrollOffset, Graphics.TOP | Graphics.HCENTER);
				}
			}

			// The arrows and scrolling only apply when the text is taller than the window. The up
			// arrow shows once scrolled, and the down arrow shows while text remains below.
			if (100 + instructionLines.length * (12 + lineSpacing + 6) > 160) {

				if (scrollOffset < 0 && frameTick % 8 != 0) {
					graphics.drawImage(arrowUpImage, screenWidth - 5, 85, Graphics.TOP | Graphics.RIGHT);
				}
				if (100 + instructionLines.length * (12 + lineSpacing + 6) + scrollOffset > 160
						&& frameTick % 8 != 0) {
					graphics.drawImage(arrowDownImage, screenWidth - 5, 175, Graphics.BOTTOM | Graphics.RIGHT);
				}

				if (scrollDirection == 1) {
					if (scrollOffset < 0)
						scrollOffset += 5;
				} else if (scrollDirection == 2) {
					if (100 + instructionLines.length * (12 + lineSpacing + 6) + scrollOffset > 160)
						scrollOffset -= 5;
				}

			}
			graphics.setColor(255, 215, 75);
			graphics.drawString("BACK(#)", screenWidth - 5, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		} 
		else if (state.equals("topscore")) {
			int lineSpacing = 2;
			graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setColor(255, 0, 0);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.drawString("TOP SCORE", screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);

			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Sorts the shared score arrays on every paint. The loop then draws all rows except
			// the last array slot, names in the left quarter and scores in the right quarter, 18
			// pixels apart from y=87.
			ScoreTable.sort(ScoreTable.names, ScoreTable.scores);

			for (int i = 0; i < ScoreTable.scores.length - 1; i++) {
				// With highlighting on, the new entry's row is drawn in red except on every tenth
				// frame, when it is skipped; the other rows stay white.
				if (scoreHighlight) {
					if (ScoreTable.newEntryIndex == i && frameTick % 10 != 0) {
						graphics.setColor(255, 0, 0);
						graphics.drawString("" + ScoreTable.names[i], screenWidth / 4, i * (12 + 6) + 85 + lineSpacing, Graphics.TOP | Graphics.HCENTER);
						graphics.drawString("" + ScoreTable.scores[i], screenWidth * 3 / 4, i * (12 + 6) + 85 + lineSpacing, Graphics.TOP | Graphics.HCENTER);
					} else {
						if (ScoreTable.newEntryIndex != i) {
							graphics.setColor(255, 255, 255);
							graphics.drawString("" + ScoreTable.names[i], screenWidth / 4, i * (12 + 6) + 85 + lineSpacing, Graphics.TOP | Graphics.HCENTER);
							graphics.drawString("" + ScoreTable.scores[i], screenWidth * 3 / 4, i * (12 + 6) + 85 + lineSpacing, Graphics.TOP | Graphics.HCENTER);
						}
					}
				} else {
					graphics.setColor(255, 255, 255);
					graphics.drawString("" + ScoreTable.names[i], screenWidth / 4, i * (12 + 6) + 85 + lineSpacing, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("" + ScoreTable.scores[i], screenWidth * 3 / 4, i * (12 + 6) + 85 + lineSpacing, Graphics.TOP | Graphics.HCENTER);
				}
			}
			graphics.setColor(255, 215, 75);
			graphics.drawString("BACK(#)", screenWidth - 5, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		}

		else if (state.equals("HOF")) {
			// Static text. '#' returns to the menu, and '*' opens the HofScreen.
			int lineSpacing = 0;
			graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setColor(255, 0, 0);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.drawString("GLOBAL SCORECARD", screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(255, 255, 255);
         for (int index = 0; index < hofLines.length; index++) {
            graphics.drawString("" + hofLines[index], screenWidth / 2, 85 + index * (12 + lineSpacing + 6), Graphics.TOP | Graphics.HCENTER);
         }
         graphics.setColor(255, 215, 75);
         graphics.drawString("BACK(#)", screenWidth - 5, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         graphics.drawString("CONTINUE(*)", 5, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
		}

		else if (state.equals("about")) {
			int lineSpacing = 0;
			graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setColor(255, 0, 0);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.drawString("ABOUT PEBBLEWORKS", screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(255, 255, 255);
			// Same scrolling window as the instructions. The twelve lines end at y=316, so
			// scrolling down stops at offset -160, which leaves the last line at y=138.
			for (int loop = 0; loop < aboutLines.length; loop++) {
				if (100 + loop * (12 + lineSpacing + 6) + scrollOffset >= 100
						&& 100 + loop * (12 + lineSpacing + 6) + scrollOffset < 160) {
					graphics.drawString(aboutLines[loop], screenWidth / 2, 100 + loop * (12 + lineSpacing + 6)
							+ scrollOffset, Graphics.TOP | Graphics.HCENTER);
				}
			}

			if (100 + aboutLines.length * (12 + lineSpacing + 6) > 160) {
				if (scrollOffset < 0 && frameTick % 8 != 0) {
					graphics.drawImage(arrowUpImage, screenWidth - 5, 85, Graphics.TOP | Graphics.RIGHT);
				}
				if (100 + aboutLines.length * (12 + lineSpacing + 6) + scrollOffset > 160 && frameTick % 8 != 0) {
					graphics.drawImage(arrowDownImage, screenWidth - 5, 175, Graphics.BOTTOM | Graphics.RIGHT);
				}

				if (scrollDirection == 1) {
					if (scrollOffset < 0)
						scrollOffset += 5;
				} else if (scrollDirection == 2) {
					if (100 + aboutLines.length * (12 + lineSpacing + 6) + scrollOffset > 160)
						scrollOffset -= 5;
				}
			}
			graphics.setColor(255, 215, 75);
			graphics.drawString("BACK(#)", screenWidth - 5, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		}

			else if (state.equals("wannacompete")) {
				int spaceBetweenLines = 0;
            graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setColor(255, 255, 255);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int loop = 0; loop < competeLines.length; loop++) {
               graphics.drawString(competeLines[loop], screenWidth / 2, 60 + loop * (12 + spaceBetweenLines + 6), Graphics.TOP | Graphics.HCENTER);
            }
            graphics.setColor(255, 215, 75);
            graphics.drawString("YES(*)", 5, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("NO(#)", screenWidth - 5, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         }
         // After any state, paints a black band from y=204, the logical screen height, to cover
         // the rest of a taller display.
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 204, 176, 20);
      }

	/**
	 * Game actions are handled first. Keys that map to no UP, DOWN or FIRE action fall to the
	 * default branch, where '2', '5' and '8' repeat the same logic and the soft-key codes are
	 * matched raw.
	 */
	public final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			if (state.equals("menu")) {
				// Selection wraps around: UP from item 0 goes to the last item, and DOWN from the
				// last item goes back to 0.
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = menuItems.length - 1;
				}
			} else if (state.equals("submenu")) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = submenuItems.length - 1;
				}
			} else if (state.equals("instruction") || state.equals("about") || state == "levelload") {
				// Only sets the direction; paint does the scrolling while the key is held, and
				// keyReleased sets it back to 0.
				scrollDirection = 1;
			}
			break;
		case Canvas.DOWN:
			if (state.equals("menu")) {
				selectedIndex++;
				if (selectedIndex > menuItems.length - 1) {
					selectedIndex = 0;
				}
			} else if (state.equals("submenu")) {
				selectedIndex++;
				if (selectedIndex > submenuItems.length - 1) {
					selectedIndex = 0;
				}
			} else if (state.equals("instruction") || state.equals("about") || state == "levelload") {
				scrollDirection = 2;
			}
			break;
		case Canvas.FIRE:
			if (state.equals("intro")) {
				state = "menu";
			} else if (state.equals("menu")) {
				// Entry 0 resumes the battle when labelled "CONTINUE". Any other label starts
				// stage 1 through the nullingimages step, which frees memory before levelload.
				if (selectedIndex == 0) {
					if (menuItems[0] == "CONTINUE")
						game.display.setCurrent(game.battle);
					else {
						state = "nullingimages";
						scrollOffset = 0;
						game.battle.stage = 1;
						loadProgress = 0;
					}
				} 
				else if (selectedIndex == 1) {
					scrollOffset = 0;
					state = "instruction";
				} 
				else if (selectedIndex == 2) {
					state = "topscore";
				} 
				else if (selectedIndex == 3) {
					state = "HOF";
				} 
				else if (selectedIndex == 4) {
					scrollOffset = 0;
					state = "about";
				} 
				else if (selectedIndex == 5) {
					exitGame();
				}
			} 
			else if (state == "levelload") {
				// Starts play only once paint has flagged the level ready. It resets the score
				// counter and the round, sets a 120-second timer and shows the battle screen.
				if (levelReady) {
					game.scoreTable.counter = 0;
					game.battle.resetRound();
					game.battle.timeLeft = 120;
					game.display.setCurrent(game.battle);
					levelReady = false;
					scrollOffset = 0;
				}
			} 
			else if (state == "levelchange") {
				// Moves to the next stage through the same free-then-load path used for a new
				// game.
				System.gc();
				state = "nullingimages";
            scrollOffset = 0;
				loadProgress = 0;
				game.battle.stage++;
			}
         else if (state == "gameover") {
            // Waits for 20 game-over paints. Setting roundOver and firstRound to 1 makes the menu
            // relabel entry 0 as "PLAY AGAIN".
            if(gameOverTimer>=20) {
               state = "menu";
					game.battle.roundOver = 1;
					game.battle.firstRound = 1;
					selectedIndex = 0;
               gameOverTimer = 0;
					game.battle.openResults();
			   }
			}

			else if (state.equals("submenu")) {
				if (selectedIndex == 0) {
					game.display.setCurrent(game.battle);
				} 
				else if (selectedIndex == 1) {
					state = "nullingimages";
					scrollOffset = 0;
					game.battle.stage = 1;
					loadProgress = 0;
					selectedIndex = 0;
				} 
				else if (selectedIndex == 2) {
					state = "menu";
					selectedIndex = 0;
				} 
				else if (selectedIndex == 3) {
					exitGame();
				}
			} 
			else if (state == "topscore") {
				// A pending submission sends the top-score screen to the submit prompt once,
				// clearing the flag and the row highlight; otherwise it returns to the menu.
				if (ScoreSubmission.pending) {
					state = "wannacompete";

					ScoreSubmission.pending = false;
					scoreHighlight = false;
				} 
				else
					state = "menu";
			}
         else if ((state != "loading" && state != "levelload") && (state != "submenu" && state != "gameover")) {
            state = "menu";
         }
			break;
		default:
			switch (keyCode) {
			// The '2', '5' and '8' keys mirror UP, FIRE and DOWN for handsets that do not map them
			// to game actions.
			case KEY_NUM2:
			 	if (state.equals("menu")) {
					selectedIndex--;
					if (selectedIndex < 0) selectedIndex = menuItems.length - 1;
				} 
				else if (state.equals("submenu")) {
					selectedIndex--;
					if (selectedIndex < 0) selectedIndex = submenuItems.length - 1;
				} 
			   else if (state.equals("instruction") || state.equals("about") || state == "levelload") {
					scrollDirection = 1;
				}
				break;
			case KEY_NUM5:
				if (state.equals("intro")) {
					state = "menu";
				} 
				else if (state.equals("menu")) {
					if (selectedIndex == 0) {
						if (menuItems[0] == "CONTINUE")
							game.display.setCurrent(game.battle);
						else {
							state = "nullingimages";
							scrollOffset = 0;
							game.battle.stage = 1;
							loadProgress = 0;
						}
					} else if (selectedIndex == 1) {

						scrollOffset = 0;
						state = "instruction";
					} else if (selectedIndex == 2) {
						state = "topscore";
					} else if (selectedIndex == 3) {
						state = "HOF";
					} else if (selectedIndex == 4) {
						scrollOffset = 0;
						state = "about";
					} else if (selectedIndex == 5) {
						exitGame();
					}
				} 
				else if (state == "levelload") {
					if (levelReady) {
						game.scoreTable.counter = 0;
						game.battle.resetRound();
						game.battle.timeLeft = 120;
						game.display.setCurrent(game.battle);
						levelReady = false;
						scrollOffset = 0;
					}
				} 
				else if (state == "levelchange") {
					System.gc();
					state = "nullingimages";
					scrollOffset = 0;
					loadProgress = 0;
					game.battle.stage++;
				} 

				else if (state == "gameover") {
					if(gameOverTimer>=20) {
						state = "menu";
						game.battle.roundOver = 1;
						game.battle.firstRound = 1;
						selectedIndex = 0;
      				gameOverTimer = 0;
						game.battle.openResults();
					}
				}
				else if (state.equals("submenu")) {
					if (selectedIndex == 0) {
						game.display.setCurrent(game.battle);
					} else if (selectedIndex == 1) {
						state = "nullingimages";
						scrollOffset = 0;
						game.battle.stage = 1;
						loadProgress = 0;
						selectedIndex = 0;
					} else if (selectedIndex == 2) {
						state = "menu";
						selectedIndex = 0;
					} else if (selectedIndex == 3) {
						exitGame();
					}
				} 
				else if (state == "topscore") {
					if (ScoreSubmission.pending) {
						state = "wannacompete";
						ScoreSubmission.pending = false;
						scoreHighlight = false;
					} 
					else
						state = "menu";
				}
            else if (state != "loading" && state != "levelload" && state != "submenu" && state != "gameover") {
               state = "menu";
            }
				break;
			case KEY_NUM8:
				if (state.equals("menu")) {
					selectedIndex++;
					if (selectedIndex > menuItems.length - 1) {
						selectedIndex = 0;
					}
				} else if (state.equals("submenu")) {
					selectedIndex++;
					if (selectedIndex > submenuItems.length - 1) {
						selectedIndex = 0;
					}
				} else if (state.equals("instruction") || state.equals("about") || state == "levelload") {
					scrollDirection = 2;
				}
				break;
			// right soft key codes
			case KEY_POUND:
			case -22:
			case -7:
			case 22:
				// Unlike FIRE, this branch also leaves levelchange alone, so the scorecard can
				// only be dismissed with FIRE or '5'.
				if (state == "topscore") {
					if (ScoreSubmission.pending) {
						state = "wannacompete";
						ScoreSubmission.pending = false;
						scoreHighlight = false;
					} else
						state = "menu";
				}
				else if (state != "loading" && state != "levelload" && state != "submenu" 
                  && state != "levelchange" && state != "gameover") {
               state = "menu";
            }
				break;
			// left soft key codes
			case KEY_STAR:
			case -6:
			case 21:
			case -21:
				// Each press builds a new screen object and gives it the display.
				if (state.equals("HOF")) {
					game.hofScreen = new HofScreen(game);
					game.display.setCurrent(game.hofScreen);
				}
				else if (state.equals("wannacompete")) {
					game.competeScreen = new CompeteScreen(game);
					game.display.setCurrent(game.competeScreen);
				}
				break;
			}
		}
	}

	/**
	 * Releasing up or down on a scrolling screen sets scrollDirection back to 0, which stops the
	 * 5-pixel-per-paint scroll.
	 */
	public final void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {

		case Canvas.UP: {
			if (state.equals("instruction") || state.equals("about") || state == "levelload") {
				scrollDirection = 0;
			}
			break;
		}

		case Canvas.DOWN: {
			if (state.equals("instruction") || state.equals("about") || state == "levelload") {
				scrollDirection = 0;
			}
			break;
		}

		default:
			switch (keyCode) {
			case KEY_NUM2: {
				if (state.equals("instruction") || state.equals("about") || state == "levelload") {
					scrollDirection = 0;
				}
				break;
			}

			case KEY_NUM8: {
				if (state.equals("instruction") || state.equals("about") || state == "levelload") {
					scrollDirection = 0;
				}
				break;
			}
			}
		}
	}

	/**
	 * In MIDP the platform does not call destroyApp after notifyDestroyed, so it is called first
	 * here to let the MIDlet's cleanup run.
	 */
	final void exitGame() {
		game.destroyApp(true);
		game.notifyDestroyed();
	}

}
