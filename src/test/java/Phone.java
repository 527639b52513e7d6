import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless phone. Keys go through the phone's key queue and
 * frames are painted on the phone's event thread, in the order the test asks for them.
 */
final class Phone {

	static int scorePort;
	static DemolitionMan_M2 game;
	static Image screen;

	/** Ends the previous test's MIDlet, and starts the MIDlet with its game loop running, as the phone does. */
	static DemolitionMan_M2 start() throws Exception {
		if (game != null && MIDletBridge.getCurrentMIDlet() == game)
			game.mainCanvas.exitGame();
		try (ServerSocket free = new ServerSocket(0)) {
			scorePort = free.getLocalPort();
		}
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: DemolitionMan_M2,,DemolitionMan_M2\nMIDlet-Name: DemolitionMan_M2\n"
					+ "MIDlet-Vendor: Pebbleworks\nMIDlet-Version: 1.0.0\n"
					+ "Score-Server: http://localhost:" + scorePort + "/scores\n");
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "DemolitionMan_M2" });
		game = (DemolitionMan_M2) MIDletBridge.getCurrentMIDlet();
		screen = Image.createImage(176, 220);
		return game;
	}

	/** Starts the MIDlet, waits for the menu and stops the loop, so the test paints every frame. */
	static DemolitionMan_M2 startAtMenu() throws Exception {
		start();
		waitFor(() -> game.mainCanvas.state.equals("intro"));
		game.pauseApp();
		press(-5);
		frames(1);
		return game;
	}

	/** START GAME from the menu: stage 1 loads, 5 starts it, and the player has turned to fight. */
	static BattleCanvas startGame() throws Exception {
		startAtMenu();
		press(53);
		return play();
	}

	/** Loads a stage as the scorecard's FIRE does after the stage before it, and starts it. */
	static BattleCanvas startStage(int stage, boolean samurai, boolean ironball) throws Exception {
		startAtMenu();
		onPhone(() -> {
			game.mainCanvas.state = "levelchange";
			game.battle.stage = stage - 1;
			game.battle.weapon1Unlocked = samurai;
			game.battle.weapon2Unlocked = ironball;
		});
		press(-5);
		return play();
	}

	/**
	 * Paints the level load until PRESS 5: the level's images load on a thread of their own, so
	 * this paces the frames in time, as the loop does.
	 */
	static void loaded() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!game.mainCanvas.levelReady) {
			if (System.currentTimeMillis() > end)
				fail("the level did not load");
			frames(1);
			Thread.sleep(5);
		}
	}

	/** Waits for PRESS 5, starts the level and skips the player's turn with 6 (before any spawn). */
	static BattleCanvas play() throws InterruptedException {
		loaded();
		press(53);
		press('6');
		until(() -> game.battle.onGround, 10);
		return game.battle;
	}

	static Foe foe() {
		int stage = game.battle.stage;
		return stage == 2 ? game.samuraiFoe : stage == 3 ? game.ironballFoe : game.thirdFoe;
	}

	/**
	 * Plays like a player until done: walks on with 6, punches (5) and kicks (7) in turn whatever
	 * stands in reach, and uses 3 whenever the charge is full.
	 */
	static void fight(BooleanSupplier done, int max) throws InterruptedException {
		BattleCanvas b = game.battle;
		boolean kick = false;
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == max)
				fail("not reached in " + max + " frames");
			int reach = 56 + b.advanceDistance;
			boolean inReach = (game.enemyA.active && !game.enemyA.falling && game.enemyA.posX + b.scrollX <= reach)
					|| (game.enemyB.active && !game.enemyB.dead && game.enemyB.posX + b.scrollX <= reach)
					|| (b.weaponActive && b.powerMax && foe().baseX + foe().offsetX <= reach);
			boolean standing = b.playerState == 1 && b.action == "";
			if (inReach && b.playerState == 3 && b.action == "right") {
				keyUp('6');
			} else if (standing && b.powerMax && b.powerCharge == 70) {
				press('3');
			} else if (standing && inReach) {
				press((kick = !kick) ? '7' : '5');
			} else if (standing && !inReach && !b.introDone) {
				keyDown('6');
			}
			frames(1);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Runs the code on the phone's event thread, after every key and paint queued before it. */
	static void onPhone(Runnable code) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] thrown = new Throwable[1];
		game.display.callSerially(() -> {
			try {
				code.run();
			} catch (Throwable t) {
				thrown[0] = t;
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
	}

	/** Keys go through the phone's key queue; each returns once the screen has handled it. */
	static void keyDown(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(key);
		onPhone(() -> {
		});
	}

	static void keyUp(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(key);
		onPhone(() -> {
		});
	}

	static void press(int key) throws InterruptedException {
		keyDown(key);
		keyUp(key);
	}

	/** Paints the current screen n times, as n turns of the game loop. */
	static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			onPhone(() -> {
				Displayable current = game.display.getCurrent();
				Graphics g = screen.getGraphics();
				if (current instanceof MainCanvas)
					((MainCanvas) current).paint(g);
				else if (current instanceof BattleCanvas)
					((BattleCanvas) current).paint(g);
				else if (current instanceof ResultCanvas)
					((ResultCanvas) current).paint(g);
			});
		}
	}

	/** Paints frames until the condition holds; fails after max frames. */
	static void until(BooleanSupplier condition, int max) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == max)
				fail("not reached in " + max + " frames");
			frames(1);
		}
	}

	/** Does the colour show in the text row of the top score screen? */
	static boolean inRow(int row, int rgb) {
		for (int y = row * 18 + 87; y < row * 18 + 99; y++)
			for (int x = 0; x < 176; x++)
				if (pixel(x, y) == rgb)
					return true;
		return false;
	}

	/** The table as the next run loads it: names and scores of ScoreTable loaded afresh, from the stored records. */
	static Object[] nextRun() throws InterruptedException {
		Object[] table = new Object[2];
		onPhone(() -> {
			try {
				Class<?> fresh = Class.forName("ScoreTable", true, new ClassLoader(Phone.class.getClassLoader()) {
					protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
						if (!name.equals("ScoreTable"))
							return super.loadClass(name, resolve);
						try (InputStream in = getResourceAsStream("ScoreTable.class")) {
							ByteArrayOutputStream code = new ByteArrayOutputStream();
							for (int b = in.read(); b != -1; b = in.read())
								code.write(b);
							return defineClass(name, code.toByteArray(), 0, code.size());
						} catch (IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
				});
				for (int i = 0; i < 2; i++) {
					Field field = fresh.getDeclaredField(i == 0 ? "names" : "scores");
					field.setAccessible(true);
					table[i] = field.get(null);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		return table;
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
