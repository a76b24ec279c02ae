/*
 * Replacement for the leJOS PC library: the ultrasonic sensor, an I2C device at address 0x02 on a
 * low-speed 9 V port. Its commands return 0 on success, or the brick's error status.
 */
package lejos.nxt;

import lejos.nxt.remote.NXTCommand;

public class UltrasonicSensor {
	
	private static final int COMMAND = 0x41, DISTANCE = 0x42;
	
	private final NXTCommand nxtCommand = NXTCommand.getSingleton();
	private final SensorPort port;
	
	public UltrasonicSensor(SensorPort port) {
		this.port = port;
		port.setTypeAndMode(0x0B, 0x00);
	}
	
	/** The distance in centimetres, 255 where nothing echoed, -1 where the sensor did not answer. */
	public int getDistance() {
		return readRegister(DISTANCE);
	}
	
	public int getMode() {
		return readRegister(COMMAND);
	}
	
	public int off() {
		return writeCommand(0x00);
	}
	
	public int ping() {
		return writeCommand(0x01);
	}
	
	public int continuous() {
		return writeCommand(0x02);
	}
	
	public int capture() {
		return writeCommand(0x03);
	}
	
	public int reset() {
		return writeCommand(0x04);
	}
	
	private int writeCommand(int command) {
		return nxtCommand.request(3, 0x0F, port.id, 3, 0, 0x02, COMMAND, command)[2] & 0xFF;
	}
	
	private int readRegister(int register) {
		if (nxtCommand.request(3, 0x0F, port.id, 2, 1, 0x02, register)[2] != 0
				|| nxtCommand.request(4, 0x0E, port.id)[3] < 1) {
			return -1;
		}
		return nxtCommand.request(20, 0x10, port.id)[4] & 0xFF;
	}
	
}
