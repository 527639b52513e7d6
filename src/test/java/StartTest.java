import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	/** The loading bar fills, the intro picture follows, and 5 goes on to the menu. */
	@Test
	public void theLoadingBarFillsThenTheIntroShowsAndFiveOpensTheMenu() throws Exception {
		DemolitionMan_M2 game = Phone.start();
		game.pauseApp();
		Phone.frames(1);
		assertEquals("loading", game.mainCanvas.state);
		assertEquals(0xff0000, Phone.pixel(28, 133));
		// the loop resumes and paints on until the intro
		game.startApp();
		Phone.waitFor(() -> game.mainCanvas.state.equals("intro"));
		game.pauseApp();
		Phone.frames(1);
		assertEquals(0x141932, Phone.pixel(88, 102));
		Phone.press(53);
		assertEquals("menu", game.mainCanvas.state);
	}
}
