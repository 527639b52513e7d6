import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text painter: the small system font in one fixed light colour, with extra spacing
 * between letters.
 */
final class BitmapFont {

	static Font defaultFont;

	static void init() {
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Anchored like Graphics.drawString; spacing is the number of extra pixels after each letter
	 * but the last.
	 */
	static void drawString(Graphics g, String text, int x, int y, int anchor, int spacing, Font font) {
		int width = font.stringWidth(text) + spacing * (text.length() - 1);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		anchor = (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT;
		g.setFont(font);
		g.setColor(230, 230, 230);
		for (int i = 0; i < text.length(); i++) {
			g.drawChar(text.charAt(i), x, y, anchor);
			x += font.charWidth(text.charAt(i)) + spacing;
		}
	}
}
