import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The thug (game.enemyA): walks in from the right, punches the player in a cycle, and falls when
 * beaten. posX is a world x; its screen x is posX + battle.scrollX.
 */
final class Thug {

	DemolitionMan_M2 game;
	boolean active, hit, falling;
	int posX, posY;
	int health = 10;
	/** Frames left of hit, the step of the punch cycle and the step of the fall. */
	int hitTimer, punchFrame, fallFrame;

	Thug(DemolitionMan_M2 game) {
		this.game = game;
	}

	/**
	 * Walks left 2 px a frame until it stands just in front of the player, then punches: the fist
	 * lands on step 24 of a 30-step cycle.
	 */
	final void update() {
		BattleCanvas battle = game.battle;
		if (hitTimer > 0 && --hitTimer == 0) {
			hit = false;
		}
		if (falling) {
			fallFrame++;
			if (fallFrame > 12) {
				retire();
			}
			return;
		}
		if (posX + battle.scrollX > battle.advanceDistance + 40) {
			posX -= 2;
			punchFrame = 0;
			return;
		}
		punchFrame++;
		if (punchFrame == 24 && battle.isSpriteInRect(null, battle.playerX + battle.advanceDistance, battle.playerY, battle.hitWidth, battle.hitHeight, posX + battle.scrollX - 5, posY + 15, 1, 1)) {
			battle.hurtPlayer(5);
			hit = true;
			hitTimer = 8;
		}
		if (punchFrame >= 30) {
			punchFrame = 0;
		}
	}

	/** The player's strike lands when its point lies in the thug's body box. */
	final void drawBody(Graphics g) {
		BattleCanvas battle = game.battle;
		if (!falling && battle.isSpriteInRect(g, posX + battle.scrollX, posY, 30, 50, battle.hitX + battle.advanceDistance, battle.hitY, 1, 1)) {
			health -= battle.damage;
			posX += battle.knockback;
			punchFrame = 0;
			if (health <= 0) {
				falling = true;
				battle.enemyKilled();
			}
		}
	}

	/** Draws the shadow, then the walk, punch or fall frame. */
	final void drawShadow(Graphics g) {
		int x = posX + game.battle.scrollX;
		Image[] frames = game.levelResources.images;
		g.drawImage(game.battle.shadow, x - 5, posY + 45, Graphics.TOP | Graphics.LEFT);
		if (falling) {
			g.drawImage(frames[2], x, posY + 30, Graphics.TOP | Graphics.LEFT);
		} else if (punchFrame >= 20) {
			g.drawImage(frames[1], x - 8, posY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(frames[0], x, posY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Inactive and whole again, ready to be spawned. */
	final void retire() {
		active = false;
		hit = false;
		falling = false;
		health = 10;
		hitTimer = 0;
		punchFrame = 0;
		fallFrame = 0;
	}
}
