/* Replacement for the leJOS PC library: tones on the brick that NXTCommand points at. */
package lejos.nxt;

import lejos.nxt.remote.NXTCommand;

public class Sound {
	
	public static void playTone(int frequency, int duration) {
		NXTCommand.getSingleton().request(3, 0x03, frequency, frequency >> 8, duration, duration >> 8);
	}
	
}
