import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Submits the game's score under a name to the global scorecard.
 */
final class CompeteScreen extends Form implements CommandListener, Runnable {

	DemolitionMan_M2 game;
	TextField name = new TextField("NAME", "", 10, TextField.ANY);
	StringItem status = new StringItem(null, "");
	Command submit = new Command("SUBMIT", Command.OK, 1);

	CompeteScreen(DemolitionMan_M2 game) {
		super("COMPETE");
		this.game = game;
		append(name);
		append(new StringItem("SCORE", "" + game.battle.bonusScore));
		append(status);
		addCommand(submit);
		addCommand(new Command("BACK", Command.BACK, 1));
		setCommandListener(this);
	}

	/** SUBMIT sends name and score on its own thread, an empty name is refused; BACK returns to the menu. */
	public final void commandAction(Command command, Displayable displayable) {
		if (command != submit) {
			game.mainCanvas.state = "menu";
			game.display.setCurrent(game.mainCanvas);
		} else if (name.getString().trim().length() == 0) {
			status.setText("PLEASE ENTER A NAME.");
		} else {
			status.setText("SUBMITTING...");
			new Thread(this).start();
		}
	}

	public final void run() {
		try {
			status.setText(ScoreSubmission.request(game, "?name=" + ScoreSubmission.encode(name.getString().trim()) + "&score=" + game.battle.bonusScore));
		} catch (Exception e) {
			status.setText("THE SCORE COULD NOT BE SUBMITTED.");
		}
	}
}
