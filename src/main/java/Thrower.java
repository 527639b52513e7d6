import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The knife thrower (game.enemyB): holds its ground between minX and maxX (world x) facing the
 * player, and throws a knife that flies toward the player and drops to groundY. phase 1 is
 * fighting, phase 2 falling.
 */
final class Thrower {

	DemolitionMan_M2 game;
	boolean active, hit, flip, attacking, dead, armed, stunned;
	int posX, posY, timer, minX, maxX, groundY, phase, frame;
	int health = 10;
	int hitTimer, stunTimer, fallFrame;
	/** The knife's world x and screen y. */
	int knifeX, knifeY;

	Thrower(DemolitionMan_M2 game) {
		this.game = game;
	}

	/**
	 * On screen and not stunned, timer counts down to a throw. A throw winds up for 8 frames, then
	 * the knife flies 8 px a frame and drops 1; a knife that reaches the ground or leaves the
	 * screen is back.
	 */
	final void update() {
		BattleCanvas battle = game.battle;
		int x = posX + battle.scrollX;
		if (hitTimer > 0 && --hitTimer == 0) {
			hit = false;
		}
		if (phase == 2) {
			fallFrame++;
			if (fallFrame > 12) {
				retire();
			}
			return;
		}
		flip = x > battle.playerX + battle.advanceDistance;
		posX = (battle.frameCount / 8) % 2 == 0 ? minX : maxX;
		if (stunned) {
			stunTimer--;
			stunned = stunTimer > 0;
		} else if (armed) {
			frame++;
			if (frame >= 8) {
				knifeX += flip ? -8 : 8;
				knifeY++;
			}
			if (knifeY >= groundY || knifeX + battle.scrollX < -10 || knifeX + battle.scrollX > battle.screenWidth) {
				reset();
			}
		} else if (x < battle.screenWidth) {
			timer--;
			if (timer <= 0) {
				armed = true;
				knifeX = posX;
				knifeY = posY + 22;
			}
		}
	}

	/** The knife is back in hand. */
	final void reset() {
		armed = false;
		frame = 0;
		timer = 60;
	}

	/** The player's strike in its body box: stunned, pushed back, and at 0 health a kill. */
	final void drawBody(Graphics g) {
		BattleCanvas battle = game.battle;
		if (phase == 1 && battle.isSpriteInRect(g, posX + battle.scrollX, posY, 30, 50, battle.hitX + battle.advanceDistance, battle.hitY, 1, 1)) {
			health -= battle.damage;
			stunned = true;
			stunTimer = 10;
			posX += battle.knockback;
			minX += battle.knockback;
			maxX += battle.knockback;
			reset();
			if (health <= 0) {
				dead = true;
				phase = 2;
				battle.enemyKilled();
			}
		}
	}

	/** The knife has reached the player. */
	final void drawAttack(Graphics g) {
		game.battle.hurtPlayer(8);
		hit = true;
		hitTimer = 8;
		attacking = false;
	}

	/** Is the knife point in the player's body box? */
	final void drawHit(Graphics g) {
		BattleCanvas battle = game.battle;
		attacking = battle.isSpriteInRect(g, battle.playerX + battle.advanceDistance, battle.playerY, battle.hitWidth, battle.hitHeight, knifeX + battle.scrollX, knifeY, 1, 1);
	}

	/** Draws the thrower, flashing while stunned and fallen when dead. */
	final void drawFlash(Graphics g) {
		int x = posX + game.battle.scrollX;
		Image[] frames = game.spriteResources.images;
		if (dead) {
			g.drawImage(frames[2], x, posY + 30, Graphics.TOP | Graphics.LEFT);
		} else if (!stunned || game.battle.frameCount % 2 == 0) {
			Image image = armed && frame < 8 ? frames[1] : frames[0];
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), flip ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR, x, posY, Graphics.TOP | Graphics.LEFT);
		}
	}

	final void drawWeapon(Graphics g) {
		g.drawImage(game.spriteResources.images[3], knifeX + game.battle.scrollX, knifeY, Graphics.TOP | Graphics.LEFT);
	}

	/** Inactive and whole again, ready to be spawned. */
	final void retire() {
		active = false;
		hit = false;
		attacking = false;
		dead = false;
		armed = false;
		stunned = false;
		phase = 0;
		frame = 0;
		health = 10;
		hitTimer = 0;
		fallFrame = 0;
	}
}
