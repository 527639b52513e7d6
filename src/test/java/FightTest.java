import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FightTest {

	/** START GAME loads stage 1 with its scrolling verse; PLEASE WAIT, then PRESS 5 starts the fight. */
	@Test
	public void startGameLoadsStageOneAndFiveStartsTheFight() throws Exception {
		DemolitionMan_M2 game = Phone.startAtMenu();
		MainCanvas menu = game.mainCanvas;
		Phone.press(53);
		Phone.frames(1);
		assertEquals("levelload", menu.state);
		assertEquals(1, game.battle.stage);
		Phone.keyDown(-2);
		Phone.frames(3);
		Phone.keyUp(-2);
		assertEquals(-15, menu.scrollOffset);
		assertFalse(menu.levelReady);
		Phone.press(53);
		assertSame(menu, game.display.getCurrent());
		Phone.loaded();
		assertNotNull(game.levelResources);
		Phone.press(53);
		assertSame(game.battle, game.display.getCurrent());
		assertEquals(120, game.battle.timeLeft);
		assertEquals(60, game.battle.enemyTotal);
	}

	/**
	 * Walk, jump and duck move the player; thugs and throwers come and hurt the player, and
	 * punches and kicks knock them back and kill them, each kill counted.
	 */
	@Test
	public void thugsAndThrowersHurtThePlayerAndAreKnockedBackKilledAndCounted() throws Exception {
		BattleCanvas battle = Phone.startGame();
		Thug thug = Phone.game.enemyA;
		Thrower thrower = Phone.game.enemyB;
		Phone.keyDown('6');
		Phone.frames(3);
		Phone.keyUp('6');
		assertEquals(-6, battle.scrollX);
		Phone.press('2');
		assertEquals(0, battle.playerState);
		Phone.until(() -> battle.playerState == 1, 20);
		Phone.press('8');
		assertEquals(2, battle.playerState);
		Phone.press('2');
		assertEquals(1, battle.playerState);

		// seen: 1 player hurt, 2 thug knocked back, 4 thrower knocked back, 8 thug dies, 16 thrower dies
		int[] seen = new int[1];
		int[] before = { thug.posX, thug.health, thrower.minX, thrower.health };
		Phone.fight(() -> {
			seen[0] |= (battle.healthBar < 70 ? 1 : 0) | (thug.falling ? 8 : 0) | (thrower.dead ? 16 : 0);
			if (thug.health < before[1] && thug.posX > before[0])
				seen[0] |= 2;
			if (thrower.health < before[3] && thrower.minX > before[2])
				seen[0] |= 4;
			before[0] = thug.posX;
			before[1] = thug.health;
			before[2] = thrower.minX;
			before[3] = thrower.health;
			return seen[0] == 31;
		}, 4000);
		assertTrue(battle.enemyOffset >= 2);
		assertEquals(battle.enemyOffset * 10, battle.bonusScore);
		assertTrue(battle.timeLeft < 120);
	}

	/**
	 * The last kill of stage 1 brings the health sign, which refills health; the player
	 * walks off, the scorecard adds the time bonus, and FIRE loads stage 2.
	 */
	@Test
	public void theLastKillOfStageOneLeadsThroughTheHealthSignToTheScorecardAndStageTwo() throws Exception {
		BattleCanvas battle = Phone.startGame();
		DemolitionMan_M2 game = Phone.game;
		Phone.onPhone(() -> {
			battle.spawnCount = 59;
			battle.enemyOffset = 59;
			battle.bonusScore = 590;
		});
		Phone.fight(() -> battle.bossIntro, 1000);
		assertEquals(60, battle.enemyOffset);
		Phone.onPhone(() -> battle.healthBar = 40);
		Phone.fight(() -> battle.introDone, 300);
		Phone.until(() -> battle.healthBar == 70, 40);
		Phone.until(() -> game.display.getCurrent() == game.mainCanvas, 300);
		assertEquals("levelchange", game.mainCanvas.state);
		assertEquals(600 + battle.timeLeft * 10, battle.bonusScore);
		Phone.press(-5);
		assertEquals(2, battle.stage);
		Phone.loaded();
		assertNotNull(game.samuraiFoe);
	}

	/**
	 * Time running out and health reaching 0 both end the game in the scorecard; FIRE, once
	 * it is accepted, opens the menu with PLAY AGAIN and the compete prompt.
	 */
	@Test
	public void timeOutAndNoHealthEndTheGame() throws Exception {
		BattleCanvas battle = Phone.startGame();
		DemolitionMan_M2 game = Phone.game;
		MainCanvas menu = game.mainCanvas;
		Phone.onPhone(() -> battle.timeLeft = 1);
		Phone.until(() -> game.display.getCurrent() == menu, 100);
		assertEquals("gameover", menu.state);
		assertFalse(battle.levelEnded);
		Phone.press(-5);
		assertEquals("gameover", menu.state);
		Phone.frames(20);
		Phone.press(-5);
		assertEquals("wannacompete", menu.state);
		Phone.press(35);
		Phone.frames(1);
		assertEquals("menu", menu.state);
		assertEquals("PLAY AGAIN", menu.menuItems[0]);

		Phone.press(53);
		Phone.play();
		Phone.onPhone(() -> battle.healthBar = 10);
		Phone.until(() -> game.display.getCurrent() == menu, 1000);
		assertEquals("gameover", menu.state);
		assertEquals(0, battle.healthBar);
	}

	/** Job 13: # pauses and resumes; * opens the sub-menu, whose CONTINUE, MENU, NEW GAME and EXIT work. */
	@Test
	public void hashPausesAndStarOpensTheSubMenu() throws Exception {
		BattleCanvas battle = Phone.startGame();
		DemolitionMan_M2 game = Phone.game;
		MainCanvas menu = game.mainCanvas;
		int frame = battle.frameCount;
		Phone.press(35);
		Phone.frames(5);
		assertEquals(frame, battle.frameCount);
		Phone.press(35);
		Phone.frames(5);
		assertEquals(frame + 5, battle.frameCount);

		Phone.press(42);
		assertEquals("submenu", menu.state);
		Phone.press(-5);
		assertSame(battle, game.display.getCurrent());
		Phone.press(42);
		Phone.press(56);
		Phone.press(56);
		Phone.press(-5);
		assertEquals("menu", menu.state);
		Phone.press(53);
		Phone.play();
		Phone.press(42);
		Phone.press(56);
		Phone.press(53);
		assertEquals("nullingimages", menu.state);
		Phone.play();
		Phone.press(42);
		Phone.press(50);
		MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(53);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}

	/** A strike lands only where its point lies in the body box: beside it misses, inside it hurts and pushes back. */
	@Test
	public void aStrikeOutsideTheBodyMisses() throws Exception {
		BattleCanvas battle = Phone.startGame();
		Thug thug = Phone.game.enemyA;
		Thrower thrower = Phone.game.enemyB;
		for (int x = 99; x <= 100; x++) {
			int strikeX = x;
			Phone.onPhone(() -> {
				thug.posX = 100 - battle.scrollX;
				thug.posY = 121;
				thrower.posX = thrower.minX = thrower.maxX = 100 - battle.scrollX;
				thrower.posY = 118;
				thrower.phase = 1;
				battle.hitX = strikeX;
				battle.hitY = 130;
				battle.damage = 10;
				battle.knockback = 7;
				thug.drawBody(null);
				thrower.drawBody(null);
			});
			assertEquals(x == 99 ? 10 : 0, thug.health);
			assertEquals(x == 99 ? 10 : 0, thrower.health);
		}
		assertEquals(107 - battle.scrollX, thug.posX);
		assertEquals(107 - battle.scrollX, thrower.minX);
		assertTrue(thrower.stunned);
	}

	/** A blow never takes health below 0, and the blow that empties it ends the game. */
	@Test
	public void healthNeverGoesBelowZero() throws Exception {
		BattleCanvas battle = Phone.startGame();
		Thug thug = Phone.game.enemyA;
		Phone.frames(1);
		Phone.onPhone(() -> {
			battle.healthBar = 3;
			thug.active = true;
			thug.posX = 40 - battle.scrollX;
			thug.posY = 121;
			thug.punchFrame = 23;
			thug.update();
		});
		assertEquals(0, battle.healthBar);
		assertTrue(battle.gameOverPending);
		assertTrue(thug.hit);
	}

	/** A knife the player jumps over flies on and is back in the thrower's hand, and nobody is hurt. */
	@Test
	public void aKnifeThatMissesReturnsHarmlessly() throws Exception {
		BattleCanvas battle = Phone.startGame();
		Thrower thrower = Phone.game.enemyB;
		Phone.onPhone(() -> {
			battle.spawnTimer = 10000;
			thrower.active = true;
			thrower.posX = thrower.minX = thrower.maxX = 80 - battle.scrollX;
			thrower.posY = 118;
			thrower.groundY = 159;
			thrower.phase = 1;
			thrower.timer = 1;
		});
		Phone.frames(1);
		assertTrue(thrower.armed);
		Phone.press('2');
		Phone.until(() -> !thrower.armed, 40);
		assertEquals(70, battle.healthBar);
		assertEquals(60, thrower.timer);
		assertFalse(thrower.hit);
	}

	/** The kill that reaches enemyTotal ends the crowd: stage 1 goes to the health sign, stages 2 to 4 bring their boss. */
	@Test
	public void theLastKillEndsTheCrowdByStage() throws Exception {
		BattleCanvas battle = Phone.startGame();
		for (int stage = 1; stage <= 4; stage++) {
			killThug(battle, stage, 3);
			assertFalse(battle.bossIntro || battle.weaponActive);
			killThug(battle, stage, 4);
			assertEquals(5, battle.enemyOffset);
			assertEquals(stage == 1, battle.bossIntro);
			assertEquals(stage != 1, battle.weaponActive);
			if (stage != 1)
				assertEquals(stage, battle.fighterType);
		}
	}

	private static void killThug(BattleCanvas battle, int stage, int killsBefore) throws InterruptedException {
		Thug thug = Phone.game.enemyA;
		Phone.onPhone(() -> {
			battle.stage = stage;
			battle.enemyTotal = 5;
			battle.enemyOffset = killsBefore;
			battle.bossIntro = false;
			battle.weaponActive = false;
			battle.fighterType = 2;
			thug.falling = false;
			thug.health = 10;
			thug.posX = 50 - battle.scrollX;
			thug.posY = 121;
			battle.hitX = 60;
			battle.hitY = 130;
			battle.damage = 10;
			thug.drawBody(null);
		});
	}
}
