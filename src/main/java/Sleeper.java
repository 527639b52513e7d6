/**
 * Thread.sleep without the checked interrupt.
 */
final class Sleeper {

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
