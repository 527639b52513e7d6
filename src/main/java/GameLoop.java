import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The game loop: every screen advances one step per paint, and this is the only thing that
 * repaints. 45 frames of about 22 ms make one second of the battle timer.
 */
final class GameLoop implements Runnable {

	DemolitionMan_M2 game;
	Thread thread;
	int frameCount;

	GameLoop(DemolitionMan_M2 game) {
		this.game = game;
	}

	final void start() {
		thread = new Thread(this);
		thread.start();
	}

	/** The running thread sees it is no longer the loop's thread and ends after its frame. */
	final void stop() {
		thread = null;
	}

	public final void run() {
		while (thread == Thread.currentThread()) {
			Displayable current = game.display.getCurrent();
			try {
				if (current instanceof Canvas) {
					((Canvas) current).repaint();
					((Canvas) current).serviceRepaints();
				}
			} catch (Exception e) {
				// MicroEmulator's repaint queue can throw when this repaint races one of its own;
				// the loop goes on and the next frame repaints.
			}
			frameCount++;
			try {
				Thread.sleep(22);
			} catch (InterruptedException e) {
			}
		}
	}
}
