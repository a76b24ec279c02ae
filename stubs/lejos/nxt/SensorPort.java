/*
 * Replacement for the leJOS PC library: an input port of the brick that the shared NXTCommand
 * points at.
 */
package lejos.nxt;

import lejos.nxt.remote.NXTCommand;

public class SensorPort {
	
	public static final SensorPort S1 = new SensorPort(0);
	public static final SensorPort S2 = new SensorPort(1);
	public static final SensorPort S3 = new SensorPort(2);
	public static final SensorPort S4 = new SensorPort(3);
	
	final int id;
	
	private SensorPort(int id) {
		this.id = id;
	}
	
	void setTypeAndMode(int type, int mode) {
		NXTCommand.getSingleton().request(3, 0x05, id, type, mode);
	}
	
	int readNormalizedValue() {
		return NXTCommand.number(NXTCommand.getSingleton().request(16, 0x07, id), 10, 2);
	}
	
	/** The value scaled in the mode the port is set to. */
	int readScaledValue() {
		return NXTCommand.number(NXTCommand.getSingleton().request(16, 0x07, id), 12, 2);
	}
	
}
