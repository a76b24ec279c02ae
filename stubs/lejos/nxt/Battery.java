/* Replacement for the leJOS PC library: the battery of the brick that NXTCommand points at. */
package lejos.nxt;

import lejos.nxt.remote.NXTCommand;

public class Battery {
	
	public static int getVoltageMilliVolt() {
		return NXTCommand.number(NXTCommand.getSingleton().request(5, 0x0B), 3, 2) & 0xFFFF;
	}
	
	public static float getVoltage() {
		return getVoltageMilliVolt() / 1000f;
	}
	
}
