/* Replacement for the leJOS PC library: hears what a connector does. */
package lejos.pc.comm;

public interface NXTCommLogListener {
	
	void logEvent(String message);
	
	void logEvent(Throwable throwable);
	
}
