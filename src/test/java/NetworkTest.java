import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class NetworkTest {

	Process server;

	/** Starts the score server stand-in on the port the phone's Score-Server setting names. */
	private void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + Phone.scorePort).redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.destroy();
	}

	private static void command(String label, Displayable screen) throws InterruptedException {
		Phone.onPhone(() -> MIDletBridge.getMIDletAccess(Phone.game).getDisplayAccess().commandAction(
				label.equals("SUBMIT") ? ((CompeteScreen) screen).submit : new Command(label, Command.BACK, 1), screen));
	}

	/** YES (*) on the compete prompt, then SUBMIT with the name; returns the screen's answer. */
	private static String compete(String name, int score) throws Exception {
		DemolitionMan_M2 game = Phone.game;
		Phone.onPhone(() -> {
			game.battle.bonusScore = score;
			game.mainCanvas.state = "wannacompete";
		});
		Phone.press(42);
		CompeteScreen screen = (CompeteScreen) game.display.getCurrent();
		screen.name.setString(name);
		command("SUBMIT", screen);
		Phone.waitFor(() -> !screen.status.getText().equals("SUBMITTING..."));
		String answer = screen.status.getText();
		command("BACK", screen);
		Phone.waitFor(() -> game.display.getCurrent() == game.mainCanvas);
		return answer;
	}

	/** The compete screen submits name and score to the score server; an empty name is refused. */
	@Test
	public void competeSubmitsScoresAndRefusesAnEmptyName() throws Exception {
		Phone.startAtMenu();
		startServer();
		assertEquals("PLEASE ENTER A NAME.", compete(" ", 700));
		assertEquals("SCORE SUBMITTED. RANK 1 OF 1.", compete("ANN", 500));
		assertEquals("SCORE SUBMITTED. RANK 1 OF 2.", compete("BOB SMITH", 900));
		try (Scanner list = new Scanner(new URL("http://localhost:" + Phone.scorePort + "/scores").openStream()).useDelimiter("\\A")) {
			assertEquals("BOB SMITH 900\nANN 500\n", list.next());
		}
		assertEquals("menu", Phone.game.mainCanvas.state);
	}

	/** CONTINUE (*) on GLOBAL SCORECARD shows the server's list, highest first; BACK returns to the menu. */
	@Test
	public void theGlobalScorecardShowsTheListHighestFirst() throws Exception {
		DemolitionMan_M2 game = Phone.startAtMenu();
		startServer();
		compete("ANN", 500);
		compete("BOB", 900);
		assertEquals("BOB 900\nANN 500\n", scorecard(game));
	}

	/** With no server the scorecard says it could not be retrieved, and BACK still returns to the menu. */
	@Test
	public void withNoServerTheScorecardSaysSo() throws Exception {
		assertEquals("THE GLOBAL SCORECARD COULD NOT BE RETRIEVED.", scorecard(Phone.startAtMenu()));
	}

	/** GLOBAL SCORECARD from the menu, CONTINUE, the answer, and BACK to the menu. */
	private static String scorecard(DemolitionMan_M2 game) throws Exception {
		for (int i = 0; i < 3; i++)
			Phone.press(-2);
		Phone.press(-5);
		assertEquals("HOF", game.mainCanvas.state);
		Phone.press(-6);
		HofScreen screen = game.hofScreen;
		Phone.waitFor(() -> game.display.getCurrent() == screen && screen.size() == 1);
		String text = ((StringItem) screen.get(0)).getText();
		command("BACK", screen);
		Phone.waitFor(() -> game.display.getCurrent() == game.mainCanvas);
		assertEquals("menu", game.mainCanvas.state);
		return text;
	}
}
