/* Replacement for the leJOS PC library: a link that cannot be opened. */
package lejos.pc.comm;

public class NXTCommException extends Exception {
	
	public NXTCommException(String message) {
		super(message);
	}
	
}
