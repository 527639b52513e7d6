/*
 * Drives the main menu through the headless phone of the Phone helper, which sends each key and
 * waits until the screen has handled it. Each test checks the state of the MainCanvas after its
 * keys. The first three start with Phone.startAtMenu, which stops the game loop, so a scroll or
 * blink moves only on a Phone.frames call. The exit test starts the phone with the loop still
 * running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	/** UP/DOWN and 2/8 move with wrap-around; FIRE and 5 open the same entry. */
	@Test
	public void theCursorWrapsAndFireAndFiveOpenTheEntryUnderIt() throws Exception {
		MainCanvas menu = Phone.startAtMenu().mainCanvas;
		Phone.press(-1);
		assertEquals(5, menu.selectedIndex);
		Phone.press(-2);
		assertEquals(0, menu.selectedIndex);
		// '2' moves up from the first entry, so it wraps to the sixth entry at index 5, just as UP
		// did.
		Phone.press(50);
		assertEquals(5, menu.selectedIndex);
		// '8' from index 5 wraps back to 0. Each pass of the loop below then steps down one entry,
		// to indexes 1 to 4, because # leaves the cursor where it was.
		Phone.press(56);
		String[] screens = { "instruction", "topscore", "HOF", "about" };
		for (int i = 0; i < screens.length; i++) {
			Phone.press(56);
			Phone.press(-5);
			assertEquals(screens[i], menu.state);
			Phone.press(35);
			Phone.press(53);
			assertEquals(screens[i], menu.state);
			Phone.press(35);
			assertEquals("menu", menu.state);
		}
	}

	/** The text scrolls 5 px a frame while UP/DOWN or 2/8 is held; FIRE or # goes back. */
	@Test
	public void instructionsAndAboutScrollWhileAKeyIsHeld() throws Exception {
		MainCanvas menu = Phone.startAtMenu().mainCanvas;
		Phone.press(56);
		Phone.press(-5);
		assertEquals("instruction", menu.state);
		Phone.keyDown(-2);
		Phone.frames(4);
		Phone.keyUp(-2);
		Phone.frames(2);
		// The offset moves only while the key is held: 4 frames times -5 gives -20. The 2 frames
		// painted after the release add nothing.
		assertEquals(-20, menu.scrollOffset);
		Phone.keyDown(50);
		Phone.frames(2);
		Phone.keyUp(50);
		assertEquals(-10, menu.scrollOffset);
		Phone.press(-5);
		assertEquals("menu", menu.state);
		// Starting from index 1, these presses go 0, 5 and then 4, the about entry, whose offset
		// starts again at 0.
		for (int i = 0; i < 3; i++)
			Phone.press(50);
		Phone.press(53);
		assertEquals("about", menu.state);
		assertEquals(0, menu.scrollOffset);
		Phone.keyDown(56);
		Phone.frames(3);
		Phone.keyUp(56);
		Phone.keyDown(-1);
		Phone.frames(1);
		Phone.keyUp(-1);
		// 3 frames down give -15, and 1 frame up brings that back to -10.
		assertEquals(-10, menu.scrollOffset);
		Phone.press(35);
		assertEquals("menu", menu.state);
	}

	/**
	 * The stored table highest first in five rows (the sixth slot is never drawn), back to
	 * the menu; the next run loads the table this one recorded.
	 */
	@Test
	public void topScoreShowsTheStoredTableAndTheNextRunLoadsIt() throws Exception {
		MainCanvas menu = Phone.startAtMenu().mainCanvas;
		String[] names = { "AAA", "BBB", "CCC", "DDD", "EEE", "FFF" };
		int[] scores = { 10, 50, 30, 0, 20, 5 };
		Phone.onPhone(() -> {
			System.arraycopy(names, 0, ScoreTable.names, 0, 6);
			System.arraycopy(scores, 0, ScoreTable.scores, 0, 6);
			// This stores the table unsorted. Opening the top score screen sorts only the copy in
			// memory.
			ScoreTable.record(ScoreTable.names, ScoreTable.scores);
		});
		Phone.press(56);
		Phone.press(56);
		Phone.press(53);
		Phone.frames(1);
		assertArrayEquals(new String[] { "BBB", "CCC", "EEE", "AAA", "FFF", "DDD" }, ScoreTable.names);
		assertArrayEquals(new int[] { 50, 30, 20, 10, 5, 0 }, ScoreTable.scores);
		for (int row = 0; row < 6; row++)
			assertEquals("row " + row, row < 5, Phone.inRow(row, 0xffffff));
		Phone.press(-5);
		assertEquals("menu", menu.state);

		// The stored records keep the first five rows in their stored order, so the sixth slot
		// comes back as "---" with a score of 0.
		Object[] nextRun = Phone.nextRun();
		assertArrayEquals(new String[] { "AAA", "BBB", "CCC", "DDD", "EEE", "---" }, (String[]) nextRun[0]);
		assertArrayEquals(new int[] { 10, 50, 30, 0, 20, 0 }, (int[]) nextRun[1]);
	}

	/** EXIT on the menu ends the MIDlet and its game loop. */
	@Test
	public void exitFromTheMenuEndsTheMIDlet() throws Exception {
		DemolitionMan_M2 game = Phone.start();
		Phone.waitFor(() -> game.mainCanvas.state.equals("intro"));
		Phone.press(53);
		// '2' from START GAME wraps to EXIT at index 5.
		Phone.press(50);
		// Only the key press is sent, with no release and no wait on the event thread. The next
		// line waits instead for the emulator to change the current MIDlet.
		MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(53);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
		assertNull(game.gameLoop.thread);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}

}
