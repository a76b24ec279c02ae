/*
 * Drives one NXT through a short turn sequence via ObriLor, and turns four little-endian bytes
 * into an unsigned value.
 */
package obrilor;

import java.io.IOException;

public class Test {
	
	public static void main(String[] args) throws IOException {
		
		ObriLor p = new ObriLor();
		p.nxtconnect("NXT3");
		p.nxtturn(-90.0d);
		p.nxtwait(3000);
		p.nxtturn(180.0d);
		p.nxtdisconnectall();
		
	}
	
	public static final long unsignedIntToLong(byte[] b) 
	{
		long l = 0;
		// Masking with 0xFF stops sign extension: {0xFF,0xFF,0xFF,0xFF} gives 4294967295.
		l |= b[3] & 0xFF;
		l <<= 8;
		l |= b[2] & 0xFF;
		l <<= 8;
		l |= b[1] & 0xFF;
		l <<= 8;
		l |= b[0] & 0xFF;
		return l;
	}
	
}
