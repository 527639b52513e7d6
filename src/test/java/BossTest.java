import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {

	/**
	 * Stage 2: after five kills the boss scrolls in, the charge fills, 3 fires the power
	 * shot, the struck boss blinks, and its death (Boss Killed 1) unlocks the samurai weapon; FIRE
	 * on the scorecard loads stage 3.
	 */
	@Test
	public void stageTwoBossIsShotBlinksAndDies() throws Exception {
		BattleCanvas battle = Phone.startStage(2, false, false);
		DemolitionMan_M2 game = Phone.game;
		Foe boss = game.samuraiFoe;
		assertFalse(boss.visible);
		Phone.fight(() -> battle.weaponActive, 4000);
		assertEquals(5, battle.enemyOffset);
		Phone.until(() -> battle.powerMax, 300);
		assertTrue(boss.visible);
		Phone.until(() -> battle.powerCharge == 70 && battle.playerState == 1 && battle.action == "", 300);
		Phone.press('3');
		Phone.until(() -> boss.hidden, 20);
		assertTrue(battle.firing);
		assertTrue(boss.health < 60);
		boolean[] drawn = new boolean[2];
		for (int i = 0; i < 2; i++) {
			Phone.frames(1);
			drawn[battle.frameCount % 2] = Phone.pixel(boss.baseX + boss.offsetX + 20, 130) == 0x963cc8;
		}
		assertTrue(drawn[0]);
		assertFalse(drawn[1]);

		int score = battle.bonusScore;
		Phone.fight(() -> game.display.getCurrent() == game.mainCanvas, 4000);
		assertEquals("levelchange", game.mainCanvas.state);
		assertEquals(1, battle.spareCounter);
		assertTrue(battle.weapon1Unlocked);
		assertEquals(score + 100 + battle.timeLeft * 10, battle.bonusScore);
		Phone.press(-5);
		Phone.loaded();
		assertEquals(3, battle.stage);
		assertNotNull(game.ironballFoe);
	}

	/**
	 * Stage 3: the samurai weapon is used with 3 and is gone after five uses; the ironball
	 * boss dies and unlocks the ironball weapon.
	 */
	@Test
	public void stageThreeSamuraiWeaponHasFiveUsesAndTheBossUnlocksIronball() throws Exception {
		BattleCanvas battle = Phone.startStage(3, true, false);
		Foe boss = Phone.game.ironballFoe;
		assertEquals(0, battle.weaponType);
		Phone.fight(() -> battle.powerMax, 4000);
		for (int i = 0; battle.samuraiUses < 5; i++) {
			assertTrue(i < 2000);
			// the boss's blows are not what this checks: the player is kept alive
			Phone.onPhone(() -> battle.healthBar = 70);
			if (battle.powerCharge == 70 && battle.playerState == 1 && battle.action == "")
				Phone.press('3');
			Phone.frames(1);
		}
		assertFalse(battle.weapon1Unlocked);
		assertEquals(-1, battle.weaponType);
		assertTrue(boss.health < 80);
		Phone.fight(() -> battle.bossIntro, 3000);
		assertTrue(battle.weapon2Unlocked);
		assertEquals(1, battle.spareCounter);
	}

	/**
	 * Stage 4: 0 opens the weapon menu (the fight waits), RIGHT and FIRE choose the ironball
	 * weapon; after the third boss the game is completed.
	 */
	@Test
	public void stageFourWeaponMenuAndTheThirdBossCompletesTheGame() throws Exception {
		BattleCanvas battle = Phone.startStage(4, true, true);
		DemolitionMan_M2 game = Phone.game;
		Phone.fight(() -> battle.powerMax, 4000);
		assertEquals(0, battle.weaponType);
		Phone.press('0');
		assertTrue(battle.menuOpen);
		int frame = battle.frameCount;
		Phone.frames(3);
		assertEquals(frame, battle.frameCount);
		Phone.press(-4);
		assertEquals(1, battle.menuIndex);
		Phone.press(-5);
		assertFalse(battle.menuOpen);
		assertEquals(1, battle.weaponType);
		Phone.fight(() -> game.display.getCurrent() == game.mainCanvas, 4000);
		assertEquals("gameover", game.mainCanvas.state);
		assertTrue(battle.levelEnded);
		assertEquals(1, battle.spareCounter);
	}

	/** A struck boss blinks and cannot be struck again until it stops; one strike of the boss hurts once. */
	@Test
	public void aHiddenBossCannotBeStruckAndOneStrikeHurtsOnce() throws Exception {
		BattleCanvas battle = Phone.startStage(2, false, false);
		Foe boss = Phone.game.samuraiFoe;
		Phone.frames(1);
		Phone.onPhone(() -> {
			boss.offsetX = 50 - boss.baseX;
			battle.hitX = 60;
			battle.hitY = 130;
			battle.damage = 10;
			battle.knockback = 0;
			boss.drawBody(null);
			boss.drawBody(null);
		});
		assertEquals(50, boss.health);
		assertTrue(boss.hidden);
		Phone.onPhone(() -> {
			battle.powerMax = true;
			for (int i = 0; i < 20; i++)
				boss.update();
		});
		assertFalse(boss.hidden);
		Phone.onPhone(() -> boss.drawBody(null));
		assertEquals(40, boss.health);

		Phone.onPhone(() -> {
			boss.hidden = false;
			boss.offsetX = 50 - boss.baseX;
			boss.drawAttack(null);
			boss.drawAttack(null);
		});
		assertEquals(60, battle.healthBar);
		assertEquals(4, battle.playerState);
		assertTrue(battle.recoiling);
	}

	/** The stage 2 boss unlocks the samurai weapon, the stage 3 boss the ironball; the stage 4 boss none. */
	@Test
	public void eachStagesBossUnlocksItsWeapon() throws Exception {
		BattleCanvas battle = Phone.startStage(2, false, false);
		for (int stage = 2; stage <= 4; stage++) {
			Foe boss = new Foe(Phone.game, stage);
			Phone.onPhone(() -> {
				battle.weapon1Unlocked = false;
				battle.weapon2Unlocked = false;
				battle.weaponActive = true;
				battle.bossIntro = false;
				boss.health = 10;
				boss.offsetX = 50 - boss.baseX;
				battle.hitX = 60;
				battle.hitY = 130;
				battle.damage = 10;
				boss.drawBody(null);
			});
			assertEquals(stage == 2, battle.weapon1Unlocked);
			assertEquals(stage == 3, battle.weapon2Unlocked);
			assertFalse(battle.weaponActive);
			assertTrue(battle.bossIntro);
			assertEquals(stage - 1, battle.spareCounter);
		}
	}
}
