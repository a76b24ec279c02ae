/* Replacement for the leJOS PC library: the touch sensor. */
package lejos.nxt;

public class TouchSensor {
	
	private final SensorPort port;
	
	public TouchSensor(SensorPort port) {
		this.port = port;
		port.setTypeAndMode(0x01, 0x20);
	}
	
	public boolean isPressed() {
		return port.readScaledValue() == 1;
	}
	
}
