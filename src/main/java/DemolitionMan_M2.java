import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It owns every screen, loader and opponent the two canvases reach through game.
 */
public final class DemolitionMan_M2 extends MIDlet {

	Display display;
	MainCanvas mainCanvas;
	BattleCanvas battle;
	AssetLoader loader1, loader2;
	Image loadingImage;
	SpriteSet levelResources, spriteResources, effectResources;
	ScoreTable scoreTable;
	GameLoop gameLoop;
	Thug enemyA;
	Thrower enemyB;
	Foe samuraiFoe, ironballFoe, thirdFoe;
	HofScreen hofScreen;
	CompeteScreen competeScreen;
	ResultCanvas resultCanvas;

	/**
	 * The first call builds the screens and shows the loading screen; every call (re)starts the
	 * loop that paints them.
	 */
	public final void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
			try {
				loadingImage = Image.createImage("/loading.png");
			} catch (Exception e) {
			}
			scoreTable = new ScoreTable();
			mainCanvas = new MainCanvas(this);
			mainCanvas.setFullScreenMode(true);
			battle = new BattleCanvas(this);
			battle.setFullScreenMode(true);
			gameLoop = new GameLoop(this);
			display.setCurrent(mainCanvas);
		}
		gameLoop.start();
	}

	public final void pauseApp() {
		gameLoop.stop();
	}

	public final void destroyApp(boolean unconditional) {
		gameLoop.stop();
	}
}
