import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {

	/** Ends a stage 1 game by time with the given score, against the given table, and accepts the scorecard. */
	private static DemolitionMan_M2 finishWith(int score, int[] table) throws Exception {
		BattleCanvas battle = Phone.startGame();
		Phone.onPhone(() -> {
			for (int i = 0; i < 6; i++) {
				ScoreTable.names[i] = i < 5 ? "AA" + (char) ('A' + i) : "---";
				ScoreTable.scores[i] = i < 5 ? table[i] : 0;
			}
			battle.bonusScore = score;
			battle.timeLeft = 1;
		});
		Phone.until(() -> Phone.game.mainCanvas.state == "gameover", 100);
		Phone.frames(20);
		Phone.press(-5);
		return Phone.game;
	}

	/**
	 * A score that beats a table row asks for a name; the entry is stored, takes its place
	 * in the top score screen, blinking, and is there in the next run; FIRE then opens the compete
	 * prompt, and NO (#) returns to the menu.
	 */
	@Test
	public void aNewTopScoreIsNamedStoredAndShownBlinking() throws Exception {
		DemolitionMan_M2 game = finishWith(350, new int[] { 500, 400, 300, 200, 100 });
		assertTrue(game.display.getCurrent() instanceof ResultCanvas);
		Phone.press(-1);
		Phone.press(-4);
		Phone.press(-2);
		Phone.press(56);
		Phone.press(54);
		Phone.press(50);
		Phone.press(53);
		MainCanvas menu = game.mainCanvas;
		assertSame(menu, game.display.getCurrent());
		assertEquals("topscore", menu.state);
		assertArrayEquals(new String[] { "AAA", "AAB", "BYB", "AAC", "AAD", "AAE" }, ScoreTable.names);
		assertEquals(2, ScoreTable.newEntryIndex);
		for (int i = 0; i < 10; i++) {
			Phone.frames(1);
			assertEquals(menu.frameTick % 10 != 0, Phone.inRow(2, 0xff0000));
			assertTrue(Phone.inRow(1, 0xffffff));
		}
		assertArrayEquals(new String[] { "AAA", "AAB", "BYB", "AAC", "AAD", "---" }, (String[]) Phone.nextRun()[0]);

		Phone.press(-5);
		assertEquals("wannacompete", menu.state);
		assertFalse(menu.scoreHighlight);
		Phone.press(35);
		assertEquals("menu", menu.state);
	}

	/** A score that beats no row goes straight to the compete prompt. */
	@Test
	public void aScoreThatBeatsNoRowGoesToTheComparePrompt() throws Exception {
		DemolitionMan_M2 game = finishWith(100, new int[] { 500, 400, 300, 200, 100 });
		assertSame(game.mainCanvas, game.display.getCurrent());
		assertEquals("wannacompete", game.mainCanvas.state);
		Phone.frames(1);
		assertEquals(0x191423, Phone.pixel(2, 2));
	}

	/** The sort is stable and highest first, and newEntryIndex follows the new entry's row. */
	@Test
	public void sortKeepsEqualScoresInOrderAndTheNewEntryIndexFollows() {
		String[] names = { "A", "B", "C", "D", "E", "NEW" };
		int[] scores = { 10, 30, 10, 20, 5, 10 };
		ScoreTable.newEntryIndex = 5;
		ScoreTable.sort(names, scores);
		assertArrayEquals(new String[] { "B", "D", "A", "C", "NEW", "E" }, names);
		assertArrayEquals(new int[] { 30, 20, 10, 10, 10, 5 }, scores);
		assertEquals(4, ScoreTable.newEntryIndex);
		scores[4] = 25;
		ScoreTable.sort(names, scores);
		assertEquals(1, ScoreTable.newEntryIndex);
		assertEquals("NEW", names[1]);
		assertEquals("D", names[2]);
	}
}
