import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The global scorecard: the score server's list, highest first, fetched on its own thread.
 */
final class HofScreen extends Form implements CommandListener, Runnable {

	DemolitionMan_M2 game;

	HofScreen(DemolitionMan_M2 game) {
		super("GLOBAL SCORECARD");
		this.game = game;
		addCommand(new Command("BACK", Command.BACK, 1));
		setCommandListener(this);
		start();
	}

	/** Fetches the list again; the screen shows the latest answer. */
	final void start() {
		new Thread(this).start();
	}

	public final void run() {
		String text;
		try {
			text = ScoreSubmission.request(game, "");
			if (text.length() == 0)
				text = "NO SCORES YET.";
		} catch (Exception e) {
			text = "THE GLOBAL SCORECARD COULD NOT BE RETRIEVED.";
		}
		deleteAll();
		append(text);
	}

	/** BACK returns to the menu. */
	public final void commandAction(Command command, Displayable displayable) {
		game.mainCanvas.state = "menu";
		game.display.setCurrent(game.mainCanvas);
	}
}
