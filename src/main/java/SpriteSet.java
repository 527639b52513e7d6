import javax.microedition.lcdui.Image;

/**
 * The images of one set (a level's enemy frames or a boss's frames), loaded from a list of paths.
 */
final class SpriteSet {

	Image[] images;

	SpriteSet(String[] paths) {
		images = new Image[paths.length];
		for (int i = 0; i < paths.length; i++) {
			try {
				images[i] = Image.createImage(paths[i]);
			} catch (Exception e) {
			}
		}
	}

	final void release() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
	}
}
