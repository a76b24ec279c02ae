/*
 * Replacement for the leJOS PC library: a link to one brick, carrying the brick's command
 * telegrams.
 */
package lejos.pc.comm;

import java.io.IOException;

public interface NXTComm {
	
	/** Opens the link to the brick that info names. */
	boolean open(NXTInfo info) throws NXTCommException;
	
	/** Sends one telegram and returns the brick's reply of replyLength bytes. */
	byte[] sendRequest(byte[] request, int replyLength) throws IOException;
	
	void close() throws IOException;
	
}
