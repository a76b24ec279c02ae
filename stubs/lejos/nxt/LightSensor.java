/* Replacement for the leJOS PC library: the light sensor, with or without its floodlight. */
package lejos.nxt;

public class LightSensor {
	
	private final SensorPort port;
	private boolean floodlight;
	private int low = 0;
	private int high = 1023;
	
	public LightSensor(SensorPort port, boolean floodlight) {
		this.port = port;
		setFloodlight(floodlight);
	}
	
	public void setFloodlight(boolean floodlight) {
		this.floodlight = floodlight;
		port.setTypeAndMode(floodlight ? 0x05 : 0x06, 0x80);
	}
	
	public boolean isFloodlightOn() {
		return floodlight;
	}
	
	/** The normalized reading placed between the calibrated low and high, as 0 to 100. */
	public int getLightValue() {
		return 100 * (port.readNormalizedValue() - low) / (high - low);
	}
	
	public void calibrateLow() {
		low = port.readNormalizedValue();
	}
	
	public void calibrateHigh() {
		high = port.readNormalizedValue();
	}
	
	public int getLow() {
		return low;
	}
	
	public int getHigh() {
		return high;
	}
	
	public void setLow(int low) {
		this.low = low;
	}
	
	public void setHigh(int high) {
		this.high = high;
	}
	
}
