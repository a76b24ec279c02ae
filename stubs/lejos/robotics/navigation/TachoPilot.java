/*
 * Replacement for the leJOS PC library: drives a robot on two wheels, each turned by one motor.
 * The wheel diameter and track width are in the unit of distances and move speeds.
 */
package lejos.robotics.navigation;

import lejos.nxt.remote.RemoteMotor;
import lejos.util.Delay;

public class TachoPilot {
	
	final float wheelDiameter;
	final float trackWidth;
	final RemoteMotor left;
	final RemoteMotor right;
	private float moveSpeed;
	private float turnSpeed;
	
	public TachoPilot(float wheelDiameter, float trackWidth, RemoteMotor left, RemoteMotor right) {
		this.wheelDiameter = wheelDiameter;
		this.trackWidth = trackWidth;
		this.left = left;
		this.right = right;
		// A new pilot starts at the speed the wheels already have.
		setMoveSpeed(left.getSpeed() * (float) (Math.PI * wheelDiameter) / 360);
		setTurnSpeed(left.getSpeed() * wheelDiameter / trackWidth);
	}
	
	/** Distance a second. */
	public void setMoveSpeed(float speed) {
		moveSpeed = speed;
	}
	
	/** Degrees a second that the robot turns. */
	public void setTurnSpeed(float speed) {
		turnSpeed = speed;
	}
	
	public void forward() {
		setWheelSpeed(moveSpeed * 360 / (float) (Math.PI * wheelDiameter));
		left.forward();
		right.forward();
	}
	
	public void backward() {
		setWheelSpeed(moveSpeed * 360 / (float) (Math.PI * wheelDiameter));
		left.backward();
		right.backward();
	}
	
	/** Turns on the spot, counter-clockwise. */
	public void rotateLeft() {
		setWheelSpeed(turnSpeed * trackWidth / wheelDiameter);
		left.backward();
		right.forward();
	}
	
	public void rotateRight() {
		setWheelSpeed(turnSpeed * trackWidth / wheelDiameter);
		left.forward();
		right.backward();
	}
	
	public void stop() {
		left.stop();
		right.stop();
	}
	
	public boolean isMoving() {
		return left.isMoving() || right.isMoving();
	}
	
	public void travel(float distance, boolean immediateReturn) {
		int angle = Math.round(distance * 360 / (float) (Math.PI * wheelDiameter));
		setWheelSpeed(moveSpeed * 360 / (float) (Math.PI * wheelDiameter));
		turnWheels(angle, angle, immediateReturn);
	}
	
	/** Turns the robot by angle degrees, counter-clockwise where positive. */
	public void rotate(float angle, boolean immediateReturn) {
		int wheelAngle = Math.round(angle * trackWidth / wheelDiameter);
		setWheelSpeed(turnSpeed * trackWidth / wheelDiameter);
		turnWheels(-wheelAngle, wheelAngle, immediateReturn);
	}
	
	private void turnWheels(int leftAngle, int rightAngle, boolean immediateReturn) {
		left.rotate(leftAngle, true);
		right.rotate(rightAngle, true);
		while (!immediateReturn && isMoving()) {
			Delay.msDelay(10);
		}
	}
	
	private void setWheelSpeed(float degreesPerSecond) {
		left.setSpeed(Math.round(degreesPerSecond));
		right.setSpeed(Math.round(degreesPerSecond));
	}
	
}
