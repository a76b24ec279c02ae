/* Replacement for the leJOS PC library: the sound sensor, in dB or dBA. */
package lejos.nxt;

public class SoundSensor {
	
	private final SensorPort port;
	
	public SoundSensor(SensorPort port, boolean dba) {
		this.port = port;
		setDBA(dba);
	}
	
	public void setDBA(boolean dba) {
		port.setTypeAndMode(dba ? 0x08 : 0x07, 0x80);
	}
	
	/** The sound level as a percent of full scale. */
	public int readValue() {
		return port.readScaledValue();
	}
	
}
