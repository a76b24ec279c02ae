/*
 * Replacement for the leJOS PC library: a motor port of the brick that the shared NXTCommand
 * points at. Speeds are in degrees per second and set the power sent with the next command.
 */
package lejos.nxt.remote;

import lejos.util.Delay;

public class RemoteMotor {
	
	private static final int MOTORON = 0x01, BRAKE = 0x02, REGULATED = 0x04;
	private static final int IDLE = 0x00, RAMPUP = 0x10, RUNNING = 0x20;
	
	private final NXTCommand nxtCommand = NXTCommand.getSingleton();
	private final int id;
	private int speed = 360;
	private int power = 40;
	private int regulationMode = 1;
	private boolean regulate = true;
	private boolean smoothAcceleration = false;
	
	public RemoteMotor(int id) {
		this.id = id;
	}
	
	public void forward() {
		run(power, 0);
	}
	
	public void backward() {
		run(-power, 0);
	}
	
	public void stop() {
		setOutputState(0, MOTORON | BRAKE | REGULATED, regulationMode, RUNNING, 0);
	}
	
	public void flt() {
		setOutputState(0, 0, 0, IDLE, 0);
	}
	
	public void rotate(int angle) {
		rotate(angle, false);
	}
	
	/** Runs with a tacho limit; without immediateReturn it returns once the motor has stopped. */
	public void rotate(int angle, boolean immediateReturn) {
		if (angle == 0) {
			return;
		}
		run(angle < 0 ? -power : power, Math.abs(angle));
		while (!immediateReturn && isMoving()) {
			Delay.msDelay(10);
		}
	}
	
	public void rotateTo(int limitAngle) {
		rotateTo(limitAngle, false);
	}
	
	public void rotateTo(int limitAngle, boolean immediateReturn) {
		rotate(limitAngle - getTachoCount(), immediateReturn);
	}
	
	public int getTachoCount() {
		return NXTCommand.number(nxtCommand.request(25, 0x06, id), 13, 4);
	}
	
	public void resetTachoCount() {
		nxtCommand.request(3, 0x0A, id, 0);
	}
	
	public boolean isMoving() {
		byte[] state = nxtCommand.request(25, 0x06, id);
		return state[8] != IDLE && state[4] != 0;
	}
	
	public void setPower(int power) {
		this.power = power;
	}
	
	public int getPower() {
		return power;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
		this.power = Math.min(100, Math.round(Math.abs(speed) / 9f));
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public void regulateSpeed(boolean yes) {
		regulate = yes;
	}
	
	public void setRegulationMode(int mode) {
		regulationMode = mode;
	}
	
	public void smoothAcceleration(boolean yes) {
		smoothAcceleration = yes;
	}
	
	private void run(int power, int tachoLimit) {
		setOutputState(power, MOTORON | BRAKE | (regulate ? REGULATED : 0), regulationMode,
			smoothAcceleration ? RAMPUP : RUNNING, tachoLimit);
	}
	
	private void setOutputState(int power, int mode, int regulationMode, int runState, int tachoLimit) {
		nxtCommand.request(3, 0x04, id, power, mode, regulationMode, 0, runState, tachoLimit, tachoLimit >> 8,
			tachoLimit >> 16, tachoLimit >> 24);
	}
	
}
