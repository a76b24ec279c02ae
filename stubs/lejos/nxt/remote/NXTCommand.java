/*
 * Replacement for the leJOS PC library: the one object that sends the brick's command telegrams,
 * over whichever link it was last pointed at. The motor and sensor classes send theirs through it.
 */
package lejos.nxt.remote;

import java.io.IOException;

import lejos.pc.comm.NXTComm;

public class NXTCommand {
	
	private static final NXTCommand SINGLETON = new NXTCommand();
	
	private NXTComm nxtComm;
	
	public static NXTCommand getSingleton() {
		return SINGLETON;
	}
	
	public void setNXTComm(NXTComm nxtComm) {
		this.nxtComm = nxtComm;
	}
	
	/** Whether the link answers now: a keep-alive fails on a closed or lost link. */
	public boolean isOpen() {
		try {
			return nxtComm != null && nxtComm.sendRequest(new byte[] {0x00, 0x0D}, 7).length > 0;
		} catch (IOException e) {
			return false;
		}
	}
	
	/** The brick's name, from its device info. */
	public String getFriendlyName() throws IOException {
		byte[] reply = nxtComm.sendRequest(new byte[] {0x01, (byte) 0x9B}, 33);
		int end = 3;
		while (end < 18 && reply[end] != 0) {
			end++;
		}
		return new String(reply, 3, end - 3);
	}
	
	public void close() throws IOException {
		nxtComm.close();
	}
	
	/**
	 * Sends a direct command made of the given bytes and returns the reply. A link that fails gives a
	 * reply of zeros with the error status 0xFF, so the motors and sensors read nothing from it.
	 */
	public byte[] request(int replyLength, int... bytes) {
		byte[] request = new byte[bytes.length + 1];
		for (int i = 0; i < bytes.length; i++) {
			request[i + 1] = (byte) bytes[i];
		}
		try {
			return nxtComm.sendRequest(request, replyLength);
		} catch (IOException e) {
			byte[] reply = new byte[replyLength];
			reply[2] = (byte) 0xFF;
			return reply;
		}
	}
	
	/** The little-endian number of the given size in bytes at that offset, signed. */
	public static int number(byte[] reply, int offset, int size) {
		int value = reply[offset + size - 1];
		for (int i = size - 2; i >= 0; i--) {
			value = (value << 8) | (reply[offset + i] & 0xFF);
		}
		return value;
	}
	
}
