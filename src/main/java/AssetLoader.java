/**
 * Two loaders share the start-up and level-load work: loader 1 owns the thug (enemyA) and the level's
 * enemy frames, loader 2 the thrower (enemyB) and the stage's boss.
 */
final class AssetLoader implements Runnable {

	DemolitionMan_M2 game;
	int id;

	AssetLoader(DemolitionMan_M2 game, int id) {
		this.game = game;
		this.id = id;
	}

	/** The start-up share, on its own thread: the two regular enemies live for the whole run. */
	public final void run() {
		if (id == 1) {
			game.enemyA = new Thug(game);
		} else {
			game.enemyB = new Thrower(game);
		}
	}

	/** Called on the paint thread while the level loads. */
	final void loadLevel() {
		if (id == 1) {
			game.levelResources = new SpriteSet(new String[] { "/enemy/thugwalk.png", "/enemy/thugpunch.png", "/enemy/thugfall.png" });
			game.spriteResources = new SpriteSet(new String[] { "/enemy/thrower.png", "/enemy/throwerthrow.png", "/enemy/throwerfall.png", "/enemy/knife.png" });
			game.enemyA.retire();
			game.enemyB.retire();
		} else {
			int stage = game.battle.stage;
			if (stage >= 2) {
				game.effectResources = new SpriteSet(new String[] { "/boss/" + stage + "/stand.png", "/boss/" + stage + "/strike.png" });
				Foe foe = new Foe(game, stage);
				if (stage == 2) {
					game.samuraiFoe = foe;
				} else if (stage == 3) {
					game.ironballFoe = foe;
				} else {
					game.thirdFoe = foe;
				}
			}
		}
	}
}
