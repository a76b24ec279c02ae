/* Replacement for the leJOS PC library: the brick's three motor ports. */
package lejos.nxt;

import lejos.nxt.remote.RemoteMotor;

public class Motor {
	
	public static final RemoteMotor A = new RemoteMotor(0);
	public static final RemoteMotor B = new RemoteMotor(1);
	public static final RemoteMotor C = new RemoteMotor(2);
	
}
