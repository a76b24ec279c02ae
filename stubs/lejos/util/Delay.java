/* Replacement for the leJOS PC library: waits. */
package lejos.util;

public class Delay {
	
	public static void msDelay(long period) {
		try {
			Thread.sleep(period);
		} catch (InterruptedException e) {
		}
	}
	
}
