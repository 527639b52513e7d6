import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Opened after a game whose score beats a top score row: shows the score and takes a three-letter
 * name. UP/DOWN or 2/8 change the letter, LEFT/RIGHT or 4/6 move, FIRE or 5 confirms.
 */
public final class ResultCanvas extends Canvas {

	DemolitionMan_M2 game;
	char[] letters = { 'A', 'A', 'A' };
	int position;

	ResultCanvas(DemolitionMan_M2 game) {
		this.game = game;
		setFullScreenMode(true);
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(255, 0, 0);
		graphics.drawString("NEW TOP SCORE", 88, 50, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(255, 255, 255);
		graphics.drawString("" + game.battle.bonusScore, 88, 75, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("ENTER YOUR NAME", 88, 100, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < letters.length; i++) {
			if (i == position)
				graphics.setColor(255, 215, 75);
			else
				graphics.setColor(255, 255, 255);
			graphics.drawChar(letters[i], 70 + i * 18, 125, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Confirming puts the name and score into the table's sixth slot, sorts it in, stores the table
	 * and shows it with the new row blinking.
	 */
	public final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == UP || keyCode == KEY_NUM2) {
			letters[position] = letters[position] == 'Z' ? 'A' : (char) (letters[position] + 1);
		} else if (action == DOWN || keyCode == KEY_NUM8) {
			letters[position] = letters[position] == 'A' ? 'Z' : (char) (letters[position] - 1);
		} else if ((action == LEFT || keyCode == KEY_NUM4) && position > 0) {
			position--;
		} else if ((action == RIGHT || keyCode == KEY_NUM6) && position < letters.length - 1) {
			position++;
		} else if (action == FIRE || keyCode == KEY_NUM5) {
			ScoreTable.names[5] = new String(letters);
			ScoreTable.scores[5] = game.battle.bonusScore;
			ScoreTable.newEntryIndex = 5;
			ScoreTable.sort(ScoreTable.names, ScoreTable.scores);
			ScoreTable.record(ScoreTable.names, ScoreTable.scores);
			ScoreSubmission.pending = true;
			game.mainCanvas.state = "topscore";
			game.display.setCurrent(game.mainCanvas);
		}
	}
}
