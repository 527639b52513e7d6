import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage's boss: samuraiFoe (stage 2), ironballFoe (stage 3) or thirdFoe (stage 4). Its screen x
 * is baseX + offsetX; it starts just off the right edge and paint scrolls it in.
 */
final class Foe {

	/** The top of its body on screen. */
	static final int TOP = 95;

	DemolitionMan_M2 game;
	int stage;
	boolean hidden, visible;
	int blinkTimer, timer, frame, baseX, offsetX;
	int health;
	/** The current strike has already hurt the player. */
	boolean struck;
	Image sprite;

	Foe(DemolitionMan_M2 game, int stage) {
		this.game = game;
		this.stage = stage;
		health = 20 + stage * 20;
		baseX = game.battle.screenWidth;
		sprite = game.effectResources.images[0];
	}

	/**
	 * Once the player has walked up (powerMax) it closes in until the player's punch reaches it,
	 * then attacks in a 60-step cycle; frame is the step / 5, and frames 5 to 10 are the strike.
	 */
	final void update() {
		BattleCanvas battle = game.battle;
		visible = baseX + offsetX < battle.screenWidth;
		if (blinkTimer > 0) {
			blinkTimer--;
			hidden = blinkTimer > 0 || health <= 0;
		}
		if (!battle.powerMax || health <= 0) {
			return;
		}
		if (baseX + offsetX > battle.advanceDistance + 50) {
			offsetX -= 2;
			timer = 0;
		} else {
			timer++;
			if (timer >= 60) {
				timer = 0;
				struck = false;
			}
		}
		frame = timer / 5;
		sprite = game.effectResources.images[frame >= 5 && frame <= 10 ? 1 : 0];
	}

	/** A strike frame: the first that reaches the player's body box hurts and knocks back. */
	final void drawAttack(Graphics g) {
		BattleCanvas battle = game.battle;
		if (!struck && battle.isSpriteInRect(g, battle.playerX + battle.advanceDistance, battle.playerY, battle.hitWidth, battle.hitHeight, baseX + offsetX - 10, 130, 1, 1)) {
			struck = true;
			battle.hurtPlayer(10);
			battle.playerState = 4;
			battle.stateFrame = 0;
			battle.recoiling = true;
		}
	}

	/**
	 * The player's strike in its body box, unless it is hidden: it loses health, is pushed back and
	 * blinks. At 0 health the boss is beaten.
	 */
	final void drawBody(Graphics g) {
		BattleCanvas battle = game.battle;
		if (!hidden && battle.isSpriteInRect(g, baseX + offsetX, TOP, sprite.getWidth(), sprite.getHeight(), battle.hitX + battle.advanceDistance, battle.hitY, 1, 1)) {
			health -= battle.damage;
			offsetX += battle.knockback;
			hidden = true;
			blinkTimer = 20;
			timer = 0;
			if (health <= 0) {
				battle.spareCounter++;
				battle.bonusScore += 100;
				if (stage == 2) {
					battle.weapon1Unlocked = true;
				} else if (stage == 3) {
					battle.weapon2Unlocked = true;
				}
				battle.weaponActive = false;
				battle.bossIntro = true;
			}
		}
	}

	final void drawHit(Graphics g) {
		g.drawImage(sprite, baseX + offsetX, TOP, Graphics.TOP | Graphics.LEFT);
	}

	final void reset() {
		hidden = false;
		visible = false;
		blinkTimer = 0;
		timer = 0;
		frame = 0;
	}
}
